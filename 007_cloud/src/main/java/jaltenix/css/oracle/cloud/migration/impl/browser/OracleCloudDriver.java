/*
 * Drives a cloud application's web pages through one shared BrowserDriver: signing in, reaching
 * the navigator or the setup task search, applying scope to a setup task, and filling address
 * fields and descriptive flexfield segments. Every method acts on whatever page the driver
 * currently shows, so calls must follow the page flow: login first, then the navigation methods,
 * which wait for landing-page markers, then the field setters. Address and flexfield fields share
 * one path: find the input, derive a root id, classify it with determineFieldType, set it through
 * a type-specific helper, then re-read it and throw MigrationException on a mismatch. doCloudDff
 * also needs setDffService to have been called.
 */
package jaltenix.css.oracle.cloud.migration.impl.browser;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.oracle.cloud.applicationSpecific.descriptiveflexfield.DffMetadata;
import jaltenix.css.oracle.cloud.applicationSpecific.descriptiveflexfield.DffMetadataService;
import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Holds no page state of its own beyond the driver and the flexfield metadata service; everything
 * else is read back from the browser on each call.
 */
public class OracleCloudDriver {

   private static final FlexLogger LOG = FlexLogger.getLogger(OracleCloudDriver.class.getName());
   /**
    * The single browser session every method drives, so all methods see and change the same page.
    */
   private final BrowserDriver mDriver;

   /**
    * Read only by doCloudDff; it stays null until setDffService is called.
    */
   private DffMetadataService mDffService;
   
   public OracleCloudDriver(BrowserDriver pDriver) {
      mDriver = pDriver;
   }
   
   public void setDffService(DffMetadataService pService) {
       mDffService = pService;
   }

   /**
    * Builds the setup task list URL from the environment's base URL, opens it, fills the sign-in
    * form by element ids and submits it.
    */
   public void login(OracleCloudEnvironment pEnv) {
      final String methodName = "login";
      LOG.logFinerEntering(methodName, pEnv);
      String baseUrl = pEnv.getUrl();
      if (baseUrl.endsWith("/")) {
         baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
      }
      String targetUrl = baseUrl + "/fscmUI/faces/FuseTaskListManagerTop?fromOtherSetupActions=Y";
      mDriver.navigate(targetUrl);
      mDriver.waitForLoad();
      mDriver.setElementValue("//input[@id='idcs-signin-basic-signin-form-username|input']", pEnv.getUsername(), false);
      mDriver.setElementValue("//input[@id='idcs-signin-basic-signin-form-password|input']", pEnv.getPassword(), false);
      mDriver.clickElement("//oj-button[@id='idcs-signin-basic-signin-form-submit']");
      // Waits after submitting so the landing-page checks in the navigation methods start on the
      // loaded page.
      mDriver.waitForLoad();
      LOG.logFinerExiting(methodName);
   }

   /**
    * Waits for the landing page, collapses the panel next to the sdi10 icon if it is open, opens
    * the navigator menu and clicks the nvcl1 link when one is shown.
    */
   public void navigateToNavigator() {
      final String methodName = "navigateToNavigator";
      LOG.logFinerEntering(methodName);
      checkCloudLandingPageLoaded();
      mDriver.checkElementExists("//*[@id='pt1:_UISmmLink']");
      mDriver.waitElementExists("//img[contains(@id,':sdi10::icon')]");
      // Matches only when the table cell after the icon's cell has no display:none style, i.e. is
      // showing; the click toggles it and the wait confirms that the cell has become hidden.
      if (mDriver.elementExists("//img[contains(@id,':sdi10::icon') and ancestor::td/following-sibling::td[not(contains(@style,'display:none'))]]")) {
         mDriver.clickElement("//img[contains(@id,':sdi10::icon')]");
         mDriver.waitElementExists("//img[contains(@id,':sdi10::icon') and ancestor::td/following-sibling::td[contains(@style,'display:none')]]");
      }
      mDriver.clickElement("//*[@id='pt1:_UISmmLink']");
      mDriver.waitElementExists("//div[contains(@id,'popup-container')]");
      if (mDriver.elementExists("//a[contains(@id,':nvcl1')]")) {
         // The full id is read and then clicked by exact id, so the click lands on the same
         // element whose id was read.
         String showMoreId = mDriver.getElementAttribute("//a[contains(@id,':nvcl1')]", "id");
         mDriver.clickElement("//a[@id='" + showMoreId + "']");
      }
      mDriver.waitForLoad();
      LOG.logFinerExiting(methodName);
   }

   /**
    * Opens the task list if its cl11/i3 link is missing, then clicks the Search link, preferring
    * one whose text is exactly "Search" over the one found by id pattern and title.
    */
   public void navigateToSetupSearch() {
      final String methodName = "navigateToSetupSearch";
      LOG.logFinerEntering(methodName);
      checkCloudLandingPageLoaded();
      mDriver.waitElementExists("//img[contains(@id,':sdi10::icon')]");
      // The sdi10 icon is clicked only when the link is absent, and the wait confirms the link has
      // appeared before it is looked up below.
      if (!mDriver.elementExists("//a[contains(@id,':cl11') and contains(@id,':i3:')]")) {
         String tasksId = mDriver.getElementAttribute("//img[contains(@id,':sdi10::icon')]", "id");
         mDriver.clickElement("//img[@id='" + tasksId + "']");
         mDriver.waitElementExists("//a[contains(@id,':cl11') and contains(@id,':i3:')]");
      }
      String searchId;
      // A link whose text equals "Search" is used first; otherwise the id-and-title pattern inside
      // the task list is used. Either way the click is made by the exact id that was read.
      if (mDriver.elementExists("//a[text() = 'Search']")) {
         searchId = mDriver.getElementAttribute("//a[text() = 'Search']", "id");
      } else {
         searchId = mDriver.getElementAttribute("//a[contains(@id,':cl11') and contains(@id,':i3:') and @title='Search']", "id");
      }
      mDriver.clickElement("//a[@id='" + searchId + "']");
      LOG.logFinerExiting(methodName);
   }
   
