/*
 * Gives a row of the CSS.PROCESS_DEFINITION_SCOPE table typed accessors for its nine attributes
 * over the index-based storage inherited from CSSDBRow. Indexes and names come from
 * ProcessDefinitionScopeTableDef.AttributesEnum, so each accessor tracks that enum's order.
 * Getters read by index and cast to the Java type of the declared column class, and setters write
 * by index. New rows from the no-arg constructor and rows restored by serialization both use the
 * table definition's singleton.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.ProcessDefinitionScopeDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBRow;
import jaltenix.css.model.pojo.ProcessDefinitionScopeDataObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Timestamp;

/**
 * Typed accessors for CSS.PROCESS_DEFINITION_SCOPE rows.
 */
public class ProcessDefinitionScopeGenDBRow extends CSSDBRow<ProcessDefinitionScopeDataObject, ProcessDefinitionScopeDBRow> {
    private static final long serialVersionUID = 1L;

    /**
     * Zero-based ordinals: ProcessDefinitionScopeId is 0 and ProcessDefinitionId, the third
     * constant, is 2, while their one-based column indexes are 1 and 3.
     */
    public static final int PROCESSDEFINITIONSCOPEID_INDEX = ProcessDefinitionScopeTableDef.AttributesEnum.ProcessDefinitionScopeId.attributeIndex();
    public static final String PROCESSDEFINITIONSCOPEID_NAME = ProcessDefinitionScopeTableDef.AttributesEnum.ProcessDefinitionScopeId.name();
    public static final int CODE_INDEX = ProcessDefinitionScopeTableDef.AttributesEnum.Code.attributeIndex();
    public static final String CODE_NAME = ProcessDefinitionScopeTableDef.AttributesEnum.Code.name();
    public static final int PROCESSDEFINITIONID_INDEX = ProcessDefinitionScopeTableDef.AttributesEnum.ProcessDefinitionId.attributeIndex();
    public static final String PROCESSDEFINITIONID_NAME = ProcessDefinitionScopeTableDef.AttributesEnum.ProcessDefinitionId.name();
    public static final int SCOPEDATA_INDEX = ProcessDefinitionScopeTableDef.AttributesEnum.ScopeData.attributeIndex();
    public static final String SCOPEDATA_NAME = ProcessDefinitionScopeTableDef.AttributesEnum.ScopeData.name();
    public static final int CREATEDON_INDEX = ProcessDefinitionScopeTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = ProcessDefinitionScopeTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = ProcessDefinitionScopeTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = ProcessDefinitionScopeTableDef.AttributesEnum.CreatedBy.name();
    public static final int UPDATEDON_INDEX = ProcessDefinitionScopeTableDef.AttributesEnum.UpdatedOn.attributeIndex();
    public static final String UPDATEDON_NAME = ProcessDefinitionScopeTableDef.AttributesEnum.UpdatedOn.name();
    public static final int UPDATEDBY_INDEX = ProcessDefinitionScopeTableDef.AttributesEnum.UpdatedBy.attributeIndex();
    public static final String UPDATEDBY_NAME = ProcessDefinitionScopeTableDef.AttributesEnum.UpdatedBy.name();
    public static final int VERSIONNUMBER_INDEX = ProcessDefinitionScopeTableDef.AttributesEnum.VersionNumber.attributeIndex();
    public static final String VERSIONNUMBER_NAME = ProcessDefinitionScopeTableDef.AttributesEnum.VersionNumber.name();

    /**
     * Binds the row to the shared ProcessDefinitionScopeTableDef instance; the protected overload
     * accepts another definition for the same row type.
     */
    protected ProcessDefinitionScopeGenDBRow() {
        super(ProcessDefinitionScopeTableDef.singleton());
    }

    protected ProcessDefinitionScopeGenDBRow(FlexDBTable<ProcessDefinitionScopeDBRow> def) {
        super(def);
    }

    public static ProcessDefinitionScopeTableDef getTableDef() {
        return ProcessDefinitionScopeTableDef.singleton();
    }

    /**
     * Deserialization hook: after defaultReadObject restores the fields, setDef reattaches the row
     * to the singleton definition, matching what the no-arg constructor does.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.setDef(ProcessDefinitionScopeTableDef.singleton());
    }

    public Long getProcessDefinitionScopeId() {
        return (Long) getAttributeValue(PROCESSDEFINITIONSCOPEID_INDEX);
    }

    public void setProcessDefinitionScopeId(Long value) {
        setAttributeValue(PROCESSDEFINITIONSCOPEID_INDEX, value);
    }

    public String getCode() {
        return (String) getAttributeValue(CODE_INDEX);
    }

    public void setCode(String value) {
        setAttributeValue(CODE_INDEX, value);
    }

    /**
     * Holds a PROCESS_DEFINITION_ID value as a Long, the same Java type ProcessDefinitionGenDBRow
     * uses for its own ID; nothing in this class checks that the two rows match.
     */
    public Long getProcessDefinitionId() {
        return (Long) getAttributeValue(PROCESSDEFINITIONID_INDEX);
    }

    public void setProcessDefinitionId(Long value) {
        setAttributeValue(PROCESSDEFINITIONID_INDEX, value);
    }

    /**
     * SCOPE_DATA is declared as a FlexClobDBColumn with Types.CLOB and is exposed here as a
     * String; a null value returns null, and a held value of another type throws
     * ClassCastException.
     */
    public String getScopeData() {
        return (String) getAttributeValue(SCOPEDATA_INDEX);
    }

    public void setScopeData(String value) {
        setAttributeValue(SCOPEDATA_INDEX, value);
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
     * Integer because VERSION_NUMBER uses FlexIntegerDBColumn in the table definition; change the
     * cast and the column class together.
     */
    public Integer getVersionNumber() {
        return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
    }

    public void setVersionNumber(Integer value) {
        setAttributeValue(VERSIONNUMBER_INDEX, value);
    }
}
