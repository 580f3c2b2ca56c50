/*
 * Gives typed get and set methods over the eleven attribute slots of a CSS.RUN_SETTINGS row. Each
 * accessor casts or stores through the base class's attribute array, at a slot taken from
 * RunSettingsTableDef.AttributesEnum. A row is bound to the RunSettingsTableDef singleton by
 * default or to a supplied definition, and is always rebound to the singleton when it is
 * deserialized.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.RunSettingsDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBRow;
import jaltenix.css.model.pojo.RunSettingsDataObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Timestamp;

/**
 * Typed accessors for CSS.RUN_SETTINGS rows.
 */
public class RunSettingsGenDBRow extends CSSDBRow<RunSettingsDataObject, RunSettingsDBRow> {
    /**
     * Fixed stream version. Changing it makes previously serialized rows unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Each _INDEX constant is the enum constant's zero-based attributeIndex, and each _NAME is its
     * constant name. RUNSETTINGSID_INDEX is 0.
     */
    public static final int RUNSETTINGSID_INDEX = RunSettingsTableDef.AttributesEnum.RunSettingsId.attributeIndex();
    public static final String RUNSETTINGSID_NAME = RunSettingsTableDef.AttributesEnum.RunSettingsId.name();
    public static final int APPLICATIONTYPE_INDEX = RunSettingsTableDef.AttributesEnum.ApplicationType.attributeIndex();
    public static final String APPLICATIONTYPE_NAME = RunSettingsTableDef.AttributesEnum.ApplicationType.name();
    public static final int DESCRIPTION_INDEX = RunSettingsTableDef.AttributesEnum.Description.attributeIndex();
    public static final String DESCRIPTION_NAME = RunSettingsTableDef.AttributesEnum.Description.name();
    /**
     * NAME_INDEX is 3 and NAME_NAME is "Name", taken from the enum constant's name().
     */
    public static final int NAME_INDEX = RunSettingsTableDef.AttributesEnum.Name.attributeIndex();
    public static final String NAME_NAME = RunSettingsTableDef.AttributesEnum.Name.name();
    public static final int OWNERID_INDEX = RunSettingsTableDef.AttributesEnum.OwnerId.attributeIndex();
    public static final String OWNERID_NAME = RunSettingsTableDef.AttributesEnum.OwnerId.name();
    public static final int SETTINGSDATA_INDEX = RunSettingsTableDef.AttributesEnum.SettingsData.attributeIndex();
    public static final String SETTINGSDATA_NAME = RunSettingsTableDef.AttributesEnum.SettingsData.name();
    public static final int CREATEDON_INDEX = RunSettingsTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = RunSettingsTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = RunSettingsTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = RunSettingsTableDef.AttributesEnum.CreatedBy.name();
    public static final int UPDATEDON_INDEX = RunSettingsTableDef.AttributesEnum.UpdatedOn.attributeIndex();
    public static final String UPDATEDON_NAME = RunSettingsTableDef.AttributesEnum.UpdatedOn.name();
    public static final int UPDATEDBY_INDEX = RunSettingsTableDef.AttributesEnum.UpdatedBy.attributeIndex();
    public static final String UPDATEDBY_NAME = RunSettingsTableDef.AttributesEnum.UpdatedBy.name();
    /**
     * VERSIONNUMBER_INDEX is 10, the last slot.
     */
    public static final int VERSIONNUMBER_INDEX = RunSettingsTableDef.AttributesEnum.VersionNumber.attributeIndex();
    public static final String VERSIONNUMBER_NAME = RunSettingsTableDef.AttributesEnum.VersionNumber.name();

    /**
     * Binds the row to the shared RunSettingsTableDef definition.
     */
    protected RunSettingsGenDBRow() {
        super(RunSettingsTableDef.singleton());
    }

    /**
     * Lets a caller bind the row to another definition of the same row type.
     */
    protected RunSettingsGenDBRow(FlexDBTable<RunSettingsDBRow> def) {
        super(def);
    }

    /**
     * Static, so callers can reach the definition without a row.
     */
    public static RunSettingsTableDef getTableDef() {
        return RunSettingsTableDef.singleton();
    }

    /**
     * Java serialization calls this instead of the default read. defaultReadObject restores the
     * serializable fields before the definition is set.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Overwrites any definition supplied through the second constructor, so a deserialized row
        // always uses RunSettingsTableDef.
        this.setDef(RunSettingsTableDef.singleton());
    }

    /**
     * The cast throws ClassCastException if the slot holds a non-Long value. An empty slot yields
     * null.
     */
    public Long getRunSettingsId() {
        return (Long) getAttributeValue(RUNSETTINGSID_INDEX);
    }

    public void setRunSettingsId(Long value) {
        setAttributeValue(RUNSETTINGSID_INDEX, value);
    }

    public String getApplicationType() {
        return (String) getAttributeValue(APPLICATIONTYPE_INDEX);
    }

    public void setApplicationType(String value) {
        setAttributeValue(APPLICATIONTYPE_INDEX, value);
    }

    /**
     * DESCRIPTION is a VARCHAR of size 4000 in the table definition and is read as a String.
     */
    public String getDescription() {
        return (String) getAttributeValue(DESCRIPTION_INDEX);
    }

    public void setDescription(String value) {
        setAttributeValue(DESCRIPTION_INDEX, value);
    }

    /**
     * getName returns the NAME column's value from slot 3.
     */
    public String getName() {
        return (String) getAttributeValue(NAME_INDEX);
    }

    public void setName(String value) {
        setAttributeValue(NAME_INDEX, value);
    }

    public Long getOwnerId() {
        return (Long) getAttributeValue(OWNERID_INDEX);
    }

    public void setOwnerId(Long value) {
        setAttributeValue(OWNERID_INDEX, value);
    }

    /**
     * SETTINGS_DATA is declared as a CLOB column, yet this getter casts its slot to String.
     */
    public String getSettingsData() {
        return (String) getAttributeValue(SETTINGSDATA_INDEX);
    }

    public void setSettingsData(String value) {
        setAttributeValue(SETTINGSDATA_INDEX, value);
    }

    public Timestamp getCreatedOn() {
        return (Timestamp) getAttributeValue(CREATEDON_INDEX);
    }

    public void setCreatedOn(Timestamp value) {
        setAttributeValue(CREATEDON_INDEX, value);
    }

    public String getCreatedBy() {
        return (String) getAttributeValue(CREATEDBY_INDEX);
    }

    public void setCreatedBy(String value) {
        setAttributeValue(CREATEDBY_INDEX, value);
    }

    public Timestamp getUpdatedOn() {
        return (Timestamp) getAttributeValue(UPDATEDON_INDEX);
    }

    public void setUpdatedOn(Timestamp value) {
        setAttributeValue(UPDATEDON_INDEX, value);
    }

    public String getUpdatedBy() {
        return (String) getAttributeValue(UPDATEDBY_INDEX);
    }

    public void setUpdatedBy(String value) {
        setAttributeValue(UPDATEDBY_INDEX, value);
    }

    /**
     * Read as Integer, matching the FlexIntegerDBColumn that the table uses for VERSION_NUMBER.
     */
    public Integer getVersionNumber() {
        return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
    }

    public void setVersionNumber(Integer value) {
        setAttributeValue(VERSIONNUMBER_INDEX, value);
    }
}
