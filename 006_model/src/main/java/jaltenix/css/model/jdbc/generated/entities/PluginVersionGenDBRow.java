/*
 * Gives a row of the CSS.PLUGIN_VERSION table typed getters and setters over the index-based
 * attribute storage it inherits from CSSDBRow. Each INDEX and NAME constant is read from
 * PluginVersionTableDef.AttributesEnum, so the positions used here stay in step with the column
 * list that table definition builds from the same enum. Every accessor pair passes its index to
 * getAttributeValue or setAttributeValue, and each getter casts the result to the Java type of the
 * column class declared for that attribute. A row built with the no-arg constructor is bound to
 * the table definition's singleton, and so is a row read back by Java serialization.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.PluginVersionDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBRow;
import jaltenix.css.model.pojo.PluginVersionDataObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Timestamp;

/**
 * Typed accessors for CSS.PLUGIN_VERSION rows.
 */
public class PluginVersionGenDBRow extends CSSDBRow<PluginVersionDataObject, PluginVersionDBRow> {
    private static final long serialVersionUID = 1L;

    /**
     * Indexes are zero-based enum ordinals: PluginVersionId is the first constant, so this is 0,
     * while its one-based column index in the table definition is 1. The NAME constants are enum
     * constant names such as "PluginVersionId", not SQL column names such as PLUGIN_VERSION_ID.
     */
    public static final int PLUGINVERSIONID_INDEX = PluginVersionTableDef.AttributesEnum.PluginVersionId.attributeIndex();
    public static final String PLUGINVERSIONID_NAME = PluginVersionTableDef.AttributesEnum.PluginVersionId.name();
    public static final int PLUGINID_INDEX = PluginVersionTableDef.AttributesEnum.PluginId.attributeIndex();
    public static final String PLUGINID_NAME = PluginVersionTableDef.AttributesEnum.PluginId.name();
    public static final int PLUGINVERSION_INDEX = PluginVersionTableDef.AttributesEnum.PluginVersion.attributeIndex();
    public static final String PLUGINVERSION_NAME = PluginVersionTableDef.AttributesEnum.PluginVersion.name();
    public static final int CREATEDON_INDEX = PluginVersionTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = PluginVersionTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = PluginVersionTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = PluginVersionTableDef.AttributesEnum.CreatedBy.name();
    public static final int UPDATEDON_INDEX = PluginVersionTableDef.AttributesEnum.UpdatedOn.attributeIndex();
    public static final String UPDATEDON_NAME = PluginVersionTableDef.AttributesEnum.UpdatedOn.name();
    public static final int UPDATEDBY_INDEX = PluginVersionTableDef.AttributesEnum.UpdatedBy.attributeIndex();
    public static final String UPDATEDBY_NAME = PluginVersionTableDef.AttributesEnum.UpdatedBy.name();
    public static final int VERSIONNUMBER_INDEX = PluginVersionTableDef.AttributesEnum.VersionNumber.attributeIndex();
    public static final String VERSIONNUMBER_NAME = PluginVersionTableDef.AttributesEnum.VersionNumber.name();

    /**
     * Binds the row to the shared PluginVersionTableDef instance; the protected overload below
     * lets a caller supply another definition for the same row type.
     */
    protected PluginVersionGenDBRow() {
        super(PluginVersionTableDef.singleton());
    }

    protected PluginVersionGenDBRow(FlexDBTable<PluginVersionDBRow> def) {
        super(def);
    }

    public static PluginVersionTableDef getTableDef() {
        return PluginVersionTableDef.singleton();
    }

    /**
     * Java serialization hook: after defaultReadObject restores the serialized fields, setDef
     * reattaches the row to this JVM's singleton definition, the same one the no-arg constructor
     * uses.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.setDef(PluginVersionTableDef.singleton());
    }

    public Long getPluginVersionId() {
        // The cast assumes the value held at this index is a Long or null; a null comes back as
        // null, and a value of any other type throws ClassCastException.
        return (Long) getAttributeValue(PLUGINVERSIONID_INDEX);
    }

    public void setPluginVersionId(Long value) {
        setAttributeValue(PLUGINVERSIONID_INDEX, value);
    }

    public Long getPluginId() {
        return (Long) getAttributeValue(PLUGINID_INDEX);
    }

    public void setPluginId(Long value) {
        setAttributeValue(PLUGINID_INDEX, value);
    }

    public String getPluginVersion() {
        return (String) getAttributeValue(PLUGINVERSION_INDEX);
    }

    public void setPluginVersion(String value) {
        setAttributeValue(PLUGINVERSION_INDEX, value);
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
     * Integer rather than Long because VERSION_NUMBER is declared with FlexIntegerDBColumn in the
     * table definition, so this cast and that column class have to change together.
     */
    public Integer getVersionNumber() {
        return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
    }

    public void setVersionNumber(Integer value) {
        setAttributeValue(VERSIONNUMBER_INDEX, value);
    }
}
