package jaltenix.core.security.enums;

/**
 * Used to represent the type to audit user login attempts.
 *
 */
public enum LoginTwoFactorTypeEnum {

    /**
     * NONE stands for a login where no second factor applied, so every audited attempt has some
     * value here.
     */
    OTP("One Time Passcode Prompted"),
    REMEMBERED("Remembered Device"),
    DEFERRED("Deferred"),
    RECOVERY("Recovery Code"),
    NONE("None");

    private final String mDisplayName;

    /**
     * enum Constructor
     * @param name displayed text
     */
    LoginTwoFactorTypeEnum(String name){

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