   /**
    * Runs the same steps as the start of navigateToNavigator (landing check, navigator link check,
    * collapsing the sdi10 panel) but does not open the navigator menu.
    */
   public void navigateToSetupViaNavigator() {
      final String methodName = "navigateToSetupViaNavigator";
      LOG.logFinerEntering(methodName);
      checkCloudLandingPageLoaded();
      mDriver.checkElementExists("//*[@id='pt1:_UISmmLink']");
      mDriver.waitElementExists("//img[contains(@id,':sdi10::icon')]");
      if (mDriver.elementExists("//img[contains(@id,':sdi10::icon') and ancestor::td/following-sibling::td[not(contains(@style,'display:none'))]]")) {
         mDriver.clickElement("//img[contains(@id,':sdi10::icon')]");
         mDriver.waitElementExists("//img[contains(@id,':sdi10::icon') and ancestor::td/following-sibling::td[contains(@style,'display:none')]]");
      }
      LOG.logFinerExiting(methodName);
   }

   /**
    * Readiness gate called first by each navigation method: waits for the page load, then for the
    * element with id pt1:_UIScmil3u.
    */
   public void checkCloudLandingPageLoaded() {
      final String methodName = "checkCloudLandingPageLoaded";
      LOG.logFinerEntering(methodName);
      mDriver.waitForLoad();
      mDriver.waitElementExists("//*[@id='pt1:_UIScmil3u']");
      LOG.logFinerExiting(methodName);
   }

   // ============ SCOPE HANDLING ============

    public void doCloudScope(String pBrowserElement) {
       // Applies scope to one setup task: opens the scope popup for FUNCTION, chooses or searches
       // ENTITY using the input matched by ELEMENT, does the same for SECOND_ENTITY when it is
       // given, and finally clicks the popup's cb1 button if the popup is still open.
       final String methodName = "doCloudScope";
       LOG.logFinerEntering(methodName, pBrowserElement);
       if (FlexCommonUtils.isEmpty(pBrowserElement)) {
    	   throw new MigrationException("DO_CLOUD_SCOPE requires BROWSER_ELEMENT in format: FUNCTION|ENTITY|ELEMENT|SECOND_ENTITY|SECOND_ELEMENT");
       }
       LOG.logFine(methodName, "Input BROWSER_ELEMENT=[{0}]", pBrowserElement);
       // The -1 limit keeps trailing empty fields: "Task|Ledger|name||" gives five elements with
       // the last two empty, so the secondary entity is skipped. Without it the same input would
       // give only three elements.
       String[] values = pBrowserElement.split("\\|", -1);
       String functionName = values[0];
       String entityName = values[1];
       String firstEntityElement = values[2];
       String secondEntityName = values[3];
       String secondEntityElement = values[4];

       openScope(functionName);
       handlePrimaryEntityScope(entityName, firstEntityElement);

       // Only a non-empty fourth field triggers the secondary entity; an empty fifth field means
       // no search text is typed for it.
       if (FlexCommonUtils.isNotEmpty(secondEntityName)) {
          LOG.logFine(methodName, "Processing secondary entity [{0}]", secondEntityName);
          handleSecondaryEntityScope(secondEntityName, secondEntityElement);
       } else {
          LOG.logFine(methodName, "No secondary entity provided");
       }

       // Clicked only while a popup-container still shows a cb1 button, so nothing is clicked once
       // no such popup is left open.
       if (mDriver.elementExists("//div[contains(@id,'::popup-container')]//button[contains(@id,':cb1')]")) {
           clickScopeApply();
       }
       LOG.logFinerExiting(methodName);
    }

    /**
     * Open scope icon for function.
     */
    private void openScope(String pFunctionName) {
       // Finds the link whose text equals the function name, then the scope link in a following
       // cell of that row whose id contains :cl6 or :cl5. It clicks that link, checks that the
       // popup's cb1 button appears and hovers over it.
       final String methodName = "openScope";
       LOG.logFinerEntering(methodName, pFunctionName);
       String scopeXpath = "//a[text()='" + pFunctionName + "']/ancestor::td[1]/following-sibling::td/span/a[contains(@id,':cl6') or contains(@id,':cl5')]";
       mDriver.checkElementExists(scopeXpath);
       mDriver.clickElement(scopeXpath);
       mDriver.checkElementExists("//div[contains(@id,'::popup-container')]//button[contains(@id,':cb1')]");
       mDriver.hoverElement("//div[contains(@id,'::popup-container')]//button[contains(@id,':cb1')]");
       LOG.logFinerExiting(methodName);
    }

