/*
 * Row for a single log entry of an execution. It is meant to be written once: fromDataObject
 * copies fields only while the row is new, and four text attributes get a truncating set
 * behaviour. toFormattedLogLine renders the row as one line of text.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexRowAttributeSetBehavior;
import jaltenix.css.model.jdbc.generated.entities.ExecutionLogsGenDBRow;
import jaltenix.css.model.pojo.ExecutionLogsDataObject;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.SQLException;
import java.util.List;

public class ExecutionLogsDBRow extends ExecutionLogsGenDBRow {

    private static final long serialVersionUID = 2984191815409053560L;
    /**
     * Placed between the fields of the line that toFormattedLogLine builds.
     */
    public static final String SEPARATOR = " | ";

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        // Uses the execution sequence, the same counter that ExecutionDBRow draws from.
        setExecutionLogsId(_nextSequenceNumber("CSS_EXECUTION_SEQ"));
    }

    @Override
    protected void _defineRowAttributeSetBehaviors(List<FlexRowAttributeSetBehavior<ExecutionLogsDBRow>> pRowAttributeSetBehaviors) {
        super._defineRowAttributeSetBehaviors(pRowAttributeSetBehaviors);
        // Message, thread number, class-and-method and context name each get the truncating set
        // behaviour.
        pRowAttributeSetBehaviors.add(_truncateSetAttributeBehavior(MESSAGE_INDEX));
        pRowAttributeSetBehaviors.add(_truncateSetAttributeBehavior(THREADNUMBER_INDEX));
        pRowAttributeSetBehaviors.add(_truncateSetAttributeBehavior(CLASSANDMETHOD_INDEX));
        pRowAttributeSetBehaviors.add(_truncateSetAttributeBehavior(CONTEXTNAME_INDEX));
    }

    @Override
    public ExecutionLogsDataObject toDataObject() {
        ExecutionLogsDataObject dobj = new ExecutionLogsDataObject();
        dobj.setExecutionLogsId(getExecutionLogsId());
        dobj.setExecutionId(getExecutionId());
        dobj.setLogLevel(getLogLevel());
        dobj.setMessage(getMessage());
        dobj.setMessageDate(getMessageDate());
        dobj.setThreadNumber(getThreadNumber());
        dobj.setClassAndMethod(getClassAndMethod());
        dobj.setContextName(getContextName());

        // Only the creation audit fields are copied. No update or version fields are set.
        dobj.setCreatedOn(getCreatedOn());
        dobj.setCreatedBy(getCreatedBy());

        return dobj;
    }

    @Override
    public void fromDataObject(ExecutionLogsDataObject dobj) {
        // For a row that already exists the data object is ignored entirely, so log rows are never
        // edited through it.
        if (isNew()) {
            setExecutionId(dobj.getExecutionId());
            setLogLevel(dobj.getLogLevel());
            if(FlexCommonUtils.isEmpty(dobj.getMessage())) {
                // An empty message is stored as a placeholder text.
                setMessage("-- no message--");
            } else {
                setMessage(dobj.getMessage());
            }
            setMessageDate(dobj.getMessageDate());
            setThreadNumber(dobj.getThreadNumber());
            setClassAndMethod(dobj.getClassAndMethod());
            setContextName(dobj.getContextName());
        }
    }
    /**
     * Joins date, thread, level, context, class-and-method and message with the separator and ends
     * the line with a newline, e.g. "<date> | 7 | INFO |  | Foo.run | started\n". A null context
     * becomes empty text, and any other null field is written as "null".
     */
    public String toFormattedLogLine() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getMessageDate());
        sb.append(SEPARATOR);
        sb.append(this.getThreadNumber());
        sb.append(SEPARATOR);
        sb.append(this.getLogLevel());
        sb.append(SEPARATOR);
        sb.append(this.getContextName()==null?"":this.getContextName());
        sb.append(SEPARATOR);
        sb.append(this.getClassAndMethod());
        sb.append(SEPARATOR);
        sb.append(this.getMessage());
        sb.append("\n");
        return sb.toString();
    }
}
