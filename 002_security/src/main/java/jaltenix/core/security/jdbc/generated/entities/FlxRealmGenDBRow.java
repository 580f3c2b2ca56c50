/*
 * Typed record of FF.FLX_REALM in which every property is a pair of accessors over one slot of the
 * inherited attribute store. Each slot is addressed by an index taken from
 * FlxRealmTableDef.AttributesEnum. Values are held as Long, Integer, String or java.sql.Timestamp,
 * and flag-like properties such as IsActive, FollowReferrals and IsGroupMappingEnabled are Strings
 * rather than booleans. The row is bound to a table definition, by default the FlxRealmTableDef
 * singleton, and readObject rebinds it to that singleton after deserialization.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.security.jdbc.entities.FlxRealmDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBRow;
import jaltenix.core.security.pojo.FlxRealmDataObject;

import java.io.IOException;

/**
 * Base class of a record of the table FF.FLX_REALM (generated).
 */
public class FlxRealmGenDBRow extends FlexCoreSecurityServicesDBRow<FlxRealmDataObject, FlxRealmDBRow> {

    private static final long serialVersionUID = 1L;
    /**
     * Each *_INDEX is the zero-based ordinal of the matching enum constant, one less than its
     * column index. Inserting or reordering constants in FlxRealmTableDef.AttributesEnum shifts
     * these values with no change needed here.
     */
    public static final int REALMID_INDEX = FlxRealmTableDef.AttributesEnum.RealmId.attributeIndex();
    /**
     * Each *_NAME is the enum constant's name, so renaming a constant changes both this string and
     * any lookup that uses it.
     */
    public static final String REALMID_NAME = FlxRealmTableDef.AttributesEnum.RealmId.name();
    public static final int CONNECTTIMEOUT_INDEX = FlxRealmTableDef.AttributesEnum.ConnectTimeout.attributeIndex();
    public static final String CONNECTTIMEOUT_NAME = FlxRealmTableDef.AttributesEnum.ConnectTimeout.name();
    public static final int DESCRIPTION_INDEX = FlxRealmTableDef.AttributesEnum.Description.attributeIndex();
    public static final String DESCRIPTION_NAME = FlxRealmTableDef.AttributesEnum.Description.name();
    public static final int FOLLOWREFERRALS_INDEX = FlxRealmTableDef.AttributesEnum.FollowReferrals.attributeIndex();
    public static final String FOLLOWREFERRALS_NAME = FlxRealmTableDef.AttributesEnum.FollowReferrals.name();
    public static final int GROUPATTRIBUTENAME_INDEX = FlxRealmTableDef.AttributesEnum.GroupAttributeName.attributeIndex();
    public static final String GROUPATTRIBUTENAME_NAME = FlxRealmTableDef.AttributesEnum.GroupAttributeName.name();
    public static final int GROUPSEARCHBASE_INDEX = FlxRealmTableDef.AttributesEnum.GroupSearchBase.attributeIndex();
    public static final String GROUPSEARCHBASE_NAME = FlxRealmTableDef.AttributesEnum.GroupSearchBase.name();
    public static final int GROUPSEARCHFILTER_INDEX = FlxRealmTableDef.AttributesEnum.GroupSearchFilter.attributeIndex();
    public static final String GROUPSEARCHFILTER_NAME = FlxRealmTableDef.AttributesEnum.GroupSearchFilter.name();
    public static final int ISACTIVE_INDEX = FlxRealmTableDef.AttributesEnum.IsActive.attributeIndex();
    public static final String ISACTIVE_NAME = FlxRealmTableDef.AttributesEnum.IsActive.name();
    public static final int ISGROUPMAPPINGENABLED_INDEX = FlxRealmTableDef.AttributesEnum.IsGroupMappingEnabled.attributeIndex();
    public static final String ISGROUPMAPPINGENABLED_NAME = FlxRealmTableDef.AttributesEnum.IsGroupMappingEnabled.name();
    public static final int READTIMEOUT_INDEX = FlxRealmTableDef.AttributesEnum.ReadTimeout.attributeIndex();
    public static final String READTIMEOUT_NAME = FlxRealmTableDef.AttributesEnum.ReadTimeout.name();
    public static final int REALMCLASS_INDEX = FlxRealmTableDef.AttributesEnum.RealmClass.attributeIndex();
    public static final String REALMCLASS_NAME = FlxRealmTableDef.AttributesEnum.RealmClass.name();
    public static final int REALMCONFIG_INDEX = FlxRealmTableDef.AttributesEnum.RealmConfig.attributeIndex();
    public static final String REALMCONFIG_NAME = FlxRealmTableDef.AttributesEnum.RealmConfig.name();
    public static final int REALMINDEX_INDEX = FlxRealmTableDef.AttributesEnum.RealmIndex.attributeIndex();
    public static final String REALMINDEX_NAME = FlxRealmTableDef.AttributesEnum.RealmIndex.name();
    public static final int REALMNAME_INDEX = FlxRealmTableDef.AttributesEnum.RealmName.attributeIndex();
    public static final String REALMNAME_NAME = FlxRealmTableDef.AttributesEnum.RealmName.name();
    public static final int SECATTRIBUTE1_INDEX = FlxRealmTableDef.AttributesEnum.SecAttribute1.attributeIndex();
    public static final String SECATTRIBUTE1_NAME = FlxRealmTableDef.AttributesEnum.SecAttribute1.name();
    public static final int SYSTEMUSERNAME_INDEX = FlxRealmTableDef.AttributesEnum.SystemUserName.attributeIndex();
    public static final String SYSTEMUSERNAME_NAME = FlxRealmTableDef.AttributesEnum.SystemUserName.name();
    public static final int URL_INDEX = FlxRealmTableDef.AttributesEnum.Url.attributeIndex();
    public static final String URL_NAME = FlxRealmTableDef.AttributesEnum.Url.name();
    public static final int USERSEARCHBASE_INDEX = FlxRealmTableDef.AttributesEnum.UserSearchBase.attributeIndex();
    public static final String USERSEARCHBASE_NAME = FlxRealmTableDef.AttributesEnum.UserSearchBase.name();
    public static final int USERSEARCHFILTER_INDEX = FlxRealmTableDef.AttributesEnum.UserSearchFilter.attributeIndex();
    public static final String USERSEARCHFILTER_NAME = FlxRealmTableDef.AttributesEnum.UserSearchFilter.name();
    public static final int CREATEDON_INDEX = FlxRealmTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = FlxRealmTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = FlxRealmTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = FlxRealmTableDef.AttributesEnum.CreatedBy.name();
    public static final int UPDATEDON_INDEX = FlxRealmTableDef.AttributesEnum.UpdatedOn.attributeIndex();
    public static final String UPDATEDON_NAME = FlxRealmTableDef.AttributesEnum.UpdatedOn.name();
    public static final int UPDATEDBY_INDEX = FlxRealmTableDef.AttributesEnum.UpdatedBy.attributeIndex();
    public static final String UPDATEDBY_NAME = FlxRealmTableDef.AttributesEnum.UpdatedBy.name();
    public static final int VERSIONNUMBER_INDEX = FlxRealmTableDef.AttributesEnum.VersionNumber.attributeIndex();
    public static final String VERSIONNUMBER_NAME = FlxRealmTableDef.AttributesEnum.VersionNumber.name();