    /**
     * Selects the entity in the dropdown. If the entity is not present in the dropdown, chooses
     * "Select and Add" instead.
     * Returns true when the entity still has to be searched and added.
     */
    private boolean selectOrAddEntity(String pSelectId, String pEntityName) {
       // The check reads the select's title attribute, trims it and requires it to equal the
       // chosen text; a null title or any other text throws. Example: "US Ledger" is not an
       // option, so "Select and Add" is chosen, the title must read "Select and Add", and true is
       // returned.
       final String methodName = "selectOrAddEntity";
       LOG.logFinerEntering(methodName, pSelectId, pEntityName);
       String selectSelector = "id=" + pSelectId;
       boolean exists = mDriver.elementExists(
          "//select[@id='" + pSelectId + "']/option[text()='" + pEntityName + "']"
       );
       String expected;
       if (exists) {
          expected = pEntityName;
          mDriver.selectDropdownByText(selectSelector, pEntityName);
          // The pause lets the title attribute read below reflect the new choice.
          mDriver.waitForTimeout(1000);
       } else {
          expected = "Select and Add";
          mDriver.selectDropdownByText(selectSelector, expected);
          mDriver.waitForTimeout(1000);
       }
       // Verify by title attribute
       String actual = mDriver.getElementAttribute(selectSelector, "title");
       LOG.logFine(methodName,
          "Dropdown selected title check: expected=[{0}], actual=[{1}]", expected, actual);
       if (actual == null || !actual.trim().equals(expected)) {
          throw new MigrationException(String.format(
             "Dropdown selection failed. Expected [%s] but found [%s]", expected, actual));
       }
       LOG.logFinerExiting(methodName);
       // True exactly when the entity was missing from the options, meaning the caller still has
       // to run the search dialog.
       return !exists;
    }

    /**
     * Runs after "Select and Add": clickScopeApply opens the search dialog, whose p1 popup button
     * is awaited. The search area is then expanded, the entity name is typed into the input whose
     * id contains pEntityElement, the search runs, the matching row is picked and the dialog is
     * saved. With an empty pEntityElement nothing is typed or searched, so the entity must already
     * be listed in the dialog.
     */
    private void handleEntitySearch(String pEntityName, String pEntityElement) {
       final String methodName = "handleEntitySearch";
       LOG.logFinerEntering(methodName, pEntityName, pEntityElement);
       // clickScopeApply targets any button whose id contains :cb1, so at this point it acts on
       // the scope popup's button; the wait then expects the p1 search dialog.
       clickScopeApply();
       mDriver.waitElementExists("//div[contains(@id,':p1::popup-container')]//button[contains(@id,':cb1')]");
       expandSearchIfCollapsed();
       if (FlexCommonUtils.isNotEmpty(pEntityElement)) {
           mDriver.setElementValue("//input[contains(@id,'" + pEntityElement + "')]", pEntityName, false);
           triggerSearch(pEntityElement);
       }
       selectSearchResult(pEntityName);
       saveAndCloseEntitySearchForm();
       LOG.logFinerExiting(methodName);
    }

    /**
     * Two separate toggles are switched on: the q1 search region disclosure and the
     * query-by-example toolbar button. Each is clicked only in its off state and then awaited in
     * its on state, so a second call clicks nothing.
     */
    private void expandSearchIfCollapsed() {
       final String methodName = "expandSearchIfCollapsed";
       LOG.logFinerEntering(methodName);
       if (mDriver.elementExists("//a[contains(@aria-controls,':q1::content') and @aria-expanded='false']")) {
          mDriver.clickElement("//a[contains(@aria-controls,':q1::content') and @aria-expanded='false']");
          mDriver.waitElementExists("//a[contains(@aria-controls,':q1::content') and @aria-expanded='true']");
       }
       if (mDriver.elementExists("//img[contains(@id,'_qbeTbr::icon')]/parent::a[@aria-pressed='false']")) {
          mDriver.clickElement("//img[contains(@id,'_qbeTbr::icon')]/parent::a[@aria-pressed='false']");
          mDriver.waitElementExists("//img[contains(@id,'_qbeTbr::icon')]/parent::a[@aria-pressed='true']");
       }
       LOG.logFinerExiting(methodName);
    }

    private void triggerSearch(String pEntityElement) {
       final String methodName = "triggerSearch";
       LOG.logFinerEntering(methodName, pEntityElement);
       // The search button is used when present; otherwise an Enter key is sent to the same input
       // the name was typed into.
       if (mDriver.elementExists("//button[contains(@id,':q1::search')]")) {
           mDriver.clickElement("//button[contains(@id,':q1::search')]");
       } else {
           mDriver.sendKeysToElement("//input[contains(@id,'" + pEntityElement + "')]", "Enter");
       }
       LOG.logFinerExiting(methodName);
    }

    private void selectSearchResult(String pEntityName) {
       final String methodName = "selectSearchResult";
       LOG.logFinerEntering(methodName, pEntityName);
       // Waits for any element in a popup whose whole text equals the name, clicks its nearest
       // enclosing cell, and treats the row as picked only once its class contains "Selected".
       mDriver.waitElementExists("//div[contains(@id,'popup-container')]//*[text()='" + pEntityName + "']");
       mDriver.clickElement("//div[contains(@id,'popup-container')]//*[text()='" + pEntityName + "']//ancestor::td[1]");
       mDriver.waitElementExists("//div[contains(@id,'popup-container')]//*[text()='" + pEntityName + "']/ancestor::tr[contains(@class,'Selected')]");
       LOG.logFinerExiting(methodName);
    }

