package jaltenix.css.plugin;

import java.util.logging.Level;

/**
 * Constants shared by the plugin process and the server that reads its log.
 */
public final class ExecutionConstants {

    /**
     * Progress messages of a run. Its value sits above INFO, so the console handler always passes it.
     */
    public static final Level PROGRESS = new ProgressLevel();

    private ExecutionConstants() {
    }

    /**
     * A subclass is needed because Level's constructor is protected.
     */
    private static final class ProgressLevel extends Level {
        private static final long serialVersionUID = 1L;

        private ProgressLevel() {
            // INFO is 800, so PROGRESS is 850, still below WARNING at 900.
            super("PROGRESS", Level.INFO.intValue() + 50);
        }
    }
}
