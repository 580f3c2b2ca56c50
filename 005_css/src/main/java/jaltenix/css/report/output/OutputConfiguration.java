/*
 * Holds the styles, switches, date formats, timezone id and size limit that report output code
 * reads when it builds a document. The constructor gives every field a working default except the
 * output title, so a new instance can be used at once and callers override only what they need
 * through the setters. Each style is a TextStyle made with TextStyle.builder() and tagged with a
 * key string. The object is mutable and has no synchronisation, and replacing a field through a
 * setter does not change references already returned by a getter.
 */
package jaltenix.css.report.output;

import jaltenix.css.report.output.document.input.style.ElementStyle.ElementAlignment;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.document.input.style.TextStyle.TextFontSize;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.time.format.DateTimeFormatter;

public class OutputConfiguration {

  /**
   * Title style; by default it is centred, bold and at size XL2, and it is the only style here
   * that sets alignment besides the data key style.
   */
  private TextStyle mDocumentTitleStyle;

  /**
   * Key and label styles for data rows; the label and its alternate differ by default only in
   * background value and key, and both keep font size SM and width 250.
   */
  private TextStyle mDataKeyStyle;
  private TextStyle mDataLabelStyle;
  private TextStyle mAlternateDataLabelStyle;

  /**
   * Value style; its default width of 500 is twice the label width, and it is one of two styles
   * built with whitespace preservation on.
   */
  private TextStyle mDataValueStyle;

  /**
   * Heading styles; by default the group, step and sub-step headings step down from XL to LG to
   * MD, and the summary heading uses XL like the group heading.
   */
  private TextStyle mDataSectionHeadingStyle;
  private TextStyle mProcessGroupHeadingStyle;
  private TextStyle mProcessGroupStepHeadingStyle;
  private TextStyle mProcessGroupSubStepHeadingStyle;
  private TextStyle mSummaryHeadingStyle;

  /**
   * Text-colour styles; unlike the layout styles above, whose keys are lower case and hyphenated,
   * these and the status styles below use upper-case keys with no separators.
   */
  private TextStyle mSeededTextStyle;
  private TextStyle mAmendedSeededTextStyle;

  private TextStyle mUserHistoryNotApplicableTextStyle;
  private TextStyle mUserHistoryNotRecordedTextStyle;
  private TextStyle mUnknownUserDataTextStyle;

  /**
   * Background-only style keyed INACTIVE, with no font size or width set.
   */
  private TextStyle mInactiveTextStyle;

  /**
   * Comparison styles set only a background and a key; by default the whitespace-difference and
   * information-only styles share one background value, so only the key and the whitespace flag on
   * the former tell them apart.
   */
  private TextStyle mDifferenceFoundStyle;
  private TextStyle mWhitespaceDifferenceStyle;
  private TextStyle mFieldNotImplementedStyle;
  private TextStyle mInformationOnlyStyle;

  /**
   * Behaviour switches, all false after construction and read through the should-prefixed getters.
   */
  private boolean mShouldIndentChildRecords;
  private boolean mExcludeStepsWithNoData;
  private boolean mExcludeStepsWithNoDataFromSummary;

  /**
   * Both formatters come from ofPattern without a locale, which uses the JVM default locale, so
   * the month abbreviation they print changes with that locale.
   */
  private DateTimeFormatter mDefaultDateTimeFormat;
  private DateTimeFormatter mDefaultDateFormat;
  /**
   * Kept as a plain string and only replaced through a setter that ignores values
   * FlexCommonUtils.isNotEmpty rejects.
   */
  private String mHistoryFieldsTimezoneId;
  private long mMaxFileSize;

  /**
   * No default is assigned, so this stays null until setOutputTitle is called.
   */
  private String mOutputTitle;

