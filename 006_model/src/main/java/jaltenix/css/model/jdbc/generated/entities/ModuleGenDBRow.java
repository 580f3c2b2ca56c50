/*
 * Typed getters and setters over a CSS.MODULE row whose ten values the inherited row base stores
 * by zero-based attribute position. Each position constant is read from ModuleTableDef's enum when
 * the class loads, and each accessor casts or passes the value through getAttributeValue or
 * setAttributeValue at that position. The row binds to ModuleTableDef's shared instance when
 * constructed and binds to it again after deserialization, so it works with the column list that
 * definition builds.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.ModuleDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBRow;
import jaltenix.css.model.pojo.ModuleDataObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Timestamp;

/**
 * Typed accessors for CSS.MODULE rows.
 */
public class ModuleGenDBRow extends CSSDBRow<ModuleDataObject, ModuleDBRow> {
    /**
     * An explicit UID, so serialized rows do not depend on a UID computed from the class's shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The positions run from MODULEID_INDEX = 0 to VERSIONNUMBER_INDEX = 9; each *_NAME holds the
     * enum constant's name, such as "ModuleId", not the database column name such as "MODULE_ID".
     */
    public static final int MODULEID_INDEX = ModuleTableDef.AttributesEnum.ModuleId.attributeIndex();
    public static final String MODULEID_NAME = ModuleTableDef.AttributesEnum.ModuleId.name();
    public static final int CODE_INDEX = ModuleTableDef.AttributesEnum.Code.attributeIndex();
    public static final String CODE_NAME = ModuleTableDef.AttributesEnum.Code.name();
    public static final int LICENSEAREA_INDEX = ModuleTableDef.AttributesEnum.LicenseArea.attributeIndex();
    public static final String LICENSEAREA_NAME = ModuleTableDef.AttributesEnum.LicenseArea.name();
    public static final int NAME_INDEX = ModuleTableDef.AttributesEnum.Name.attributeIndex();
    public static final String NAME_NAME = ModuleTableDef.AttributesEnum.Name.name();
    public static final int PLUGINID_INDEX = ModuleTableDef.AttributesEnum.PluginId.attributeIndex();
    public static final String PLUGINID_NAME = ModuleTableDef.AttributesEnum.PluginId.name();
    public static final int CREATEDON_INDEX = ModuleTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = ModuleTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = ModuleTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = ModuleTableDef.AttributesEnum.CreatedBy.name();
    public static final int UPDATEDON_INDEX = ModuleTableDef.AttributesEnum.UpdatedOn.attributeIndex();
    public static final String UPDATEDON_NAME = ModuleTableDef.AttributesEnum.UpdatedOn.name();
    public static final int UPDATEDBY_INDEX = ModuleTableDef.AttributesEnum.UpdatedBy.attributeIndex();
    public static final String UPDATEDBY_NAME = ModuleTableDef.AttributesEnum.UpdatedBy.name();
    public static final int VERSIONNUMBER_INDEX = ModuleTableDef.AttributesEnum.VersionNumber.attributeIndex();
    public static final String VERSIONNUMBER_NAME = ModuleTableDef.AttributesEnum.VersionNumber.name();

    /**
     * The no-argument form binds to the shared ModuleTableDef singleton.
     */
    protected ModuleGenDBRow() {
        super(ModuleTableDef.singleton());
    }

    /**
     * Accepts any definition typed for ModuleDBRow rows, in place of the singleton.
     */
    protected ModuleGenDBRow(FlexDBTable<ModuleDBRow> def) {
        super(def);
    }

    /**
     * Static access to the same singleton the default constructor uses.
     */
    public static ModuleTableDef getTableDef() {
        return ModuleTableDef.singleton();
    }

    /**
     * Java deserialization calls this. After the default field restore, it binds the row to the
     * shared singleton, so the row matches rows that were built normally.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.setDef(ModuleTableDef.singleton());
    }

    /**
     * The cast throws ClassCastException if the slot holds something other than a Long; a null
     * slot returns null.
     */
    public Long getModuleId() {
        return (Long) getAttributeValue(MODULEID_INDEX);
    }

    public void setModuleId(Long value) {
        setAttributeValue(MODULEID_INDEX, value);
    }

    public String getCode() {
        return (String) getAttributeValue(CODE_INDEX);
    }

    public void setCode(String value) {
        setAttributeValue(CODE_INDEX, value);
    }

    /**
     * Returns the LICENSE_AREA value as a plain string; no interpretation happens here.
     */
    public String getLicenseArea() {
        return (String) getAttributeValue(LICENSEAREA_INDEX);
    }

    public void setLicenseArea(String value) {
        setAttributeValue(LICENSEAREA_INDEX, value);
    }

    /**
     * Returns the NAME column's value, not the name of the row or table.
     */
    public String getName() {
        return (String) getAttributeValue(NAME_INDEX);
    }

    public void setName(String value) {
        setAttributeValue(NAME_INDEX, value);
    }

    /**
     * Returns only the stored id; no plugin row is loaded.
     */
    public Long getPluginId() {
        return (Long) getAttributeValue(PLUGINID_INDEX);
    }

    public void setPluginId(Long value) {
        setAttributeValue(PLUGINID_INDEX, value);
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
     * Returns Integer, in line with the FlexIntegerDBColumn that ModuleTableDef uses for
     * VERSION_NUMBER.
     */
    public Integer getVersionNumber() {
        return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
    }

    /**
     * Writes position 9 as given; no increment or comparison happens here.
     */
    public void setVersionNumber(Integer value) {
        setAttributeValue(VERSIONNUMBER_INDEX, value);
    }
}
