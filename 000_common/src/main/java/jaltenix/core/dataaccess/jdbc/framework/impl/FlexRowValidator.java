package jaltenix.core.dataaccess.jdbc.framework.impl;

import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;

/**
 * Checks one attribute of a row before it is inserted or updated. A row collects its validators in
 * {@code _defineAdditionalValidators}.
 */
public abstract class FlexRowValidator<R extends FlexDBRow<?, R>> {

    /**
     * The table definition is kept rather than the column, so the column is looked up on each call
     * to getColumn.
     */
    private final FlexDBTable<R> mDef;
    private final int mAttributeIndex;

    protected FlexRowValidator(FlexDBTable<R> pDef, int pAttributeIndex) {
        mDef = pDef;
        mAttributeIndex = pAttributeIndex;
    }

    public int getAttributeIndex() {
        return mAttributeIndex;
    }

    public FlexDBColumn getColumn() {
        // The index is a position in the table's column list; an index outside it fails here,
        // which also happens when invalid builds its exception.
        return mDef.getColumns().get(mAttributeIndex);
    }

    /**
     * Throws a {@link FlexValidationException} when the value is not valid.
     */
    public void validate(R pRow) {
        Object value = pRow.getAttributeValue(mAttributeIndex);
        // Null values never reach validateValue, so a subclass cannot reject a missing value.
        if (value != null) {
            validateValue(value);
        }
    }

    /**
     * Checks a non-null value.
     */
    protected abstract void validateValue(Object pValue);

    /**
     * The exception for an invalid value, naming the attribute.
     */
    protected FlexValidationException invalid(String pCode, Object... pArgs) {
        FlexValidationException e = new FlexValidationException(pCode, pArgs);
        // The exception carries the column's attribute name, so the error points at the attribute
        // rather than the SQL column.
        e.setErrorAttributeName(getColumn().getAttributeName());
        return e;
    }
}
