/*
 * Converts realm rows to data objects and back. It picks the LDAP or SSO data object subclass by
 * realm class and fills its extra columns. Loading copies every field, while patching keeps the
 * stored value wherever the data object holds null. The system password is kept when the given
 * value is empty or matches the display mask. The realm's group rows are read lazily through a
 * join on realm id and cached in a transient field. Deleting the realm deletes those group rows
 * first, and each of them removes its own mappings.
 */
package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexRowJoinDef;
import jaltenix.core.dataaccess.jdbc.internal.ReadJoinedDBRows;
import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.core.security.jdbc.generated.entities.FlxRealmGenDBRow;
import jaltenix.core.security.pojo.FlxRealmDataObject;
import jaltenix.core.security.pojo.LDAPRealmDataObject;
import jaltenix.core.security.pojo.SSORealmDataObject;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * Row of FF.FLX_REALM. Its data object is an LDAPRealmDataObject or SSORealmDataObject for those
 * realm classes, else a plain FlxRealmDataObject.
 */
public class FlxRealmDBRow extends FlxRealmGenDBRow {
    private static final long serialVersionUID = 1L;

    /**
     * Null until read by getFdRealmGroupDBRows or set directly; transient, so it is not
     * serialized.
     */
    private transient List<FlxRealmGroupDBRow> mRealmGroupRows;

    public boolean isSSORealm() {
        return FlexCoreSecurityServicesConstants.SSO_REALM_CLASS.equals(getRealmClass());
    }

    @Override
    public FlxRealmDataObject toDataObject() {
        FlxRealmDataObject dobj;
        if (FlexCoreSecurityServicesConstants.LDAP_SHIRO_REALM_CLASS.equals(getRealmClass())) {
            LDAPRealmDataObject ldap = new LDAPRealmDataObject();
            ldap.setUrl(getUrl());
            ldap.setSystemUserName(getSystemUserName());
            // The LDAP system password is stored in SecAttribute1 and copied as-is into the data
            // object.
            ldap.setSystemPassword(getSecAttribute1());
            ldap.setUserSearchBase(getUserSearchBase());
            ldap.setUserSearchFilter(getUserSearchFilter());
            ldap.setGroupSearchBase(getGroupSearchBase());
            ldap.setGroupSearchFilter(getGroupSearchFilter());
            ldap.setConnectTimeout(getConnectTimeout());
            ldap.setReadTimeout(getReadTimeout());
            // Stored "Y"/"N" flags become Boolean objects here; fromBooleanObject reverses this on
            // the way back.
            ldap.setFollowReferrals(toBooleanObject(getFollowReferrals()));
            ldap.setIsGroupMappingEnabled(toBooleanObject(getIsGroupMappingEnabled()));
            dobj = ldap;
        } else if (isSSORealm()) {
            SSORealmDataObject sso = new SSORealmDataObject();
            sso.setIsGroupMappingEnabled(toBooleanObject(getIsGroupMappingEnabled()));
            sso.setGroupAttributeName(getGroupAttributeName());
            dobj = sso;
        } else {
            // Other realm classes get only the common fields below.
            dobj = new FlxRealmDataObject();
        }
        dobj.setRealmId(getRealmId());
        dobj.setRealmName(getRealmName());
        dobj.setRealmClass(getRealmClass());
        dobj.setRealmIndex(getRealmIndex());
        dobj.setRealmConfig(getRealmConfig());
        dobj.setDescription(getDescription());
        dobj.setIsActive(toBooleanObject(getIsActive()));
        dobj.setCreatedOn(getCreatedOn());
        dobj.setCreatedBy(getCreatedBy());
        dobj.setUpdatedOn(getUpdatedOn());
        dobj.setUpdatedBy(getUpdatedBy());
        dobj.setVersionNumber(getVersionNumber());
        return dobj;
    }

    @Override
    public void fromDataObject(FlxRealmDataObject dobj) {
        copy(dobj, false);
    }

    @Override
    public void fromDataObjectPatch(FlxRealmDataObject dobj) {
        copy(dobj, true);
    }

