package jaltenix.css.core.environment;

/**
 * A file data source (baseline or plan) holds no data files for the requested step.
 */
public class MissingBaselineStepException extends EnvironmentFetchingException {

    private static final long serialVersionUID = 5196420113958347251L;

    public MissingBaselineStepException(String pStepName) {
        // A subclass of EnvironmentFetchingException, so handlers of that type also catch a
        // missing step.
        super(String.format("Step %s is not part of the data files", pStepName));
    }
}
