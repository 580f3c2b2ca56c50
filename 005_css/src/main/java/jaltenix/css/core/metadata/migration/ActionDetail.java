/*
 * Holds the settings of one migration action step as a serializable bean. Most fields are optional
 * strings; the rest are a few Integer and Boolean values plus eleven CSS field slots. Almost every
 * accessor just stores or returns its field. The exceptions are getPostProcessingFlag, which turns
 * an unset flag into false; getCSSFieldsList, which gathers the eleven slots into one ordered
 * list; and toString, which shows only the sequence number.
 */
package jaltenix.css.core.metadata.migration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Every field is a String, Integer or Boolean, all of which are Serializable. A new field of any
 * other type must also be Serializable or be marked transient, or serializing this class and the
 * LevelAction lists that hold it will fail.
 */
public class ActionDetail implements Serializable {

    /**
     * If this value changes, instances serialized earlier fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -8531688455945737556L;

    /**
     * Boxed, so an unset sequence number stays null rather than 0.
     */
    private Integer mSequenceNo;
    /**
     * The first of eleven slots that getCSSFieldsList reads back in a fixed order; a new slot must
     * also be added there to appear in that list.
     */
    private String mCssField;
    private String mCssField2;
    private String mCssField3;
    private String mCssField4;
    private String mCssField5;
    private String mCssField6;
    private String mCssField7;
    private String mCssField8;
    private String mCssField9;
    private String mCssField10;
    private String mCssField11;
    private String mFieldFunction;
    private String mApiFieldName;
    private String mDlFunction;
    private String mFldFunction;
    private String mBrowserFunction;
    private String mFldValueSyntax;
    private String mBrowserElement;
    private String mApiFieldType;
    private String mApiInOut;
    private String mConstantValue;
    private String mParentLevel;
    private String mRequiredTable;
    private String mRequiredField;
    private String mCheckFieldValueSql;
    private String mKffBehaviour;
    private String mKffStructure;
    private String mFlexfieldName;
    private String mTranslateFunction;
    private String mResultName;
    /**
     * The Boolean fields are boxed and have three states: true, false, or null when unset. Only
     * the post-processing flag has a getter that hides the null state.
     */
    private Boolean mSendAsKeystrokes;
    private String mDffParameterPrefix;
    private String mDlTranslation;
    private String mCopyToParentfield;
    /**
     * May be null; nothing in this class checks its sign or range.
     */
    private Integer mNumRepeat;
    private Boolean mPostProcessingFlag;
    private String mVariableName;
    private String mVariableValue;
    private Boolean mNoOutputFlag;
    private Boolean mNoDlOutputFlag;
    private Boolean mNoFldOutputFlag;
    private String mLovOnclickInc;
    private String mLovUrlInc;
    private String mLovFrame;
    private String mLovElementIdExist;
    private String mLovSearchElementName;
    private String mLovSearchButtonText;
    private String mLovCheckValElementId;
    private String mLovSelectElementName;
    private String mLovSelectButtonText;
    private String mCsvColumnName;
    private String mCsvColumnDataType;
    /**
     * May be null; no range is enforced here.
     */
    private Integer mCsvXmlAttributeNum;

    /**
     * Returns null when unset; unboxing the result into an int would then throw
     * NullPointerException.
     */
    public Integer getSequenceNo() {
        return mSequenceNo;
    }

    public void setSequenceNo(Integer pSequenceNo) {
        mSequenceNo = pSequenceNo;
    }

    public String getCssField() {
        return mCssField;
    }

    public void setCssField(String cssField) {
        mCssField = cssField;
    }

    public String getCssField2() {
        return mCssField2;
    }

    public void setCssField2(String cssField2) {
        mCssField2 = cssField2;
    }

    public String getCssField3() {
        return mCssField3;
    }

    public void setCssField3(String cssField3) {
        mCssField3 = cssField3;
    }

    public String getCssField4() {
        return mCssField4;
    }

    public void setCssField4(String cssField4) {
        mCssField4 = cssField4;
    }

    public String getCssField5() {
        return mCssField5;
    }

    public void setCssField5(String cssField5) {
        mCssField5 = cssField5;
    }

    public String getCssField6() {
        return mCssField6;
    }

    public void setCssField6(String cssField6) {
        mCssField6 = cssField6;
    }

    public String getCssField7() {
        return mCssField7;
    }

    public void setCssField7(String cssField7) {
        mCssField7 = cssField7;
    }

    public String getCssField8() {
        return mCssField8;
    }

    public void setCssField8(String cssField8) {
        mCssField8 = cssField8;
    }

    public String getCssField9() {
        return mCssField9;
    }

    public void setCssField9(String cssField9) {
        mCssField9 = cssField9;
    }

    public String getCssField10() {
        return mCssField10;
    }

    public void setCssField10(String cssField10) {
        mCssField10 = cssField10;
    }

    public String getCssField11() {
        return mCssField11;
    }

