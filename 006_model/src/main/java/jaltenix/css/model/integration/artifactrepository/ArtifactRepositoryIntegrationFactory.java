package jaltenix.css.model.integration.artifactrepository;

/**
 * Factory to return the correct integration with artifact repository.
 *
 */
public class ArtifactRepositoryIntegrationFactory {
    /** Singleton instance of ArtifactRepositoryIntegrationFactory */
    private static final ArtifactRepositoryIntegrationFactory sSingleton = new ArtifactRepositoryIntegrationFactory();

    /** Private constructor to avoid direct creation of the class. */
    private ArtifactRepositoryIntegrationFactory() {}

    /**
     * Return the singleton instance.
     *
     * @return The singleton instance of {@link ArtifactRepositoryIntegrationFactory}.
     */
    public static ArtifactRepositoryIntegrationFactory singleton() {
        // The same instance is returned on every call; it is created eagerly when the class loads.
        return sSingleton;
    }

    /**
     * Method to return the default adapter for artifact repository, currently the local file system one.
     *
     * @return The instance of {@link ArtifactRepositoryIntegration}.
     */
    public ArtifactRepositoryIntegration getDefault() {
        //TODO - Implement logic to get instance of subclass of ArtifactRepositoryIntegration
        return new LocalArtifactRepositoryIntegration();
    }
}
