/*
 * Drives one Playwright page through string selectors for a migration run. The constructor only
 * stores settings, start() obtains the session and its page, and later calls act on the page held
 * in mPage. Every selector first passes through normalizeSelector. The tab methods replace mPage,
 * so later actions follow the new tab, and close() releases the session.
 */
package jaltenix.css.migration.playwright;

import com.microsoft.playwright.BrowserContext;
import com.microsoft.playwright.Locator;
import com.microsoft.playwright.Page;
import com.microsoft.playwright.options.SelectOption;
import com.microsoft.playwright.options.WaitForSelectorState;

import jaltenix.core.browser.automation.FlexPlaywrightSession;
import jaltenix.core.browser.automation.PlaywrightBrowserManager;
import jaltenix.css.migration.exception.MigrationBrowserException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.nio.file.Paths;
import java.util.List;

public class PlaywrightEngine implements AutoCloseable {

   private final static FlexLogger LOG = FlexLogger.getLogger(PlaywrightEngine.class.getName());

   private FlexPlaywrightSession mSession;
   /**
    * Target of every action; it is null before start() and is reassigned by switchToLatestTab and
    * openLovAndSwitch.
    */
   private Page mPage;
   private final String mPlaywrightRootDirectory;
   private final boolean mHeadless;
   private final PlaywrightBrowserManager.BrowserEnum mType;

   /**
    * Twenty seconds in milliseconds; only click and doubleClick pass it, and other actions keep
    * Playwright's own timeout.
    */
   private static final double DEFAULT_TIMEOUT = 20_000d;

   public PlaywrightEngine(String pApplicationRootDirectory, PlaywrightBrowserManager.BrowserEnum pType, boolean pHeadless) {
      mPlaywrightRootDirectory = pApplicationRootDirectory;
      this.mType = pType;
      this.mHeadless = pHeadless;
   }

   public void start() {
      // The session is obtained with these settings and a fixed desktop user-agent string.
      mSession = FlexPlaywrightSession.getInstance(mPlaywrightRootDirectory, mType, mHeadless, "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/147.0.0.0 Safari/537.36 Edg/147.0.0.0");
      mPage = mSession.getPage();
   }

   public void navigate(String pUrl) {
      mPage.navigate(pUrl);
   }

   public void waitForLoad() {
      mPage.waitForLoadState();
   }

   @Override
   public void close() {
      if (mSession != null) {
         mSession.close();
      }
   }

   public void waitForTimeout(int pMillis) {
      mPage.waitForTimeout(pMillis);
   }

   public void switchToLatestTab() {
      // The last page in the context list is taken as the newest; with a single page mPage stays
      // as it is.
      List<Page> pages = mPage.context().pages();
      if (pages.size() > 1) {
         mPage = pages.get(pages.size() - 1);
      }
   }
   // =========================================================================
   // Element Interaction
   // =========================================================================

   public void clear(String pSelector) {
      mPage.locator(normalizeSelector(pSelector)).fill("");
   }

   public void click(String pSelector) {
      // first() avoids Playwright's strict-mode error when several elements match.
      mPage.locator(normalizeSelector(pSelector))
              .first()
              .click(new Locator.ClickOptions().setTimeout(DEFAULT_TIMEOUT));
   }

   public void doubleClick(String pSelector) {
      // Without first(), a selector matching more than one element makes Playwright's strict check
      // throw.
      mPage.locator(normalizeSelector(pSelector)).dblclick(new Locator.DblclickOptions().setTimeout(DEFAULT_TIMEOUT));
   }

   public void fill(String pSelector, String pValue) {
      mPage.locator(normalizeSelector(pSelector)).fill(pValue);
   }

   public void hover(String pSelector) {
      mPage.locator(normalizeSelector(pSelector)).hover();
   }

   public void typeKeys(String pSelector, String pValue) {
      mPage.locator(normalizeSelector(pSelector)).type(pValue);
   }

   // =========================================================================
   // Element State
   // =========================================================================

