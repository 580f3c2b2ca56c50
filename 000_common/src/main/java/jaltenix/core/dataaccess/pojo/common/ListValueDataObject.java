package jaltenix.core.dataaccess.pojo.common;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

/**
 * One entry of a list of values: the stored value, the label shown for it and an optional
 * description.
 */
public class ListValueDataObject extends FlexDataObject {

    private static final long serialVersionUID = 1L;

    /**
     * All values are fixed at construction; there are no setters.
     */
    private final String mValue;
    private final String mLabel;
    private final String mDescription;

    public ListValueDataObject(String pValue, String pLabel, String pDescription) {
        mValue = pValue;
        mLabel = pLabel;
        mDescription = pDescription;
    }

    /**
     * The value is its own label.
     */
    public ListValueDataObject(String pValue) {
        // The label is the same string as the value, and the description is null.
        this(pValue, pValue, null);
    }

    public String getValue() {
        return mValue;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getDescription() {
        return mDescription;
    }
}
