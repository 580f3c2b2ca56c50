/*
 * Supplies the local file system interaction for each interaction type, backed by two shared
 * instances: one at the artifacts root and one under a "plans" subfolder.
 */
package jaltenix.css.model.integration.artifactrepository;

/**
 * File System implementation of {@link ArtifactRepositoryIntegration} to interact with local file systems.
 *
 */
public class LocalArtifactRepositoryIntegration  extends ArtifactRepositoryIntegration {
    /**
     * Static and stateless apart from their fixed subfolder, so every integration object hands out
     * these same instances.
     */
    private static final LocalArtifactRepositoryInteraction EXECUTION_FILES_INTERACTION = new LocalArtifactRepositoryInteraction();
    private static final LocalArtifactRepositoryInteraction PLAN_FILES_INTERACTION = new LocalArtifactRepositoryInteraction("plans");

    @Override
    public ArtifactRepositoryInteraction getInteraction(ArtifactRepositoryInteractionType pType) {
        // A null pType makes the switch throw a NullPointerException.
        return switch(pType) {
            case EXECUTION_FILES -> EXECUTION_FILES_INTERACTION;
            case PLAN_FILES -> PLAN_FILES_INTERACTION;
        };
    }

}
