/*
 * Runs browser steps for migrations through a PlaywrightEngine, which the constructor starts and
 * close() shuts down. Most element actions follow one path: reject a null or blank selector, wait
 * for the element to become visible, then make the engine call through useEngine or
 * useEngineReturn. On any exception those helpers save a screenshot and rethrow it as
 * MigrationBrowserException with a readable message. scrollToElement, sendKeysToElement, keyDown,
 * keyUp and takeScreenshot call the engine directly, so their failures are neither wrapped nor
 * screenshotted.
 */
package jaltenix.css.migration.playwright;

import jaltenix.core.browser.automation.PlaywrightBrowserManager;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.migration.exception.MigrationBrowserException;
import jaltenix.css.plugin.ExecutionContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class PlaywrightDriver implements BrowserDriver {

    private static final FlexLogger LOG = FlexLogger.getLogger(PlaywrightDriver.class.getName());
    /**
     * Visibility timeout in milliseconds (60 s) for actions that change the page: click, hover,
     * set value, dropdowns, scroll, open LOV and waitElementExists.
     */
    private static final double DEFAULT_WAITING_TIME = 60000.0;
    /**
     * Shorter 5 s visibility timeout for checks and reads, so a missing element fails fast.
     */
    private static final double SHORT_WAITING_TIME = 5000.0;
    /**
     * Owned by this driver. It is started in the constructor and released only by close().
     */
    private final PlaywrightEngine mEngine;

    /** Starts the Playwright Browser Session */
    public PlaywrightDriver(ExecutionContext pExecutionContext) {
        // Defaults to a headless session.
        this(pExecutionContext, true);
    }

    public PlaywrightDriver(ExecutionContext pExecutionContext, boolean pHeadless) {
        // Defaults to Chromium.
        this(pExecutionContext, PlaywrightBrowserManager.BrowserEnum.CHROMIUM, pHeadless);
    }

    public PlaywrightDriver(ExecutionContext pExecutionContext, PlaywrightBrowserManager.BrowserEnum pType, boolean pHeadless) {
        LOG.logInfo("PlaywrightDriver", "Starting Playwright {0} browser session. Headless={1}", pType, pHeadless);
        // The engine is rooted at the application root directory. It is started right away, so
        // building a driver launches the browser, and a start failure surfaces from the
        // constructor.
        mEngine = new PlaywrightEngine(pExecutionContext.getApplicationRootDirectory(), pType, pHeadless);
        mEngine.start();
    }

    public PlaywrightEngine getEngine() {
        return mEngine;
    }

    @Override
    public void waitElementExists(String pBrowserElement) {
        // Throws MigrationBrowserException if the element is not visible within 60 s.
        waitForElement(pBrowserElement, DEFAULT_WAITING_TIME , "WAIT_ELEMENT_EXIST");
    }

    @Override
    public void waitElementNotExists(String pBrowserElement) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("waitElementNotExists called with null/blank selector");
        }
        // Waits for the element to stop being visible rather than for its removal. A timeout
        // surfaces as MigrationBrowserException with a screenshot taken by useEngine.
        useEngine(engine -> engine.waitForNotVisible(pBrowserElement, DEFAULT_WAITING_TIME),
                "Element still visible after wait: " + pBrowserElement
        );
    }

    @Override
    public void checkElementExists(String pBrowserElement) {
        // Acts as an assertion: it throws after 5 s instead of returning false.
        waitForElement(pBrowserElement, SHORT_WAITING_TIME , "CHECK_ELEMENT_EXIST");

    }

    /**
     * Shared wait step used before most element actions. For example, a missing "#save" during a
     * click gives "Element not found (CLICK). Selector=[#save], Timeout=[60000.0ms]", because %s
     * prints the double timeout with its decimal.
     */
    private void waitForElement(String pBrowserElement, double pTimeoutMs, String pOperationName) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException(pOperationName + " called with null/blank selector");
        }

        try {
            mEngine.waitForVisible(pBrowserElement, pTimeoutMs);
        } catch (Exception ex) {
            captureFailureScreenshot();

            throw new MigrationBrowserException(
                    String.format(
                            "Element not found (%s). Selector=[%s], Timeout=[%sms]",
                            pOperationName,
                            pBrowserElement,
                            pTimeoutMs
                    ),
                    ex
            );
        }
    }

    @Override
    public void checkElementValueEquals(String pBrowserElement, String pExpectedValue) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("checkElementValueEquals called with null/blank selector");
        }

        // The same 5000 ms budget is used twice: up to 5 s for visibility, then up to 5 s more of
        // value polling. The worst case is therefore about 10 s.
        long timeoutMs = 5000L;
        waitForElement(pBrowserElement, timeoutMs, "CHECK_ELEMENT_EQUAL_VALUE");

        // A null expected value is treated as "", so it matches an empty field.
        String expected = pExpectedValue == null ? "" : pExpectedValue;
        long intervalMs = 200L;

        long start = System.currentTimeMillis();
        String actual = null;

        // Polls every 200 ms until the value matches or 5000 ms pass, which is about 25 reads. A
        // read that throws ends the loop at once with an exception; it is not retried.
        while (System.currentTimeMillis() - start < timeoutMs) {

            actual = useEngineReturn(
                    engine -> engine.getElementValue(pBrowserElement),
                    "Failed getting element value: " + pBrowserElement
            );

            if (expected.equals(actual)) {
                return;
            }
            // Goes through useEngine, so a failed pause surfaces as "Timed wait failed".
            waitForTimeout((int) intervalMs);
        }
        // actual holds the last value read, and it is reported in the mismatch message.
        captureFailureScreenshot();

        throw new MigrationBrowserException(
                "Element value mismatch after retry. Selector=[" + pBrowserElement + "], " +
                        "Expected=[" + expected + "], Actual=[" + actual + "]"
        );
    }

    @Override
    public void clearElement(String pBrowserElement) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("clearElement called with null/blank selector");
        }

        waitForElement(pBrowserElement, SHORT_WAITING_TIME , "CLEAR_ELEMENT");
        // The value is read first so that an already-empty field is left untouched.
        String currentValue = useEngineReturn(
                engine -> engine.getElementValue(pBrowserElement),
                "Failed getting element value: " + pBrowserElement
        );

        // Null or empty means nothing to clear, so the element is neither clicked nor cleared.
        if (FlexCommonUtils.isEmpty(currentValue)) return;

        // Clicks to give the field focus before clearing it.
        useEngine(
                engine -> engine.click(pBrowserElement),
                "Failed focusing element before clear: " + pBrowserElement
        );

        useEngine(
                engine -> engine.clear(pBrowserElement),
                "Failed clearing element: " + pBrowserElement
        );
    }

    @Override
    public void clickElement(String pBrowserElement) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("clickElement called with null/blank selector");
        }
        waitForElement(pBrowserElement, DEFAULT_WAITING_TIME , "CLICK");
        useEngine(
                engine -> engine.click(pBrowserElement),
                "Failed to click element: " + pBrowserElement
        );
    }

    @Override
    public void doubleClickElement(String pBrowserElement) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("doubleClickElement called with null/blank selector");
        }
        waitForElement(pBrowserElement, DEFAULT_WAITING_TIME , "DOUBLE_CLICK");
        useEngine(engine -> engine.doubleClick(pBrowserElement),
                "Failed to double click element: " + pBrowserElement
        );
    }

    @Override
    public String getElementValue(String pBrowserElement) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("getElementValue called with null/blank selector");
        }
        // Uses the short wait because this is a read.
        waitForElement(pBrowserElement, SHORT_WAITING_TIME , "GET_ELEMENT_VALUE");
        return useEngineReturn(
                engine -> engine.getElementValue(pBrowserElement),
                "Failed getting element value: " + pBrowserElement
        );
    }

    @Override
    public void hoverElement(String pBrowserElement) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("hoverElement called with null/blank selector");
        }
        waitForElement(pBrowserElement, DEFAULT_WAITING_TIME , "HOVER");
        useEngine(engine -> engine.hover(pBrowserElement),
                "Failed hovering element: " + pBrowserElement
        );
    }

    @Override
    public void selectDropdownByText(String selector, String text) {
        if (FlexCommonUtils.isEmpty(selector)) {
            throw new MigrationBrowserException("selectDropdownByText called with null/blank selector");
        }
        waitForElement(selector, DEFAULT_WAITING_TIME , "DROP_DOWN_TEXT");
        useEngine(engine -> engine.selectOptionByText(selector, text),
                "Failed selecting dropdown text. Selector=[" + selector + "], Text=[" + text + "]"
        );
    }

    @Override
    public void selectDropdownByValue(String selector, String value) {
        if (FlexCommonUtils.isEmpty(selector)) {
            throw new MigrationBrowserException("selectDropdownByValue called with null/blank selector");
        }
        waitForElement(selector, DEFAULT_WAITING_TIME , "DROP_DOWN_VALUE");
        useEngine(engine -> engine.selectOptionByValue(selector, value),
                "Failed selecting dropdown value. Selector=[" + selector + "], Value=[" + value + "]"
        );
    }

    @Override
    public void setElementValue(String pBrowserElement, String pValue, boolean pKeystrokes) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("setElementValue called with null/blank selector");
        }
        waitForElement(pBrowserElement, DEFAULT_WAITING_TIME , "SET_VALUE");
        // Both branches run inside one useEngine call, so a failure in clear, typeKeys or fill
        // reports the same message.
        useEngine(
                engine -> {
                    if (pKeystrokes) {
                        engine.clear(pBrowserElement);
                        engine.typeKeys(pBrowserElement, pValue);
                    } else {
                        engine.fill(pBrowserElement, pValue);
                    }
                },
                "Failed setting element value: " + pBrowserElement
        );
    }

    @Override
    public void switchToLatestTab() {
        useEngine(
                PlaywrightEngine::switchToLatestTab,
                "Failed switching to latest tab"
        );
    }

    @Override
    public void close() {
        // Errors are logged instead of thrown, so cleanup code that calls close() keeps running.
        try {
            mEngine.close();
        } catch (Exception e) {
            LOG.logSevere("close", e, "Error closing browser session");
        }
    }

    @Override
    public void navigate(String pUrl) {
        useEngine(
                engine -> engine.navigate(pUrl),
                "Failed navigating to: " + pUrl
        );
    }

    @Override
    public void waitForLoad() {
        useEngine(
                PlaywrightEngine::waitForLoad,
                "Page failed to finish loading"
        );
    }

    @Override
    public boolean elementExists(String pBrowserElement) {
        // There is no selector check and no visibility wait here; the engine's answer is returned
        // directly. Only an engine exception is wrapped.
        return useEngineReturn(
                engine -> engine.elementExists(pBrowserElement),
                "Failed checking element existence: " + pBrowserElement
        );
    }

    @Override
    public String getElementAttribute(String pBrowserElement, String pAttribute) {
        // Does not wait for visibility first, so the element must already be on the page.
        return useEngineReturn(
                engine -> engine.getElementAttribute(pBrowserElement, pAttribute),
                "Failed getting attribute [" + pAttribute + "] from element: " + pBrowserElement
        );
    }

    @Override
    public void scrollToTop(String pBrowserElement) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("scrollToTop called with blank selector");
        }
        waitForElement(pBrowserElement, DEFAULT_WAITING_TIME , "SCROLL_TO_TOP");
        useEngine(
                engine -> engine.scrollToTop(pBrowserElement),
                "Failed to scroll to top. Selector=[" + pBrowserElement + "]"
        );
    }

    @Override
    public void scrollToElement(String pBrowserElement) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("scrollToElement called with blank selector");
        }

        String scrollSelector = pBrowserElement;
        String targetSelector = null;

        // "container|target" scrolls the container until the target is reached
        if (pBrowserElement.contains("|")) {
            // The limit of 2 splits only at the first pipe. For example, "#list | #row|x" gives
            // scroll selector "#list" and target "#row|x". Without a pipe the target stays null
            // and the whole string is the scroll selector.
            String[] parts = pBrowserElement.split("\\|", 2);
            scrollSelector = parts[0].trim();
            targetSelector = parts[1].trim();
        }

        // Direct engine call: there is no visibility wait, no screenshot and no exception
        // wrapping.
        mEngine.scrollToElement(scrollSelector, targetSelector);
    }

    @Override
    public void sendKeysToElement(String browserElement, String key) {
        // Direct engine call without selector validation or waiting, so engine exceptions
        // propagate unchanged.
        mEngine.sendKeysToElement(browserElement, key);
    }

    @Override
    public void keyDown(String key) {
        mEngine.keyDown(key);
    }


    @Override
    public void keyUp(String key) {
        mEngine.keyUp(key);
    }

    public void takeScreenshot(String filePath) {
        mEngine.takeScreenshot(filePath);
    }

    /**
     * Saves a file named error_<current millis>.png. Failures here are only logged, so the
     * caller's original exception is the one that surfaces.
     */
    private void captureFailureScreenshot() {
        try {
            String file = "error_" + System.currentTimeMillis() + ".png";
            mEngine.takeScreenshot(file);
        } catch (Exception ignore) {
            LOG.logSevere("captureFailureScreenshot", ignore, "Failed capturing error screenshot");
        }
    }

    /**
     * Runs an engine action that may throw checked exceptions. Any Exception leads to a screenshot
     * and then a MigrationBrowserException carrying pError, with the original exception as the
     * cause.
     */
    private void useEngine(CoreUtils.CheckedConsumer<PlaywrightEngine> pConsumer, String pError) {
        try {
            pConsumer.accept(mEngine);
        } catch (Exception e) {
            captureFailureScreenshot();
            throw new MigrationBrowserException(pError, e);
        }
    }

    /**
     * Same as useEngine, but returns the engine call's result.
     */
    private <T> T useEngineReturn(CoreUtils.CheckedFunction<PlaywrightEngine, T> pFunction, String pError) {
        try {
            return pFunction.apply(mEngine);
        } catch (Exception e) {
            captureFailureScreenshot();
            throw new MigrationBrowserException(pError, e);
        }
    }

    @Override
    public void waitForTimeout(int pMillis) {
        useEngine(
                engine -> engine.waitForTimeout(pMillis),
                "Timed wait failed"
        );
    }

    @Override
    public void openLovWindow(String pBrowserElement) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("openLovWindow called with null/blank selector");
        }

        // Uses the long wait because the LOV opener is an interactive control.
        waitForElement(pBrowserElement, DEFAULT_WAITING_TIME, "OPEN_LOV");

        // One engine call both opens the LOV and switches to it, so a failure in either step
        // surfaces under this single message.
        useEngine(
                engine -> engine.openLovAndSwitch(pBrowserElement),
                "Failed opening LOV window: " + pBrowserElement
        );
    }
}
