package jaltenix.css.model.enums;

/**
 * Result of the last connection test of an environment.
 */
public enum EnvironmentStatusEnum {
    HEALTHY,
    UNHEALTHY
}
