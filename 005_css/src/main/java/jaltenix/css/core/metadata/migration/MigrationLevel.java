package jaltenix.css.core.metadata.migration;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One step of a migration, bound from JSON metadata as an element of a MigrationObject's level
 * list. Every field is a nullable wrapper or reference, so a value left out of the JSON stays null
 * rather than taking a default such as 0 or false. Callers must check for null before unboxing the
 * sequence numbers or the enforce flags.
 */
public class MigrationLevel implements Serializable {

    /**
     * This fixed id is what Java serialization matches on when reading a stored MigrationLevel
     * back. Changing it makes earlier serialized copies fail to deserialize, so leave it alone
     * unless that break is wanted.
     */
    private static final long serialVersionUID = 5709056235374147602L;

    /**
     * The sequence number
     */
    private Integer mSequenceNo;

    /**
     * The step name
     */
    private String mStepName;

    /**
     * Load Type
     */
    private String mRecordLoadType;

    /**
     * The description
     */
    private String mDescription;

    /**
     * Any detailed instructions
     */
    private String mInstructions;

    /**
     * CSS Columns 1-16
     */
    private String mCssField;
    /**
     * The sixteen columns are separate fields rather than an array so each binds to its own JSON
     * property. Their order is fixed by getCSSFieldsList, so adding a column means adding a field,
     * a getter and setter, and a matching entry in that list.
     */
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
    private String mCssField12;
    private String mCssField13;
    private String mCssField14;
    private String mCssField15;
    private String mCssField16;

    /**
     * Defines a table that must contain a matching record for the current record
     * in order for it to be processed by the current level.
     */
    private String mRequiredTable;

    /**
     * A comma delimited list of required CSS field numbers that must be
     * not-null in order for the current record to be processed by the current
     * level.
     */
    private String mRequiredField;

    /**
     * Optional, a function which must be called prior to the loading of the
     * record at this level.
     */
    private String mProcessLevelFunction;

    /**
     * Defines a constructed SQL command to check to see if the table/columns
     * pertaining to the current level actually exist on a per record basis
     */
    private String mCheckRecordExistSql;

    /**
     * Whether udi action code is always enforced
     */
    private Boolean mEnforceUdiActionFlag;

    /**
     * Whether diu action code is always enforced
     */
    private Boolean mEnforceDiuActionFlag;

    /**
     * The CSV file name
     */
    private String mCsvFileName;

    /**
     * The CSV file node path
     */
    private String mCsvNodePath;

    /**
     * Stored and returned exactly as given, with no check that it is set, unique or in any order
     * relative to other levels.
     */
    private Integer mNodeSequence;

    /**
     * A list of LevelAction objects of action and metadata properties
     */
    private List<LevelAction> mLevelActions;

    /**
     * @return the sequenceNo
     */
    public Integer getSequenceNo() {
        // Returns the boxed value, which is null when the JSON omitted it. Unboxing it straight to
        // an int would then throw a NullPointerException.
        return mSequenceNo;
    }

    /**
     * @param pSequenceNo the sequenceNo to set
     */
    public void setSequenceNo(final Integer pSequenceNo) {
        this.mSequenceNo = pSequenceNo;
    }

    /**
     * @return the stepName
     */
    public String getStepName() {
        return mStepName;
    }

    /**
     * @param pStepName the stepName to set
     */
    public void setStepName(final String pStepName) {
        this.mStepName = pStepName;
    }

    /**
     * @return the recordLoadType
     */
    public String getRecordLoadType() {
        return mRecordLoadType;
    }

