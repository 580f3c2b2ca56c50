package jaltenix.core.dataaccess.jdbc.framework.impl;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;

/**
 * Adjusts a value set on one attribute of a row before it is stored, for example by truncating it.
 * A row collects its behaviors in {@code _defineRowAttributeSetBehaviors}.
 */
public abstract class FlexRowAttributeSetBehavior<R extends FlexDBRow<?, R>> {

    private final int mAttributeIndex;

    /**
     * The index is the attribute's position in the row's column list.
     */
    protected FlexRowAttributeSetBehavior(int pAttributeIndex) {
        mAttributeIndex = pAttributeIndex;
    }

    public int getAttributeIndex() {
        return mAttributeIndex;
    }

    /**
     * Returns the value to store in place of the given one.
     */
    public abstract Object beforeSet(R pRow, Object pValue);
}