   public boolean elementExists(String pSelector) {
      // Any exception, such as a malformed selector, counts as absence; the count is taken at once
      // without waiting.
      try {
         String selector = normalizeSelector(pSelector);
         Locator locator = mPage.locator(selector);
         return locator.count() > 0;
      } catch (Exception e) {
         return false;
      }
   }

   public String getElementAttribute(String pSelector, String pAttribute) {
      String selector = normalizeSelector(pSelector);

      Locator locator = mPage.locator(selector);

      if (locator.count() == 0) {
         throw MigrationBrowserException.elementNotFound(pSelector, mPage);
      }

      Locator element = locator.first();

      String tagName = element.evaluate("el => el.tagName.toLowerCase()").toString();

      if ("value".equalsIgnoreCase(pAttribute)) {
         // Form controls return their live value through inputValue, which can differ from the
         // value attribute in the markup; other elements fall back to the attribute.
         if ("input".equals(tagName) || "textarea".equals(tagName) || "select".equals(tagName)) {
            return element.inputValue();
         }
         return element.getAttribute("value");
      }

      // 'text' in any case returns textContent; other names are read as DOM attributes.
      if ("text".equalsIgnoreCase(pAttribute)) {
         return element.textContent();
      }

      return element.getAttribute(pAttribute);
   }

   public String getElementValue(String pSelector) {
      Locator locator = mPage.locator(normalizeSelector(pSelector));
      if (locator.count() == 0) {
         throw MigrationBrowserException.elementNotFound(pSelector, mPage);
      }

      Locator element = locator.first();
      String tag = element.evaluate("e => e.tagName").toString().toLowerCase();

      // A select yields the visible text of its checked option, not the option's value, or an
      // empty string when none is checked; inputs and textareas yield their current value.
      return switch (tag) {
         case "select" -> {
            Locator selected = element.locator("option:checked");
            yield selected.count() > 0 ? selected.first().textContent() : "";
         }
         case "input", "textarea" -> element.inputValue();
         default -> element.textContent();
      };
   }

   private String normalizeSelector(String pSelector) {
      // Rules apply in order, so an explicit prefix wins: 'css=a:hover' stays as is, '//div' and
      // '(//a)[2]' get 'xpath=', 'form:name' becomes 'id=form:name', and '#main' passes through as
      // CSS.
      String s = pSelector.trim();
      if (s.startsWith("xpath=") || s.startsWith("css=") || s.startsWith("text=")) {
         return s;
      }

      if (s.startsWith("/")
              || s.startsWith("(")
              || s.startsWith(".//")) {
         return "xpath=" + s;
      }

      if (s.startsWith("id=")) {
         return s;
      }

      // Any other selector with a colon is read as an element id, so a CSS pseudo-class needs an
      // explicit 'css=' prefix.
      if (s.contains(":")) { // must be id
         return "id=" + s;
      }

      return s;
   }

   // =========================================================================
   // Select
   // =========================================================================

   public void selectOptionByText(String selector, String text) {
      Locator locator = mPage.locator(normalizeSelector(selector));
      // Focus comes first, and a fixed 500 ms pause follows every selection.
      locator.focus();
      locator.selectOption(new SelectOption().setLabel(text));

      mPage.waitForTimeout(500);
   }

   public void selectOptionByValue(String selector, String value) {
      Locator locator = mPage.locator(normalizeSelector(selector));
      locator.focus();
      // Playwright matches a plain string against both option values and labels.
      locator.selectOption(value);

      mPage.waitForTimeout(500);
   }

   // =========================================================================
   // Wait Utilities
   // =========================================================================

   public void waitForVisible(String pSelector, double pTimeoutMs) {
      // Waits only until the first match is attached to the DOM; a timeout makes Playwright throw.
      mPage.locator(normalizeSelector(pSelector))
              .first()
              .waitFor(new Locator.WaitForOptions()
                      .setState(WaitForSelectorState.ATTACHED)
                      .setTimeout(pTimeoutMs));
   }

