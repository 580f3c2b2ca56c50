package jaltenix.css.model.integration.artifactrepository;

/**
 * Integration with any artifact repository such as Artifactory or even Local/File System.
 * <br>
 * <b>NOTE</b> Before adding new implementations review {@link ArtifactRepositoryIntegrationFactory}.
 */
public abstract class ArtifactRepositoryIntegration {

    /**
     * Return the interaction object to interact with artifact repository.
     *
     * @param pType type of interaction
     * @return {@link ArtifactRepositoryInteraction} for given type.
     */
    public abstract ArtifactRepositoryInteraction getInteraction(ArtifactRepositoryInteractionType pType);
}
