package jaltenix.css.model.api;

import jaltenix.css.model.integration.artifactrepository.ArtifactMetadata;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryIntegrationFactory;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryInteractionType;
import jaltenix.css.model.jdbc.ExecutionDBAccess;
import jaltenix.css.model.security.CSSSecurityManager;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;

/**
 * Exposes listing and download of the output files an execution stored in the default artifact
 * repository, each call gated by read access to the owning request.
 */
public class ExecutionOutputFilesAPI extends AbstractCSSAPI {
    private static final FlexLogger LOG = FlexLogger.getLogger(ExecutionOutputFilesAPI.class.getName());

    /**
     * Utility method to load the request to which the execution id corresponds and run security checks against it.
     * If the requester is an Administrator, security checks will be bypassed
     *
     * @param pExecutionId ID of the execution to check security for
     */
    private void checkReadAccessForExecutionId(Long pExecutionId) {
        final String methodName = "checkReadAccessForExecutionId";
        // Administrators skip the lookup entirely, so no transaction is opened for them.
        if (!new CSSSecurityManager().isAdministrator()) {
            try (CSSAPITransaction transaction = initiateTransaction(methodName)) {
                Long requestId = new ExecutionDBAccess(transaction).getRequestIdForExecutionId(pExecutionId);
                // An execution with no request row passes without any check, so access is then not
                // restricted.
                if (requestId != null) {
                    new RequestAPI().checkRequestReadAccess(requestId, transaction);
                }
            } catch (Exception e) {
                throw handleException(e);
            }
        }
    }

    /**
     * Method to retrieve the metadata of the execution output files for a given execution
     *
     * @param pExecutionId ID of the execution whose files need to be listed
     * @return A Collection of metadata entries, one for every output file from that execution
     */
    public Collection<ArtifactMetadata> getExecutionOutputFiles(Long pExecutionId) {
        final String methodName = "getExecutionOutputFiles";
        LOG.logInfoEntering(methodName, pExecutionId);

        // The access check runs in its own transaction before any repository call, so a denied
        // caller never reaches the artifact store.
        checkReadAccessForExecutionId(pExecutionId);

        // Stays an empty list only if the repository call is skipped; any failure is rethrown
        // rather than returning this default.
        Collection<ArtifactMetadata> files = Collections.emptyList();

        try {
            files = ArtifactRepositoryIntegrationFactory.singleton().getDefault().getInteraction(ArtifactRepositoryInteractionType.EXECUTION_FILES).list(pExecutionId);
        } catch (Exception pE) {
            throw handleException(pE);
        }

        LOG.logInfoExiting(methodName);
        return files;
    }

    /**
     * Method to retrieve all execution output files of a given execution
     *
     * @param pStream      An OutputStream to which the file contents will be written
     * @param pExecutionId ID of the execution for which the files need to be returned
     */
    public void downloadExecutionOutputFiles(OutputStream pStream, Long pExecutionId) {
        final String methodName = "downloadExecutionOutputFiles";
        LOG.logInfoEntering(methodName, pStream, pExecutionId);

        checkReadAccessForExecutionId(pExecutionId);

        // The wrapper buffers writes to the caller's stream; closing it in the finally flushes the
        // remaining bytes and also closes the caller's stream.
        final BufferedOutputStream outputStream = new BufferedOutputStream(pStream);

        try {
            ArtifactRepositoryIntegrationFactory.singleton().getDefault().getInteraction(ArtifactRepositoryInteractionType.EXECUTION_FILES).downloadAllFiles(pExecutionId, outputStream);
        } catch (Exception e) {
            throw handleException(e);
        } finally {
            // Runs on both success and failure, so the caller's stream is closed even when the
            // download throws and must not be reused afterwards.
            FlexCommonUtils.close(outputStream);
        }

        LOG.logInfoExiting(methodName);
    }

    /**
     * Method to retrieve a single output file for a given execution along with the file contents
     *
     * @param pStream      OutputStream to which the file contents will be returned
     * @param pExecutionId ID of the execution whose file contents are to be returned
     * @param pFileName    String representing the name of the file to be returned
     */
    public void downloadExecutionOutputFile(OutputStream pStream, Long pExecutionId, String pFileName) {
        final String methodName = "downloadExecutionOutputFile";
        LOG.logInfoEntering(methodName, pStream, pExecutionId, pFileName);

        checkReadAccessForExecutionId(pExecutionId);

        final BufferedOutputStream outputStream = new BufferedOutputStream(pStream);

        try {
            // The file is looked up by name within the execution, so the same name under another
            // execution is never reached through this id.
            ArtifactRepositoryIntegrationFactory.singleton().getDefault().getInteraction(ArtifactRepositoryInteractionType.EXECUTION_FILES).downloadFile(pExecutionId, pFileName, outputStream);
        } catch (Exception e) {
            throw handleException(e);
        } finally {
            FlexCommonUtils.close(outputStream);
        }

        LOG.logInfoExiting(methodName);
    }
}
