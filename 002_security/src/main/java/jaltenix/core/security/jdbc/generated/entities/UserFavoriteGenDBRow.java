/*
 * Typed accessors for one FF.FLX_USER_FAVORITE record, layered over the inherited value store:
 * each getter and setter passes a fixed slot index to getAttributeValue or setAttributeValue, and
 * each getter casts the stored value back to the column's Java type. The index and name constants
 * are read once from UserFavoriteTableDef.AttributesEnum, so accessor slots follow that enum's
 * order. Rows are bound to a table definition at construction and rebound to the shared singleton
 * after deserialization.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.security.jdbc.entities.UserFavoriteDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBRow;
import jaltenix.core.security.pojo.UserFavoriteDataObject;

import java.io.IOException;

/**
 * Base class of a record of the table FF.FLX_USER_FAVORITE (generated).
 */
public class UserFavoriteGenDBRow extends FlexCoreSecurityServicesDBRow<UserFavoriteDataObject, UserFavoriteDBRow> {

    private static final long serialVersionUID = 1L;
    /**
     * Slot indexes are 0-based attribute indexes, not column numbers: UserFavoriteId is 0, and
     * ObjectType, for example, is 2 while its column index is 3.
     */
    public static final int USERFAVORITEID_INDEX = UserFavoriteTableDef.AttributesEnum.UserFavoriteId.attributeIndex();
    public static final String USERFAVORITEID_NAME = UserFavoriteTableDef.AttributesEnum.UserFavoriteId.name();
    public static final int OBJECTID_INDEX = UserFavoriteTableDef.AttributesEnum.ObjectId.attributeIndex();
    public static final String OBJECTID_NAME = UserFavoriteTableDef.AttributesEnum.ObjectId.name();
    public static final int OBJECTTYPE_INDEX = UserFavoriteTableDef.AttributesEnum.ObjectType.attributeIndex();
    public static final String OBJECTTYPE_NAME = UserFavoriteTableDef.AttributesEnum.ObjectType.name();
    public static final int USERID_INDEX = UserFavoriteTableDef.AttributesEnum.UserId.attributeIndex();
    public static final String USERID_NAME = UserFavoriteTableDef.AttributesEnum.UserId.name();
    public static final int CREATEDON_INDEX = UserFavoriteTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = UserFavoriteTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = UserFavoriteTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = UserFavoriteTableDef.AttributesEnum.CreatedBy.name();

    /**
     * Binds the row to the shared table definition; the second constructor lets a caller supply a
     * different FlexDBTable.
     */
    protected UserFavoriteGenDBRow() {
        super(UserFavoriteTableDef.singleton());
    }

    protected UserFavoriteGenDBRow(FlexDBTable<UserFavoriteDBRow> pDef) {
        super(pDef);
    }

    public static UserFavoriteTableDef getTableDef() {
        return UserFavoriteTableDef.singleton();
    }

    /**
     * Whatever definition a row had before serialization, it comes back bound to the
     * UserFavoriteTableDef singleton, because setDef runs right after the default field restore.
     */
    private void readObject(final java.io.ObjectInputStream pIn) throws IOException, ClassNotFoundException {
        pIn.defaultReadObject();
        setDef(UserFavoriteTableDef.singleton());
    }

    /**
     * Returns null while the slot is unset; a stored value of another type would fail the cast
     * with ClassCastException.
     */
    public Long getUserFavoriteId() {
        return (Long) getAttributeValue(USERFAVORITEID_INDEX);
    }

    /**
     * Setters pass the value straight to setAttributeValue with no checks of their own, so null is
     * accepted here.
     */
    public void setUserFavoriteId(final Long pUserFavoriteId) {
        setAttributeValue(USERFAVORITEID_INDEX, pUserFavoriteId);
    }

    public Long getObjectId() {
        return (Long) getAttributeValue(OBJECTID_INDEX);
    }

    public void setObjectId(final Long pObjectId) {
        setAttributeValue(OBJECTID_INDEX, pObjectId);
    }

    public String getObjectType() {
        return (String) getAttributeValue(OBJECTTYPE_INDEX);
    }

    public void setObjectType(final String pObjectType) {
        setAttributeValue(OBJECTTYPE_INDEX, pObjectType);
    }

    public Long getUserId() {
        return (Long) getAttributeValue(USERID_INDEX);
    }

    public void setUserId(final Long pUserId) {
        setAttributeValue(USERID_INDEX, pUserId);
    }

    public java.sql.Timestamp getCreatedOn() {
        return (java.sql.Timestamp) getAttributeValue(CREATEDON_INDEX);
    }

    public void setCreatedOn(final java.sql.Timestamp pCreatedOn) {
        setAttributeValue(CREATEDON_INDEX, pCreatedOn);
    }

    public String getCreatedBy() {
        return (String) getAttributeValue(CREATEDBY_INDEX);
    }

    public void setCreatedBy(final String pCreatedBy) {
        setAttributeValue(CREATEDBY_INDEX, pCreatedBy);
    }
}