    /**
     * Whatever is stored here appears at index 10 of getCSSFieldsList.
     */
    public void setCssField11(String pCssField11) {
        mCssField11 = pCssField11;
    }

    public String getFieldFunction() {
        return mFieldFunction;
    }

    public void setFieldFunction(String fieldFunction) {
        mFieldFunction = fieldFunction;
    }

    public String getApiFieldName() {
        return mApiFieldName;
    }

    public void setApiFieldName(String apiFieldName) {
        mApiFieldName = apiFieldName;
    }

    public String getDlFunction() {
        return mDlFunction;
    }

    public void setDlFunction(String dlFunction) {
        mDlFunction = dlFunction;
    }

    public String getFldFunction() {
        return mFldFunction;
    }

    public void setFldFunction(String fldFunction) {
        mFldFunction = fldFunction;
    }

    public String getBrowserFunction() {
        return mBrowserFunction;
    }

    public void setBrowserFunction(String browserFunction) {
        mBrowserFunction = browserFunction;
    }

    public String getFldValueSyntax() {
        return mFldValueSyntax;
    }

    public void setFldValueSyntax(String fieldValueSyntax) {
        mFldValueSyntax = fieldValueSyntax;
    }

    public String getBrowserElement() {
        return mBrowserElement;
    }

    public void setBrowserElement(String browserElement) {
        mBrowserElement = browserElement;
    }

    public String getApiFieldType() {
        return mApiFieldType;
    }

    public void setApiFieldType(String apiFieldType) {
        mApiFieldType = apiFieldType;
    }

    public String getApiInOut() {
        return mApiInOut;
    }

    public void setApiInOut(String apiInOut) {
        mApiInOut = apiInOut;
    }

    public String getConstantValue() {
        return mConstantValue;
    }

    public void setConstantValue(String constantValue) {
        mConstantValue = constantValue;
    }

    public String getParentLevel() {
        return mParentLevel;
    }

    public void setParentLevel(String parentLevel) {
        mParentLevel = parentLevel;
    }

    public String getRequiredTable() {
        return mRequiredTable;
    }

    public void setRequiredTable(String requiredTable) {
        mRequiredTable = requiredTable;
    }

    public String getRequiredField() {
        return mRequiredField;
    }

    public void setRequiredField(String requiredField) {
        mRequiredField = requiredField;
    }

    public String getCheckFieldValueSql() {
        return mCheckFieldValueSql;
    }

    public void setCheckFieldValueSql(String checkFieldValueSql) {
        mCheckFieldValueSql = checkFieldValueSql;
    }

    public String getKffBehaviour() {
        return mKffBehaviour;
    }

    public void setKffBehaviour(String kffBehaviour) {
        mKffBehaviour = kffBehaviour;
    }

    public String getKffStructure() {
        return mKffStructure;
    }

    public void setKffStructure(String kffStructure) {
        mKffStructure = kffStructure;
    }

    public String getFlexfieldName() {
        return mFlexfieldName;
    }

    public void setFlexfieldName(String flexfieldName) {
        mFlexfieldName = flexfieldName;
    }

    /**
     * Returns the stored value, so null means unset, unlike getPostProcessingFlag.
     */
    public Boolean getSendAsKeystrokes() {
        return mSendAsKeystrokes;
    }

    public void setSendAsKeystrokes(Boolean sendAsKeystrokes) {
        mSendAsKeystrokes = sendAsKeystrokes;
    }

    public String getDffParameterPrefix() {
        return mDffParameterPrefix;
    }

    public void setDffParameterPrefix(String dffParameterPrefix) {
        mDffParameterPrefix = dffParameterPrefix;
    }

    public String getDlTranslation() {
        return mDlTranslation;
    }

    public void setDlTranslation(String dlTranslation) {
        mDlTranslation = dlTranslation;
    }

    public String getCopyToParentfield() {
        return mCopyToParentfield;
    }

    public void setCopyToParentfield(String copyToParentfield) {
        mCopyToParentfield = copyToParentfield;
    }

    /**
     * Returns null when unset, so a caller that loops this many times must pick its own default
     * before unboxing.
     */
    public Integer getNumRepeat() {
        return mNumRepeat;
    }

    public void setNumRepeat(Integer numRepeat) {
        mNumRepeat = numRepeat;
    }

    /**
     * Boolean.TRUE.equals maps both null and FALSE to false, so the primitive return never throws
     * on unboxing, and only an explicit TRUE gives true.
     */
    public boolean getPostProcessingFlag() {
        return Boolean.TRUE.equals(mPostProcessingFlag);
    }

    /**
     * Accepts null, but the getter then reports false, so through the getter a caller cannot tell
     * unset from false.
     */
    public void setPostProcessingFlag(Boolean postProcessingFlag) {
        mPostProcessingFlag = postProcessingFlag;
    }

    public String getVariableName() {
        return mVariableName;
    }

    public void setVariableName(String variableName) {
        mVariableName = variableName;
    }

    public String getVariableValue() {
        return mVariableValue;
    }