  /**
   * No default reads another field, so the order of these assignments can change without effect.
   */
  public OutputConfiguration() {


    mDocumentTitleStyle = TextStyle.builder()
            .withAlignment(ElementAlignment.CENTER)
            .withFontSize(TextFontSize.XL2)
            .withBold(true)
            .withKey("document-title")
            .build();


    // Data key, data label and data section heading share one background value; the key style adds
    // bold and centring on top of it.
    mDataKeyStyle = TextStyle.builder()
            .withBold(true)
            .withBackgroundColor("#CCFFFF")
            .withAlignment(ElementAlignment.CENTER)
            .withFontSize(TextFontSize.SM)
            .withKey("data-key")
            .build();

    mDataLabelStyle = TextStyle.builder()
            .withBackgroundColor("#CCFFFF")
            .withFontSize(TextFontSize.SM)
            .withWidth(250)
            .withKey("data-label")
            .build();

    mAlternateDataLabelStyle = TextStyle.builder()
            .withBackgroundColor("#FF99FF")
            .withFontSize(TextFontSize.SM)
            .withWidth(250)
            .withKey("data-label-alternate")
            .build();

    // The width of 500 matches what OutputUtils.getMultiValueColumnWidth returns for fewer than
    // two columns.
    mDataValueStyle = TextStyle.builder()
            .withFontSize(TextFontSize.SM)
            .withWidth(500)
            .withPreserveWhitespace(true)
            .withKey("data-value")
            .build();

    mDataSectionHeadingStyle = TextStyle.builder()
            .withBackgroundColor("#CCFFFF")
            .withFontSize(TextFontSize.SM)
            .withBold(true)
            .withKey("data-section-heading")
            .build();

    mProcessGroupHeadingStyle = TextStyle.builder()
            .withBold(true)
            .withFontSize(TextFontSize.XL)
            .withKey("process-group-heading")
            .build();

    mProcessGroupStepHeadingStyle = TextStyle.builder()
            .withBold(true)
            .withFontSize(TextFontSize.LG)
            .withKey("process-group-step-heading")
            .build();

    mProcessGroupSubStepHeadingStyle = TextStyle.builder()
            .withBold(true)
            .withFontSize(TextFontSize.MD)
            .withKey("process-group-sub-step-heading")
            .build();

    mSummaryHeadingStyle = TextStyle.builder()
            .withFontSize(TextFontSize.XL)
            .withBold(true)
            .withKey("summary-heading")
            .build();

    mSeededTextStyle = TextStyle.builder()
            .withTextColor("#FF0000")
            .withKey("SEEDED")
            .build();

    mAmendedSeededTextStyle = TextStyle.builder()
            .withTextColor("#800000")
            .withKey("AMENDEDSEEDED")
            .build();

    mUserHistoryNotApplicableTextStyle = TextStyle.builder()
            .withTextColor("#996633")
            .withKey("USERHISTORYNOTAPPLICABLE")
            .build();


    mUserHistoryNotRecordedTextStyle = TextStyle.builder()
            .withTextColor("#FF9900")
            .withKey("USERHISTORYNOTRECORDED")
            .build();


    mUnknownUserDataTextStyle = TextStyle.builder()
            .withTextColor("#0000FF")
            .withKey("UNKNOWNUSERDATA")
            .build();


    mInactiveTextStyle = TextStyle.builder()
            .withBackgroundColor("#FFFF99")
            .withKey("INACTIVE")
            .build();

    mDifferenceFoundStyle = TextStyle.builder()
            .withBackgroundColor("#ffdd36")
            .withKey("DIFFERENCEFOUND")
            .build();

    // Besides the data value style, this is the only style with whitespace preservation switched
    // on.
    mWhitespaceDifferenceStyle = TextStyle.builder()
            .withBackgroundColor("#999999")
            .withPreserveWhitespace(true)
            .withKey("WHITESPACEDIFFERENCE")
            .build();

    mFieldNotImplementedStyle = TextStyle.builder()
            .withBackgroundColor("#000000")
            .withKey("FIELDNOTIMPLEMENTED")
            .build();

    mInformationOnlyStyle = TextStyle.builder()
            .withBackgroundColor("#999999")
            .withKey("INFORMATIONONLY")
            .build();


    mShouldIndentChildRecords = false;
    mExcludeStepsWithNoData = false;
    mExcludeStepsWithNoDataFromSummary = false;
    // The pattern gives a two-digit day, abbreviated month text and four-digit year separated by
    // hyphens, then 24-hour time with seconds; the date-only format is the same without the time
    // part.
    mDefaultDateTimeFormat = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss");
    mDefaultDateFormat = DateTimeFormatter.ofPattern("dd-MMM-yyyy");
    mHistoryFieldsTimezoneId = "UTC";
    // 1024 * 1024 * 25 = 26,214,400; the product is evaluated in int, fits well below
    // Integer.MAX_VALUE, and is then widened to long.
    mMaxFileSize = 1024 * 1024 * 25; // default to 25MB
  }


  /**
   * Returns null when no title has been set.
   */
  public String getOutputTitle() {
    return mOutputTitle;
  }

