package jaltenix.core.dataaccess.jdbc.framework.impl;

import java.io.Serializable;

/**
 * Which rows of a result to return: at most the limit (-1 for no limit), after skipping the offset.
 */
public class FlexPageInput implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int mLimit;
    private final int mOffset;

    /**
     * Limit 20 with offset 40 gives the third page of 20 rows, rows 41 to 60.
     */
    public FlexPageInput(int pLimit, int pOffset) {
        mLimit = pLimit;
        mOffset = pOffset;
    }

    public int getLimit() {
        return mLimit;
    }

    public int getOffset() {
        return mOffset;
    }

    @Override
    public String toString() {
        return "FlexPageInput[limit=" + mLimit + ", offset=" + mOffset + "]";
    }
}
