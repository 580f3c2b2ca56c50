/*
 * Rejects an attribute value unless it equals, case-sensitively, the name of one constant of the
 * configured enum, and otherwise reports the column name, the value and the allowed names.
 */
package jaltenix.core.services.jdbc.framework.impl;

import jaltenix.core.dataaccess.exceptions.FlexMessages;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexRowValidator;
import jaltenix.core.services.FlexCoreServicesConstants;

import java.util.Arrays;

/**
 * Checks that an attribute holds the name of a constant of an enum (a list of values).
 */
public class FlexLOVValidator<S extends FlexDBRow<?, S>> extends FlexRowValidator<S> {

    static {
        // Runs once when the class loads, before any validation builds its invalid-value message
        // from this bundle.
        FlexMessages.registerMessagesBundle(FlexCoreServicesConstants.MESSAGES_BUNDLE);
    }

    private final Class<Enum> mEnumClass;

    public FlexLOVValidator(FlexDBTable<S> pDef, int pAttributeIndex, Class<Enum> pEnumClass) {
        super(pDef, pAttributeIndex);
        mEnumClass = pEnumClass;
    }

    @Override
    protected void validateValue(Object pValue) {
        Enum[] constants = mEnumClass.getEnumConstants();
        for (Enum constant : constants) {
            // Only a String can match a name; a value of any other type, or null, falls through to
            // the error.
            if (constant.name().equals(pValue)) {
                return;
            }
        }
        // The allowed names come from Arrays.toString, e.g. "[A, B]" for constants A and B.
        throw invalid(FlexCoreServicesConstants.EXC_INVALID_LOV_VALUE, getColumn().getColumnName(), pValue,
            Arrays.toString(constants));
    }
}
