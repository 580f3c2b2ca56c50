/*
 * Gives typed get and set access to the twelve attributes of an execution row, bound by default to
 * the singleton ExecutionTableDef. Index constants are taken from the definition's AttributesEnum.
 * Every accessor reads or writes the row slot at that index through the base row, casting to the
 * column's Java type. Alongside the audit columns, the row holds start and end times, a status
 * string, an error message, and the ids of a request and a plugin version.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.ExecutionDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBRow;
import jaltenix.css.model.pojo.ExecutionDataObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Timestamp;

/**
 * Typed accessors for CSS.EXECUTION rows.
 */
public class ExecutionGenDBRow extends CSSDBRow<ExecutionDataObject, ExecutionDBRow> {
    private static final long serialVersionUID = 1L;

    /**
     * Each index and name pair comes from one constant of ExecutionTableDef.AttributesEnum, so the
     * row's slot layout follows that enum. The names are the constants' Java identifiers as
     * returned by name().
     */
    public static final int EXECUTIONID_INDEX = ExecutionTableDef.AttributesEnum.ExecutionId.attributeIndex();
    public static final String EXECUTIONID_NAME = ExecutionTableDef.AttributesEnum.ExecutionId.name();
    public static final int ENDTIME_INDEX = ExecutionTableDef.AttributesEnum.EndTime.attributeIndex();
    public static final String ENDTIME_NAME = ExecutionTableDef.AttributesEnum.EndTime.name();
    public static final int ERRORMESSAGE_INDEX = ExecutionTableDef.AttributesEnum.ErrorMessage.attributeIndex();
    public static final String ERRORMESSAGE_NAME = ExecutionTableDef.AttributesEnum.ErrorMessage.name();
    public static final int EXECUTIONSTATUS_INDEX = ExecutionTableDef.AttributesEnum.ExecutionStatus.attributeIndex();
    public static final String EXECUTIONSTATUS_NAME = ExecutionTableDef.AttributesEnum.ExecutionStatus.name();
    public static final int PLUGINVERSIONID_INDEX = ExecutionTableDef.AttributesEnum.PluginVersionId.attributeIndex();
    public static final String PLUGINVERSIONID_NAME = ExecutionTableDef.AttributesEnum.PluginVersionId.name();
    public static final int REQUESTID_INDEX = ExecutionTableDef.AttributesEnum.RequestId.attributeIndex();
    public static final String REQUESTID_NAME = ExecutionTableDef.AttributesEnum.RequestId.name();
    public static final int STARTTIME_INDEX = ExecutionTableDef.AttributesEnum.StartTime.attributeIndex();
    public static final String STARTTIME_NAME = ExecutionTableDef.AttributesEnum.StartTime.name();
    public static final int CREATEDON_INDEX = ExecutionTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = ExecutionTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = ExecutionTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = ExecutionTableDef.AttributesEnum.CreatedBy.name();
    public static final int UPDATEDON_INDEX = ExecutionTableDef.AttributesEnum.UpdatedOn.attributeIndex();
    public static final String UPDATEDON_NAME = ExecutionTableDef.AttributesEnum.UpdatedOn.name();
    public static final int UPDATEDBY_INDEX = ExecutionTableDef.AttributesEnum.UpdatedBy.attributeIndex();
    public static final String UPDATEDBY_NAME = ExecutionTableDef.AttributesEnum.UpdatedBy.name();
    public static final int VERSIONNUMBER_INDEX = ExecutionTableDef.AttributesEnum.VersionNumber.attributeIndex();
    public static final String VERSIONNUMBER_NAME = ExecutionTableDef.AttributesEnum.VersionNumber.name();

    /**
     * The no-argument constructor binds the singleton definition, so every row built this way
     * shares one column layout.
     */
    protected ExecutionGenDBRow() {
        super(ExecutionTableDef.singleton());
    }

    /**
     * A subclass may pass another definition typed for ExecutionDBRow, but the accessors still use
     * the fixed indexes above, so its attribute order must match.
     */
    protected ExecutionGenDBRow(FlexDBTable<ExecutionDBRow> def) {
        super(def);
    }

    public static ExecutionTableDef getTableDef() {
        return ExecutionTableDef.singleton();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // defaultReadObject fills the serialized fields first and the singleton definition is set
        // after, so this assignment is the one left once deserialization finishes.
        this.setDef(ExecutionTableDef.singleton());
    }

    public Long getExecutionId() {
        return (Long) getAttributeValue(EXECUTIONID_INDEX);
    }

    public void setExecutionId(Long value) {
        setAttributeValue(EXECUTIONID_INDEX, value);
    }

    /**
     * Getters cast without conversion. A null value comes back as null, and a value of another
     * type in the slot throws ClassCastException at this line rather than when it was set.
     */
    public Timestamp getEndTime() {
        return (Timestamp) getAttributeValue(ENDTIME_INDEX);
    }

    public void setEndTime(Timestamp value) {
        setAttributeValue(ENDTIME_INDEX, value);
    }

    public String getErrorMessage() {
        return (String) getAttributeValue(ERRORMESSAGE_INDEX);
    }

    public void setErrorMessage(String value) {
        setAttributeValue(ERRORMESSAGE_INDEX, value);
    }

    public String getExecutionStatus() {
        return (String) getAttributeValue(EXECUTIONSTATUS_INDEX);
    }

    /**
     * The status is a plain String, and the setter passes any String to setAttributeValue
     * unchanged.
     */
    public void setExecutionStatus(String value) {
        setAttributeValue(EXECUTIONSTATUS_INDEX, value);
    }

    /**
     * PluginVersionId and RequestId are Long values held in their own slots. This class only
     * stores them and does no lookup of the rows they name.
     */
    public Long getPluginVersionId() {
        return (Long) getAttributeValue(PLUGINVERSIONID_INDEX);
    }

    public void setPluginVersionId(Long value) {
        setAttributeValue(PLUGINVERSIONID_INDEX, value);
    }

    public Long getRequestId() {
        return (Long) getAttributeValue(REQUESTID_INDEX);
    }

    public void setRequestId(Long value) {
        setAttributeValue(REQUESTID_INDEX, value);
    }

    public Timestamp getStartTime() {
        return (Timestamp) getAttributeValue(STARTTIME_INDEX);
    }

    public void setStartTime(Timestamp value) {
        setAttributeValue(STARTTIME_INDEX, value);
    }

    public Timestamp getCreatedOn() {
        return (Timestamp) getAttributeValue(CREATEDON_INDEX);
    }

    public void setCreatedOn(Timestamp value) {
        setAttributeValue(CREATEDON_INDEX, value);
    }

    public String getCreatedBy() {
        return (String) getAttributeValue(CREATEDBY_INDEX);
    }

    public void setCreatedBy(String value) {
        setAttributeValue(CREATEDBY_INDEX, value);
    }

    public Timestamp getUpdatedOn() {
        return (Timestamp) getAttributeValue(UPDATEDON_INDEX);
    }

    public void setUpdatedOn(Timestamp value) {
        setAttributeValue(UPDATEDON_INDEX, value);
    }

    public String getUpdatedBy() {
        return (String) getAttributeValue(UPDATEDBY_INDEX);
    }

    public void setUpdatedBy(String value) {
        setAttributeValue(UPDATEDBY_INDEX, value);
    }

    /**
     * VersionNumber is cast to Integer while the ids are cast to Long. Storing a Long in this slot
     * through setAttributeValue makes this getter throw.
     */
    public Integer getVersionNumber() {
        return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
    }

    public void setVersionNumber(Integer value) {
        setAttributeValue(VERSIONNUMBER_INDEX, value);
    }
}
