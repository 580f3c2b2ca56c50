/*
 * Serves environment records over the shared CRUD base. Each read checks environment read access,
 * then runs its database work inside a transaction from useTransaction, while the create and
 * update paths check write access and commit inside the same lambda. Connection tests turn stored
 * or supplied properties into a plugin environment instance, resolving credential-backed
 * properties through the secret manager, and run the test through the plugin factory's
 * runStatement. Test outcomes flow into EnvironmentHealthCache, and the status lookup reads that
 * cache first and tests only the environments it lacks, in parallel.
 */
package jaltenix.css.model.api;

import jaltenix.core.dataaccess.api.internal.AbstractAsyncAPICall;
import jaltenix.core.dataaccess.exceptions.FlexSecurityViolationException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.services.secret.Secret;
import jaltenix.core.services.security.FlexSecurityObjectType;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.environment.CSSEnvironmentTestResponse;
import jaltenix.css.model.api.internal.CSSAPIExecutor;
import jaltenix.css.model.cache.EnvironmentHealthCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.enums.EnvironmentStatusEnum;
import jaltenix.css.model.jdbc.EnvironmentDBAccess;
import jaltenix.css.model.jdbc.EnvironmentPropertyDBAccess;
import jaltenix.css.model.jdbc.entities.EnvironmentDBRow;
import jaltenix.css.model.jdbc.generated.queries.environment.EnvironmentCredentialUsageQueryResultRow;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.model.pojo.EnvironmentDataObject;
import jaltenix.css.model.pojo.EnvironmentPropertyDataObject;
import jaltenix.css.model.pojo.EnvironmentStatusDataObject;
import jaltenix.css.model.pojo.EnvironmentWithPermissions;
import jaltenix.css.model.pojo.EnvironmentWithProperties;
import jaltenix.css.model.secret.CSSSecretManager;
import jaltenix.css.model.security.CSSAccessChecker;
import jaltenix.css.model.security.CSSSecurityConstants;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class EnvironmentAPI extends AbstractCSSCrudAPI<EnvironmentDataObject, EnvironmentDBRow, Long, EnvironmentDBAccess> {
    private static final FlexLogger LOG = FlexLogger.getLogger(EnvironmentAPI.class.getName());

    /**
     * Returns the database access result for the given type unchanged; the work here is opening
     * the transaction and logging entry and exit.
     */
    public List<EnvironmentDataObject> getEnvironmentsByApplicationType(final CSSApplicationTypeEnum pApplicationType) {
        String methodName = "getEnvironmentsByApplicationType";
        LOG.logInfoEntering(methodName, pApplicationType);
        List<EnvironmentDataObject> environments = useTransaction(methodName,
                t -> getDBAccess(t).getEnvironmentsByApplicationType(pApplicationType));
        LOG.logInfoExiting(methodName, environments);
        return environments;
    }

    public EnvironmentWithProperties getEnvironmentWithProperties(Long pEnvironmentId) {
        String methodName = "getEnvironmentWithProperties";
        LOG.logFinerEntering("getEnvironmentWithProperties", pEnvironmentId);
        // The check runs before any transaction is opened, so no environment or property data is
        // read for a caller it rejects.
        CSSAccessChecker.checkReadAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_ENVIRONMENT, pEnvironmentId);

        EnvironmentWithProperties response = useTransaction("getEnvironmentWithProperties", t -> {
            EnvironmentDataObject environment = getDBAccess(t).getById(pEnvironmentId);

            EnvironmentWithProperties environmentWithProperties = new EnvironmentWithProperties(environment);
            // The environment row and its property values are both read through the same
            // transaction t, so the returned object comes from one unit of work.
            environmentWithProperties.setProperties(new EnvironmentPropertyDBAccess(t).getEnvironmentPropertyValues(pEnvironmentId));

            return environmentWithProperties;
        });

        LOG.logFinerExiting("getEnvironmentWithProperties");
        return response;
    }

    /**
     * Loads the environment with its stored properties, builds the plugin's environment instance
     * and runs its connection test. Unlike the other overload, it does not call setup first and
     * does not write to the health cache, which leaves that to callers such as
     * getEnvironmentStatusesIN.
     */
    public CSSEnvironmentTestResponse testConnection(Long pEnvironmentId) {
        String methodName = "testConnection";
        LOG.logInfoEntering("testConnection", pEnvironmentId);
        CSSEnvironmentTestResponse response = null;
        try {
            EnvironmentWithProperties environment = getEnvironmentWithProperties(pEnvironmentId);
            // The plugin for the environment's application type builds the instance from the name
            // and property map, and runStatement then runs its testConnection as a callable.
            CSSEnvironment cssEnvironment = PluginIntegrationFactory.getInstance(environment.getApplicationType())
                    .getEnvironmentInstance(environment.getName(), environment.getProperties());
            response = PluginIntegrationFactory.getInstance(environment.getApplicationType())
                    .runStatement(cssEnvironment::testConnection);
        } catch (Exception e) {
            // Any Exception, including a failed read-access check inside
            // getEnvironmentWithProperties, becomes a failed response instead of propagating. The
            // message is shortened by extractErrorMessage, with 100 passed as its limit.
            LOG.logWarning("testConnection", e, "Test connection failed for {0}", pEnvironmentId);
            response = new CSSEnvironmentTestResponse(false, FlexCommonUtils.extractErrorMessage(e, 100));
        }

        LOG.logInfoExiting("testConnection", response);
        return response;
    }

    /**
     * Tests an environment described by the caller rather than one loaded from the database, so
     * settings that are not yet stored can be tried. The properties list must not be null, since
     * it is iterated directly.
     */
    public CSSEnvironmentTestResponse testConnection(EnvironmentDataObject environment, List<EnvironmentPropertyDataObject> properties) {
        String methodName = "testConnection";
        LOG.logInfoEntering("testConnection", environment);

        Map<String, Serializable> envProperties = new HashMap<>();
        for (EnvironmentPropertyDataObject p : properties) {
            // A property with a credential id contributes the secret's values map, keyed under its
            // property code, instead of its own value. Because putAll is used, a key already
            // present from an earlier property or secret is overwritten by the later one.
            if (p.getCredentialId() != null) {
                try {
                    Secret secret = new CSSSecretManager().getSecret(p.getCredentialId());
                    envProperties.putAll(secret.getSecretValuesMap(p.getPropertyCode()));
                } catch (FlexCheckedException pE) {
                    // A failure to read a secret stops the whole test: the exception returned by
                    // handleException is thrown, and no connection is attempted.
                    throw handleException(pE);
                }
            } else {
                envProperties.put(p.getPropertyCode(), p.getPropertyValue());
            }
        }

        CSSEnvironment cssEnvironment = PluginIntegrationFactory.getInstance(environment.getApplicationType())
                .getEnvironmentInstance(environment.getName(), envProperties);

        // Execute environment setup before testing the connection.
        try {
            // Setup and the test run on the same cssEnvironment instance, so whatever setup
            // prepares is in place for the test; a setup failure is only logged.
            PluginIntegrationFactory.getInstance(environment.getApplicationType())
                    .runStatement(() -> {
                        cssEnvironment.setup();
                        return null;
                    });
        } catch (Exception e) {
            // Ignore setup failure.
            LOG.logWarning("testConnection", e, "Ignore setup failure for {0}", cssEnvironment);
        }

        // Unlike setup, a failure here is not caught, so it propagates to the caller and the
        // health cache is not updated.
        CSSEnvironmentTestResponse response = PluginIntegrationFactory.getInstance(environment.getApplicationType())
                .runStatement(cssEnvironment::testConnection);

        // The result is cached under the supplied environment id, so a following
        // getEnvironmentStatusesIN call for that id can take it from the cache instead of testing
        // again.
        EnvironmentHealthCache.singleton().updateEnvironmentStatus(environment.getEnvironmentId(), response);

        LOG.logInfoExiting("testConnection", response);
        return response;

    }

    /**
     * Returns one status per active environment among the given ids. Ids that are inactive or not
     * found get no entry, and an empty list comes back when none match.
     */
    public List<EnvironmentStatusDataObject> getEnvironmentStatusesIN(List<Long> pEnvironmentIds) {
        String methodName = "getEnvironmentStatusesIN";
        LOG.logInfoEntering(methodName, pEnvironmentIds);
        List<EnvironmentStatusDataObject> result = new ArrayList<>();

        FlexDBQueryCriteria criteria = EnvironmentDBRow.getTableDef().createQueryCriteria();
        criteria.andEqual(EnvironmentDBRow.ISACTIVE_INDEX, "Y");
        // A fresh EnvironmentAPI instance runs the IN query with the extra criterion ISACTIVE =
        // "Y".
        List<EnvironmentDataObject> environments = new EnvironmentAPI().getDataObjectsIN(pEnvironmentIds, criteria);

        if (FlexCommonUtils.isNotEmpty(environments)) {
            Map<Long, CSSEnvironmentTestResponse> responseMap = new HashMap<>();

            // First check cache for existing status
            List<EnvironmentDataObject> uncachedEnvironments = new ArrayList<>();
            for (EnvironmentDataObject env : environments) {
                // Example: for active environments 1 and 3, where only 1 has a cached response,
                // responseMap takes 1 from the cache and only environment 3 is tested.
                CSSEnvironmentTestResponse cached = EnvironmentHealthCache.singleton().getIfCached(env.getEnvironmentId());
                if (cached != null) {
                    responseMap.put(env.getEnvironmentId(), cached);
                } else {
                    uncachedEnvironments.add(env);
                }
            }

            // Execute connection tests for uncached environments in parallel
            if (FlexCommonUtils.isNotEmpty(uncachedEnvironments)) {
                List<Callable<CSSEnvironmentTestResponse>> callables = new ArrayList<>();
                for (EnvironmentDataObject env : uncachedEnvironments) {
                    // as the caller, whose read permission on the environment the test checks
                    callables.add(new AbstractAsyncAPICall<>() {
                        @Override
                        protected CSSEnvironmentTestResponse callAPI() {
                            // Each call goes through testConnection by id, which checks read
                            // access and turns any Exception into a failed response. A denied or
                            // broken environment therefore shows as unhealthy instead of failing
                            // the whole batch.
                            return testConnection(env.getEnvironmentId());
                        }
                    });
                }

                // The loop below pairs responses with environments by position, so it relies on
                // this list having the same order and size as callables.
                List<CSSEnvironmentTestResponse> testResponses = CSSAPIExecutor.singleton().invokeAllParallelStatus(callables);

                // Cache the results and populate response map
                for (int i = 0; i < uncachedEnvironments.size(); i++) {
                    EnvironmentDataObject env = uncachedEnvironments.get(i);
                    CSSEnvironmentTestResponse testResponse = testResponses.get(i);
                    responseMap.put(env.getEnvironmentId(), testResponse);
                    // Cache the result using EnvironmentHealthCache
                    EnvironmentHealthCache.singleton().updateEnvironmentStatus(env.getEnvironmentId(), testResponse);
                }
            }

            // Build final result
            for (EnvironmentDataObject env : environments) {
                // Every active environment has an entry here, either from the cache or from the
                // tests just run, provided the executor returned a response for each call.
                CSSEnvironmentTestResponse testResponse = responseMap.get(env.getEnvironmentId());
                EnvironmentStatusDataObject status = new EnvironmentStatusDataObject();
                status.setEnvironmentId(env.getEnvironmentId());

                // Example: a cached success gives HEALTHY with no message, and a failed test whose
                // message is "timeout" gives UNHEALTHY carrying "timeout".
                if (testResponse.isSuccess()) {
                    status.setStatus(EnvironmentStatusEnum.HEALTHY);
                } else {
                    status.setStatus(EnvironmentStatusEnum.UNHEALTHY);
                    status.setMessage(testResponse.getMessage());
                }

                result.add(status);
            }

        }
        LOG.logInfoExiting(methodName, result);
        return result;
    }

    @Override
    protected EnvironmentDBAccess getDBAccess(FlexTransaction pTransaction) {
        return new EnvironmentDBAccess(pTransaction);
    }

    /**
     * Reports that environments are secured per object, which matches the access hooks below that
     * check by environment id.
     */
    protected boolean isObjectLevelSecuritySupported() {
        return true;
    }

    @Override
    protected FlexSecurityObjectType getFlexSecurityObjectType() {
        // Also used by doPreDeleteAccessCheck, which checks delete access only when this returns a
        // non-null type.
        return CSSSecurityConstants.SECURITY_OBJECT_TYPE_ENVIRONMENT;
    }

    public EnvironmentWithPermissions getEnvironmentWithPermissions(Long pEnvironmentId) {
        String methodName = "getEnvironmentWithPermissions";
        LOG.logInfoEntering("getEnvironmentWithPermissions", pEnvironmentId);
        CSSAccessChecker.checkReadAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_ENVIRONMENT, pEnvironmentId);
        EnvironmentWithPermissions response = useTransaction("getEnvironmentWithPermissions",
                t -> getDBAccess(t).getEnvironmentWithPermissions(pEnvironmentId));

        LOG.logInfoExiting("getEnvironmentWithPermissions", response);
        return response;
    }

    public EnvironmentWithPermissions createEnvironmentWithPermissions(EnvironmentWithPermissions pPojo) {
        String methodName = "createEnvironmentWithPermissions";
        LOG.logInfoEntering("createEnvironmentWithPermissions", pPojo);
        // Create access on the environment type is checked through doPreCreateAccessCheck before
        // the transaction starts.
        doPreCreateAccessCheck();

        EnvironmentWithPermissions response = useTransaction("createEnvironmentWithPermissions", t -> {
            EnvironmentWithPermissions envWithPermissions = getDBAccess(t).createEnvironmentWithPermissions(pPojo);
            // The commit happens inside the lambda after the database access call returns, so the
            // created environment and its permissions are committed together before the response
            // is handed back.
            t.commit();
            return envWithPermissions;
        });

        LOG.logInfoExiting("createEnvironmentWithPermissions", response);
        return response;
    }

    public EnvironmentWithPermissions updateEnvironmentWithPermissions(EnvironmentWithPermissions pPojo) {
        String methodName = "updateEnvironmentWithPermissions";
        LOG.logInfoEntering("updateEnvironmentWithPermissions", pPojo);

        // Check that the user may update this environment before processing any new permissions.
        if (pPojo != null) {
            // A null pPojo skips the check and is still passed to the database access call.
            CSSAccessChecker.checkCreateUpdateAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_ENVIRONMENT, pPojo.getEnvironmentId());
        }

        EnvironmentWithPermissions response = useTransaction("updateEnvironmentWithPermissions", t -> {
            EnvironmentWithPermissions envWithPermissions = getDBAccess(t).updateEnvironmentWithPermissions(pPojo);
            t.commit();
            return envWithPermissions;
        });

        LOG.logInfoExiting("updateEnvironmentWithPermissions", response);
        return response;
    }

    @Override
    protected void doPreCreateAccessCheck() throws FlexSecurityViolationException {
        CSSAccessChecker.checkCreateAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_ENVIRONMENT);
    }

    @Override
    protected void doPreReadAccessCheck(Long pId) throws FlexSecurityViolationException {
        CSSAccessChecker.checkReadAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_ENVIRONMENT, pId);
    }

    @Override
    protected void doPreUpdateAccessCheck(EnvironmentDataObject pDataObject) throws FlexSecurityViolationException {
        // A null data object skips the check entirely.
        if (pDataObject != null) {
            CSSAccessChecker.checkCreateUpdateAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_ENVIRONMENT, pDataObject.getEnvironmentId());
        }
    }

    @Override
    protected void doPreDeleteAccessCheck(Long pId) throws FlexSecurityViolationException {
        // Delete access is checked only when an object type is set; here getFlexSecurityObjectType
        // returns the environment constant.
        if (getFlexSecurityObjectType() != null) {
            CSSAccessChecker.checkDeleteAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_ENVIRONMENT, pId);
        }
    }

    public List<EnvironmentCredentialUsageQueryResultRow> getCredentialUsageForEnvironment(Long pEnvironmentId) {
        String methodName = "getCredentialUsageForEnvironment";
        LOG.logInfoEntering("getCredentialUsageForEnvironment", pEnvironmentId);
        // The read check runs before the credential-usage query, in the same order as the other
        // single-environment reads.
        CSSAccessChecker.checkReadAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_ENVIRONMENT, pEnvironmentId);

        List<EnvironmentCredentialUsageQueryResultRow> response = useTransaction("getCredentialUsageForEnvironment",
                t -> getDBAccess(t).getCredentialUsageForEnvironment(pEnvironmentId));

        LOG.logInfoExiting("getCredentialUsageForEnvironment", response);
        return response;
    }
}
