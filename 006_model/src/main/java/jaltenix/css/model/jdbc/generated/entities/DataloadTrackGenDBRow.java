/*
 * Gives typed get and set access to the five attributes of a data-load tracking row, bound by
 * default to the singleton DataloadTrackTableDef. Each index constant is the zero-based ordinal of
 * the matching AttributesEnum constant. Every accessor reads or writes the row's slot at that
 * index and casts to the column's Java type. Deserialization re-attaches the row to the singleton
 * definition.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.DataloadTrackDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBRow;
import jaltenix.css.model.pojo.DataloadTrackDataObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Timestamp;

/**
 * Typed accessors for CSS.DATALOAD_TRACK rows.
 */
public class DataloadTrackGenDBRow extends CSSDBRow<DataloadTrackDataObject, DataloadTrackDBRow> {
    private static final long serialVersionUID = 1L;

    /**
     * Index and name constants come straight from the enum, so reordering or inserting an enum
     * constant shifts these indexes with it. For example, FileHash has ordinal 1, so
     * FILEHASH_INDEX is 1.
     */
    public static final int DATALOADTRACKID_INDEX = DataloadTrackTableDef.AttributesEnum.DataloadTrackId.attributeIndex();
    public static final String DATALOADTRACKID_NAME = DataloadTrackTableDef.AttributesEnum.DataloadTrackId.name();
    public static final int FILEHASH_INDEX = DataloadTrackTableDef.AttributesEnum.FileHash.attributeIndex();
    public static final String FILEHASH_NAME = DataloadTrackTableDef.AttributesEnum.FileHash.name();
    public static final int FILENAME_INDEX = DataloadTrackTableDef.AttributesEnum.FileName.attributeIndex();
    public static final String FILENAME_NAME = DataloadTrackTableDef.AttributesEnum.FileName.name();
    public static final int CREATEDON_INDEX = DataloadTrackTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = DataloadTrackTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = DataloadTrackTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = DataloadTrackTableDef.AttributesEnum.CreatedBy.name();

    protected DataloadTrackGenDBRow() {
        super(DataloadTrackTableDef.singleton());
    }

    protected DataloadTrackGenDBRow(FlexDBTable<DataloadTrackDBRow> def) {
        super(def);
    }

    public static DataloadTrackTableDef getTableDef() {
        return DataloadTrackTableDef.singleton();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Default fields are read first and the definition is set afterwards, so the definition
        // set here is the one left in place once deserialization finishes.
        this.setDef(DataloadTrackTableDef.singleton());
    }

    /**
     * Each getter casts the stored value. A null value comes back as null. A value of another type
     * stored at this index fails with ClassCastException here rather than at the setter.
     */
    public Long getDataloadTrackId() {
        return (Long) getAttributeValue(DATALOADTRACKID_INDEX);
    }

    public void setDataloadTrackId(Long value) {
        setAttributeValue(DATALOADTRACKID_INDEX, value);
    }

    public String getFileHash() {
        return (String) getAttributeValue(FILEHASH_INDEX);
    }

    public void setFileHash(String value) {
        setAttributeValue(FILEHASH_INDEX, value);
    }

    public String getFileName() {
        return (String) getAttributeValue(FILENAME_INDEX);
    }

    public void setFileName(String value) {
        setAttributeValue(FILENAME_INDEX, value);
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
}
