package jaltenix.core.security.enums;

/**
 * Used to represent the source to audit user login attempts.
 *
 */
public enum LoginSourceEnum {

    /**
     * Each constant's display text is the label recorded when a login attempt is audited, so
     * renaming the text changes audit output.
     */
    REST_PW("REST - Password"),
    REST_TOK("REST - API Token"),
    UI("UI"),
    SSO("Single Sign-On");

    private final String mDisplayName;

    /**
     * enum Constructor
     * @param name displayed text
     */
    LoginSourceEnum(String name){

        mDisplayName = name;
    }

    /**
     *
     * @return The display name
     */
    public String getDisplayName(){

        return mDisplayName;
    }
}
