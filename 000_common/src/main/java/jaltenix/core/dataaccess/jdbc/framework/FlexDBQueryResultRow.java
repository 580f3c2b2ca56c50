package jaltenix.core.dataaccess.jdbc.framework;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One result row of a generated query; subclasses size the value slots for their columns.
 */
public class FlexDBQueryResultRow implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The array is null until a subclass sizes it. Its length must exceed every attribute index
     * the query selects.
     */
    protected Serializable[] mValues;

    public FlexDBQueryResultRow() {
    }

    public Object getAttributeValue(int pAttributeIndex) {
        return mValues[pAttributeIndex];
    }

    void setAttributeValue(int pAttributeIndex, Object pValue) {
        // A value that is not Serializable throws ClassCastException here.
        mValues[pAttributeIndex] = (Serializable) pValue;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + Arrays.toString(mValues);
    }
}
