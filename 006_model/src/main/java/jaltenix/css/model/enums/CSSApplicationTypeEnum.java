package jaltenix.css.model.enums;

/**
 * The application types a plugin, an environment, a plan or a request is for.
 */
public enum CSSApplicationTypeEnum {

    ORACLE_CLOUD("Oracle Cloud"),
    ORACLE_EBS("Oracle E-Business Suite");

    private final String mDisplayName;

    /**
     * The display name is for presentation; stored and parsed values use name().
     */
    CSSApplicationTypeEnum(String pDisplayName) {
        mDisplayName = pDisplayName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * The constant with the given name, or null for null or an unknown name.
     */
    public static CSSApplicationTypeEnum getInstance(String pName) {
        // Exact, case-sensitive match on name(), not on the display name. Unlike valueOf it
        // returns null instead of throwing.
        for (CSSApplicationTypeEnum type : values()) {
            if (type.name().equals(pName)) {
                return type;
            }
        }
        return null;
    }
}
