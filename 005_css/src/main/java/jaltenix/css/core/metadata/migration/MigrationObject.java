package jaltenix.css.core.metadata.migration;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * The Migration objects define classes or objects which should be used for various events in a migration process.
 * <p>
 * The migration scheme is pulled from Json formatted metadata and inserted into this class
 */
public class MigrationObject implements Serializable {

    /**
     * This fixed id ties stored serialized forms to this class. Changing it makes MigrationObject
     * data written earlier impossible to read back, including any nested levels and following
     * objects.
     */
    private static final long serialVersionUID = -4146874320474347186L;
    /**
     * A unique object identifier
     */
    private String mId;
    /**
     * The object's meaningful name
     */
    private String mName;
    /**
     * The type of object
     */
    private String mMigrationType;
    /**
     * The module the object is associated with
     */
    private String mCoreModuleName;
    /**
     * The step name
     */
    private String mStepName;
    /**
     * A meaningful description
     */
    private String mDescription;
    /**
     * Any helpful detailed instructions
     */
    private String mInstructions;
    /**
     * Default Excel workbook
     */
    private String mWorkbookName;
    /**
     * True if installed by CSS
     */
    private Boolean mCssSeededFlag;
    /**
     * True if enabled, false if not
     */
    private Boolean mEnabledFlag;
    /**
     * If the object is ready for use
     */
    private Boolean mPublishedFlag;
    /**
     * If the object is locked
     */
    private Boolean mLockedFlag;
    /**
     * The object version
     */
    private Double mVersionNum;
    /**
     * The minimum CSS version required for the object
     */
    private String mMinCssVersion;
    /**
     * The name of the CSV object
     */
    private String mCsvObjectName;
    /**
     * The job package name
     */
    private String mJobPackage;
    /**
     * The job definition name
     */
    private String mJobDefinition;
    /**
     * The FBDI WSDL
     */
    private String mFbdiWsdl;
    /**
     * The FBDI job
     */
    private String mFbdiJob;
    /**
     * A mechanism to link two objects together.
     */
    private String mFollowingMigrationName;
    /**
     * A mechanism to link two objects together.
     */
    private MigrationObject mFollowingMigrationObject;
    /**
     * The ESS package name
     */
    private String mEssJobPackage;
    /**
     * The ESS job definition name
     */
    private String mEssJobDefinition;
    /**
     * A comma delimited string of ESS parameters
     */
    private String mEssJobParams;
    /**
     * The CSV service name
     */
    private String mCsvServiceName;

    /**
     * A list of MigrationLevel(s) of this object
     */
    private List<MigrationLevel> mMigrationLevels;

    /**
     * @return the id
     */
    public String getId() {
        // Nothing here enforces that the id is unique or present; that is up to whoever loads the
        // metadata.
        return mId;
    }

    /**
     * @param pId the id to set
     */
    public void setId(final String pId) {
        this.mId = pId;
    }

    /**
     * @return the name
     */
    public String getName() {
        return mName;
    }

    /**
     * @param name the name to set
     */
    public void setName(final String name) {
        this.mName = name;
    }

    /**
     * @return the migrationType
     */
    public String getMigrationType() {
        return mMigrationType;
    }

    /**
     * @param migrationType the migrationType to set
     */
    public void setMigrationType(final String migrationType) {
        this.mMigrationType = migrationType;
    }

    /**
     * @return the coreModuleName
     */
    public String getCoreModuleName() {
        return mCoreModuleName;
    }

    /**
     * @param coreModuleName the coreModuleName to set
     */
    public void setCoreModuleName(final String coreModuleName) {
        this.mCoreModuleName = coreModuleName;
    }

    /**
     * @return the stepName
     */
    public String getStepName() {
        return mStepName;
    }

