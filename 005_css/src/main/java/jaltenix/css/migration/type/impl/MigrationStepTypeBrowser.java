/*
 * Runs migration steps by driving a web browser. Each action detail resolves to a browser function
 * name, which is looked up among action classes found by scanning one or two packages at
 * construction and then run against one Playwright-backed driver. The base step type calls
 * processActionDetail for each detail. runPreCommands and runPostCommands run the pre and post
 * command lists of the first enabled level action, in sequence-number order. A screenshot is
 * written to the step output directory before and after each real function, and another when it
 * throws; their counters live in a static map keyed by migration object id and shared by every
 * instance.
 */
package jaltenix.css.migration.type.impl;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.core.metadata.migration.LevelAction;
import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.PlaywrightDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.ActionDetailResponse;
import jaltenix.css.migration.type.MigrationStepType;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRegistry;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.css.migration.type.impl.browser.ResolvedValue;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Passed to each action as its BrowserActionRunner, through which actions reach resolveActionValue
 * and resolveValueAndSelector.
 */
public class MigrationStepTypeBrowser
    extends MigrationStepType
    implements BrowserActionRunner {
  private static final FlexLogger LOG = FlexLogger.getLogger(MigrationStepTypeBrowser.class.getName());
  private static final String BROWSER_ACTION_PACKAGE = "jaltenix.css.migration.type.impl.browser.action";

  /**
   * Static and never cleared, so screenshot numbering per migration object id keeps counting
   * across instances in the same JVM; it is updated only in getScreenshotSequenceNumber.
   */
  private static final Map<String, Integer> SEQUENCE = new HashMap<>();
  /**
   * Maps a function key to the action instance built by BrowserActionRegistry.scan; the same
   * instance is looked up on every call with that key.
   */
  private final Map<String, BaseBrowserAction> mRegisteredActions;
  private final BrowserDriver mUi;

  public MigrationStepTypeBrowser(CSSEnvironment pEnvironment, MigrationGroovyBinding pGroovyBinding,
      MigrationObject pMigrationObject, MigrationExecutionContext pExecutionContext, List<IMigrationStepInstrumentation> pInstrumentation) {
    super(pEnvironment, pGroovyBinding, pMigrationObject, pExecutionContext, pInstrumentation);
    // One driver per step instance, shared by action details, pre and post commands and match
    // checks through getBrowserDriver.
    this.mUi = new PlaywrightDriver(getExecutionContext());
    List<String> actionPackageNames = new ArrayList<>(List.of(BROWSER_ACTION_PACKAGE));
    // A null or empty result adds nothing, so only the built-in action package is scanned.
    String additionalActionPackage = getAdditionalActionPackageToScan();
    if (FlexCommonUtils.isNotEmpty(additionalActionPackage)) {
      actionPackageNames.add(additionalActionPackage);
    }
    this.mRegisteredActions = BrowserActionRegistry.scan(actionPackageNames);
  }

  /**
   * Hook for subclasses to add a second action package; null by default.
   */
  protected String getAdditionalActionPackageToScan() {
    return null;
  }

  /**
   * Delegates to the base type; overriding it here makes it part of the runner interface handed to
   * actions.
   */
  @Override
  public String resolveActionValue(ActionDetailContext pCtx) {
    return super.resolveActionValue(pCtx);
  }

  /**
   * Splits "value|selector" on the first pipe only. "Smith | #name" gives value "Smith" and
   * selector "#name". "Smith|" and "Smith" both give "Smith" with the default selector. An empty
   * input gives the default selector with a null value. "a|b|c" gives selector "b|c".
   */
  @Override
  public ResolvedValue resolveValueAndSelector(String pResolved, String pDefaultSelector) {
    if (FlexCommonUtils.isEmpty(pResolved)) {
      return new ResolvedValue(pDefaultSelector, null);
    }
    if (pResolved.contains("|")) {
      String[] parts = pResolved.split("\\|", 2);
      String value = parts[0].trim();
      String selector = parts[1].trim();
      if (selector.isEmpty()) {
        selector = pDefaultSelector;
      }
      return new ResolvedValue(selector, value);
    } else {
      return new ResolvedValue(pDefaultSelector, pResolved.trim());
    }
  }

  /**
   * Loops on the raw browser function of the detail, before any Groovy evaluation.
   */
  @Override
  protected String getLoopField(ActionDetail pDetail) {
    return pDetail.getBrowserFunction();
  }

  @Override
  protected ActionDetailResponse processActionDetail(ActionDetailContext pCtx, String pActionDetailValue) {
    return executeBrowserAction(getBrowserDriver(), pCtx, pActionDetailValue);
  }

  /**
   * Base pre commands run first. A null enabled flag counts as enabled, and only the first
   * matching level action's pre-command list is used.
   */
  @Override
  protected void runPreCommands(MigrationLevel pLevel) {
    final String methodName = "runPreCommands";
    super.runPreCommands(pLevel);
    if (FlexCommonUtils.isEmpty(pLevel.getLevelActions())) {
      return;
    }
    LevelAction actionWithPre = pLevel.getLevelActions()
        .stream()
        .filter(la -> !Boolean.FALSE.equals(la.getEnabledFlag()))
        .filter(la -> la.getBrowserPreCommand() != null && !la.getBrowserPreCommand().isEmpty())
        .findFirst()
        .orElse(null);
    if (actionWithPre == null) {
      return;
    }
    List<ActionDetail> preCommands = actionWithPre.getBrowserPreCommand();
    // Commands carry no record data (null, empty map, empty list); each is resolved, its translate
    // result is stored, then it is executed, and the response is discarded.
    preCommands.stream()
        .sorted(Comparator.comparingInt(ActionDetail::getSequenceNo))
        .forEach(ad -> {
          ActionDetailContext actionDetailCtx =
              new ActionDetailContext(ad, null, null, Map.of(), actionWithPre, pLevel, List.of(), this::runGroovy);
          LOG.logFiner(methodName, "Running BrowserPreCommand {0} {1}", pLevel, ad);
          String resolvedValue = resolveActionValue(actionDetailCtx);
          // Stores the translate result as a Groovy variable before the action runs; post commands
          // skip this step.
          handleTranslateFunction(actionDetailCtx, resolvedValue);
          executeBrowserAction(getBrowserDriver(), actionDetailCtx, resolvedValue);
        });
  }

  @Override
  protected void runPostCommands(MigrationLevel pLevel) {
    final String methodName = "runPostCommands";
    super.runPostCommands(pLevel);
    if (FlexCommonUtils.isEmpty(pLevel.getLevelActions())) {
      return;
    }
    LevelAction actionWithPost = pLevel.getLevelActions()
        .stream()
        .filter(la -> !Boolean.FALSE.equals(la.getEnabledFlag()))
        .filter(la -> la.getBrowserPostCommand() != null && !la.getBrowserPostCommand().isEmpty())
        .findFirst()
        .orElse(null);
    if (actionWithPost == null) {
      return;
    }
    List<ActionDetail> postCommands = actionWithPost.getBrowserPostCommand();
    postCommands.stream()
        .sorted(Comparator.comparingInt(ActionDetail::getSequenceNo))
        .forEach(ad -> {
          ActionDetailContext actionDetailCtx =
              new ActionDetailContext(ad, null, null, Map.of(), actionWithPost, pLevel, List.of(), this::runGroovy);
          LOG.logFiner(methodName, "Running BrowserPostCommand {0} {1}", pLevel, ad);
          // Unlike pre commands, no translate function is applied here.
          executeBrowserAction(getBrowserDriver(), actionDetailCtx, resolveActionValue(actionDetailCtx));
        });
  }

  /**
   * Function and element are both evaluated through runGroovy, so either may be a Groovy
   * expression.
   */
  protected ActionDetailResponse executeBrowserAction(BrowserDriver pDriver, ActionDetailContext pCtx,
      String pActionDetailValue) {
    ActionDetailResponse response = new ActionDetailResponse();
    String function = (String) runGroovy(pCtx.actionDetail().getBrowserFunction());
    String element = (String) runGroovy(pCtx.actionDetail().getBrowserElement());
    String flexfield = pCtx.actionDetail().getFlexfieldName();
    String cssField = pCtx.actionDetail().getCssField();
    // With no element but a non-blank constant value, the resolved value becomes the element.
    if ((element == null || element.trim()
        .isEmpty()) && pCtx.actionDetail().getConstantValue() != null && !pCtx.actionDetail()
        .getConstantValue()
        .trim()
        .isEmpty()) {
      element = pActionDetailValue;
    }
    // Infers a function when none is set, and the flexfield branch wins when both apply. For
    // example, element "//input[@id='x']" with value "42" and no flexfield gives
    // SET_VALUE_BY_CONDITION.
    if (FlexCommonUtils.isEmpty(function) && FlexCommonUtils.isNotEmpty(flexfield) && FlexCommonUtils.isNotEmpty(cssField)) {
      function = "DO_CLOUD_DFF";
      LOG.logFine("executeBrowserAction",
          "Flexfield and CssField set. Auto-resolving to [" + function + "]. Flexfield=[{0}], CssField=[{1}]", flexfield,
          cssField);
    } else if (FlexCommonUtils.isEmpty(function) && FlexCommonUtils.isNotEmpty(element) && isSelector(element)
        && FlexCommonUtils.isNotEmpty(pActionDetailValue)) {
      function = "SET_VALUE_BY_CONDITION";
      LOG.logFine("executeBrowserAction",
          "browserFunction was not set. Auto-resolving to [" + function + "]. Element=[{0}], Value=[{1}]", element,
          pActionDetailValue);
    }

    // With no function the empty response comes back and no screenshot is taken.
    if (FlexCommonUtils.isEmpty(function)) {
      return response;
    }
    // Skip these pseudo functions.
    if ("NO_MORE_ACTION_DETAILS".equals(function) || "GO_TO_NEXT_RECORD".equals(function)) {
      return response;
    }
    int seq = pCtx.actionDetail().getSequenceNo();
    captureScreenshot(pDriver, "before", seq, function);
    try {
      // A plugin hook gets the first chance; when it handles the function, the registry is skipped
      // and no variable value is returned.
      if (handlePluginBrowserFunction(pDriver, pCtx, function)) {
        captureScreenshot(pDriver, "after", seq, function);
        return response;
      }
      BaseBrowserAction action = mRegisteredActions.get(function);
      // An unknown function throws after the "before" screenshot, so the catch below also records
      // an error screenshot.
      if (action == null) {
        throw new MigrationException("Unsupported or unregistered browserFunction: " + function);
      }
      runAction(action, pDriver, pCtx, element, pActionDetailValue);
      // The variable is copied only when the action marks it set, so a legitimately null value can
      // still be passed on.
      if (action.isVariableValueSet()) {
        response.setVariableValue(action.getVariableValue());
      }
      captureScreenshot(pDriver, "after", seq, function);
    } catch (Exception ex) {
      captureScreenshot(pDriver, "error", seq, function);
      throw ex;
    }
    return response;
  }

  /**
   * Passes this step as the runner; the returned value is only logged by executeBrowserAction,
   * which reads the action's flag instead.
   */
  protected Object runAction(BaseBrowserAction pAction, BrowserDriver pDriver, ActionDetailContext pCtx, String pElement,
      String pActionDetailValue) {
    LOG.logFinestEntering("executeBrowserAction", pAction.getActionKey(), pElement, pActionDetailValue);
    pAction.run(pDriver, pCtx, pElement, pActionDetailValue, this);
    Object varValue = pAction.getVariableValue();
    LOG.logFinestExiting("executeBrowserAction", varValue);
    return varValue;
  }

  @Override
  protected ActionDetailHandling getActionDetailSpecialHandling(String pActionDetailValue, ActionDetailContext pCtx) {
    // Special handling is chosen by the Groovy-evaluated browser function rather than by the value
    // passed in.
    String specialHandlingValue = (String) runGroovy(pCtx.actionDetail().getBrowserFunction());
    return super.getActionDetailSpecialHandling(specialHandlingValue, pCtx);
  }

  @Override
  protected boolean checkMatchCriteria(@Nonnull String pFieldFunction, ActionDetailContext pCtx) {
    // Browser field functions are tried first; a null result means the function is not
    // browser-specific and the base check decides.
    String element = (String) runGroovy(pCtx.actionDetail().getBrowserElement());
    Boolean pluginFieldFunctionResult = handlePluginFieldFunction(getBrowserDriver(), pFieldFunction, pCtx, element);
    if (pluginFieldFunctionResult != null) {
      return pluginFieldFunctionResult;
    }
    return super.checkMatchCriteria(pFieldFunction, pCtx);
  }

  protected Boolean handlePluginFieldFunction(BrowserDriver pDriver, String pFieldFunction, ActionDetailContext pCtx,
      String element) {
    // Both checks use the element as a selector, raw or as an id, and an empty element throws
    // instead of yielding false.
    switch (pFieldFunction) {
      case "IF_ELEMENT_EXIST_BY_CONDITION":
        if (FlexCommonUtils.isEmpty(element)) {
          throw new MigrationException("IF_ELEMENT_EXIST_BY_CONDITION called with empty selector");
        }
        return pDriver.elementExists(BaseBrowserAction.buildSelector(element, SelectorType.RAW));
      case "IF_ELEMENT_EXIST_BY_ID":
        if (FlexCommonUtils.isEmpty(element)) {
          throw new MigrationException("IF_ELEMENT_EXIST_BY_ID called with empty selector");
        }
        return pDriver.elementExists(BaseBrowserAction.buildSelector(element, SelectorType.ID));
      default:
        return null;
    }
  }

  /**
   * Hook returning true when a subclass has fully handled the function; false by default.
   */
  protected boolean handlePluginBrowserFunction(BrowserDriver pDriver, ActionDetailContext pCtx, String pResolvedBrowserFunction) {
    return false;
  }

  protected BrowserDriver getBrowserDriver() {
    return mUi;
  }

  @Override
  protected void cleanup() {
  }

  @Override
  protected boolean shouldStopProcessingOnRecordMigrationException() {
    return true;
  }

  /**
   * Returns 1 on the first call for an id, then 2, 3 and so on.
   */
  protected synchronized int getScreenshotSequenceNumber(String pStepId) {
    Integer seq = SEQUENCE.get(pStepId);
    if (seq == null) {
      seq = 0;
    }
    seq++;
    SEQUENCE.put(pStepId, seq);
    return seq;
  }

  private void captureScreenshot(BrowserDriver pDriver, String pStage, int pSequence, String pBrowserFunction) {
    try {
      // Only a PlaywrightDriver can take screenshots. A file looks like
      // "3-before_5_F_<millis>.png": counter, stage, detail sequence, function name, time.
      if (pDriver instanceof PlaywrightDriver driver) {
        String file = getStepOutputDirectory().toString() + "/" + getScreenshotSequenceNumber(getMigrationObject().getId())
            + "-" + pStage + "_" + pSequence + "_" + pBrowserFunction + "_" + System.currentTimeMillis() + ".png";
        driver.takeScreenshot(file);
      }
    } catch (Exception ignore) {
      LOG.logSevere("captureScreenshot", ignore, "Error capturing screenshot");
    }
  }

  private void handleTranslateFunction(ActionDetailContext pCtx, String pActionDetailValue) {
    final String methodName = "handleTranslateFunction";
    LOG.logFinestEntering("handleTranslateFunction");
    String translateFunction = pCtx.actionDetail().getTranslateFunction();
    String resultName = pCtx.actionDetail().getResultName();
    // Both a translate function and a result name are needed; otherwise no variable is set.
    if (FlexCommonUtils.isEmpty(translateFunction) || FlexCommonUtils.isEmpty(resultName)) {
      LOG.logFinestExiting("handleTranslateFunction", "skipped");
      return;
    }
    String varName = resultName.trim();
    Object varValue;
    // These two names are stored literally. Anything else is run as Groovy, and a one-element list
    // holding a non-empty map is unwrapped to that map's first value, so [{NAME: 'abc'}] gives
    // 'abc'.
    switch (translateFunction) {
      case "PAUSE":
      case "CLICK_VIA_ELEMENT_CONDITION":
        varValue = translateFunction;
        break;
      default:
        Object _result = runGroovy(translateFunction);
        if (_result instanceof List<?> list && list.size() == 1) {
          Object first = list.get(0);
          if (first instanceof Map<?, ?> map && !map.isEmpty()) {
            // A single Map exists within the list, use the value.
            _result = map.values().iterator().next();
          }
        }
        varValue = _result;
    }
    // A null result falls back to the resolved action value.
    if (varValue == null) {
      varValue = pActionDetailValue;
    }
    setGroovyVariable(varName, varValue);
    LOG.logFine("handleTranslateFunction", "Set variable {0} to {1}", varName, varValue);
    LOG.logFinestExiting("handleTranslateFunction");
  }

  /**
   * Any colon counts, so "tag:nth-of-type(2)" and also "10:30" are treated as selectors.
   */
  private boolean isSelector(String pS) {
    if (FlexCommonUtils.isEmpty(pS)) {
      return false;
    }
    String trimmed = pS.trim();
    // XPath selectors
    return trimmed.startsWith("//") || trimmed.startsWith("(") || trimmed.startsWith(".//")
        // Playwright selectors
        || trimmed.startsWith("xpath=") || trimmed.startsWith("css=") || trimmed.startsWith("text=") || trimmed.startsWith(
        "id=")
        // Accept common CSS/pseudo forms (e.g., tag:nth-of-type(2)) as selectors
        || trimmed.contains(":");
  }

  /**
   * Inserts are always assumed to come with a parent.
   */
  @Override
  protected boolean shouldAssumeInsertWithParent() {
    return true;
  }
}