    private void saveAndCloseEntitySearchForm() {
       final String methodName = "saveAndCloseEntitySearchForm";
       LOG.logFinerEntering(methodName);
       mDriver.waitElementExists("//div[contains(@id,':p1::popup-container')]//button[contains(@id,':cb1')]");
       // Ids containing :dynamicRegion1 are excluded so the dialog's own cb1 button is clicked;
       // the wait until no cb1 button remains in the p1 popup confirms that the dialog closed.
       mDriver.clickElement("//div[contains(@id,':p1::popup-container')]//button[contains(@id,':cb1') and not(contains(@id,':dynamicRegion1'))]");
       mDriver.waitElementNotExists("//div[contains(@id,':p1::popup-container')]//button[contains(@id,':cb1')]");
       LOG.logFinerExiting(methodName);
    }

    private void handlePrimaryEntityScope(String pEntityName, String pFirstEntity) {
       final String methodName = "handlePrimaryEntityScope";
       LOG.logFinerEntering(methodName, pEntityName, pFirstEntity);
       // Takes the scope popup's soc1 select and skips any whose id contains :_ATp:.
       String selectId = openDropdown("//select[contains(@id,':soc1::content') and not(contains(@id,':_ATp:'))]");
       LOG.logFine(methodName, "Resolved dropdown selectId=[{0}]", selectId);
       // A search is run only when the entity was not offered in the dropdown.
       boolean needToGetEntity = selectOrAddEntity(selectId, pEntityName);
       if (needToGetEntity) {
          LOG.logFine(methodName, "Handling primary entity search for [{0}]", pEntityName);
          handleEntitySearch(pEntityName, pFirstEntity);
       }
       LOG.logFinerExiting(methodName);
    }

    private void handleSecondaryEntityScope(String pEntityName, String pEntityElement) {
       final String methodName = "handleSecondaryEntityScope";
       LOG.logFinerEntering(methodName, pEntityName, pEntityElement);
       // The secondary dropdown is told apart from the primary one by the soc1j_id_1 part of its
       // id; the search uses the fifth field from the scope string.
       String selectId = openDropdown("//select[contains(@id,':soc1j_id_1::content')]");
       boolean needToGetEntity = selectOrAddEntity(selectId, pEntityName);
       if (needToGetEntity) {
          LOG.logFine(methodName, "Handling secondary entity search for [{0}]", pEntityName);
          handleEntitySearch(pEntityName, pEntityElement);
       }
       LOG.logFinerExiting(methodName);
    }

    /**
     * Checks that the selector matches, reads the element's full id and clicks it by exact id. The
     * id is returned so the following select-and-verify steps address the same element.
     */
    private String openDropdown(String pSelector) {
       final String methodName = "openDropdown";
       LOG.logFinerEntering(methodName, pSelector);
       mDriver.checkElementExists(pSelector);
       String selectId = mDriver.getElementAttribute(pSelector, "id");
       mDriver.clickElement("id=" + selectId);
       LOG.logFinerExiting(methodName, selectId);
       return selectId;
    }
    
    private void clickScopeApply() {
       final String methodName = "clickScopeApply";
       LOG.logFinerEntering(methodName);
       // Matches any button whose id contains :cb1, so what it clicks depends on which popup is
       // open when it is called.
       mDriver.clickElement("//button[contains(@id,':cb1')]");
       LOG.logFinerExiting(methodName);
    }

   // ============ ADDRESS HANDLING ============

   public void doCloudAddress(String pAddress) {
      // Each non-blank line of the form "Prompt: value" sets one field. Example: "City:
      // Springfield\nPostal Code: 12345" sets City to "Springfield" and Postal Code to "12345".
      // Only the first colon splits, so "Hours: 10:30" gives the value "10:30". An empty input
      // returns at once.
      final String methodName = "doCloudAddress";
      LOG.logFinerEntering(methodName, pAddress);
      if (FlexCommonUtils.isEmpty(pAddress)) {
         return;
      }
      // The optional \r lets lines end in either \n or \r\n.
      String[] addresslines = pAddress.split("\\r?\\n");
      for (String addressLine : addresslines) {
         if (FlexCommonUtils.isEmpty(addressLine)) {
            continue;
         }
         int idx = addressLine.indexOf(":");
         // A line with no colon (-1) or one starting with a colon (0) has no prompt and is skipped
         // without an error.
         if (idx > 0) {
            String prompt = addressLine.substring(0, idx).trim();
            String value = addressLine.substring(idx + 1).trim();
            setAddressField(prompt, value);
         }
      };
      LOG.logFinerExiting(methodName);
   }

