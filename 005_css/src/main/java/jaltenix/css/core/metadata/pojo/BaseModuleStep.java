/*
 * Describes one step of a module: its identity strings, heading and display settings, fields,
 * formats, SQL entries, exists-checks and nested sub-steps, mostly filled through the setters. Two
 * transient maps index the fields by code and the formats by their string form. Each map is built
 * from its list on first access and rebuilt when its size no longer matches the list. A runtime
 * list of additional SQL can be added to after loading and is only handed out read-only.
 */
package jaltenix.css.core.metadata.pojo;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serial;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public abstract class BaseModuleStep implements Serializable {

    @Serial
    private static final long serialVersionUID = 8688254606271604516L;

    private String mCode;
    private String mName;
    private String mShortName;

    private ModuleStepHeading mStepHeading;
    private String mRecordOrientation;
    private String mNoRecordsMessage;
    /**
     * Fixes the JSON key as isTranslation; with the isTranslation/setTranslation accessors alone
     * the mapper would name the property translation.
     */
    @JsonProperty("isTranslation")
    private boolean mIsTranslation;
    private CheckExistsCondition<?> mCheckExistsCondition;
    private List<CheckExistsCondition<?>> mCheckExistsConditions;

    private List<ModuleStepField> mFields;
    private List<ModuleStepFormat> mStepFormats;
    /**
     * Lets the JSON input give a single SQL object instead of an array, which is then read as a
     * one-element list.
     */
    @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
    private List<ModuleStepSql> mStepSql;
    private List<SubBaseModuleStep> mSubSteps;

    /**
     * Transient, so it is not written when serialized; after deserialization it is null and
     * getFieldMap builds it again on first call.
     */
    private transient Map<String, ModuleStepField> mFieldMap;
    private transient Map<String, ModuleStepFormat> mStepFormatMap;

    /**
     * Final and created empty, so it is never null; it grows only through addRuntimeAdditionalSql.
     */
    private final List<AdditionalSql> mRuntimeAdditionalSql = new ArrayList<>();

    public String getCode() {
        return mCode;
    }

    public void setCode(String pCode) {
        mCode = pCode;
    }


    public List<ModuleStepField> getFields() {
        return mFields;
    }

    /**
     * Keeps, in list order, the fields whose name is non-empty and that are not hidden; mFields
     * must already be set because the stream is taken directly on it.
     */
    public List<ModuleStepField> getDisplayFields() {
        return mFields.stream().filter(f -> FlexCommonUtils.isNotEmpty(f.getName()) && !f.isHidden()).toList();
    }

    public void setFields(List<ModuleStepField> pFields) {
        mFields = pFields;
    }

    public String getNoRecordsMessage() {
        return mNoRecordsMessage;
    }

    public void setNoRecordsMessage(String pNoRecordsMessage) {
        mNoRecordsMessage = pNoRecordsMessage;
    }

    public boolean isTranslation() {
        return mIsTranslation;
    }

    public void setTranslation(boolean pTranslation) {
        mIsTranslation = pTranslation;
    }

    public String getRecordOrientation() {
        return mRecordOrientation;
    }

    public void setRecordOrientation(String pRecordOrientation) {
        mRecordOrientation = pRecordOrientation;
    }

    public List<ModuleStepFormat> getStepFormats() {
        return mStepFormats;
    }

    public void setStepFormats(List<ModuleStepFormat> pStepFormats) {
        mStepFormats = pStepFormats;
    }

    public ModuleStepHeading getStepHeading() {
        return mStepHeading;
    }

    public void setStepHeading(ModuleStepHeading pStepHeading) {
        mStepHeading = pStepHeading;
    }

    @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
    public List<ModuleStepSql> getStepSql() {
        return mStepSql;
    }

    @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
    public void setStepSql(List<ModuleStepSql> pStepSql) {
        mStepSql = pStepSql;
    }

    public List<SubBaseModuleStep> getSubSteps() {
        return mSubSteps;
    }

    public void setSubSteps(List<SubBaseModuleStep> pSubSteps) {
        mSubSteps = pSubSteps;
    }

    /**
     * Falls back to the code when FlexCommonUtils does not report the name as non-empty; for
     * example code "S1" with no name returns "S1".
     */
    public String getName() {
        if (FlexCommonUtils.isNotEmpty(mName)) {
            return mName;
        }
        return mCode;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public String getShortName() {
        return mShortName;
    }

    public void setShortName(String pShortName) {
        mShortName = pShortName;
    }

    public CheckExistsCondition<?> getCheckExistsCondition() {
        return mCheckExistsCondition;
    }

    public void setCheckExistsCondition(CheckExistsCondition<?> pCheckExistsCondition) {
        mCheckExistsCondition = pCheckExistsCondition;
    }

    public List<CheckExistsCondition<?>> getCheckExistsConditions() {
        return mCheckExistsConditions;
    }

    public void setCheckExistsConditions(List<CheckExistsCondition<?>> pCheckExistsConditions) {
        mCheckExistsConditions = pCheckExistsConditions;
    }

    public Map<String, ModuleStepField> getFieldMap() {
        // Rebuild the field map when the number of fields has changed.
        if (mFieldMap == null || mFieldMap.size() != mFields.size()) {
            // Collectors.toMap throws IllegalStateException if two fields share a code. The
            // staleness check compares only sizes, so replacing a field while keeping the count
            // returns the earlier map.
            mFieldMap = mFields.stream().collect(Collectors.toMap(ModuleStepField::getCode, Function.identity()));
        }
        return mFieldMap;
    }

    public Map<String, ModuleStepFormat> getStepFormatMap() {
        // Rebuild the format map when the number of format lines has changed.
        if (mStepFormatMap == null || mStepFormatMap.size() != mStepFormats.size()) {
            // Keyed by each format's toString; when two formats give the same string the merge
            // function keeps the first, so the map can hold fewer entries than the list.
            mStepFormatMap = mStepFormats.stream().collect(Collectors.toMap(ModuleStepFormat::toString, Function.identity(), (a, b) -> a));
        }
        return mStepFormatMap;
    }

    public List<AdditionalSql> getRuntimeAdditionalSql() {
        // Returns a read-only view over the live list, so later additions show through it while
        // callers cannot add through the view.
        return Collections.unmodifiableList(mRuntimeAdditionalSql);
    }

    public void addRuntimeAdditionalSql(AdditionalSql pAdditionalSql) {
        mRuntimeAdditionalSql.add(pAdditionalSql);
    }

    @Override
    public String toString() {
        // Prints counts rather than list contents and treats a null list as 0; getClass() gives
        // the concrete subclass name.
        return getClass().getSimpleName() + "{" +
                "mCode=" + mCode +
                ", mName=" + mName +
                ", mShortName=" + mShortName +
                ", mIsTranslation=" + mIsTranslation +
                ", mFieldCount=" + (mFields == null ? 0 : mFields.size()) +
                ", mSubStepCount=" + (mSubSteps == null ? 0 : mSubSteps.size()) +
                ", mStepSqlCount=" + (mStepSql == null ? 0 : mStepSql.size()) +
                '}';
    }
}
