/*
 * Describes one field of a module step: code, name, data type, an optional filter, identifying and
 * comparison settings, mandatory flags, display hints, a default value, grouped field SQL and an
 * optional translation process. The field SQL property accepts a single JSON value where a list is
 * expected. Two flags are set to false explicitly; every other field takes the Java default.
 */
package jaltenix.css.core.metadata.pojo;

import com.fasterxml.jackson.annotation.JsonFormat;

import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcess;
import jaltenix.ff.common.core.enums.DataTypeEnum;

import java.io.Serializable;
import java.util.List;

public class ModuleStepField implements Serializable {

    private static final long serialVersionUID = 7368704233835602943L;

    private String mCode;
    private String mName;
    private DataTypeEnum mDataType;
    private ModuleStepFieldFilter mFilter;
    /**
     * Identifying and comparison are free strings, not flags or enums, so any value is accepted
     * and its meaning is left to the code that reads it.
     */
    private String mIdentifying;
    private String mComparison;
    private boolean mMandatory;
    private boolean mApplicationMandatory;
    private boolean mRenderAsHtml;
    /**
     * Reads 0 when never set, and the setter accepts any int, including zero or a negative value.
     */
    private int mRelativeWidth;
    private String mDefaultValue;
    /**
     * A nested list: an outer list of inner FieldSql lists. With ACCEPT_SINGLE_VALUE_AS_ARRAY,
     * Jackson reads a lone value where the outer list is expected as a one-element list. So JSON
     * that gives one entry instead of an array still binds.
     */
    @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
    private List<List<FieldSql>> mFieldSqls;
    private TranslationProcess mTranslationProcess;
    private boolean mIsHistoryField = false;
    private boolean mIsHidden = false;

    public String getCode() {
        return mCode;
    }

    public boolean isApplicationMandatory() {
        return mApplicationMandatory;
    }

    public void setApplicationMandatory(boolean pApplicationMandatory) {
        mApplicationMandatory = pApplicationMandatory;
    }

    public void setCode(String pCode) {
        mCode = pCode;
    }

    public String getComparison() {
        return mComparison;
    }

    public void setComparison(String pComparison) {
        mComparison = pComparison;
    }

    public DataTypeEnum getDataType() {
        return mDataType;
    }

    public void setDataType(DataTypeEnum pDataType) {
        mDataType = pDataType;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }

    public void setDefaultValue(String pDefaultValue) {
        mDefaultValue = pDefaultValue;
    }

    /**
     * The annotation is repeated on the getter and setter so the feature applies whichever
     * accessor Jackson uses for this property.
     */
    @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
    public List<List<FieldSql>> getFieldSqls() {
        return mFieldSqls;
    }

    @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
    public void setFieldSqls(List<List<FieldSql>> pFieldSqls) {
        mFieldSqls = pFieldSqls;
    }

    public String getIdentifying() {
        return mIdentifying;
    }

    public void setIdentifying(String pIdentifying) {
        mIdentifying = pIdentifying;
    }

    public boolean isMandatory() {
        return mMandatory;
    }

    public void setMandatory(boolean pMandatory) {
        mMandatory = pMandatory;
    }

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public int getRelativeWidth() {
        return mRelativeWidth;
    }

    public void setRelativeWidth(int pRelativeWidth) {
        mRelativeWidth = pRelativeWidth;
    }

    public boolean isRenderAsHtml() {
        return mRenderAsHtml;
    }

    public void setRenderAsHtml(boolean pRenderAsHtml) {
        mRenderAsHtml = pRenderAsHtml;
    }

    public TranslationProcess getTranslationProcess() {
        return mTranslationProcess;
    }

    public void setTranslationProcess(TranslationProcess pTranslationProcess) {
        mTranslationProcess = pTranslationProcess;
    }

    public ModuleStepFieldFilter getFilter() {
        return mFilter;
    }

    public void setFilter(ModuleStepFieldFilter pFilter) {
        mFilter = pFilter;
    }

    /**
     * The bean property is named historyField, from isHistoryField/setHistoryField, not after the
     * field mIsHistoryField. The same pattern applies to hidden.
     */
    public boolean isHistoryField() {
        return mIsHistoryField;
    }

    public void setHistoryField(boolean pHistoryField) {
        mIsHistoryField = pHistoryField;
    }

    public boolean isHidden() {
        return mIsHidden;
    }

    public void setHidden(boolean pHidden) {
        mIsHidden = pHidden;
    }

    /**
     * Prints identity and a few settings only. It leaves out the filter, field SQL, translation
     * process, default value and the mandatory and display flags.
     */
    @Override
    public String toString() {
        return "ModuleStepField{" +
                "mCode=" + mCode +
                ", mName=" + mName +
                ", mDataType=" + mDataType +
                ", mIdentifying=" + mIdentifying +
                ", mComparison=" + mComparison +
                ", mIsHistoryField=" + mIsHistoryField +
                ", mIsHidden=" + mIsHidden +
                '}';
    }
}