   /**
    * Finds the input in the cell after the label with this exact text and skips the field when its
    * trimmed value already equals the target. Otherwise it clears the input, classifies it, sets
    * it through the matching case and then re-reads the input value, throwing if it differs from
    * the target.
    */
   private void setAddressField(String pAddressPrompt, String pValue) {
      final String methodName = "setAddressField";
      LOG.logFinerEntering(methodName, pAddressPrompt, pValue);
      String addressFieldConditon = "//label[text()='" + pAddressPrompt + "']/ancestor::td[1]/following-sibling::td//input";
      mDriver.waitElementExists(addressFieldConditon);
      String fieldId = mDriver.getElementAttribute(addressFieldConditon, "id");
      String inputSelector = "//input[@id='" + fieldId + "']";
      String currentValue = mDriver.getElementValue(inputSelector);
      if (FlexCommonUtils.areEqual(
            currentValue == null ? null : currentValue.trim(),
            pValue  == null ? null : pValue.trim())) {
         LOG.logFine(methodName, "Value already matches, skipping");
         return;
      }
      // Clearing happens before the type is known, so it applies to every field type.
      mDriver.clearElement(inputSelector);
      // Root id without the "::content" suffix, e.g. "r1:city::content" becomes "r1:city"; the
      // type check and the setters add their own suffixes such as "::lovIconId" or "::drop".
      String root = fieldId.replace("::content", "");

      String type = determineFieldType(root);

      // Each field type is set by its own case, and the check below confirms the result.
      switch (type) {
         case "SELECT":
            mDriver.selectDropdownByText("id=" + fieldId, pValue);
            break;
         case "TEXT":
            mDriver.setElementValue(addressFieldConditon, pValue, false);
            break;
         case "LOV":
            setLovField(root, pValue);
            break;
         case "COMBOBOX":
            setComboBox(root, pValue);
            break;
         case "CHECKBOX":
            setCheckbox(root, pValue);
            break;
      }

      // The check re-reads the input's value for every type, including fields that setComboBox has
      // already checked by title.
      String newValue = mDriver.getElementValue(inputSelector);
      if (FlexCommonUtils.areNotEqual(
         newValue == null ? null : newValue.trim(),
         pValue == null ? null : pValue.trim())) {
          throw new MigrationException(
              "Address field [" + pAddressPrompt + "] mismatch. Expected=[" +
               pValue + "] Actual=[" + newValue + "]");
      }
      LOG.logFinerExiting(methodName);
   }

   /**
    * Opens the value list from its icon, switches to its search form, types the value, runs the
    * search, clicks the result cell and confirms with OK. Every element id is built from the root
    * id.
    */
   private void setLovField(String pRoot, String pValue) {
      final String methodName = "setLovField";
      LOG.logFinerEntering(methodName, pRoot, pValue);
      mDriver.clickElement("id=" + pRoot + "::lovIconId");
      String searchPopup = "//a[@id='" + pRoot + "::dropdownPopup::popupsearch']";
      mDriver.waitElementExists(searchPopup);
      mDriver.clickElement(searchPopup);
      String searchInput = "//input[@id='" + pRoot + "::_afrLovInternalQueryId:value00::content']";
      mDriver.waitElementExists(searchInput);
      mDriver.setElementValue(searchInput, pValue, false);
      mDriver.clickElement("//button[@id='" + pRoot + "::_afrLovInternalQueryId::search']");
      // The result is matched on its whole text, so only the cell equal to the value is clicked.
      String result = "//div[@id='" + pRoot + "::lovPopupId::popup-container']//span[normalize-space(text())='" + pValue + "']/parent::td";
      mDriver.waitElementExists(result);
      mDriver.clickElement(result);
      mDriver.clickElement("//button[@id='" + pRoot + "::lovDialogId::ok']");
      // Waiting until the value-list popup has gone ensures the caller's read-back sees the field
      // after the dialog closed.
      mDriver.waitElementNotExists("//div[contains(@id,'lovPopupId::popup-container')]");
      LOG.logFinerExiting(methodName);
   }

   /**
    * Checks run in this order and the first match wins. For example, a root that has both a
    * "::lovIconId" and a "::drop" element is classed as LOV. The SELECT test matches any select
    * whose id merely contains the root. Anything that matches no test is treated as TEXT.
    */
   private String determineFieldType(String pRoot) {
      if (mDriver.elementExists("//select[contains(@id,'" + pRoot + "')]")) return "SELECT";
      if (mDriver.elementExists("id=" + pRoot + "::lovIconId")) return "LOV";
      if (mDriver.elementExists("id=" + pRoot + "::drop")) return "COMBOBOX";
      // This test looks for "::Label" anywhere in an id, while setCheckbox itself uses the
      // "::Label1" element.
      if (mDriver.elementExists("//*[contains(@id,'" + pRoot + "::Label')]")) return "CHECKBOX";
      return "TEXT";
   }

   /**
    * Opens the list through the "::drop" element, waits for the "::pop" list, clicks the item
    * whose normalized text equals the value, then verifies the "::content" input's title attribute
    * rather than its value, throwing on a mismatch.
    */
   private void setComboBox(String pRoot, String pValue) {
      final String methodName = "setComboBox";
      LOG.logFinerEntering(methodName, pRoot, pValue);
      mDriver.clickElement("id=" + pRoot + "::drop");
      String listContainer = "//ul[@id='" + pRoot + "::pop']/parent::td";
      mDriver.waitElementExists(listContainer);
      String optionXpath = "//ul[@id='" + pRoot + "::pop']/parent::td//li[normalize-space(text())='" + pValue + "']";
      mDriver.waitElementExists(optionXpath);
      mDriver.clickElement(optionXpath);
      String inputSelector = "id=" + pRoot + "::content";
      mDriver.waitElementExists(inputSelector);
      String actual = mDriver.getElementAttribute(inputSelector, "title");
      if (FlexCommonUtils.areNotEqual(
            actual == null ? null : actual.trim(),
            pValue == null ? null : pValue.trim())) {
         throw new MigrationException(
             "Combobox value mismatch. Expected=[" + pValue + "] Actual=[" + actual + "]");
      }
      LOG.logFinerExiting(methodName);
   }

