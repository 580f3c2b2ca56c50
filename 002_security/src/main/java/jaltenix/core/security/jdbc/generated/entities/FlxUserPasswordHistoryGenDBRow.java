/*
 * A typed record of FF.FLX_USER_PASSWORD_HISTORY whose accessors read and write inherited
 * attribute slots numbered by FlxUserPasswordHistoryTableDef.AttributesEnum. Rows from the no-arg
 * constructor and from deserialization are bound to the shared table definition. Its data-object
 * type parameter is the general FlexDataObject, where the other row classes here name a
 * table-specific data object.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.security.jdbc.entities.FlxUserPasswordHistoryDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBRow;
import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.io.IOException;

/**
 * Base class of a record of the table FF.FLX_USER_PASSWORD_HISTORY (generated).
 */
public class FlxUserPasswordHistoryGenDBRow extends FlexCoreSecurityServicesDBRow<FlexDataObject, FlxUserPasswordHistoryDBRow> {

    private static final long serialVersionUID = 1L;
    /**
     * Zero-based slots in enum order: PASSWORDHISTORYID_INDEX 0, PASSWORD_INDEX 1, USERID_INDEX 2,
     * CREATEDON_INDEX 3, CREATEDBY_INDEX 4. The _NAME values match the attribute names given to
     * the columns.
     */
    public static final int PASSWORDHISTORYID_INDEX = FlxUserPasswordHistoryTableDef.AttributesEnum.PasswordHistoryId.attributeIndex();
    public static final String PASSWORDHISTORYID_NAME = FlxUserPasswordHistoryTableDef.AttributesEnum.PasswordHistoryId.name();
    public static final int PASSWORD_INDEX = FlxUserPasswordHistoryTableDef.AttributesEnum.Password.attributeIndex();
    public static final String PASSWORD_NAME = FlxUserPasswordHistoryTableDef.AttributesEnum.Password.name();
    public static final int USERID_INDEX = FlxUserPasswordHistoryTableDef.AttributesEnum.UserId.attributeIndex();
    public static final String USERID_NAME = FlxUserPasswordHistoryTableDef.AttributesEnum.UserId.name();
    public static final int CREATEDON_INDEX = FlxUserPasswordHistoryTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = FlxUserPasswordHistoryTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = FlxUserPasswordHistoryTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = FlxUserPasswordHistoryTableDef.AttributesEnum.CreatedBy.name();

    /**
     * Binds the row to the shared password-history definition.
     */
    protected FlxUserPasswordHistoryGenDBRow() {
        super(FlxUserPasswordHistoryTableDef.singleton());
    }

    /**
     * Uses a supplied definition until the row is deserialized, when readObject replaces it.
     */
    protected FlxUserPasswordHistoryGenDBRow(FlexDBTable<FlxUserPasswordHistoryDBRow> pDef) {
        super(pDef);
    }

    public static FlxUserPasswordHistoryTableDef getTableDef() {
        return FlxUserPasswordHistoryTableDef.singleton();
    }

    /**
     * Default deserialization restores the fields, then the shared definition is reattached so
     * every restored row uses the singleton.
     */
    private void readObject(final java.io.ObjectInputStream pIn) throws IOException, ClassNotFoundException {
        pIn.defaultReadObject();
        setDef(FlxUserPasswordHistoryTableDef.singleton());
    }

    public Long getPasswordHistoryId() {
        return (Long) getAttributeValue(PASSWORDHISTORYID_INDEX);
    }

    public void setPasswordHistoryId(final Long pPasswordHistoryId) {
        setAttributeValue(PASSWORDHISTORYID_INDEX, pPasswordHistoryId);
    }

    /**
     * Returns the String in slot 1 exactly as it was set. No transformation happens in this class,
     * and the column it maps to is 255 characters wide.
     */
    public String getPassword() {
        return (String) getAttributeValue(PASSWORD_INDEX);
    }

    public void setPassword(final String pPassword) {
        setAttributeValue(PASSWORD_INDEX, pPassword);
    }

    /**
     * The owning user's id, held as a Long like the record's own id.
     */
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
