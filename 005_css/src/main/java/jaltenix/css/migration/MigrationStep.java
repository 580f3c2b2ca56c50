/*
 * Mutable holder for one migration step: its codes and names, the metadata and plugin input it
 * comes from, and the records fetched for it. Each field is set through its setter and read back
 * unchanged, and nothing here checks or derives values, so callers fill it in before passing it
 * on. MigrationStepGrouper reads getModuleStep to work out the order of steps.
 */
package jaltenix.css.migration;

import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.plugin.input.PluginStepMigrationInput;
import jaltenix.css.report.process.datafetching.DataRecord;

import java.util.List;

public class MigrationStep {

    private String mCode;
    private String mName;
    private String mModuleCode;
    private String mEntityType;
    private String mEntityName;

    private List<MigrationObject> mMigrationObjects;
    /**
     * Must be non-null before the step reaches MigrationStepGrouper, which reads its base module
     * and base top-level step to build the step's key and to find its dependencies.
     */
    private ModuleStep mModuleStep;
    private PluginStepMigrationInput mPluginStep;

    private List<DataRecord> mMigrationRecords;
    /**
     * Set on its own; nothing here keeps it matched to the size of mMigrationRecords, so the two
     * can differ.
     */
    private int mTotalRecordCount;

    public String getCode() {
        return mCode;
    }

    public void setCode(String pCode) {
        mCode = pCode;
    }

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public String getModuleCode() {
        return mModuleCode;
    }

    public void setModuleCode(String pModuleCode) {
        mModuleCode = pModuleCode;
    }


    public List<MigrationObject> getMigrationObjects() {
        return mMigrationObjects;
    }

    public void setMigrationObjects(List<MigrationObject> pMigrationObjects) {
        mMigrationObjects = pMigrationObjects;
    }

    public List<DataRecord> getMigrationRecords() {
        return mMigrationRecords;
    }

    public void setMigrationRecords(List<DataRecord> pMigrationRecords) {
        mMigrationRecords = pMigrationRecords;
    }

    public String getEntityName() {
        return mEntityName;
    }

    public void setEntityName(String pEntityName) {
        mEntityName = pEntityName;
    }

    public String getEntityType() {
        return mEntityType;
    }

    public void setEntityType(String pEntityType) {
        mEntityType = pEntityType;
    }

    @Override
    public String toString() {
        // Prints only module code, step code, entity name and entity type, leaving out the name,
        // record lists and plugin input, so the grouper's circular-dependency message stays short.
        return "MigrationStep{" +
                "ModuleCode='" + mModuleCode + '\'' +
                ", StepCode='" + mCode + '\'' +
                ", EntityName='" + mEntityName + '\'' +
                ", EntityType='" + mEntityType + '\'' +
                '}';
    }

    public PluginStepMigrationInput getPluginStep() {
        return mPluginStep;
    }

    public void setPluginStep(PluginStepMigrationInput pPluginStep) {
        mPluginStep = pPluginStep;
    }

    public ModuleStep getModuleStep() {
        return mModuleStep;
    }

    public void setModuleStep(ModuleStep pModuleStep) {
        mModuleStep = pModuleStep;
    }

    public int getTotalRecordCount() {
        return mTotalRecordCount;
    }

    public void setTotalRecordCount(int pTotalRecordCount) {
        mTotalRecordCount = pTotalRecordCount;
    }
}