    /**
     * @param stepName the stepName to set
     */
    public void setStepName(final String stepName) {
        this.mStepName = stepName;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(final String description) {
        this.mDescription = description;
    }

    /**
     * @return the instructions
     */
    public String getInstructions() {
        return mInstructions;
    }

    /**
     * @param instructions the instructions to set
     */
    public void setInstructions(final String instructions) {
        this.mInstructions = instructions;
    }

    /**
     * @return the workbookName
     */
    public String getWorkbookName() {
        return mWorkbookName;
    }

    /**
     * @param workbookName the workbookName to set
     */
    public void setWorkbookName(final String workbookName) {
        this.mWorkbookName = workbookName;
    }

    /**
     * @return the cssSeededFlag
     */
    public Boolean getCssSeededFlag() {
        return mCssSeededFlag;
    }

    /**
     * @param cssSeededFlag the cssSeededFlag to set
     */
    public void setCssSeededFlag(final Boolean cssSeededFlag) {
        this.mCssSeededFlag = cssSeededFlag;
    }

    /**
     * @return the enabledFlag
     */
    public Boolean getEnabledFlag() {
        return mEnabledFlag;
    }

    /**
     * @param enabledFlag the enabledFlag to set
     */
    public void setEnabledFlag(final Boolean enabledFlag) {
        this.mEnabledFlag = enabledFlag;
    }

    /**
     * @return the publishedFlag
     */
    public Boolean getPublishedFlag() {
        return mPublishedFlag;
    }

    /**
     * @param publishedFlag the publishedFlag to set
     */
    public void setPublishedFlag(final Boolean publishedFlag) {
        this.mPublishedFlag = publishedFlag;
    }

    /**
     * @return the lockedFlag
     */
    public Boolean getLockedFlag() {
        return mLockedFlag;
    }

    /**
     * @param lockedFlag the lockedFlag to set
     */
    public void setLockedFlag(final Boolean lockedFlag) {
        this.mLockedFlag = lockedFlag;
    }

    /**
     * @return the versionNum
     */
    public Double getVersionNum() {
        // A boxed Double that is null when the JSON omitted it, so unboxing it without a check
        // throws. Being floating point, an exact equality test between two versions can give an
        // unexpected result.
        return mVersionNum;
    }

    /**
     * @param versionNum the versionNum to set
     */
    public void setVersionNum(final Double versionNum) {
        this.mVersionNum = versionNum;
    }

    /**
     * @return the minCssVersion
     */
    public String getMinCssVersion() {
        // Kept as free text; nothing in this class parses it or compares it with the version
        // number.
        return mMinCssVersion;
    }

    /**
     * @param minCssVersion the minCssVersion to set
     */
    public void setMinCssVersion(final String minCssVersion) {
        this.mMinCssVersion = minCssVersion;
    }

    /**
     * @return the csvObjectName
     */
    public String getCsvObjectName() {
        return mCsvObjectName;
    }

    /**
     * @param csvObjectName the csvObjectName to set
     */
    public void setCsvObjectName(final String csvObjectName) {
        this.mCsvObjectName = csvObjectName;
    }

    /**
     * @return the jobPackage
     */
    public String getJobPackage() {
        return mJobPackage;
    }

    /**
     * @param jobPackage the jobPackage to set
     */
    public void setJobPackage(final String jobPackage) {
        this.mJobPackage = jobPackage;
    }

    /**
     * @return the jobDefinition
     */
    public String getJobDefinition() {
        return mJobDefinition;
    }

    /**
     * @param jobDefinition the jobDefinition to set
     */
    public void setJobDefinition(final String jobDefinition) {
        this.mJobDefinition = jobDefinition;
    }

    /**
     * @return the fbdiWsdl
     */
    public String getFbdiWsdl() {
        return mFbdiWsdl;
    }

    /**
     * @param fbdiWsdl the fbdiWsdl to set
     */
    public void setFbdiWsdl(final String fbdiWsdl) {
        this.mFbdiWsdl = fbdiWsdl;
    }

    /**
     * @return the fbdiJob
     */
    public String getFbdiJob() {
        return mFbdiJob;
    }

    /**
     * @param fbdiJob the fbdiJob to set
     */
    public void setFbdiJob(final String fbdiJob) {
        this.mFbdiJob = fbdiJob;
    }

    /**
     * @return the followingMigrationName
     */
    public String getFollowingMigrationName() {
        return mFollowingMigrationName;
    }

    /**
     * @param followingMigrationName the followingMigrationName to set
     */
    public void setFollowingMigrationName(final String followingMigrationName) {
        // Holds only the name of the linked object. Nothing here resolves it, so the object
        // reference below stays null until something calls its setter, and the two can disagree.
        this.mFollowingMigrationName = followingMigrationName;
    }

    /**
     * @return the followingMigrationObject
     */
    public MigrationObject getFollowingMigrationObject() {
        // Returns the linked object itself, not a copy. A chain that loops back on itself is not
        // detected here, so walking the links from one object to the next may never stop.
        return mFollowingMigrationObject;
    }

    /**
     * @param pFollowingMigrationObject the followingMigrationObject to set
     */
    public void setFollowingMigrationObject(MigrationObject pFollowingMigrationObject) {
        this.mFollowingMigrationObject = pFollowingMigrationObject;
    }

    /**
     * @return the essJobPackage
     */
    public String getEssJobPackage() {
        return mEssJobPackage;
    }

    /**
     * @param essJobPackage the essJobPackage to set
     */
    public void setEssJobPackage(final String essJobPackage) {
        this.mEssJobPackage = essJobPackage;
    }

    /**
     * @return the essJobDefinition
     */
    public String getEssJobDefinition() {
        return mEssJobDefinition;
    }

    /**
     * @param essJobDefinition the essJobDefinition to set
     */
    public void setEssJobDefinition(final String essJobDefinition) {
        this.mEssJobDefinition = essJobDefinition;
    }

    /**
     * @return the essJobParams
     */
    public String getEssJobParams() {
        return mEssJobParams;
    }

    /**
     * @param essJobParams the essJobParams to set
     */
    public void setEssJobParams(final String essJobParams) {
        // The raw comma delimited string is stored unsplit; null and empty text are kept exactly
        // as given.
        this.mEssJobParams = essJobParams;
    }

    /**
     * @return the csvServiceName
     */
    public String getCsvServiceName() {
        return mCsvServiceName;
    }

    /**
     * @param csvServiceName the csvServiceName to set
     */
    public void setCsvServiceName(final String csvServiceName) {
        this.mCsvServiceName = csvServiceName;
    }

    /**
     * @return the migrationLevels
     */
    public List<MigrationLevel> getMigrationLevels() {
        // Returns the list that was set, not a copy, so it is null if the JSON had no level
        // entries. Edits made through it change this object.
        return mMigrationLevels;
    }

    /**
     * @param pMigrationLevels the migrationLevels to set
     */
    @JsonProperty("migrationLevel")
    public void setMigrationLevels(final List<MigrationLevel> pMigrationLevels) {
        this.mMigrationLevels = pMigrationLevels;
    }

    /**
     * Leaves out the levels and the following object, so printing a linked chain of objects never
     * recurses into them.
     */
    @Override
    public String toString() {
        return "MigrationObject (metadata) {" +
                "mCoreModuleName='" + mCoreModuleName + '\'' +
                ", mMigrationType='" + mMigrationType + '\'' +
                ", mStepName='" + mStepName + '\'' +
                ", mName='" + mName + '\'' +
                '}';
    }
}