   /**
    * Reads the current state from the checked attribute of the input before the label. The target
    * is checked when the trimmed, upper-cased value starts with Y, so "Yes", "y" and "Y" check the
    * box, while "N", "" and null clear it. The label is clicked only when the two states differ.
    */
   private void setCheckbox(String pRoot, String pValue) {
      final String methodName = "setCheckbox";
      LOG.logFinerEntering(methodName, pRoot, pValue);
      String checkboxXpath = "//*[contains(@id,'" + pRoot + "::Label1')]/preceding-sibling::input";
      mDriver.waitElementExists(checkboxXpath);
      boolean isChecked = mDriver.elementExists(checkboxXpath + "[@checked]");
      boolean shouldBeChecked = pValue != null && pValue.trim().toUpperCase().startsWith("Y");
      // True when the states differ. Example: the box is checked and the value is "No", so
      // shouldBeChecked is false and the label is clicked once to toggle it.
      boolean shouldClick = (isChecked && !shouldBeChecked) || (!isChecked && shouldBeChecked);
      if (shouldClick) {
         String labelXpath = "//*[contains(@id,'" + pRoot + "::Label1')]";
         mDriver.clickElement(labelXpath);
      }
      LOG.logFinerExiting(methodName);
   }
   
   // ============ DFF HANDLING ============

   /**
    * Sets a descriptive flexfield from a value of the form "Prompt: value", one pair per known
    * segment prompt of the flexfield. The context segment is applied first, then the other segments.
    */
   public void doCloudDff(String pBrowserElement, String pFlexfieldName, String pDffValue) {
      // An empty value returns before the metadata lookup, so mDffService is needed only for
      // non-empty values.
      String methodName = "doCloudDff";
      LOG.logFinerEntering(methodName, pBrowserElement, pFlexfieldName, pDffValue);
      if (FlexCommonUtils.isEmpty(pDffValue)) {
         return;
      }
      // Get DFF segment map
      DffMetadata meta = mDffService.getDffForFlexField(pFlexfieldName);
      // Maps each segment prompt to an array whose first two entries, segment code and segment
      // identifier, are passed to setDffField.
      Map<String, String[]> dffMap = meta.getSegmentMap();
      String contextPrompt = meta.getContextPrompt();
      if (FlexCommonUtils.isEmpty(contextPrompt)) {
          // The context prompt falls back to the fixed label "Context Segment" when the metadata
          // gives none.
          contextPrompt = "Context Segment";
      }
      
      LOG.logFine(methodName, "ContextPrompt=[{0}], Global=[{1}], Context=[{2}]",
    contextPrompt, meta.getNumGlobalSegments(), meta.getNumContextSegments());

      // Build list of known prompts including context
      List<String> orderedPrompts = new ArrayList<>(dffMap.keySet());
      // The context prompt is added so that it is parsed like a segment and also ends the value of
      // the prompt before it.
      orderedPrompts.add(contextPrompt);
      // Sort prompts by length (longest first) to handle nested prompts properly
      // For example: "PayName" vs "PayName:Paid"
      orderedPrompts.sort((a, b) -> Integer.compare(b.length(), a.length()));

      // Parse input value to extract segment values based on actual prompts
      // Only split on colons that follow a known prompt
      Map<String, String> parsedValues = new LinkedHashMap<>();
      // working is never shortened; every prompt is searched in the whole input string.
      String working = pDffValue;
      for (String prompt : orderedPrompts) {
         // Only the first occurrence of "prompt:" is used; a prompt repeated in the input yields
         // only its first value. An occurrence inside a longer known prompt is not taken for the
         // shorter prompt.
         int idx = indexOfPrompt(working, prompt, 0, orderedPrompts);
         // A prompt absent from the input gets no entry, so its field is left untouched.
         if (idx < 0) {
            continue;
         }
         // The +1 skips the colon, and the trim below drops the space after it: in "Color: Red"
         // the prompt is found at 0, start is 6 and the value is "Red".
         int start = idx + prompt.length() + 1; // Skip past "prompt:"
         // Find the next prompt that appears later
         int nextIdx = working.length();
         for (String other : orderedPrompts) {
            if (other.equals(prompt)) {
               continue;
            }
            int tempIdx = indexOfPrompt(working, other, start, orderedPrompts);
            if (tempIdx > 0 && tempIdx < nextIdx) {
               nextIdx = tempIdx;
            }
         }
         String value = working.substring(start, nextIdx).trim();
         // A LinkedHashMap keeps the sorted order, so segments are later set longest prompt first,
         // not in page order.
         parsedValues.put(prompt, value);
      }
      // Context first
      for (Map.Entry<String, String> entry : parsedValues.entrySet()) {
         String prompt = entry.getKey();
         String value = entry.getValue();
         if (contextPrompt.equals(prompt)) {
            LOG.logFine(methodName, "Applying context. Value=[{0}]", value);
            setDffContext(pBrowserElement, value);
            mDriver.waitForTimeout(1500);
            break;
         }
      }
      
      // Fill normal segments
      for (Map.Entry<String, String> entry : parsedValues.entrySet()) {
         String prompt = entry.getKey();
         String value  = entry.getValue();
         if (contextPrompt.equals(prompt)) {
            continue;
         }
         // Every non-context prompt came from the keys of dffMap, so mapping is null only when the
         // map stores a null array for that prompt.
         String[] mapping = dffMap.get(prompt);
         if (mapping == null) {
            LOG.logFine(methodName, "No mapping for prompt [{0}]", prompt);
            continue;
         }
         LOG.logFine(methodName, "Processing segment. Prompt=[{0}], Value=[{1}]", prompt, value);
         setDffField(pBrowserElement, prompt, value, mapping[0], mapping[1]);
      }
      LOG.logFinerExiting(methodName);
   }
   
