/*
 * Carries one migration step's input: its module, step and entity name, plus per-record data keyed
 * by a string.
 */
package jaltenix.css.plugin.input;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PluginStepMigrationInput implements Serializable {

    private static final long serialVersionUID = -2783535262455815221L;

    private String mModuleStepCode;
    private String mModuleCode;
    private String mEntityName;

    /**
     * Starts as an empty HashMap, but setRecordData may replace it with any map, including null.
     */
    private Map<String, PluginStepMigrationRecordData> mRecordData = new HashMap<>();

    /**
     * Leaves all three strings null until their setters are called.
     */
    public PluginStepMigrationInput() {
        super();
    }

    public String getModuleStepCode() {
        return this.mModuleStepCode;
    }

    public void setModuleStepCode(String pModuleStepCode) {
        this.mModuleStepCode = pModuleStepCode;
    }

    public String getModuleCode() {
        return this.mModuleCode;
    }

    public void setModuleCode(String pModuleCode) {
        this.mModuleCode = pModuleCode;
    }

    public String getEntityName() {
        return this.mEntityName;
    }

    public void setEntityName(String pEntityName) {
        this.mEntityName = pEntityName;
    }

    public Map<String, PluginStepMigrationRecordData> getRecordData() {
        return this.mRecordData;
    }

    public void setRecordData(Map<String, PluginStepMigrationRecordData> pRecordData) {
        this.mRecordData = pRecordData;
    }

}
