/*
 * Browser actions the migration code can run, with elements named by selector strings.
 * PlaywrightDriver implements them over Playwright.
 */
package jaltenix.css.migration.playwright;

public interface BrowserDriver {
    void navigate(String url);

    void clickElement(String browserElement);

    void checkElementExists(String browserElement);

    void checkElementValueEquals(String browserElement, String expectedValue);

    void clearElement(String browserElement);

    void close();

    void doubleClickElement(String browserElement);

    /**
     * Unlike checkElementExists, this returns a boolean. In PlaywrightDriver it does not wait for
     * the element first.
     */
    boolean elementExists(String browserElement);

    void hoverElement(String browserElement);

    void selectDropdownByText(String selector, String text);

    void selectDropdownByValue(String selector, String value);

    /**
     * When keystrokes is true, PlaywrightDriver clears the field and types the value key by key;
     * when false, it fills the value in one step.
     */
    void setElementValue(String browserElement, String value, boolean keystrokes);

    void switchToLatestTab();

    void waitForLoad();

    void waitElementExists(String browserElement);

    void waitElementNotExists(String browserElement);

    String getElementAttribute(String browserElement, String attribute);

    String getElementValue(String browserElement);

    void scrollToTop(String browserElement);

    void scrollToElement(String browserElement);

    void sendKeysToElement(String browserElement, String key);

    void keyDown(String key);

    void keyUp(String key);

    void waitForTimeout(int millis);

    void openLovWindow(String browserElement);
}
