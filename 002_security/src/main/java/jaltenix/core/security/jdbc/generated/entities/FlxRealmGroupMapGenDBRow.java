/*
 * Typed record of FF.FLX_REALM_GROUP_MAP with five attributes: its own id, an FdGroupId, a
 * RealmGroupId and the creation audit fields. Each attribute is accessed through one slot of the
 * inherited attribute store, by an index from FlxRealmGroupMapTableDef.AttributesEnum.
 * RealmGroupId and FdGroupId are both Longs, the same type as the id of FlxRealmGroupGenDBRow. By
 * default the row is bound to the FlxRealmGroupMapTableDef singleton, and readObject rebinds it to
 * that singleton after deserialization.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.security.jdbc.entities.FlxRealmGroupMapDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBRow;
import jaltenix.core.security.pojo.FlxRealmGroupMapDataObject;

import java.io.IOException;

/**
 * Base class of a record of the table FF.FLX_REALM_GROUP_MAP (generated).
 */
public class FlxRealmGroupMapGenDBRow extends FlexCoreSecurityServicesDBRow<FlxRealmGroupMapDataObject, FlxRealmGroupMapDBRow> {

    private static final long serialVersionUID = 1L;
    /**
     * Each index is its constant's zero-based ordinal. The initializers are method calls, so the
     * values are computed at class initialization and are not inlined into callers.
     */
    public static final int REALMGROUPMAPID_INDEX = FlxRealmGroupMapTableDef.AttributesEnum.RealmGroupMapId.attributeIndex();
    public static final String REALMGROUPMAPID_NAME = FlxRealmGroupMapTableDef.AttributesEnum.RealmGroupMapId.name();
    public static final int FDGROUPID_INDEX = FlxRealmGroupMapTableDef.AttributesEnum.FdGroupId.attributeIndex();
    public static final String FDGROUPID_NAME = FlxRealmGroupMapTableDef.AttributesEnum.FdGroupId.name();
    public static final int REALMGROUPID_INDEX = FlxRealmGroupMapTableDef.AttributesEnum.RealmGroupId.attributeIndex();
    public static final String REALMGROUPID_NAME = FlxRealmGroupMapTableDef.AttributesEnum.RealmGroupId.name();
    public static final int CREATEDON_INDEX = FlxRealmGroupMapTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = FlxRealmGroupMapTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = FlxRealmGroupMapTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = FlxRealmGroupMapTableDef.AttributesEnum.CreatedBy.name();

    /**
     * Binds the row to the shared singleton, the same object getTableDef returns.
     */
    protected FlxRealmGroupMapGenDBRow() {
        super(FlxRealmGroupMapTableDef.singleton());
    }

    protected FlxRealmGroupMapGenDBRow(FlexDBTable<FlxRealmGroupMapDBRow> pDef) {
        super(pDef);
    }

    public static FlxRealmGroupMapTableDef getTableDef() {
        return FlxRealmGroupMapTableDef.singleton();
    }

    /**
     * The default restore runs first, followed by rebinding to the singleton, so every
     * deserialized row shares that definition whichever constructor built it.
     */
    private void readObject(final java.io.ObjectInputStream pIn) throws IOException, ClassNotFoundException {
        pIn.defaultReadObject();
        setDef(FlxRealmGroupMapTableDef.singleton());
    }

    public Long getRealmGroupMapId() {
        return (Long) getAttributeValue(REALMGROUPMAPID_INDEX);
    }

    public void setRealmGroupMapId(final Long pRealmGroupMapId) {
        setAttributeValue(REALMGROUPMAPID_INDEX, pRealmGroupMapId);
    }

    public Long getFdGroupId() {
        // Long cast: the result is null when unset, and any other stored type throws
        // ClassCastException.
        return (Long) getAttributeValue(FDGROUPID_INDEX);
    }

    public void setFdGroupId(final Long pFdGroupId) {
        setAttributeValue(FDGROUPID_INDEX, pFdGroupId);
    }

    public Long getRealmGroupId() {
        return (Long) getAttributeValue(REALMGROUPID_INDEX);
    }

    public void setRealmGroupId(final Long pRealmGroupId) {
        // Stores the id as given; nothing here checks that it refers to an existing row.
        setAttributeValue(REALMGROUPID_INDEX, pRealmGroupId);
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