    /**
     * Binds the row to the shared FlxRealmTableDef singleton, the same object getTableDef returns.
     */
    protected FlxRealmGenDBRow() {
        super(FlxRealmTableDef.singleton());
    }

    /**
     * For subclasses that bind the row to a different definition of the same row type.
     */
    protected FlxRealmGenDBRow(FlexDBTable<FlxRealmDBRow> pDef) {
        super(pDef);
    }

    /**
     * Static, so callers reach the definition without needing a row instance.
     */
    public static FlxRealmTableDef getTableDef() {
        return FlxRealmTableDef.singleton();
    }

    /**
     * The default field restore comes first, and then the row is rebound to the singleton. Every
     * deserialized row therefore ends up with the shared definition, even if it was created
     * through the pDef constructor.
     */
    private void readObject(final java.io.ObjectInputStream pIn) throws IOException, ClassNotFoundException {
        pIn.defaultReadObject();
        setDef(FlxRealmTableDef.singleton());
    }

    public Long getRealmId() {
        // The cast expects a Long in the slot; null passes through, and any other stored type
        // throws ClassCastException.
        return (Long) getAttributeValue(REALMID_INDEX);
    }

    public void setRealmId(final Long pRealmId) {
        // Stores the value as given; this method does no null, range or length check.
        setAttributeValue(REALMID_INDEX, pRealmId);
    }