    /**
     * @param pRecordLoadType the recordLoadType to set
     */
    public void setRecordLoadType(final String pRecordLoadType) {
        this.mRecordLoadType = pRecordLoadType;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * @param pDescription the description to set
     */
    public void setDescription(final String pDescription) {
        this.mDescription = pDescription;
    }

    /**
     * @return the instructions
     */
    public String getInstructions() {
        return mInstructions;
    }

    /**
     * @param pInstructions the instructions to set
     */
    public void setInstructions(final String pInstructions) {
        this.mInstructions = pInstructions;
    }

    /**
     * @return the cssField
     */
    public String getCssField() {
        return mCssField;
    }

    /**
     * @param pCssField the cssField to set
     */
    public void setCssField(final String pCssField) {
        this.mCssField = pCssField;
    }

    /**
     * @return the cssField2
     */
    public String getCssField2() {
        return mCssField2;
    }

    /**
     * @param pCssField2 the cssField2 to set
     */
    public void setCssField2(final String pCssField2) {
        this.mCssField2 = pCssField2;
    }

    /**
     * @return the cssField3
     */
    public String getCssField3() {
        return mCssField3;
    }

    /**
     * @param pCssField3 the cssField3 to set
     */
    public void setCssField3(final String pCssField3) {
        this.mCssField3 = pCssField3;
    }

    /**
     * @return the cssField4
     */
    public String getCssField4() {
        return mCssField4;
    }

    /**
     * @param pCssField4 the cssField4 to set
     */
    public void setCssField4(final String pCssField4) {
        this.mCssField4 = pCssField4;
    }

    /**
     * @return the cssField5
     */
    public String getCssField5() {
        return mCssField5;
    }

    /**
     * @param pCssField5 the cssField5 to set
     */
    public void setCssField5(final String pCssField5) {
        this.mCssField5 = pCssField5;
    }

    /**
     * @return the cssField6
     */
    public String getCssField6() {
        return mCssField6;
    }

    /**
     * @param pCssField6 the cssField6 to set
     */
    public void setCssField6(final String pCssField6) {
        this.mCssField6 = pCssField6;
    }

    /**
     * @return the cssField7
     */
    public String getCssField7() {
        return mCssField7;
    }

    /**
     * @param pCssField7 the cssField7 to set
     */
    public void setCssField7(final String pCssField7) {
        this.mCssField7 = pCssField7;
    }

    /**
     * @return the cssField8
     */
    public String getCssField8() {
        return mCssField8;
    }

    /**
     * @param pCssField8 the cssField8 to set
     */
    public void setCssField8(final String pCssField8) {
        this.mCssField8 = pCssField8;
    }

    /**
     * @return the cssField9
     */
    public String getCssField9() {
        return mCssField9;
    }

    /**
     * @param pCssField9 the cssField9 to set
     */
    public void setCssField9(final String pCssField9) {
        this.mCssField9 = pCssField9;
    }

    /**
     * @return the cssField10
     */
    public String getCssField10() {
        return mCssField10;
    }

    /**
     * @param pCssField10 the cssField10 to set
     */
    public void setCssField10(final String pCssField10) {
        this.mCssField10 = pCssField10;
    }

    /**
     * @return the cssField11
     */
    public String getCssField11() {
        return mCssField11;
    }

    /**
     * @param pCssField11 the cssField11 to set
     */
    public void setCssField11(final String pCssField11) {
        this.mCssField11 = pCssField11;
    }

    /**
     * @return the cssField12
     */
    public String getCssField12() {
        return mCssField12;
    }

    /**
     * @param pCssField12 the cssField12 to set
     */
    public void setCssField12(final String pCssField12) {
        this.mCssField12 = pCssField12;
    }

    /**
     * @return the cssField13
     */
    public String getCssField13() {
        return mCssField13;
    }

    /**
     * @param pCssField13 the cssField13 to set
     */
    public void setCssField13(final String pCssField13) {
        this.mCssField13 = pCssField13;
    }

    /**
     * @return the cssField14
     */
    public String getCssField14() {
        return mCssField14;
    }

    /**
     * @param pCssField14 the cssField14 to set
     */
    public void setCssField14(final String pCssField14) {
        this.mCssField14 = pCssField14;
    }

    /**
     * @return the cssField15
     */
    public String getCssField15() {
        return mCssField15;
    }

    /**
     * @param pCssField15 the cssField15 to set
     */
    public void setCssField15(final String pCssField15) {
        this.mCssField15 = pCssField15;
    }

    /**
     * @return the cssField16
     */
    public String getCssField16() {
        return mCssField16;
    }

    /**
     * @param pCssField16 the cssField16 to set
     */
    public void setCssField16(final String pCssField16) {
        this.mCssField16 = pCssField16;
    }

    /**
     * @return the requiredTable
     */
    public String getRequiredTable() {
        // Returns the table name as stored; this class never checks it against a database or for
        // blank text.
        return mRequiredTable;
    }

    /**
     * @param pRequiredTable the requiredTable to set
     */
    public void setRequiredTable(final String pRequiredTable) {
        this.mRequiredTable = pRequiredTable;
    }

    /**
     * @return the requiredField
     */
    public String getRequiredField() {
        // The raw comma delimited text is handed back untouched. Splitting it and matching the
        // numbers against the CSS columns is left to the caller, and null or empty text is passed
        // through as it is.
        return mRequiredField;
    }

    /**
     * @param pRequiredField the requiredField to set
     */
    public void setRequiredField(final String pRequiredField) {
        this.mRequiredField = pRequiredField;
    }

    /**
     * @return the processLevelFunction
     */
    public String getProcessLevelFunction() {
        return mProcessLevelFunction;
    }

    /**
     * @param pProcessLevelFunction the processLevelFunction to set
     */
    public void setProcessLevelFunction(final String pProcessLevelFunction) {
        this.mProcessLevelFunction = pProcessLevelFunction;
    }

    /**
     * @return the checkRecordExistSql
     */
    public String getCheckRecordExistSql() {
        // Returns the SQL text exactly as it came from the metadata, with nothing added, parsed or
        // checked here.
        return mCheckRecordExistSql;
    }

    /**
     * @param pCheckRecordExistSql the checkRecordExistSql to set
     */
    public void setCheckRecordExistSql(final String pCheckRecordExistSql) {
        this.mCheckRecordExistSql = pCheckRecordExistSql;
    }

    /**
     * @return the enforceUdiActionFlag
     */
    public Boolean getEnforceUdiActionFlag() {
        // A Boolean, not a boolean, so there are three states. Null means the JSON gave no value,
        // and testing it directly in a condition would throw a NullPointerException.
        return mEnforceUdiActionFlag;
    }

    /**
     * @param pEnforceUdiActionFlag the enforceUdiActionFlag to set
     */
    public void setEnforceUdiActionFlag(final Boolean pEnforceUdiActionFlag) {
        this.mEnforceUdiActionFlag = pEnforceUdiActionFlag;
    }

    /**
     * @return the enforceDiuActionFlag
     */
    public Boolean getEnforceDiuActionFlag() {
        // Null is possible here as well, for the same reason as the udi flag.
        return mEnforceDiuActionFlag;
    }

    /**
     * @param pEnforceDiuActionFlag the enforceDiuActionFlag to set
     */
    public void setEnforceDiuActionFlag(final Boolean pEnforceDiuActionFlag) {
        this.mEnforceDiuActionFlag = pEnforceDiuActionFlag;
    }

    /**
     * @return the csvFileName
     */
    public String getCsvFileName() {
        return mCsvFileName;
    }

    /**
     * @param pCsvFileName the csvFileName to set
     */
    public void setCsvFileName(final String pCsvFileName) {
        this.mCsvFileName = pCsvFileName;
    }

    /**
     * @return the csvNodePath
     */
    public String getCsvNodePath() {
        return mCsvNodePath;
    }

    /**
     * @param pCsvNodePath the csvNodePath to set
     */
    public void setCsvNodePath(final String pCsvNodePath) {
        this.mCsvNodePath = pCsvNodePath;
    }

    /**
     * @return the nodeSequence
     */
    public Integer getNodeSequence() {
        return mNodeSequence;
    }

    /**
     * @param pNodeSequence the nodeSequence to set
     */
    public void setNodeSequence(final Integer pNodeSequence) {
        this.mNodeSequence = pNodeSequence;
    }

    /**
     * @return the levelActions
     */
    public List<LevelAction> getLevelActions() {
        // Returns the list that was set, not a copy and not an empty list, so it is null until the
        // setter runs. Changes a caller makes to the returned list show up in this object.
        return mLevelActions;
    }

    /**
     * @param pLevelAction the levelActions to set
     */
    @JsonProperty("levelAction")
    public void setLevelActions(final List<LevelAction> pLevelAction) {
        // The list is kept as passed, so whoever built it still shares it with this object.
        this.mLevelActions = pLevelAction;
    }

    /**
     * Convenience method to hand back this:
     *
     * cssField | cssField2 | cssField3 | cssField4 |
     * cssField5 | cssField6 | cssField7 | cssField8 |
     * cssField9 | cssField10 | cssField11 | cssField12 |
     * cssField13 | cssField14 | cssField15 | cssField16
     *
     * @return the cssField list
     */
    public List<String> getCSSFieldsList() {
        // The result always has exactly 16 entries, one per column, so column n is at index n - 1
        // (cssField16 is at index 15). Unset columns stay in the list as null rather than being
        // dropped, which keeps every position stable. Each call builds a new list, so changing it
        // does not touch this object.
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
        fields.add(getCssField12());
        fields.add(getCssField13());
        fields.add(getCssField14());
        fields.add(getCssField15());
        fields.add(getCssField16());
        return fields;
    }

    /**
     * Prints only the sequence number and step name so log lines stay short; the column values and
     * actions are left out.
     */
    @Override
    public String toString() {
        return "MigrationLevel{" +
                "mSequenceNo=" + mSequenceNo +
                ", mStepName='" + mStepName + '\'' +
                '}';
    }

}