   public void waitForNotVisible(String pSelector, double pTimeoutMs) {
      // HIDDEN is also met when nothing matches, so a selector that never appears returns at once.
      mPage.locator(normalizeSelector(pSelector))
              .first()
              .waitFor(new Locator.WaitForOptions()
                      .setState(WaitForSelectorState.HIDDEN)
                      .setTimeout(pTimeoutMs));
   }

   /**
    * Scrolls a scrollable container incrementally until the target element appears in the DOM.
    *
    * @param pScrollSelector Selector of scrollable container
    * @param pTargetSelector Selector of element to find
    */
   public void scrollToElement(
           String pScrollSelector,
           String pTargetSelector
   ) {
      String scrollSelector = normalizeSelector(pScrollSelector);
      String targetSelector = normalizeSelector(pTargetSelector);

      Locator scrollContainer = mPage.locator(scrollSelector).first();

      if (scrollContainer.count() == 0) {
         throw new MigrationBrowserException(
                 "Scroll container not found: " + scrollSelector
         );
      }

      // Each round checks for the target, then scrolls 300 px and sleeps 300 ms, so at most 200
      // rounds fit in 60 s; a target already present is used before any scrolling.
      long timeout = 60000;
      long interval = 300;
      long start = System.currentTimeMillis();

      while (System.currentTimeMillis() - start < timeout) {

         Locator target = mPage.locator(targetSelector);
         int count = target.count();
         LOG.logFinest("scrollToElement","[SCROLL] Target count: " + count);

         if (count > 0) {

            Locator targetElement = target.first();

            targetElement.scrollIntoViewIfNeeded();
            targetElement.hover();

            LOG.logFinest("scrollToElement","[SCROLL] Target found and scrolled");

            return;
         }

         // Once the container reaches its bottom, further rounds change nothing until the timeout
         // expires.
         scrollContainer.evaluate("container => container.scrollTop += 300");

         mPage.waitForTimeout(interval);
      }

      throw new MigrationBrowserException(
              "Target element not found after scrolling: " + targetSelector
      );
   }

   /**
    * Scrolls an element to the top.
    * Normalizes selector and waits briefly after scrolling for the content to render.
    *
    * @param pSelector Selector of the scrollable element
    */
   public void scrollToTop(String pSelector) {
      String selector = normalizeSelector(pSelector);
      Locator scrollContainer = mPage.locator(selector).first();
      int count = scrollContainer.count();
      LOG.logFinest("scrollToTop","[SCROLL_TOP] Selector: " + selector + " | Count: " + count);
      if (count == 0) {
         throw new MigrationBrowserException(
                 "Scroll container not found: " + selector
         );
      }
      scrollContainer.evaluate("el => el.scrollTop = 0");
      mPage.waitForTimeout(300); // allow virtual list to render
   }

   public void takeScreenshot(String filePath) {
      try {
         mPage.screenshot(new Page.ScreenshotOptions()
                 .setPath(Paths.get(filePath))
                 .setFullPage(true));
      } catch (Exception ex) {
         throw new MigrationBrowserException("Failed taking screenshot: " + filePath, ex);
      }
   }

   public void sendKeysToElement(String pSelector, String pKey) {
      mPage.locator(normalizeSelector(pSelector)).press(pKey);
   }

   /**
    * Pair with keyUp: a key held here stays down for later actions until it is released.
    */
   public void keyDown(String pKey) {
      // Hold key
      mPage.keyboard().down(pKey);
   }

   public void keyUp(String pKey) {
      // Release key
      mPage.keyboard().up(pKey);
   }

   /**
    * waitForPage starts listening before the click runs, so a tab opened at once is caught; if no
    * page appears in time it throws and mPage stays unchanged.
    */
   public void openLovAndSwitch(String pSelector) {

      String selector = normalizeSelector(pSelector);

      // Get current browser context
      BrowserContext context = mPage.context();

      // Wait for new tab while clicking
      Page newPage = context.waitForPage(() -> {
         mPage.locator(selector).first().click();
      });

      // Switch automation reference to new tab
      mPage = newPage;
   }
}
