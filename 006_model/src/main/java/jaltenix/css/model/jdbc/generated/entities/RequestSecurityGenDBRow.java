/*
 * Gives typed get and set methods over the six attribute slots of a CSS.REQUEST_SECURITY row.
 * Every accessor works through the base class's getAttributeValue or setAttributeValue, at a slot
 * taken from RequestSecurityTableDef.AttributesEnum. A row starts bound to the
 * RequestSecurityTableDef singleton unless another definition is passed in, and deserialization
 * always rebinds it to that singleton.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.RequestSecurityDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBRow;
import jaltenix.css.model.pojo.RequestSecurityDataObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Timestamp;

/**
 * Typed accessors for CSS.REQUEST_SECURITY rows.
 */
public class RequestSecurityGenDBRow extends CSSDBRow<RequestSecurityDataObject, RequestSecurityDBRow> {
    /**
     * Fixed stream version. Changing it breaks reading rows serialized under the old value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Index constants come from the enum, so they follow any reordering there.
     * REQUESTSECURITYID_INDEX is 0.
     */
    public static final int REQUESTSECURITYID_INDEX = RequestSecurityTableDef.AttributesEnum.RequestSecurityId.attributeIndex();
    public static final String REQUESTSECURITYID_NAME = RequestSecurityTableDef.AttributesEnum.RequestSecurityId.name();
    public static final int OBJECTID_INDEX = RequestSecurityTableDef.AttributesEnum.ObjectId.attributeIndex();
    public static final String OBJECTID_NAME = RequestSecurityTableDef.AttributesEnum.ObjectId.name();
    public static final int OBJECTTYPE_INDEX = RequestSecurityTableDef.AttributesEnum.ObjectType.attributeIndex();
    public static final String OBJECTTYPE_NAME = RequestSecurityTableDef.AttributesEnum.ObjectType.name();
    /**
     * REQUESTID_INDEX is 3 here, as the fourth enum constant.
     */
    public static final int REQUESTID_INDEX = RequestSecurityTableDef.AttributesEnum.RequestId.attributeIndex();
    public static final String REQUESTID_NAME = RequestSecurityTableDef.AttributesEnum.RequestId.name();
    public static final int CREATEDON_INDEX = RequestSecurityTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = RequestSecurityTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = RequestSecurityTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = RequestSecurityTableDef.AttributesEnum.CreatedBy.name();

    /**
     * Binds the row to the shared RequestSecurityTableDef definition.
     */
    protected RequestSecurityGenDBRow() {
        super(RequestSecurityTableDef.singleton());
    }

    /**
     * Lets a caller bind the row to another definition of the same row type.
     */
    protected RequestSecurityGenDBRow(FlexDBTable<RequestSecurityDBRow> def) {
        super(def);
    }

    /**
     * Static, so the definition is reachable without a row.
     */
    public static RequestSecurityTableDef getTableDef() {
        return RequestSecurityTableDef.singleton();
    }

    /**
     * Java serialization calls this instead of the default read. The serializable fields are
     * restored before the definition is set.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The singleton replaces whatever definition the row had before serialization, including
        // one passed to the second constructor.
        this.setDef(RequestSecurityTableDef.singleton());
    }

    /**
     * The cast throws ClassCastException if the slot holds a non-Long value. An empty slot yields
     * null.
     */
    public Long getRequestSecurityId() {
        return (Long) getAttributeValue(REQUESTSECURITYID_INDEX);
    }

    public void setRequestSecurityId(Long value) {
        setAttributeValue(REQUESTSECURITYID_INDEX, value);
    }

    /**
     * OBJECT_ID is the one column in this table whose second flag is false.
     */
    public Long getObjectId() {
        return (Long) getAttributeValue(OBJECTID_INDEX);
    }

    public void setObjectId(Long value) {
        setAttributeValue(OBJECTID_INDEX, value);
    }

    /**
     * Read as String, matching the VARCHAR column of size 50 that the table declares.
     */
    public String getObjectType() {
        return (String) getAttributeValue(OBJECTTYPE_INDEX);
    }

    public void setObjectType(String value) {
        setAttributeValue(OBJECTTYPE_INDEX, value);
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
}
