package jaltenix.core.security.enums;

/**
 * Used to represent the status to audit user login attempts.
 */
public enum LoginStatusEnum {

    /**
     * Only two outcomes are audited; any attempt that does not succeed is recorded as FAILED.
     */
    SUCCESS("Success"),
    FAILED("Failed");

    private final String mDisplayName;

    /**
     * Defines a constructor which takes a display name string.
     *
     * @param pName Display name
     */
    LoginStatusEnum(String pName){

        mDisplayName = pName;
    }

    /**
     *
     * @return The display name
     */
    public String getDisplayName(){

        return mDisplayName;
    }
}