   /**
    * Returns the first index at or after pFrom where "prompt:" occurs and is not part of a longer
    * known prompt followed by a colon. Example: prompts "Name" and "Pay Name", text "Pay Name:
    * Bob". "Name:" is found at 4 (end 9), and "Pay Name:" starts at 0, inside the range 0 to 4, so
    * the hit is rejected. The next search from 5 finds nothing and -1 is returned.
    */
   private static int indexOfPrompt(String pText, String pPrompt, int pFrom, List<String> pPrompts) {
      int idx = pText.indexOf(pPrompt + ":", pFrom);
      while (idx >= 0) {
         int end = idx + pPrompt.length() + 1;
         boolean inLonger = false;
         for (String other : pPrompts) {
            // Only longer prompts are tested, starting from positions where "other:" would still
            // reach the end of the candidate's colon, up to the candidate's own index; the loop
            // stops at the first covering occurrence.
            for (int s = Math.max(0, end - other.length() - 1); other.length() > pPrompt.length() && s <= idx && !inLonger; s++) {
               inLonger = pText.startsWith(other + ":", s);
            }
         }
         if (!inLonger) {
            return idx;
         }
         // Searches again one character further on, so a later genuine occurrence of the prompt
         // can still be returned.
         idx = pText.indexOf(pPrompt + ":", idx + 1);
      }
      return -1;
   }

   /**
    * Locates the flexfield input by pBrowserElement plus the segment code or identifier, skips it
    * when the value already matches, then sets or clears it by field type. When the value is
    * empty, TEXT, LOV and COMBOBOX fields are cleared, a SELECT is switched to a blank option if
    * it has one, and a CHECKBOX is unchecked.
    */
   private void setDffField(
		    String pBrowserElement,
		    String pPrompt,
		    String pValue,
		    String pSegmentCode,
		    String pSegmentIdentifier) {

		    String methodName = "setDffField";
		    LOG.logFinerEntering(
		        methodName,
		        pBrowserElement,
		        pPrompt,
		        pValue,
		        pSegmentCode,
		        pSegmentIdentifier);

		    // Spaces become double underscores to match the element ids, e.g. code "PAY TYPE" is
		    // searched as "PAY__TYPE".
		    String normalizedCode = pSegmentCode.replace(" ", "__");
		    String normalizedIdentifier = pSegmentIdentifier.replace(" ", "__");

		    // ---- Locate DFF field ----
		    String fieldXpath =
		        "//input[contains(@id,'" + pBrowserElement + "') and (" +
		            "contains(@id,'" + normalizedCode + "') or " +
		            "contains(@id,'" + normalizedCode + "_Display') or " +
		            "contains(@id,'" + normalizedIdentifier + "') or " +
		            "contains(@id,'" + normalizedIdentifier + "_Display')" +
		        ")]";

		    mDriver.waitElementExists(fieldXpath);

		    String fieldId = mDriver.getElementAttribute(fieldXpath, "id");
		    String inputSelector = "//input[@id='" + fieldId + "']";

		    String currentValue =
		        mDriver.getElementValue(inputSelector);

		    String root = fieldId.replace("::content", "");
		    String type = determineFieldType(root);

		    boolean isEmptyValue = FlexCommonUtils.isEmpty(pValue);

		    LOG.logFine(
		        methodName,
		        "Setting DFF field. Prompt=[{0}], Type=[{1}], Value=[{2}]",
		        pPrompt,
		        type,
		        pValue);

		    // ---- Skip if already set ----
		    if (FlexCommonUtils.areEqual(
		            currentValue == null ? null : currentValue.trim(),
		            pValue == null ? null : pValue.trim())) {
		        return;
		    }

		    switch (type) {
		       // ------------------------------------------------
		       // TEXT (CLEARABLE)
		       // ------------------------------------------------
		       case "TEXT":
		          mDriver.clearElement(inputSelector);
		          if (!isEmptyValue) {
		              mDriver.setElementValue(fieldXpath, pValue, false);
		          }
		          break;
		       // ------------------------------------------------
		       // LOV (CLEARABLE)
		       // ------------------------------------------------
		       case "LOV":
		          mDriver.clearElement(inputSelector);
		          if (!isEmptyValue) {
		              setLovField(root, pValue);
		          }
		          break;
		       // ------------------------------------------------
		       // COMBOBOX (CLEARABLE)
		       // ------------------------------------------------
		       case "COMBOBOX":
	               // A combobox is set without clearing it first; it is cleared only when the
	               // target is empty.
	               if (!isEmptyValue) {
	                  setComboBox(root, pValue);
	               } else {
	                  mDriver.clearElement(inputSelector);
	               }
	               break;
   		       // ------------------------------------------------
		       // CHECKBOX (N POSSIBLE)
		       // ------------------------------------------------
		       case "CHECKBOX":
	               if (isEmptyValue) {
	                  // An empty value is mapped to "N", which setCheckbox treats as unchecked.
	                  setCheckbox(root, "N");
	               } else {
	                  setCheckbox(root, pValue);
	               }
	               break;
		       // ------------------------------------------------
		       // SELECT DROPDOWN (CLEARABLE IF BLANK OPTION EXISTS)
		       // ------------------------------------------------
		       case "SELECT":
		          if (!isEmptyValue) {
		              mDriver.selectDropdownByText("id=" + fieldId, pValue);
		          } else {
		              // ---- Try clear via blank option ----
		              try {
		                  // An exception from this selection is caught and only logged, so the
		                  // field keeps its old choice and no error reaches the caller.
		                  mDriver.selectDropdownByText("id=" + fieldId, "");
		              } catch (Exception ex) {
		                  // No blank option -> leave as is
		                  LOG.logFine(
		                      methodName,
		                      "Unable to clear SELECT field [{0}]",
		                      fieldId);
		              }
		          }
		          break;
		       default:
		          throw new MigrationException(
		                  "Unsupported DFF field type: " + type);
		    }
	        // Clearing is not verified, because a SELECT with no blank option or a checkbox set to
	        // "N" need not read back as empty. A checkbox is not checked by value either, since its
	        // input value does not show its checked state.
	        if(!isEmptyValue && !"CHECKBOX".equals(type)) {
	           // ---- Validation (skip for clear operations) ----
	           String newValue =
	              mDriver.getElementValue(inputSelector);
	           // Objects.equals on the trimmed strings; for LOV and COMBOBOX fields this is a
	           // second check after the helper's own.
	           if (!Objects.equals(
	                  newValue == null ? null : newValue.trim(),
	                  pValue == null ? null : pValue.trim())) {
	              throw new MigrationException(
	                      "DFF field [" + pPrompt +
	                      "] mismatch. Expected=[" + pValue +
	                      "] Actual=[" + newValue + "]");
	           }
	        }
		    LOG.logFinerExiting(methodName);
		}
   
