/*
 * Typed record of FF.FLX_REALM_GROUP with five attributes: its own id, a group name, a RealmId and
 * the creation audit fields. Each attribute is read and written through one slot of the inherited
 * attribute store, by an index from FlxRealmGroupTableDef.AttributesEnum. The row defaults to the
 * FlxRealmGroupTableDef singleton as its definition, and readObject rebinds it to that singleton
 * after deserialization. It has no UpdatedOn, UpdatedBy or VersionNumber accessors.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.security.jdbc.entities.FlxRealmGroupDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBRow;
import jaltenix.core.security.pojo.FlxRealmGroupDataObject;

import java.io.IOException;

/**
 * Base class of a record of the table FF.FLX_REALM_GROUP (generated).
 */
public class FlxRealmGroupGenDBRow extends FlexCoreSecurityServicesDBRow<FlxRealmGroupDataObject, FlxRealmGroupDBRow> {

    private static final long serialVersionUID = 1L;
    /**
     * Indexes are zero-based enum ordinals, one less than the column positions; reordering the
     * enum changes them without any edit here.
     */
    public static final int REALMGROUPID_INDEX = FlxRealmGroupTableDef.AttributesEnum.RealmGroupId.attributeIndex();
    public static final String REALMGROUPID_NAME = FlxRealmGroupTableDef.AttributesEnum.RealmGroupId.name();
    public static final int GROUPNAME_INDEX = FlxRealmGroupTableDef.AttributesEnum.GroupName.attributeIndex();
    public static final String GROUPNAME_NAME = FlxRealmGroupTableDef.AttributesEnum.GroupName.name();
    public static final int REALMID_INDEX = FlxRealmGroupTableDef.AttributesEnum.RealmId.attributeIndex();
    public static final String REALMID_NAME = FlxRealmGroupTableDef.AttributesEnum.RealmId.name();
    public static final int CREATEDON_INDEX = FlxRealmGroupTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = FlxRealmGroupTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = FlxRealmGroupTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = FlxRealmGroupTableDef.AttributesEnum.CreatedBy.name();

    protected FlxRealmGroupGenDBRow() {
        super(FlxRealmGroupTableDef.singleton());
    }

    protected FlxRealmGroupGenDBRow(FlexDBTable<FlxRealmGroupDBRow> pDef) {
        super(pDef);
    }

    public static FlxRealmGroupTableDef getTableDef() {
        return FlxRealmGroupTableDef.singleton();
    }

    /**
     * The default restore runs first and is followed by rebinding to the singleton, so
     * deserialized rows share the one definition even if they were created with the pDef
     * constructor.
     */
    private void readObject(final java.io.ObjectInputStream pIn) throws IOException, ClassNotFoundException {
        pIn.defaultReadObject();
        setDef(FlxRealmGroupTableDef.singleton());
    }

    public Long getRealmGroupId() {
        // The cast expects a Long; any other stored type throws ClassCastException.
        return (Long) getAttributeValue(REALMGROUPID_INDEX);
    }

    public void setRealmGroupId(final Long pRealmGroupId) {
        setAttributeValue(REALMGROUPID_INDEX, pRealmGroupId);
    }

    public String getGroupName() {
        return (String) getAttributeValue(GROUPNAME_INDEX);
    }

    public void setGroupName(final String pGroupName) {
        setAttributeValue(GROUPNAME_INDEX, pGroupName);
    }

    public Long getRealmId() {
        // RealmId is held as a Long, the same type FlxRealmGenDBRow uses for its own id, and it
        // comes back as null when unset.
        return (Long) getAttributeValue(REALMID_INDEX);
    }

    public void setRealmId(final Long pRealmId) {
        setAttributeValue(REALMID_INDEX, pRealmId);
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
        // Stores the creator text as given, with no length check here.
        setAttributeValue(CREATEDBY_INDEX, pCreatedBy);
    }
}
