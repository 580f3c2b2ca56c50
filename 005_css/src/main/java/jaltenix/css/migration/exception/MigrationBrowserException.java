/*
 * Migration exception for browser failures, with a factory that builds a missing-element error
 * from a Playwright page.
 */
package jaltenix.css.migration.exception;

import com.microsoft.playwright.Page;

public class MigrationBrowserException extends MigrationException {

    public MigrationBrowserException(String message) {
        super(message);
    }

    public MigrationBrowserException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Returns the exception rather than throwing it, so the caller must throw it; a null page
     * shows the URL as unknown.
     */
    public static MigrationBrowserException elementNotFound(String pSelector, Page pPage) {
        String currentUrl = pPage != null ? pPage.url() : "unknown";
        return new MigrationBrowserException(String.format("Browser element not found. Selector=[%s], CurrentURL=[%s]", pSelector, currentUrl));
    }
}