  public void setOutputTitle(String pOutputTitle) {
    mOutputTitle = pOutputTitle;
  }

  /**
   * The style accessors below store and return the field as is; the setters have no null check, so
   * a null style is kept and later handed back unchanged.
   */
  public TextStyle getSeededTextStyle() {
    return mSeededTextStyle;
  }

  public void setSeededTextStyle(TextStyle pSeededTextStyle) {
    mSeededTextStyle = pSeededTextStyle;
  }

  public TextStyle getAmendedSeededTextStyle() {
    return mAmendedSeededTextStyle;
  }

  public void setAmendedSeededTextStyle(TextStyle pAmendedSeededTextStyle) {
    mAmendedSeededTextStyle = pAmendedSeededTextStyle;
  }

  public TextStyle getUserHistoryNotApplicableTextStyle() {
    return mUserHistoryNotApplicableTextStyle;
  }

  public void setUserHistoryNotApplicableTextStyle(
          TextStyle pUserHistoryNotApplicableTextStyle) {
    mUserHistoryNotApplicableTextStyle = pUserHistoryNotApplicableTextStyle;
  }

  public TextStyle getUserHistoryNotRecordedTextStyle() {
    return mUserHistoryNotRecordedTextStyle;
  }

  public void setUserHistoryNotRecordedTextStyle(
          TextStyle pUserHistoryNotRecordedTextStyle) {
    mUserHistoryNotRecordedTextStyle = pUserHistoryNotRecordedTextStyle;
  }

  public TextStyle getUnknownUserDataTextStyle() {
    return mUnknownUserDataTextStyle;
  }

  public void setUnknownUserDataTextStyle(TextStyle pUnknownUserDataTextStyle) {
    mUnknownUserDataTextStyle = pUnknownUserDataTextStyle;
  }

  public TextStyle getInactiveTextStyle() {
    return mInactiveTextStyle;
  }

  public void setInactiveTextStyle(TextStyle pInactiveTextStyle) {
    mInactiveTextStyle = pInactiveTextStyle;
  }

  public TextStyle getDifferenceFoundStyle() {
    return mDifferenceFoundStyle;
  }

  public void setDifferenceFoundStyle(TextStyle pDifferenceFoundStyle) {
    mDifferenceFoundStyle = pDifferenceFoundStyle;
  }

  public TextStyle getWhitespaceDifferenceStyle() {
    return mWhitespaceDifferenceStyle;
  }

  public void setWhitespaceDifferenceStyle(TextStyle pWhitespaceDifferenceStyle) {
    mWhitespaceDifferenceStyle = pWhitespaceDifferenceStyle;
  }

  public TextStyle getFieldNotImplementedStyle() {
    return mFieldNotImplementedStyle;
  }

  public void setFieldNotImplementedStyle(TextStyle pFieldNotImplementedStyle) {
    mFieldNotImplementedStyle = pFieldNotImplementedStyle;
  }

  public TextStyle getInformationOnlyStyle() {
    return mInformationOnlyStyle;
  }

  public void setInformationOnlyStyle(TextStyle pInformationOnlyStyle) {
    mInformationOnlyStyle = pInformationOnlyStyle;
  }

  public TextStyle getDocumentTitleStyle() {
    return mDocumentTitleStyle;
  }

  public void setDocumentTitleStyle(TextStyle pDocumentTitleStyle) {
    mDocumentTitleStyle = pDocumentTitleStyle;
  }

  public TextStyle getDataKeyStyle() {
    return mDataKeyStyle;
  }

  public void setDataKeyStyle(TextStyle pDataKeyStyle) {
    mDataKeyStyle = pDataKeyStyle;
  }

  public TextStyle getDataLabelStyle() {
    return mDataLabelStyle;
  }

  public void setDataLabelStyle(TextStyle pDataLabelStyle) {
    mDataLabelStyle = pDataLabelStyle;
  }

  public TextStyle getAlternateDataLabelStyle() {
    return mAlternateDataLabelStyle;
  }

  public void setAlternateDataLabelStyle(TextStyle pAlternateDataLabelStyle) {
    mAlternateDataLabelStyle = pAlternateDataLabelStyle;
  }

  public TextStyle getProcessGroupHeadingStyle() {
    return mProcessGroupHeadingStyle;
  }

  public void setProcessGroupHeadingStyle(TextStyle pProcessGroupHeadingStyle) {
    mProcessGroupHeadingStyle = pProcessGroupHeadingStyle;
  }

