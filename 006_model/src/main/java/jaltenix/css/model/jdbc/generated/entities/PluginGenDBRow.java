/*
 * Typed getters and setters over a CSS.PLUGIN row whose twelve values the inherited row base
 * stores by zero-based attribute position. The position and name constants come from
 * PluginTableDef's enum, and every accessor reads or writes the slot at that position, casting on
 * reads. A row is tied to a table definition when constructed, and readObject ties it again to the
 * shared PluginTableDef after deserialization. The Java types here follow the column classes
 * PluginTableDef declares: Long for ids, Integer for VERSION_NUMBER, Timestamp for audit times and
 * String for the rest.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.PluginDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBRow;
import jaltenix.css.model.pojo.PluginDataObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Timestamp;

/**
 * Typed accessors for CSS.PLUGIN rows.
 */
public class PluginGenDBRow extends CSSDBRow<PluginDataObject, PluginDBRow> {
    /**
     * An explicit UID, so deserialization does not depend on a UID computed from the class's
     * shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Positions run from PLUGINID_INDEX = 0 to VERSIONNUMBER_INDEX = 11; each *_NAME holds the
     * enum constant name, such as "PluginId", not the database column name.
     */
    public static final int PLUGINID_INDEX = PluginTableDef.AttributesEnum.PluginId.attributeIndex();
    public static final String PLUGINID_NAME = PluginTableDef.AttributesEnum.PluginId.name();
    /**
     * ActivePluginVersionId sits at position 1, directly after the plugin's own id.
     */
    public static final int ACTIVEPLUGINVERSIONID_INDEX = PluginTableDef.AttributesEnum.ActivePluginVersionId.attributeIndex();
    public static final String ACTIVEPLUGINVERSIONID_NAME = PluginTableDef.AttributesEnum.ActivePluginVersionId.name();
    public static final int APPLICATIONTYPE_INDEX = PluginTableDef.AttributesEnum.ApplicationType.attributeIndex();
    public static final String APPLICATIONTYPE_NAME = PluginTableDef.AttributesEnum.ApplicationType.name();
    public static final int CODE_INDEX = PluginTableDef.AttributesEnum.Code.attributeIndex();
    public static final String CODE_NAME = PluginTableDef.AttributesEnum.Code.name();
    public static final int DESCRIPTION_INDEX = PluginTableDef.AttributesEnum.Description.attributeIndex();
    public static final String DESCRIPTION_NAME = PluginTableDef.AttributesEnum.Description.name();
    /**
     * IsActive sits at position 5.
     */
    public static final int ISACTIVE_INDEX = PluginTableDef.AttributesEnum.IsActive.attributeIndex();
    public static final String ISACTIVE_NAME = PluginTableDef.AttributesEnum.IsActive.name();
    public static final int NAME_INDEX = PluginTableDef.AttributesEnum.Name.attributeIndex();
    public static final String NAME_NAME = PluginTableDef.AttributesEnum.Name.name();
    public static final int CREATEDON_INDEX = PluginTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = PluginTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = PluginTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = PluginTableDef.AttributesEnum.CreatedBy.name();
    public static final int UPDATEDON_INDEX = PluginTableDef.AttributesEnum.UpdatedOn.attributeIndex();
    public static final String UPDATEDON_NAME = PluginTableDef.AttributesEnum.UpdatedOn.name();
    public static final int UPDATEDBY_INDEX = PluginTableDef.AttributesEnum.UpdatedBy.attributeIndex();
    public static final String UPDATEDBY_NAME = PluginTableDef.AttributesEnum.UpdatedBy.name();
    public static final int VERSIONNUMBER_INDEX = PluginTableDef.AttributesEnum.VersionNumber.attributeIndex();
    public static final String VERSIONNUMBER_NAME = PluginTableDef.AttributesEnum.VersionNumber.name();

    /**
     * Binds the new row to the shared PluginTableDef instance.
     */
    protected PluginGenDBRow() {
        super(PluginTableDef.singleton());
    }

    /**
     * Lets a caller pass another definition typed for PluginDBRow rows.
     */
    protected PluginGenDBRow(FlexDBTable<PluginDBRow> def) {
        super(def);
    }

    /**
     * Static, so callers can reach the definition without a row instance.
     */
    public static PluginTableDef getTableDef() {
        return PluginTableDef.singleton();
    }

    /**
     * Java deserialization calls this. After the default field restore, it binds the row to the
     * shared singleton, so the row uses the same definition object as rows built normally.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.setDef(PluginTableDef.singleton());
    }

    /**
     * The cast throws ClassCastException if the slot does not hold a Long; a null slot returns
     * null.
     */
    public Long getPluginId() {
        return (Long) getAttributeValue(PLUGINID_INDEX);
    }

    public void setPluginId(Long value) {
        setAttributeValue(PLUGINID_INDEX, value);
    }

    /**
     * Returns only the stored version id; no plugin version row is fetched.
     */
    public Long getActivePluginVersionId() {
        return (Long) getAttributeValue(ACTIVEPLUGINVERSIONID_INDEX);
    }

    public void setActivePluginVersionId(Long value) {
        setAttributeValue(ACTIVEPLUGINVERSIONID_INDEX, value);
    }

    /**
     * Returns the stored APPLICATION_TYPE string without any conversion.
     */
    public String getApplicationType() {
        return (String) getAttributeValue(APPLICATIONTYPE_INDEX);
    }

    public void setApplicationType(String value) {
        setAttributeValue(APPLICATIONTYPE_INDEX, value);
    }

    public String getCode() {
        return (String) getAttributeValue(CODE_INDEX);
    }

    public void setCode(String value) {
        setAttributeValue(CODE_INDEX, value);
    }

    public String getDescription() {
        return (String) getAttributeValue(DESCRIPTION_INDEX);
    }

    public void setDescription(String value) {
        setAttributeValue(DESCRIPTION_INDEX, value);
    }

    /**
     * Returns String, not boolean, because IS_ACTIVE is declared as a CHAR column of size 1 backed
     * by FlexStringDBColumn; callers compare the character value themselves.
     */
    public String getIsActive() {
        return (String) getAttributeValue(ISACTIVE_INDEX);
    }

    /**
     * Stores any string given; the size of 1 declared in PluginTableDef is not checked here.
     */
    public void setIsActive(String value) {
        setAttributeValue(ISACTIVE_INDEX, value);
    }

    /**
     * Returns the NAME column's value, not the row or table name.
     */
    public String getName() {
        return (String) getAttributeValue(NAME_INDEX);
    }

    public void setName(String value) {
        setAttributeValue(NAME_INDEX, value);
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
     * Returns Integer, matching the FlexIntegerDBColumn declared for VERSION_NUMBER.
     */
    public Integer getVersionNumber() {
        return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
    }

    /**
     * Writes position 11 as given, with no increment or comparison.
     */
    public void setVersionNumber(Integer value) {
        setAttributeValue(VERSIONNUMBER_INDEX, value);
    }
}
