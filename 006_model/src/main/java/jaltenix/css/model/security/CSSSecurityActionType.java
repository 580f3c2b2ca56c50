package jaltenix.css.model.security;

import jaltenix.core.services.security.FlexSecurityActionType;

/**
 * Enumeration to consolidate action types
 */
public enum CSSSecurityActionType {
    // Available action types
    READ(CSSAccessChecker.READ_ACTION_TYPE),
    /**
     * Constants whose names differ from the access checker's: note that UPDATE maps to the
     * create-or-update action type, not a plain update one.
     */
    CREATE(CSSAccessChecker.CREATE_ACTION_TYPE),
    UPDATE(CSSAccessChecker.CREATEUPDATE_ACTION_TYPE),
    DELETE(CSSAccessChecker.DELETE_ACTION_TYPE),
    EXECUTE(CSSAccessChecker.EXECUTE_ACTION_TYPE),
    GRANTPERMISSIONS(CSSAccessChecker.GRANTPERMISSIONS_ACTION_TYPE),
    /**
     * REPORT and MIGRATE come from this module's own constants, not the inherited checker, and
     * share their instances with the access checker's calls.
     */
    REPORT(CSSSecurityConstants.REPORT_ACTION_TYPE),
    MIGRATE(CSSSecurityConstants.MIGRATE_ACTION_TYPE);

    /**
     * The enum name is what policy lists store, while this wrapped type supplies the code and
     * display name used by the security manager.
     */
    private final FlexSecurityActionType mFlexSecurityActionType;

    /**
     * Constructor
     * @param pFlexSecurityActionType the underlying security action type
     */
    CSSSecurityActionType(FlexSecurityActionType pFlexSecurityActionType) {
        mFlexSecurityActionType = pFlexSecurityActionType;
    }

    /**
     * getter
     * @return the underlying security action type
     */
    public FlexSecurityActionType getFlexSecurityActionType() {
        return mFlexSecurityActionType;
    }

    /**
     * getter
     * @return name
     */
    public String getDisplayName() { return mFlexSecurityActionType.getName(); }
}
