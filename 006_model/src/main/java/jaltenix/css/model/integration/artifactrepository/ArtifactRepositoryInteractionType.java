package jaltenix.css.model.integration.artifactrepository;

/**
 * Enumeration for types of ways in which {@link ArtifactRepositoryIntegration} interacts with the implementation.
 *
 */
public enum ArtifactRepositoryInteractionType {
    /** Instance for files of executions. */
    EXECUTION_FILES,
    /** Instance for files of plans. */
    PLAN_FILES
}
