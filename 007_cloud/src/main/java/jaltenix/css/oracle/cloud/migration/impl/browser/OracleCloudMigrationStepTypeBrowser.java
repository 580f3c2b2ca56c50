/*
 * Runs browser steps against the Oracle Cloud screens. The constructor wraps the base class's
 * browser driver in an OracleCloudDriver and gives it a DffMetadataService for the same
 * environment. handlePluginBrowserFunction then passes each known function name to that driver.
 * cleanup closes the browser after the base cleanup has run.
 */
package jaltenix.css.oracle.cloud.migration.impl.browser;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.MigrationStepTypeBrowser;
import jaltenix.css.oracle.cloud.applicationSpecific.descriptiveflexfield.DffMetadataService;
import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.List;

/**
 * Browser steps on the Oracle Cloud screens. The browser functions named DO_CLOUD_* and
 * CHECK_CLOUD_LANDING_PAGE run the Oracle Cloud driver; every other function is a registered
 * browser action.
 */
public class OracleCloudMigrationStepTypeBrowser extends MigrationStepTypeBrowser {

    private static final FlexLogger LOG = FlexLogger.getLogger(OracleCloudMigrationStepTypeBrowser.class.getName());

    private final OracleCloudDriver mCloudDriver;

    public OracleCloudMigrationStepTypeBrowser(CSSEnvironment pEnvironment, MigrationGroovyBinding pGroovyBinding,
            MigrationObject pMigrationObject, MigrationExecutionContext pExecutionContext, List<IMigrationStepInstrumentation> pInstrumentation) {
        super(pEnvironment, pGroovyBinding, pMigrationObject, pExecutionContext, pInstrumentation);
        // This comes after super, so getBrowserDriver is already set up. The environment is cast
        // to OracleCloudEnvironment here and again at login, so another environment type fails
        // with ClassCastException.
        mCloudDriver = new OracleCloudDriver(getBrowserDriver());
        mCloudDriver.setDffService(new DffMetadataService((OracleCloudEnvironment) pEnvironment));
    }

    @Override
    protected boolean handlePluginBrowserFunction(BrowserDriver pDriver, ActionDetailContext pCtx, String pResolvedBrowserFunction) {
        String methodName = "handlePluginBrowserFunction";
        // Returns true after running a known function and false for any other name. pDriver is not
        // used; every function goes through mCloudDriver.
        switch (pResolvedBrowserFunction) {
            case "DO_CLOUD_LOGIN" -> mCloudDriver.login((OracleCloudEnvironment) getEnvironment());
            case "CHECK_CLOUD_LANDING_PAGE" -> mCloudDriver.checkCloudLandingPageLoaded();
            case "DO_CLOUD_NAVIGATOR" -> mCloudDriver.navigateToNavigator();
            case "DO_CLOUD_SETUP_SEARCH" -> mCloudDriver.navigateToSetupSearch();
            case "DO_CLOUD_SETUP_VIA_NAVIGATOR" -> mCloudDriver.navigateToSetupViaNavigator();
            // Scope and DFF take the action's browser element as a Groovy expression and run it in
            // the step binding. Address and DFF also take the action's resolved value, and DFF
            // takes the flexfield name as well.
            case "DO_CLOUD_SCOPE" -> mCloudDriver.doCloudScope(runGroovy(pCtx.actionDetail().getBrowserElement()));
            case "DO_CLOUD_ADDRESS" -> mCloudDriver.doCloudAddress(resolveActionValue(pCtx));
            case "DO_CLOUD_DFF" -> mCloudDriver.doCloudDff(runGroovy(pCtx.actionDetail().getBrowserElement()),
                    pCtx.actionDetail().getFlexfieldName(), resolveActionValue(pCtx));
            default -> {
                return false;
            }
        }
        // Only reached for known names, because the default branch returns early.
        LOG.logFine(methodName, "Ran Oracle Cloud browser function {0}", pResolvedBrowserFunction);
        return true;
    }

    /**
     * Closes the browser session this step opened.
     */
    @Override
    protected void cleanup() {
        // The base cleanup runs first; the browser is closed afterwards.
        super.cleanup();
        getBrowserDriver().close();
    }
}