    /**
     * Copies the data object into the row; in a patch only the values it carries. A system password
     * given as the display mask keeps the stored one.
     */
    private void copy(FlxRealmDataObject dobj, boolean pPatch) {
        // In a full copy a null value clears the column; in a patch it keeps the stored one.
        if (!pPatch || dobj.getRealmName() != null) {
            setRealmName(dobj.getRealmName());
        }
        if (!pPatch || dobj.getRealmClass() != null) {
            setRealmClass(dobj.getRealmClass());
        }
        if (!pPatch || dobj.getDescription() != null) {
            setDescription(dobj.getDescription());
        }
        if (!pPatch || dobj.getRealmConfig() != null) {
            setRealmConfig(dobj.getRealmConfig());
        }
        // RealmIndex and IsActive are only written when non-null, in both modes, so a full copy
        // cannot clear them.
        if (dobj.getRealmIndex() != null) {
            setRealmIndex(dobj.getRealmIndex());
        }
        if (dobj.getIsActive() != null) {
            setIsActive(fromBooleanObject(dobj.getIsActive()));
        }
        // LDAP and SSO columns are touched only when the data object is that subclass; a plain
        // FlxRealmDataObject leaves them unchanged.
        if (dobj instanceof LDAPRealmDataObject ldap) {
            if (!pPatch || ldap.getUrl() != null) {
                setUrl(ldap.getUrl());
            }
            if (!pPatch || ldap.getSystemUserName() != null) {
                setSystemUserName(ldap.getSystemUserName());
            }
            String password = systemPassword(ldap);
            // In both modes the stored password is kept when the given one is null, empty,
            // unreadable or the mask pattern. A value shown masked and sent back therefore never
            // overwrites it.
            if (FlexCommonUtils.isNotEmpty(password) && !FlexCoreSecurityServicesConstants.ENCRYPTED_MASK_PATTERN.matcher(password).matches()) {
                setSecAttribute1(password);
            }
            if (!pPatch || ldap.getUserSearchBase() != null) {
                setUserSearchBase(ldap.getUserSearchBase());
            }
            if (!pPatch || ldap.getUserSearchFilter() != null) {
                setUserSearchFilter(ldap.getUserSearchFilter());
            }
            if (!pPatch || ldap.getGroupSearchBase() != null) {
                setGroupSearchBase(ldap.getGroupSearchBase());
            }
            if (!pPatch || ldap.getGroupSearchFilter() != null) {
                setGroupSearchFilter(ldap.getGroupSearchFilter());
            }
            if (!pPatch || ldap.getConnectTimeout() != null) {
                setConnectTimeout(ldap.getConnectTimeout());
            }
            if (!pPatch || ldap.getReadTimeout() != null) {
                setReadTimeout(ldap.getReadTimeout());
            }
            if (!pPatch || ldap.getFollowReferrals() != null) {
                setFollowReferrals(fromBooleanObject(ldap.getFollowReferrals()));
            }
            if (!pPatch || ldap.getIsGroupMappingEnabled() != null) {
                setIsGroupMappingEnabled(fromBooleanObject(ldap.getIsGroupMappingEnabled()));
            }
        } else if (dobj instanceof SSORealmDataObject sso) {
            if (!pPatch || sso.getGroupAttributeName() != null) {
                setGroupAttributeName(sso.getGroupAttributeName());
            }
            if (!pPatch || sso.getIsGroupMappingEnabled() != null) {
                setIsGroupMappingEnabled(fromBooleanObject(sso.getIsGroupMappingEnabled()));
            }
        }
        // The version number is copied only when given, in both modes.
        if (dobj.getVersionNumber() != null) {
            setVersionNumber(dobj.getVersionNumber());
        }
    }

    /**
     * A failure to read the password becomes null, which the caller treats as "keep the stored
     * password".
     */
    private static String systemPassword(LDAPRealmDataObject pRealm) {
        try {
            return pRealm.getSystemPasswordInternal();
        } catch (FlexCheckedException e) {
            return null;
        }
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        // A new realm gets a fresh id and starts active.
        setRealmId(_nextId());
        setIsActive("Y");
    }

    /**
     * The realm's external groups and their mappings go with the realm.
     */
    @Override
    public void _beforeDelete(FlexTransaction pTxn) throws SQLException {
        super._beforeDelete(pTxn);
        // Group rows are deleted before the realm row, and each group's own delete hook removes
        // its mappings first. They are read with the current transaction, and a cached list is
        // reused.
        for (FlxRealmGroupDBRow groupRow : getFdRealmGroupDBRows()) {
            groupRow.delete(pTxn);
        }
    }

    /**
     * Joins this realm's id to the realm id column of the group rows.
     */
    public FlexRowJoinDef<FlxRealmDBRow, FlxRealmGroupDBRow> getFdRealmGroupsJoinDef() {
        return new FlexRowJoinDef<FlxRealmDBRow, FlxRealmGroupDBRow>("FdRealmGroupDBRows")
                .parent(getDef(), REALMID_INDEX)
                .child(FlxRealmGroupDBRow.getTableDef(), FlxRealmGroupDBRow.REALMID_INDEX);
    }

    public void setFdRealmGroupDBRows(List<FlxRealmGroupDBRow> pRows) {
        mRealmGroupRows = pRows;
    }

    public List<FlxRealmGroupDBRow> getFdRealmGroupDBRows() throws SQLException {
        if (mRealmGroupRows == null) {
            // The reader's return value is ignored and the field is returned afterwards, so the
            // rows reach the cache only through setFdRealmGroupDBRows. Once loaded, the list is
            // never reread.
            new ReadJoinedDBRows<FlxRealmDBRow, FlxRealmGroupDBRow>(FlexTransaction.getCurrent(), this, getFdRealmGroupsJoinDef()).readChildRows();
        }
        return mRealmGroupRows;
    }
}
