/*
 * Gives rows of the execution log table typed get and set methods over the generic attribute store
 * inherited from CSSDBRow. Each pair of constants takes its slot and its name from
 * ExecutionLogsTableDef.AttributesEnum. Every accessor passes that slot to getAttributeValue or
 * setAttributeValue and casts reads to the field's Java type. New rows default to the
 * ExecutionLogsTableDef singleton, and readObject reattaches that singleton after deserialization.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.ExecutionLogsDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBRow;
import jaltenix.css.model.pojo.ExecutionLogsDataObject;

import java.sql.Timestamp;

public class ExecutionLogsGenDBRow extends CSSDBRow<ExecutionLogsDataObject, ExecutionLogsDBRow> {

	private static final long serialVersionUID = 1L;

	/**
	 * This value comes from an enum method call rather than a literal, so it is not a compile-time
	 * constant. Other classes read it at run time, and it cannot be used as a switch case label.
	 */
	public static final int EXECUTIONLOGSID_INDEX = ExecutionLogsTableDef.AttributesEnum.ExecutionLogsId.attributeIndex();	
	/**
	 * Holds the enum constant's Java name, for example "ExecutionLogsId", not the database column
	 * name.
	 */
	public static final String EXECUTIONLOGSID_NAME = ExecutionLogsTableDef.AttributesEnum.ExecutionLogsId.name();

	public static final int CLASSANDMETHOD_INDEX = ExecutionLogsTableDef.AttributesEnum.ClassAndMethod.attributeIndex();	
	public static final String CLASSANDMETHOD_NAME = ExecutionLogsTableDef.AttributesEnum.ClassAndMethod.name();

	public static final int CONTEXTNAME_INDEX = ExecutionLogsTableDef.AttributesEnum.ContextName.attributeIndex();	
	public static final String CONTEXTNAME_NAME = ExecutionLogsTableDef.AttributesEnum.ContextName.name();

	public static final int EXECUTIONID_INDEX = ExecutionLogsTableDef.AttributesEnum.ExecutionId.attributeIndex();	
	public static final String EXECUTIONID_NAME = ExecutionLogsTableDef.AttributesEnum.ExecutionId.name();

	public static final int LOGLEVEL_INDEX = ExecutionLogsTableDef.AttributesEnum.LogLevel.attributeIndex();	
	public static final String LOGLEVEL_NAME = ExecutionLogsTableDef.AttributesEnum.LogLevel.name();

	public static final int MESSAGE_INDEX = ExecutionLogsTableDef.AttributesEnum.Message.attributeIndex();	
	public static final String MESSAGE_NAME = ExecutionLogsTableDef.AttributesEnum.Message.name();

	public static final int MESSAGEDATE_INDEX = ExecutionLogsTableDef.AttributesEnum.MessageDate.attributeIndex();	
	public static final String MESSAGEDATE_NAME = ExecutionLogsTableDef.AttributesEnum.MessageDate.name();

	public static final int THREADNUMBER_INDEX = ExecutionLogsTableDef.AttributesEnum.ThreadNumber.attributeIndex();	
	public static final String THREADNUMBER_NAME = ExecutionLogsTableDef.AttributesEnum.ThreadNumber.name();

	public static final int CREATEDON_INDEX = ExecutionLogsTableDef.AttributesEnum.CreatedOn.attributeIndex();	
	public static final String CREATEDON_NAME = ExecutionLogsTableDef.AttributesEnum.CreatedOn.name();

	public static final int CREATEDBY_INDEX = ExecutionLogsTableDef.AttributesEnum.CreatedBy.attributeIndex();	
	public static final String CREATEDBY_NAME = ExecutionLogsTableDef.AttributesEnum.CreatedBy.name();


	/**
	 * Binds the row to the shared table definition, so every row made this way points at the same
	 * definition object.
	 */
	protected ExecutionLogsGenDBRow() {
		super(ExecutionLogsTableDef.singleton());
	}

	/**
	 * Lets a caller supply a different definition, as long as it is typed to ExecutionLogsDBRow
	 * rows.
	 */
	protected ExecutionLogsGenDBRow(FlexDBTable<ExecutionLogsDBRow> pDef) {
		super(pDef);
	}

  /**
   * Static, so callers can reach the table definition without a row instance.
   */
  public static ExecutionLogsTableDef getTableDef() {
    return ExecutionLogsTableDef.singleton();
  }

  /**
   * Runs during Java deserialization. defaultReadObject restores the serializable fields first,
   * then setDef points the row at the current singleton, so a deserialized row shares the
   * definition used by rows created in this JVM.
   */
  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, java.lang.ClassNotFoundException {
    in.defaultReadObject();
    setDef(ExecutionLogsTableDef.singleton());
  }


	public Long getExecutionLogsId() {
		// The cast throws ClassCastException if the slot holds a value of another type, so values
		// stored through any path must already be Long.
		return (Long) getAttributeValue(EXECUTIONLOGSID_INDEX);
	}

	public void setExecutionLogsId(Long pExecutionLogsId) {
		setAttributeValue(EXECUTIONLOGSID_INDEX, pExecutionLogsId);
	}	

	public String getClassAndMethod() {
		return (String) getAttributeValue(CLASSANDMETHOD_INDEX);
	}

	public void setClassAndMethod(String pClassAndMethod) {
		setAttributeValue(CLASSANDMETHOD_INDEX, pClassAndMethod);
	}	

	public String getContextName() {
		return (String) getAttributeValue(CONTEXTNAME_INDEX);
	}

	public void setContextName(String pContextName) {
		setAttributeValue(CONTEXTNAME_INDEX, pContextName);
	}	

	public Long getExecutionId() {
		return (Long) getAttributeValue(EXECUTIONID_INDEX);
	}

	public void setExecutionId(Long pExecutionId) {
		setAttributeValue(EXECUTIONID_INDEX, pExecutionId);
	}	

	public String getLogLevel() {
		return (String) getAttributeValue(LOGLEVEL_INDEX);
	}

	public void setLogLevel(String pLogLevel) {
		setAttributeValue(LOGLEVEL_INDEX, pLogLevel);
	}	

	public String getMessage() {
		return (String) getAttributeValue(MESSAGE_INDEX);
	}

	public void setMessage(String pMessage) {
		setAttributeValue(MESSAGE_INDEX, pMessage);
	}	

	public Timestamp getMessageDate() {
		return (Timestamp) getAttributeValue(MESSAGEDATE_INDEX);
	}

	public void setMessageDate(Timestamp pMessageDate) {
		setAttributeValue(MESSAGEDATE_INDEX, pMessageDate);
	}	

	/**
	 * The thread number is stored and returned as a String, unlike the Long id fields.
	 */
	public String getThreadNumber() {
		return (String) getAttributeValue(THREADNUMBER_INDEX);
	}

	public void setThreadNumber(String pThreadNumber) {
		setAttributeValue(THREADNUMBER_INDEX, pThreadNumber);
	}	

	/**
	 * The row ends with the creation fields CreatedOn and CreatedBy; it has no updated-on,
	 * updated-by or version number accessors.
	 */
	public Timestamp getCreatedOn() {
		return (Timestamp) getAttributeValue(CREATEDON_INDEX);
	}

	public void setCreatedOn(Timestamp pCreatedOn) {
		setAttributeValue(CREATEDON_INDEX, pCreatedOn);
	}	

	public String getCreatedBy() {
		return (String) getAttributeValue(CREATEDBY_INDEX);
	}

	public void setCreatedBy(String pCreatedBy) {
		setAttributeValue(CREATEDBY_INDEX, pCreatedBy);
	}	

}
