/*
 * Defines a one-column query that returns CONTEXT_NAME values filtered by a single execution id
 * bound at position 1. Each result row is mapped into an ExecutionContextNamesQueryResultRow.
 */
package jaltenix.css.model.jdbc.generated.queries.execution;

import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.css.model.jdbc.framework.CSSDBGeneratedQuery;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;

public class ExecutionContextNamesQuery extends CSSDBGeneratedQuery<ExecutionContextNamesQueryResultRow> {

    public enum AttributesEnum {
        ContextName;

        /**
         * JDBC positions are one-based, so ContextName is read from column 1.
         */
        public int columnIndex() { return 1 + ordinal(); }
        public int attributeIndex() { return ordinal(); }
    }

    // ------------ Class Members  ------------

    private static final String CLZ_NAM = ExecutionContextNamesQuery.class.getName();

    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    @Override
    protected void initStructure() {

        // The selected column and the static where parameter registered after it make up the whole
        // query structure; that parameter is keyed by the name BindExecutionId.
        select(new FlexStringDBColumn(AttributesEnum.ContextName.columnIndex(), "CONTEXT_NAME", Types.VARCHAR, AttributesEnum.ContextName.name()));

        // static Where items -------------

        staticWhere(new FlexLongDBColumn(1, "BindExecutionId"));
    }

    @Override
    public ExecutionContextNamesQueryResultRow createRowInstance() { return new ExecutionContextNamesQueryResultRow(); }

    @Override
     protected FlexLogger getLogger() { return LOG; }

    // ------------ Where Clause  ------------

    public Long getBindExecutionId() {
        // Returns whatever setBindExecutionId stored under the same BindExecutionId key that
        // initStructure registered.
        return (Long) getWhereParamValue("BindExecutionId");
    }

    public void setBindExecutionId(Long pBindExecutionId) {
        // Supplies the value for the BindExecutionId where parameter; this key string must stay
        // identical to the one in initStructure and in the getter.
        setWhereParamValue("BindExecutionId", pBindExecutionId);
    }
}
