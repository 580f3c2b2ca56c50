/*
 * Holds one row of the context-names query: a single-slot value array whose slot index and name
 * come from the query's AttributesEnum.
 */
package jaltenix.css.model.jdbc.generated.queries.execution;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryResultRow;

import java.io.Serializable;

public class ExecutionContextNamesQueryResultRow extends FlexDBQueryResultRow {

    // ------------ Class Members  ------------

    public final static int CONTEXTNAME_INDEX = ExecutionContextNamesQuery.AttributesEnum.ContextName.attributeIndex();
    public final static String CONTEXTNAME_NAME = ExecutionContextNamesQuery.AttributesEnum.ContextName.name();

    // ------------ Constructors  ------------

    public ExecutionContextNamesQueryResultRow() {
        // Sized from the enum, so adding a query attribute grows the array; here it has one slot,
        // at index 0.
        mValues = new Serializable[ExecutionContextNamesQuery.AttributesEnum.values().length];
    }

    // --- Getters  ---

    public String getContextName() { return (String) getAttributeValue(CONTEXTNAME_INDEX); }
    
}