    public Integer getConnectTimeout() {
        // Integer cast: an unset timeout comes back as null, so unboxing it to int at the caller
        // throws NullPointerException.
        return (Integer) getAttributeValue(CONNECTTIMEOUT_INDEX);
    }

    public void setConnectTimeout(final Integer pConnectTimeout) {
        setAttributeValue(CONNECTTIMEOUT_INDEX, pConnectTimeout);
    }

    public String getDescription() {
        return (String) getAttributeValue(DESCRIPTION_INDEX);
    }

    public void setDescription(final String pDescription) {
        setAttributeValue(DESCRIPTION_INDEX, pDescription);
    }

    public String getFollowReferrals() {
        // Returned as the stored text, not as a Boolean, so callers must compare the String
        // themselves; null means the slot holds no value.
        return (String) getAttributeValue(FOLLOWREFERRALS_INDEX);
    }

    public void setFollowReferrals(final String pFollowReferrals) {
        setAttributeValue(FOLLOWREFERRALS_INDEX, pFollowReferrals);
    }

    public String getGroupAttributeName() {
        return (String) getAttributeValue(GROUPATTRIBUTENAME_INDEX);
    }

    public void setGroupAttributeName(final String pGroupAttributeName) {
        setAttributeValue(GROUPATTRIBUTENAME_INDEX, pGroupAttributeName);
    }

    public String getGroupSearchBase() {
        // Search base and filter strings are held verbatim, and this row does not combine them.
        return (String) getAttributeValue(GROUPSEARCHBASE_INDEX);
    }

    public void setGroupSearchBase(final String pGroupSearchBase) {
        setAttributeValue(GROUPSEARCHBASE_INDEX, pGroupSearchBase);
    }

    public String getGroupSearchFilter() {
        return (String) getAttributeValue(GROUPSEARCHFILTER_INDEX);
    }

    public void setGroupSearchFilter(final String pGroupSearchFilter) {
        setAttributeValue(GROUPSEARCHFILTER_INDEX, pGroupSearchFilter);
    }

    public String getIsActive() {
        // This flag is held as a String; callers decide which text means active.
        return (String) getAttributeValue(ISACTIVE_INDEX);
    }

    public void setIsActive(final String pIsActive) {
        // Stores any String; this method does not limit it to particular flag values.
        setAttributeValue(ISACTIVE_INDEX, pIsActive);
    }

    public String getIsGroupMappingEnabled() {
        // Handled the same way as the String-valued flag in getIsActive.
        return (String) getAttributeValue(ISGROUPMAPPINGENABLED_INDEX);
    }

    public void setIsGroupMappingEnabled(final String pIsGroupMappingEnabled) {
        setAttributeValue(ISGROUPMAPPINGENABLED_INDEX, pIsGroupMappingEnabled);
    }

    public Integer getReadTimeout() {
        // Same Integer cast as getConnectTimeout, with the same need to check for null before
        // unboxing.
        return (Integer) getAttributeValue(READTIMEOUT_INDEX);
    }

    public void setReadTimeout(final Integer pReadTimeout) {
        setAttributeValue(READTIMEOUT_INDEX, pReadTimeout);
    }

    public String getRealmClass() {
        // Returns the stored text unchanged; nothing here loads or validates it.
        return (String) getAttributeValue(REALMCLASS_INDEX);
    }

    public void setRealmClass(final String pRealmClass) {
        setAttributeValue(REALMCLASS_INDEX, pRealmClass);
    }

    public String getRealmConfig() {
        // Returned as a single String, with no parsing done here.
        return (String) getAttributeValue(REALMCONFIG_INDEX);
    }