   /**
    * Finds a select or input whose id contains both pBrowserElement and "FLEX_Context". If none is
    * shown it returns without error. An empty value clears the field: a SELECT is moved to a blank
    * option and a TEXT input is emptied. Any other value is selected or typed, and any other field
    * type throws.
    */
   private void setDffContext(String pBrowserElement, String pValue) {
       String methodName = "setDffContext";
       LOG.logFinerEntering(methodName, pBrowserElement, pValue);

       // Null and empty values behave the same: the context is cleared
       String fieldXpath =
           "//select[contains(@id,'" + pBrowserElement + "') and contains(@id,'FLEX_Context')]" +
           "|" +
           "//input[contains(@id,'" + pBrowserElement + "') and contains(@id,'FLEX_Context')]";

       if (!mDriver.elementExists(fieldXpath)) {
           LOG.logFine(methodName, "Context field not visible, skipping");
           return;
       }

       mDriver.waitElementExists(fieldXpath);

       String fieldId = mDriver.getElementAttribute(fieldXpath, "id");
       String root = fieldId.replace("::content", "");
       String type = determineFieldType(root);

       String selectXpath = "//select[@id='" + fieldId + "']";
       String inputXpath  = "//input[@id='" + fieldId + "']";

       LOG.logFine(methodName,
              "Setting context. Value=[{0}] id=[{1}] type=[{2}]",
              pValue, fieldId, type);

       // ============================
       // CLEAR CONTEXT
       // ============================
       if (FlexCommonUtils.isEmpty(pValue)) {
           LOG.logFine(methodName, "Attempting to CLEAR context");
           // SELECT BOX
           if ("SELECT".equals(type) && mDriver.elementExists(selectXpath)) {
               mDriver.clickElement("id=" + fieldId);
              try {
                  // Select the blank option
                  mDriver.selectDropdownByText("id=" + fieldId, "");
              }
              catch (Exception ex) {
                  // No blank option available
                  LOG.logFine(methodName, "Blank option not available, attempting fallback clear");
              }
           }
           // TEXT FIELD
           else if ("TEXT".equals(type) && mDriver.elementExists(inputXpath)) {
              mDriver.clearElement(inputXpath);
              // After clearing, a single space keystroke is sent to the input.
              mDriver.sendKeysToElement("id=" + fieldId, " ");
           }
           else {
              // Clearing is supported only for SELECT and TEXT context fields; any other type
              // throws.
              throw new MigrationException("Unable to clear context. id=[" + fieldId + "] type=[" + type + "]");
           }
           LOG.logFinerExiting(methodName);
           return;
       }
      // ============================
      // NORMAL CONTEXT SET
      // ============================
      if ("SELECT".equals(type) && mDriver.elementExists(selectXpath)) {
         // The select is clicked before the option is chosen, as in the clear path above.
         mDriver.clickElement("id=" + fieldId);
         mDriver.selectDropdownByText("id=" + fieldId, pValue);
      }
      else if ("TEXT".equals(type) && mDriver.elementExists(inputXpath)) {
         mDriver.clearElement(inputXpath);
         mDriver.setElementValue(inputXpath, pValue, false);
      }
      else {
         throw new MigrationException("Context field not found: id=[" + fieldId + "] type=[" + type + "]");
      }
      // Paused once more after a successful set, on top of the 1.5-second pause in doCloudDff; the
      // clear path returns without this pause.
      mDriver.waitForTimeout(1000);
      LOG.logFinerExiting(methodName);
   }
}