    public void setVariableValue(String variableValue) {
        mVariableValue = variableValue;
    }

    /**
     * This getter and the two that follow return the boxed value, which is null when unset, so a
     * caller must check for null before unboxing.
     */
    public Boolean getNoOutputFlag() {
        return mNoOutputFlag;
    }

    public void setNoOutputFlag(Boolean noOutputFlag) {
        mNoOutputFlag = noOutputFlag;
    }

    public Boolean getNoDlOutputFlag() {
        return mNoDlOutputFlag;
    }

    public void setNoDlOutputFlag(Boolean noDlOutputFlag) {
        mNoDlOutputFlag = noDlOutputFlag;
    }

    public Boolean getNoFldOutputFlag() {
        return mNoFldOutputFlag;
    }

    public void setNoFldOutputFlag(Boolean noFldOutputFlag) {
        mNoFldOutputFlag = noFldOutputFlag;
    }

    public String getLovOnclickInc() {
        return mLovOnclickInc;
    }

    public void setLovOnclickInc(String lovOnclickInc) {
        mLovOnclickInc = lovOnclickInc;
    }

    public String getLovUrlInc() {
        return mLovUrlInc;
    }

    public void setLovUrlInc(String lovUrlInc) {
        mLovUrlInc = lovUrlInc;
    }

    public String getLovFrame() {
        return mLovFrame;
    }

    public void setLovFrame(String lovFrame) {
        mLovFrame = lovFrame;
    }

    public String getLovElementIdExist() {
        return mLovElementIdExist;
    }

    public void setLovElementIdExist(String lovElementIdExist) {
        mLovElementIdExist = lovElementIdExist;
    }

    public String getLovSearchElementName() {
        return mLovSearchElementName;
    }

    public void setLovSearchElementName(String lovSearchElementName) {
        mLovSearchElementName = lovSearchElementName;
    }

    public String getLovSearchButtonText() {
        return mLovSearchButtonText;
    }

    public void setLovSearchButtonText(String lovSearchButtonText) {
        mLovSearchButtonText = lovSearchButtonText;
    }

    public String getLovCheckValElementId() {
        return mLovCheckValElementId;
    }

    public void setLovCheckValElementId(String lovCheckValElementId) {
        mLovCheckValElementId = lovCheckValElementId;
    }

    public String getLovSelectElementName() {
        return mLovSelectElementName;
    }

    public void setLovSelectElementName(String lovSelectElementName) {
        mLovSelectElementName = lovSelectElementName;
    }

    public String getLovSelectButtonText() {
        return mLovSelectButtonText;
    }

    public void setLovSelectButtonText(String lovSelectButtonText) {
        mLovSelectButtonText = lovSelectButtonText;
    }

    public String getCsvColumnName() {
        return mCsvColumnName;
    }

    public void setCsvColumnName(String pCsvColumnName) {
        mCsvColumnName = pCsvColumnName;
    }

    public String getCsvColumnDataType() {
        return mCsvColumnDataType;
    }

    /**
     * The value is stored as given in mCsvColumnDataType, with no check against a known set of
     * types.
     */
    public void setCsvColumnDataType(String pCsvColumnDateType) {
        mCsvColumnDataType = pCsvColumnDateType;
    }

    public Integer getCsvXmlAttributeNum() {
        return mCsvXmlAttributeNum;
    }

    public void setCsvXmlAttributeNum(Integer pCsvXmlAttributeNum) {
        mCsvXmlAttributeNum = pCsvXmlAttributeNum;
    }

    /**
     * Builds a new list on each call with exactly eleven entries: index 0 holds mCssField and
     * index 10 holds mCssField11. Unset slots are added as null rather than skipped, so each index
     * always maps to the same slot. Example: with only mCssField = "a" and mCssField3 = "c" set,
     * the list is a, null, c, then eight nulls. Changing the returned list does not change this
     * object.
     */
    public List<String> getCSSFieldsList() {
        List<String> fields = new ArrayList<>();
        fields.add(getCssField());
        fields.add(getCssField2());
        fields.add(getCssField3());
        fields.add(getCssField4());
        fields.add(getCssField5());
        fields.add(getCssField6());
        fields.add(getCssField7());
        fields.add(getCssField8());
        fields.add(getCssField9());
        fields.add(getCssField10());
        fields.add(getCssField11());
        return fields;
    }

    public String getResultName() {
        return mResultName;
    }

    public void setResultName(String pResultName) {
        mResultName = pResultName;
    }

    public String getTranslateFunction() {
        return mTranslateFunction;
    }

    public void setTranslateFunction(String pTranslateFunction) {
        mTranslateFunction = pTranslateFunction;
    }

    /**
     * Only the sequence number is shown, for example ActionDetail{mSequenceNo=3}, or
     * mSequenceNo=null when unset. Two details with the same number print the same text.
     */
    @Override
    public String toString() {
        return "ActionDetail{" +
                "mSequenceNo=" + mSequenceNo +
                '}';
    }
}
