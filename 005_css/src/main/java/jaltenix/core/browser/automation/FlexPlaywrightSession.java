/*
 * Wraps one Playwright driver, one launched browser and a single context with its page.
 * getInstance creates them together and close releases them together. Callers drive the browser
 * only through getPage. The browser type, headless flag and user agent are fixed when the session
 * is created.
 */
package jaltenix.core.browser.automation;

import com.microsoft.playwright.Browser;
import com.microsoft.playwright.BrowserContext;
import com.microsoft.playwright.Page;
import com.microsoft.playwright.Playwright;

import jaltenix.ff.common.core.logging.FlexLogger;

/**
 * One browser with one context and page. Playwright objects serve one thread, so every call of
 * {@link #getInstance} opens its own session; {@link #close()} ends it.
 */
public class FlexPlaywrightSession implements AutoCloseable {

    private static final FlexLogger LOG = FlexLogger.getLogger(FlexPlaywrightSession.class.getName());

    private final Playwright mPlaywright;
    private final Browser mBrowser;
    private final BrowserContext mContext;
    private final Page mPage;

    private FlexPlaywrightSession(Playwright pPlaywright, Browser pBrowser, String pUserAgent) {
        mPlaywright = pPlaywright;
        mBrowser = pBrowser;
        // The user agent is set on the context, so every page opened in this session sends it.
        mContext = pBrowser.newContext(new Browser.NewContextOptions().setUserAgent(pUserAgent));
        mPage = mContext.newPage();
    }

    public static FlexPlaywrightSession getInstance(String pApplicationRootDirectory, PlaywrightBrowserManager.BrowserEnum pType,
                                                    boolean pHeadless, String pUserAgent) {
        PlaywrightBrowserManager manager = new PlaywrightBrowserManager(pApplicationRootDirectory, pType);
        Playwright playwright = manager.createPlaywright();
        // If the launch or the context and page setup throws, the driver would be left open with
        // no owner, so it is closed before the exception is rethrown.
        try {
            return new FlexPlaywrightSession(playwright, manager.launch(playwright, pHeadless), pUserAgent);
        } catch (RuntimeException e) {
            playwright.close();
            throw e;
        }
    }

    public Page getPage() {
        return mPage;
    }

    @Override
    public void close() {
        final String methodName = "close";
        // The context closes before its browser. A failure here is only logged, and the finally
        // block still shuts down the driver.
        try {
            mContext.close();
            mBrowser.close();
        } catch (RuntimeException e) {
            LOG.logWarning(methodName, e, "Closing the browser failed.");
        } finally {
            mPlaywright.close();
        }
    }
}
