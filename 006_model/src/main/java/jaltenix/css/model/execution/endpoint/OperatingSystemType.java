package jaltenix.css.model.execution.endpoint;

/**
 * The operating system of an end point, which decides the kind of execute script.
 */
public enum OperatingSystemType {
    /**
     * Covers every system whose name does not start with "windows".
     */
    UNIX,
    WINDOWS
}