    public void setRealmConfig(final String pRealmConfig) {
        setAttributeValue(REALMCONFIG_INDEX, pRealmConfig);
    }

    public Integer getRealmIndex() {
        // Integer cast; the result is null when unset, so it cannot be unboxed without a check.
        return (Integer) getAttributeValue(REALMINDEX_INDEX);
    }

    public void setRealmIndex(final Integer pRealmIndex) {
        setAttributeValue(REALMINDEX_INDEX, pRealmIndex);
    }

    public String getRealmName() {
        return (String) getAttributeValue(REALMNAME_INDEX);
    }

    public void setRealmName(final String pRealmName) {
        setAttributeValue(REALMNAME_INDEX, pRealmName);
    }

    public String getSecAttribute1() {
        return (String) getAttributeValue(SECATTRIBUTE1_INDEX);
    }

    public void setSecAttribute1(final String pSecAttribute1) {
        setAttributeValue(SECATTRIBUTE1_INDEX, pSecAttribute1);
    }

    public String getSystemUserName() {
        // Held as plain text in its slot; no lookup is done here.
        return (String) getAttributeValue(SYSTEMUSERNAME_INDEX);
    }

    public void setSystemUserName(final String pSystemUserName) {
        setAttributeValue(SYSTEMUSERNAME_INDEX, pSystemUserName);
    }

    public String getUrl() {
        // Returns the text exactly as stored; it is not parsed into a java.net.URL here.
        return (String) getAttributeValue(URL_INDEX);
    }

    public void setUrl(final String pUrl) {
        setAttributeValue(URL_INDEX, pUrl);
    }

    public String getUserSearchBase() {
        return (String) getAttributeValue(USERSEARCHBASE_INDEX);
    }

    public void setUserSearchBase(final String pUserSearchBase) {
        setAttributeValue(USERSEARCHBASE_INDEX, pUserSearchBase);
    }

    public String getUserSearchFilter() {
        return (String) getAttributeValue(USERSEARCHFILTER_INDEX);
    }

    public void setUserSearchFilter(final String pUserSearchFilter) {
        // Stores the filter text as given; this method applies no escaping or validation.
        setAttributeValue(USERSEARCHFILTER_INDEX, pUserSearchFilter);
    }

    public java.sql.Timestamp getCreatedOn() {
        // Timestamp cast; a value of any other type in this slot throws ClassCastException.
        return (java.sql.Timestamp) getAttributeValue(CREATEDON_INDEX);
    }

    public void setCreatedOn(final java.sql.Timestamp pCreatedOn) {
        // Nothing in this class sets CreatedOn automatically; the slot holds whatever value was
        // last stored.
        setAttributeValue(CREATEDON_INDEX, pCreatedOn);
    }

    public String getCreatedBy() {
        return (String) getAttributeValue(CREATEDBY_INDEX);
    }

    public void setCreatedBy(final String pCreatedBy) {
        setAttributeValue(CREATEDBY_INDEX, pCreatedBy);
    }

    public java.sql.Timestamp getUpdatedOn() {
        return (java.sql.Timestamp) getAttributeValue(UPDATEDON_INDEX);
    }

    public void setUpdatedOn(final java.sql.Timestamp pUpdatedOn) {
        setAttributeValue(UPDATEDON_INDEX, pUpdatedOn);
    }

    public String getUpdatedBy() {
        return (String) getAttributeValue(UPDATEDBY_INDEX);
    }

    public void setUpdatedBy(final String pUpdatedBy) {
        // Writes only the UpdatedBy slot; UpdatedOn and the Created* slots keep their values.
        setAttributeValue(UPDATEDBY_INDEX, pUpdatedBy);
    }

    public Integer getVersionNumber() {
        // Integer cast of the version slot; like the other nullable numbers, it comes back as null
        // when unset.
        return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
    }

    public void setVersionNumber(final Integer pVersionNumber) {
        // Stores the version as given; this method neither increments nor compares it.
        setAttributeValue(VERSIONNUMBER_INDEX, pVersionNumber);
    }
}
