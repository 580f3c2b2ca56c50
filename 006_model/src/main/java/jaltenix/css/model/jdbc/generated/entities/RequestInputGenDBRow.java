/*
 * Gives typed get and set methods over the attribute slots of a CSS.REQUEST_INPUT row. Each getter
 * casts the result of the base class's getAttributeValue, and each setter calls setAttributeValue
 * at an index taken from RequestInputTableDef.AttributesEnum. A row is bound to a table definition
 * when it is constructed, by default the RequestInputTableDef singleton, and is rebound to that
 * singleton whenever it is deserialized.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.RequestInputDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBRow;
import jaltenix.css.model.pojo.RequestInputDataObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Timestamp;

/**
 * Typed accessors for CSS.REQUEST_INPUT rows.
 */
public class RequestInputGenDBRow extends CSSDBRow<RequestInputDataObject, RequestInputDBRow> {
    /**
     * Fixed stream version. Changing it makes rows serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Each _INDEX constant is the zero-based attributeIndex of its enum constant, and each _NAME
     * is that constant's name. For example, REQUESTINPUTID_INDEX is 0 and REQUESTINPUTID_NAME is
     * "RequestInputId". Both follow the enum if it is reordered.
     */
    public static final int REQUESTINPUTID_INDEX = RequestInputTableDef.AttributesEnum.RequestInputId.attributeIndex();
    public static final String REQUESTINPUTID_NAME = RequestInputTableDef.AttributesEnum.RequestInputId.name();
    public static final int CODE_INDEX = RequestInputTableDef.AttributesEnum.Code.attributeIndex();
    public static final String CODE_NAME = RequestInputTableDef.AttributesEnum.Code.name();
    public static final int INPUTDATA_INDEX = RequestInputTableDef.AttributesEnum.InputData.attributeIndex();
    public static final String INPUTDATA_NAME = RequestInputTableDef.AttributesEnum.InputData.name();
    /**
     * REQUESTID_INDEX is 3 here. The same attribute in other row classes can sit at a different
     * slot, so these constants are not interchangeable between tables.
     */
    public static final int REQUESTID_INDEX = RequestInputTableDef.AttributesEnum.RequestId.attributeIndex();
    public static final String REQUESTID_NAME = RequestInputTableDef.AttributesEnum.RequestId.name();
    public static final int CREATEDON_INDEX = RequestInputTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = RequestInputTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = RequestInputTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = RequestInputTableDef.AttributesEnum.CreatedBy.name();
    public static final int UPDATEDON_INDEX = RequestInputTableDef.AttributesEnum.UpdatedOn.attributeIndex();
    public static final String UPDATEDON_NAME = RequestInputTableDef.AttributesEnum.UpdatedOn.name();
    public static final int UPDATEDBY_INDEX = RequestInputTableDef.AttributesEnum.UpdatedBy.attributeIndex();
    public static final String UPDATEDBY_NAME = RequestInputTableDef.AttributesEnum.UpdatedBy.name();
    public static final int VERSIONNUMBER_INDEX = RequestInputTableDef.AttributesEnum.VersionNumber.attributeIndex();
    public static final String VERSIONNUMBER_NAME = RequestInputTableDef.AttributesEnum.VersionNumber.name();

    /**
     * Binds the row to the shared RequestInputTableDef definition.
     */
    protected RequestInputGenDBRow() {
        super(RequestInputTableDef.singleton());
    }

    /**
     * Lets a caller bind the row to a different definition of the same row type.
     */
    protected RequestInputGenDBRow(FlexDBTable<RequestInputDBRow> def) {
        super(def);
    }

    /**
     * Static, so callers can reach the definition without holding a row.
     */
    public static RequestInputTableDef getTableDef() {
        return RequestInputTableDef.singleton();
    }

    /**
     * Java serialization calls this instead of the default field read. defaultReadObject restores
     * the serializable fields first, and only then is the definition set.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The definition is replaced with the singleton even for a row built through the second
        // constructor. After a serialization round trip, every row of this class therefore uses
        // RequestInputTableDef.
        this.setDef(RequestInputTableDef.singleton());
    }

    /**
     * The cast throws ClassCastException if the slot holds something other than a Long. An empty
     * slot yields null.
     */
    public Long getRequestInputId() {
        return (Long) getAttributeValue(REQUESTINPUTID_INDEX);
    }

    public void setRequestInputId(Long value) {
        setAttributeValue(REQUESTINPUTID_INDEX, value);
    }

    public String getCode() {
        return (String) getAttributeValue(CODE_INDEX);
    }

    public void setCode(String value) {
        setAttributeValue(CODE_INDEX, value);
    }

    /**
     * INPUT_DATA is declared as a CLOB column in the table definition, but its value is read back
     * here as a String.
     */
    public String getInputData() {
        return (String) getAttributeValue(INPUTDATA_INDEX);
    }

    public void setInputData(String value) {
        setAttributeValue(INPUTDATA_INDEX, value);
    }

    public Long getRequestId() {
        return (Long) getAttributeValue(REQUESTID_INDEX);
    }

    public void setRequestId(Long value) {
        setAttributeValue(REQUESTID_INDEX, value);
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
     * Read as Integer, matching the FlexIntegerDBColumn the table declares for VERSION_NUMBER. A
     * Long placed in this slot through setAttributeValue would make the cast fail.
     */
    public Integer getVersionNumber() {
        return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
    }

    public void setVersionNumber(Integer value) {
        setAttributeValue(VERSIONNUMBER_INDEX, value);
    }
}
