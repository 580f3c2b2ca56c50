/*
 * Holds the shared definition of a configurable property: identity, data type, display component,
 * default value, list-data source, date format, required and read-only flags, a validation script
 * and three condition lists. The fields are protected, so subclasses can read and write them
 * directly. The public accessors only store and return values. getEvaluatedListData is the one
 * derived read: it returns the static items of the list-data definition, or an empty list when
 * there are none.
 */
package jaltenix.css.core.metadata.pojo;

import jaltenix.css.core.metadata.pojo.listdata.CSSListData;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serial;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public abstract class BasePropertyDefinition implements Serializable {
    @Serial
    private static final long serialVersionUID = 3901139453172170958L;
    protected String mName;
    protected String mCode;
    protected String mDescription;
    protected DataTypeEnum mDataType;
    protected boolean mMultiselect;
    protected CSSDisplayComponentType mDisplayComponent;
    /**
     * Typed as Serializable, so any serializable object can be the default; nothing here checks it
     * against mDataType.
     */
    protected Serializable mDefaultValue;
    protected CSSListData mListDataDefinition;
    protected String mDateTimeFormat;

    /**
     * Each entry pairs a list of conditions with the value to set, as held by
     * CSSTargetConditionSetValue.
     */
    protected List<CSSTargetConditionSetValue> mSetValueWhen;
    protected List<CSSTargetCondition> mDisableWhen;
    protected List<CSSTargetCondition> mHideWhen;
    protected boolean mRequired;
    protected boolean mReadOnly;
    protected String mValidationScript;

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String pCode) {
        mCode = pCode;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String pDescription) {
        mDescription = pDescription;
    }

    public DataTypeEnum getDataType() {
        return mDataType;
    }

    public void setDataType(DataTypeEnum pDataType) {
        mDataType = pDataType;
    }

    public boolean isMultiselect() {
        return mMultiselect;
    }

    public void setMultiselect(boolean pMultiselect) {
        mMultiselect = pMultiselect;
    }

    public CSSDisplayComponentType getDisplayComponent() {
        return mDisplayComponent;
    }

    public void setDisplayComponent(CSSDisplayComponentType pDisplayComponent) {
        mDisplayComponent = pDisplayComponent;
    }

    public Serializable getDefaultValue() {
        return mDefaultValue;
    }

    public void setDefaultValue(Serializable pDefaultValue) {
        mDefaultValue = pDefaultValue;
    }

    public CSSListData getListDataDefinition() {
        return mListDataDefinition;
    }

    public void setListDataDefinition(CSSListData pListDataDefinition) {
        mListDataDefinition = pListDataDefinition;
    }

    public List<CSSTargetConditionSetValue> getSetValueWhen() {
        return mSetValueWhen;
    }

    public void setSetValueWhen(List<CSSTargetConditionSetValue> pSetValueWhen) {
        mSetValueWhen = pSetValueWhen;
    }

    public List<CSSTargetCondition> getDisableWhen() {
        return mDisableWhen;
    }

    public void setDisableWhen(List<CSSTargetCondition> pDisableWhen) {
        mDisableWhen = pDisableWhen;
    }

    public List<CSSTargetCondition> getHideWhen() {
        return mHideWhen;
    }

    public void setHideWhen(List<CSSTargetCondition> pHideWhen) {
        mHideWhen = pHideWhen;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public void setRequired(boolean pRequired) {
        mRequired = pRequired;
    }

    /**
     * Returns the definition's own static list, not a copy, when a list-data definition exists and
     * FlexCommonUtils does not report its static values as empty. A null definition and empty
     * static values both give an immutable empty list, so callers never receive null from here.
     */
    public List<CSSListItem> getEvaluatedListData() {
        if (mListDataDefinition != null && !FlexCommonUtils.isEmpty(mListDataDefinition.getStaticValues())) {
            return mListDataDefinition.getStaticValues();
        }
        return Collections.emptyList();
    }

    public boolean isReadOnly() {
        return mReadOnly;
    }

    public void setReadOnly(boolean pReadOnly) {
        mReadOnly = pReadOnly;
    }
    public String getValidationScript() {
        return mValidationScript;
    }

    public void setValidationScript(String pValidationScript) {
        mValidationScript = pValidationScript;
    }

    public String getDateTimeFormat() {
        return mDateTimeFormat;
    }

    public void setDateTimeFormat(String pDateTimeFormat) {
        mDateTimeFormat = pDateTimeFormat;
    }

    @Override
    public String toString() {
        // Prints only code, name, data type, display component and the two flags; the lists,
        // default value and script are left out.
        return getClass().getSimpleName() + "{" +
                "mCode=" + mCode +
                ", mName=" + mName +
                ", mDataType=" + mDataType +
                ", mDisplayComponent=" + mDisplayComponent +
                ", mRequired=" + mRequired +
                ", mReadOnly=" + mReadOnly +
                '}';
    }
}
