package jaltenix.css.core.metadata.pojo;

/**
 * Definition of a run option shown to the user when a run is requested.
 */
public class RunOption extends BasePropertyDefinition {

    /**
     * Codes must be unique across every group in RunOptions.json.
     */
    private static final long serialVersionUID = 2588232766052049811L;
}