  public TextStyle getSummaryHeadingStyle() {
    return mSummaryHeadingStyle;
  }

  public void setSummaryHeadingStyle(TextStyle pSummaryHeadingStyle) {
    mSummaryHeadingStyle = pSummaryHeadingStyle;
  }

  public TextStyle getProcessGroupStepHeadingStyle() {
    return mProcessGroupStepHeadingStyle;
  }

  public void setProcessGroupStepHeadingStyle(TextStyle pProcessGroupStepHeadingStyle) {
    mProcessGroupStepHeadingStyle = pProcessGroupStepHeadingStyle;
  }

  public TextStyle getDataSectionHeadingStyle() {
    return mDataSectionHeadingStyle;
  }

  public void setDataSectionHeadingStyle(TextStyle pDataSectionHeadingStyle) {
    mDataSectionHeadingStyle = pDataSectionHeadingStyle;
  }

  public TextStyle getProcessGroupSubStepHeadingStyle() {
    return mProcessGroupSubStepHeadingStyle;
  }

  public void setProcessGroupSubStepHeadingStyle(TextStyle pProcessGroupSubStepHeadingStyle) {
    mProcessGroupSubStepHeadingStyle = pProcessGroupSubStepHeadingStyle;
  }

  public DateTimeFormatter getDefaultDateTimeFormat() {
    return mDefaultDateTimeFormat;
  }

  public void setDefaultDateTimeFormat(DateTimeFormatter pDefaultDateTimeFormat) {
    mDefaultDateTimeFormat = pDefaultDateTimeFormat;
  }

  public DateTimeFormatter getDefaultDateFormat() {
    return mDefaultDateFormat;
  }

  public void setDefaultDateFormat(DateTimeFormatter pDefaultDateFormat) {
    mDefaultDateFormat = pDefaultDateFormat;
  }

  public String getHistoryFieldsTimezoneId() {
    return mHistoryFieldsTimezoneId;
  }

  /**
   * Unlike the other setters, this one guards its input: a value that FlexCommonUtils.isNotEmpty
   * rejects is ignored and the previous id, UTC by default, stays; the id is not checked against
   * known zones here.
   */
  public void setHistoryFieldsTimezoneId(String pHistoryFieldsTimezoneId) {
    if (FlexCommonUtils.isNotEmpty(pHistoryFieldsTimezoneId)) {
      mHistoryFieldsTimezoneId = pHistoryFieldsTimezoneId;
    }
  }

  public TextStyle getDataValueStyle() {
    return mDataValueStyle;
  }

  public void setDataValueStyle(TextStyle pDataValueStyle) {
    mDataValueStyle = pDataValueStyle;
  }

  public void setShouldIndentChildRecords(boolean pShouldIndentChildRecords) {
    mShouldIndentChildRecords = pShouldIndentChildRecords;
  }

  /**
   * Paired with setShouldIndentChildRecords; the getter drops the set prefix rather than using get
   * or is.
   */
  public boolean shouldIndentChildRecords() {
    return mShouldIndentChildRecords;
  }

  public boolean shouldExcludeStepsWithNoData() {
    return mExcludeStepsWithNoData;
  }

  public void setShouldExcludeStepsWithNoData(boolean pExcludeStepsWithNoData) {
    mExcludeStepsWithNoData = pExcludeStepsWithNoData;
  }

  /**
   * Independent of shouldExcludeStepsWithNoData; the two flags are stored separately, so any
   * combination of them can be set.
   */
  public boolean shouldExcludeStepsWithNoDataFromSummary() {
    return mExcludeStepsWithNoDataFromSummary;
  }

  public void setShouldExcludeStepsWithNoDataFromSummary(
          boolean pExcludeStepsWithNoDataFromSummary) {
    mExcludeStepsWithNoDataFromSummary = pExcludeStepsWithNoDataFromSummary;
  }


  public long getMaxFileSize() {
    return mMaxFileSize;
  }

  /**
   * No range check: zero or a negative value is stored as given.
   */
  public void setMaxFileSize(long pMaxFileSize) {
    mMaxFileSize = pMaxFileSize;
  }

  /**
   * Reports only the title and size limit; styles, flags, formats and the timezone id are left
   * out, and an unset title prints as null.
   */
  @Override
  public String toString() {
    return "OutputConfiguration{" +
            "mOutputTitle=" + mOutputTitle +
            ", mMaxFileSize=" + mMaxFileSize +
            '}';
  }
}
