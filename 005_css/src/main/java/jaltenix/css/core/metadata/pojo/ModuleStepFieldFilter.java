/*
 * Describes the filter on a module step field: code, name, report text, a no-record reference,
 * mandatory and requery flags, and the list of values held both as a string and as a FilterLOV
 * object. It also holds the filter's own additional SQL, a parameter value, an optional
 * results-where override and a flag about using the module step's additional SQL. Every field is
 * set through a plain setter with no checks, and booleans start false.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;

public class ModuleStepFieldFilter implements Serializable {

    private static final long serialVersionUID = -5048820340483322206L;

    private String mCode;
    private String mName;
    private String mReportText;
    private String mNoRecordReference;
    private boolean mMandatory;
    private boolean mRequireRequery;
    /**
     * Object form of mFilterLov. Each setter writes only its own field, so callers must keep the
     * two consistent.
     */
    private FilterLOV mFilterLovObject;
    private String mFilterLov;
    /**
     * The filter's own additional SQL, stored beside the mUseModuleStepAdditionalSql flag. This
     * class reads neither, so choosing between them is left to callers.
     */
    private AdditionalSql mAdditionalSql;
    private String mParameterValue;
    /**
     * Null unless set, so readers must allow for a missing override.
     */
    private ModuleStepFieldFilterResultsWhereOverride mResultFilterOverride;
    private boolean mUseModuleStepAdditionalSql;

    public String getCode() {
        return mCode;
    }

    public void setCode(String pCode) {
        mCode = pCode;
    }

    public FilterLOV getFilterLovObject() {
        return mFilterLovObject;
    }

    public void setFilterLovObject(FilterLOV pFilterLovObject) {
        mFilterLovObject = pFilterLovObject;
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

    public String getNoRecordReference() {
        return mNoRecordReference;
    }

    public void setNoRecordReference(String pNoRecordReference) {
        mNoRecordReference = pNoRecordReference;
    }

    public String getParameterValue() {
        return mParameterValue;
    }

    public void setParameterValue(String pParameterValue) {
        mParameterValue = pParameterValue;
    }

    public String getReportText() {
        return mReportText;
    }

    public void setReportText(String pReportText) {
        mReportText = pReportText;
    }

    public boolean isRequireRequery() {
        return mRequireRequery;
    }

    public void setRequireRequery(boolean pRequireRequery) {
        mRequireRequery = pRequireRequery;
    }

    public ModuleStepFieldFilterResultsWhereOverride getResultFilterOverride() {
        return mResultFilterOverride;
    }

    public void setResultFilterOverride(ModuleStepFieldFilterResultsWhereOverride pResultFilterOverride) {
        mResultFilterOverride = pResultFilterOverride;
    }

    public String getFilterLov() {
        return mFilterLov;
    }

    public void setFilterLov(String pFilterLov) {
        mFilterLov = pFilterLov;
    }

    public AdditionalSql getAdditionalSql() {
        return mAdditionalSql;
    }

    public void setAdditionalSql(AdditionalSql pAdditionalSql) {
        mAdditionalSql = pAdditionalSql;
    }

    public boolean isUseModuleStepAdditionalSql() {
        return mUseModuleStepAdditionalSql;
    }

    public void setUseModuleStepAdditionalSql(boolean pUseModuleStepAdditionalSql) {
        mUseModuleStepAdditionalSql = pUseModuleStepAdditionalSql;
    }

    /**
     * Prints the list-of-values string form, not the object. It leaves out report text, no-record
     * reference, parameter value, additional SQL and the override.
     */
    @Override
    public String toString() {
        return "ModuleStepFieldFilter{" +
                "mCode=" + mCode +
                ", mName=" + mName +
                ", mMandatory=" + mMandatory +
                ", mRequireRequery=" + mRequireRequery +
                ", mFilterLov=" + mFilterLov +
                ", mUseModuleStepAdditionalSql=" + mUseModuleStepAdditionalSql +
                '}';
    }
}
