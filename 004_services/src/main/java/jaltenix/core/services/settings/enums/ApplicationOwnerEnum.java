package jaltenix.core.services.settings.enums;

/**
 * The applications that own users, groups and settings in the shared FF schema. The name is what
 * the APPLICATION_OWNER columns hold.
 */
public enum ApplicationOwnerEnum {
    /**
     * The constant names are the stored column values, so renaming one breaks rows that already
     * exist.
     */
    FD,
    CSS
}
