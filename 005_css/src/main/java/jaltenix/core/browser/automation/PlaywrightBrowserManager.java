/*
 * Decides which browser binary to run and starts it through Playwright. createPlaywright and
 * launch both ask getExecutablePath, so the driver environment and the launch options agree. With
 * an executable, browser downloads are skipped and that binary is launched. Without one,
 * Playwright's browsers under the application root are used. Only Chromium gets the extra
 * command-line flags.
 */
package jaltenix.core.browser.automation;

import com.microsoft.playwright.Browser;
import com.microsoft.playwright.BrowserType;
import com.microsoft.playwright.Playwright;

import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts Playwright and launches browsers by type. The browser executable is taken from the system
 * property {@value #EXECUTABLE_PATH_PROPERTY} (or the environment variable
 * {@value #EXECUTABLE_PATH_ENV}); Chromium defaults to {@value #DEFAULT_CHROMIUM_PATH}. Without an
 * executable, Playwright's own browsers are used, installed under {@code <application root>/browsers}.
 */
public class PlaywrightBrowserManager {

    private static final FlexLogger LOG = FlexLogger.getLogger(PlaywrightBrowserManager.class.getName());

    private static final String EXECUTABLE_PATH_PROPERTY = "jaltenix.browser.executablePath";
    private static final String EXECUTABLE_PATH_ENV = "CSS_BROWSER_EXECUTABLE_PATH";
    private static final String DEFAULT_CHROMIUM_PATH = "/usr/bin/chromium";

    /**
     * These flags are applied only in the Chromium branch of launch; Firefox and WebKit start with
     * the plain options.
     */
    private static final List<String> CHROMIUM_ARGS = List.of("--no-sandbox", "--disable-gpu", "--disable-background-networking",
            "--disable-component-update", "--disable-sync", "--no-first-run", "--disable-quic");

    public enum BrowserEnum {
        CHROMIUM, FIREFOX, WEBKIT
    }

    private final String mApplicationRootDirectory;
    private final BrowserEnum mType;

    public PlaywrightBrowserManager(String pApplicationRootDirectory, BrowserEnum pType) {
        mApplicationRootDirectory = pApplicationRootDirectory;
        mType = pType;
    }

    public Playwright createPlaywright() {
        Map<String, String> env = new HashMap<>();
        // Exactly one of the two variables is set, chosen by the same lookup that launch uses.
        if (getExecutablePath() != null) {
            env.put("PLAYWRIGHT_SKIP_BROWSER_DOWNLOAD", "1");
        } else {
            env.put("PLAYWRIGHT_BROWSERS_PATH", Paths.get(mApplicationRootDirectory, "browsers").toString());
        }
        return Playwright.create(new Playwright.CreateOptions().setEnv(env));
    }

    public Browser launch(Playwright pPlaywright, boolean pHeadless) {
        final String methodName = "launch";
        BrowserType.LaunchOptions options = new BrowserType.LaunchOptions().setHeadless(pHeadless);
        Path executablePath = getExecutablePath();
        if (executablePath != null) {
            options.setExecutablePath(executablePath);
        }
        LOG.logInfo(methodName, "Launching {0} browser from {1}", mType, executablePath == null ? "Playwright" : executablePath);

        // The switch covers every constant of BrowserEnum and has no default, so a new browser
        // type needs its own case here.
        return switch (mType) {
            case CHROMIUM -> pPlaywright.chromium().launch(options.setArgs(CHROMIUM_ARGS));
            case FIREFOX -> pPlaywright.firefox().launch(options);
            case WEBKIT -> pPlaywright.webkit().launch(options);
        };
    }

    private Path getExecutablePath() {
        // The system property wins, and the environment variable is only its default. With neither
        // set, Chromium takes the default path while Firefox and WebKit get null. Chromium
        // therefore reaches Playwright's browsers only when the property or variable holds a value
        // that isEmpty judges empty, such as an empty string.
        String path = System.getProperty(EXECUTABLE_PATH_PROPERTY, System.getenv(EXECUTABLE_PATH_ENV));
        if (path == null && mType == BrowserEnum.CHROMIUM) {
            path = DEFAULT_CHROMIUM_PATH;
        }
        return FlexCommonUtils.isEmpty(path) ? null : Paths.get(path);
    }
}
