/*
 * Startup and shutdown entry point for the CSS model, kept as one shared instance. startup
 * registers messages and constraint codes first, then swaps in CSS-specific DML trackers and data
 * object classes for framework tables, registers the secret, security and settings managers,
 * starts the CSS API executor and adds the CSS GraphQL schema builder. shutdown stops that
 * executor and clears the environment cache.
 */
package jaltenix.css.model;

import jaltenix.core.credential.jdbc.entities.CredentialInputDBRow;
import jaltenix.core.dataaccess.exceptions.FlexConstraintViolationException;
import jaltenix.core.dataaccess.exceptions.FlexMessages;
import jaltenix.core.dataaccess.graphql.FlexGraphQLSchema;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.security.jdbc.entities.FlxGroupDBRow;
import jaltenix.core.security.jdbc.entities.FlxGroupPermissionDBRow;
import jaltenix.core.security.jdbc.entities.UserFavoriteDBRow;
import jaltenix.core.services.jdbc.entities.DbPropertiesDBRow;
import jaltenix.core.services.secret.FlexSecretManagerFactory;
import jaltenix.core.services.security.FlexSecurityManagerFactory;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.css.model.api.internal.CSSAPIExecutor;
import jaltenix.css.model.cache.CSSEnvironmentCache;
import jaltenix.css.model.graphql.schema.CSSGraphQLSchemaBuilder;
import jaltenix.css.model.jdbc.entities.tracker.CSSCredentialInputDBRowDMLTracker;
import jaltenix.css.model.jdbc.entities.tracker.CSSGroupDBRowDMLTracker;
import jaltenix.css.model.jdbc.entities.tracker.CSSGroupPermissionDBRowDMLTracker;
import jaltenix.css.model.pojo.DbPropertiesExtDataObject;
import jaltenix.css.model.pojo.UserFavoriteExtDataObject;
import jaltenix.css.model.secret.CSSSecretManager;
import jaltenix.css.model.security.CSSSecurityManager;
import jaltenix.css.model.settings.CSSSettingsProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The single entry point class of CSS AP.
 */
public class CSSModule
{
    /**
     * Static fields initialise in source order, so this instance is built before sConstraintCodes
     * exists; the constructor must not touch that list or it would see null.
     */
    private static final CSSModule sSingleton = new CSSModule();
    /**
     * Database constraint names passed to FlexConstraintViolationException by
     * registerMessageBundle; the static block below fills it once at class load, before any method
     * can run.
     */
    private static final List<String> sConstraintCodes = new ArrayList<>();

    static
    {
        sConstraintCodes.add("ENVIRONMENT_UK1");
        sConstraintCodes.add("ENVIRONMENT_UK2");
        sConstraintCodes.add("ENVIRONMENT_PROPERTY_UK1");
        sConstraintCodes.add("PLUGIN_UK1");
        sConstraintCodes.add("PLUGIN_UK2");
        sConstraintCodes.add("PLUGIN_VERSION_UK1");
        sConstraintCodes.add("RUN_SETTINGS_UK1");
        sConstraintCodes.add("REQUEST_INPUT_UK1");
        sConstraintCodes.add("PROCESS_DEFINITION_UK1");
        sConstraintCodes.add("PROCESS_DEFINITION_SCOPE_UK1");
        sConstraintCodes.add("REQUEST_NAME_UK1");
        sConstraintCodes.add("SAVED_QUERY_UK1");
        sConstraintCodes.add("UQ_PROCESS_ACTIVE");
        sConstraintCodes.add("REQUEST_FK_PLAN_MIGRATION");
    }

    /**
     * Private so singleton() is the only way to get an instance.
     */
    private CSSModule()
    {
    }

    public static CSSModule singleton()
    {
        return sSingleton;
    }

    /**
     * Should be called once to perform static initialization of all packages in CSS AP
     */
    public void startup()
    {
        // Register our message bundle(s) first and foremost, before they are referenced
        registerMessageBundle();

        // Specify custom DML data access tracker classes used to track data change on framework-managed tables
        FlexDBRow.registerDMLTrackerClass(FlxGroupDBRow.class, CSSGroupDBRowDMLTracker.class);
        // Each registration maps a framework row class to a CSS tracker class, so data changes on
        // groups, group permissions and credential inputs go through CSS trackers.
        FlexDBRow.registerDMLTrackerClass(FlxGroupPermissionDBRow.class, CSSGroupPermissionDBRowDMLTracker.class);
        FlexDBRow.registerDMLTrackerClass(CredentialInputDBRow.class, CSSCredentialInputDBRowDMLTracker.class);

        // Register data objects extensions
        FlexDBRow.registerDataObjectClass(UserFavoriteDBRow.class, UserFavoriteExtDataObject.class);
        // Data object extensions give user favourite and DB property rows CSS-specific data object
        // classes.
        FlexDBRow.registerDataObjectClass(DbPropertiesDBRow.class, DbPropertiesExtDataObject .class);

        // Register the managers
        FlexSecretManagerFactory.registerSecretManager(CSSSecretManager.class);
        // The three factories take different forms: the secret manager as a class, the security
        // manager as a fresh instance, and the settings provider as its shared singleton.
        FlexSecurityManagerFactory.registerFlexSecurityManager(new CSSSecurityManager());
        // Once registered, these managers serve requests made through the framework factories.
        FlexSettingsProviderFactory.registerFlexSettingsProvider(CSSSettingsProvider.singleton());

        // Start our own API Executor
        CSSAPIExecutor.singleton().startup();

        // Register our custom schema builder
        FlexGraphQLSchema.singleton().registerFlexSchemaBuilder(new CSSGraphQLSchemaBuilder());
    }

    /**
     * Public so messages and constraint codes can be registered without running the full startup.
     */
    public void registerMessageBundle()
    {
        // Register our message bundle and constraint codes
        FlexMessages.registerMessagesBundle("jaltenix.css.model.CSSModelBundle");
        FlexConstraintViolationException.registerConstraintCodes(sConstraintCodes);
    }

    /**
     * Initiates a shutdown and cleanup of CSS AP changes
     */
    public void shutdown()
    {
        // Stops the executor started in startup before clearing the environment cache; none of the
        // startup registrations are undone.
        CSSAPIExecutor.singleton().shutdown();
        CSSEnvironmentCache.singleton().clearCache();
    }
}
