package jaltenix.css.model.integration.artifactrepository;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;

import java.io.File;
import java.io.OutputStream;
import java.util.Collection;

/**
 * Interface to interact with an artifact repository. This interface abstracts the interaction with any Artifact Repository used
 * (such as Artifactory).
 * <br>
 * <b>NOTE</b> Before adding new implementations review {@link ArtifactRepositoryIntegrationFactory}.
 *
 */
public interface ArtifactRepositoryInteraction {
    /**
     * Save all files from given directory into artifact repository using given {@code pId} as a base id.
     *
     * @param pId           Base id for folder to save files.
     * @param pDirectory    Folder to save.
     *
     * @throws FlexCheckedException Exception thrown on copy.
     */
    void save(Long pId, File pDirectory) throws FlexCheckedException;

    /**
     * Retrieved ALL files saved in the artifact repository using {@code pId} into the given {@code pDirectory}.
     *
     * @param pId        Base id for folder to save files.
     * @param pDirectory Folder to copy files into.
     *
     * @throws FlexCheckedException Exception thrown on copy.
     */
    void retrieve(Long pId, File pDirectory) throws FlexCheckedException;

    /**
     * Return File path for any files saved in the artifact repository using given {@code pId}.
     *
     * @param pId   Base id for folder to save files.
     *
     * @return File where any artifacts are saved. Note files may not exist.
     */
    File getFolder(Long pId);

    /**
     * Return the contents for any files saved in the artifact repository using given {@code pId}.
     *
     * @param pId   Base id for artifacts.
     *
     * @return Collection of metadata for artifacts.
     *
     * @throws FlexCheckedException Exception thrown on listing.
     */
    Collection<ArtifactMetadata> list(Long pId) throws FlexCheckedException;

    /**
     * Copy the content of file artifact into the given {@code pOutputStream} for any files saved in artifact repository
     * using given {@code pId}.
     *
     * @param pId           Base id for folder to save files.
     * @param pFileName     Name of file to stream.
     * @param pOutputStream Output stream to copy contents into.
     *
     * @throws FlexCheckedException Exception thrown on copy.
     *
     * @see #getFolder(Long)
     */
    void downloadFile(Long pId, String pFileName, OutputStream pOutputStream) throws FlexCheckedException;

    /**
     * Copy the content of ALL files of artifact repository using given {@code pId} into the given {@code pOutputStream}.
     *
     * @param pId           Base id for folder to save files.
     * @param pOutputStream Output stream to copy contents into.
     *
     * @throws FlexCheckedException Exception thrown on copy.
     *
     * @see #getFolder(Long)
     */
    void downloadAllFiles(Long pId, OutputStream pOutputStream) throws FlexCheckedException;
}
