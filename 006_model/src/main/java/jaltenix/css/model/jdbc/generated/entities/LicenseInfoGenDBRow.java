/*
 * Typed getters and setters over a CSS_LICENSE_INFO row whose values the inherited row base stores
 * by attribute position. Each accessor goes through getAttributeValue or setAttributeValue with a
 * position taken from LicenseInfoTableDef's enum, and getters cast the stored object on the way
 * out. A row is bound to a table definition when it is constructed, and it is bound again to the
 * shared definition after deserialization.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.LicenseInfoDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBRow;
import jaltenix.css.model.pojo.LicenseInfoDataObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Timestamp;

/**
 * Typed accessors for CSS.CSS_LICENSE_INFO rows.
 */
public class LicenseInfoGenDBRow extends CSSDBRow<LicenseInfoDataObject, LicenseInfoDBRow> {
    /**
     * An explicit value, so deserialization does not depend on a UID computed from the class's
     * shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Each index and name pair is copied from the enum when this class initializes.
     * LICENSEINFOID_INDEX is 0 and VERSIONNUMBER_INDEX is 6, because these are the zero-based
     * attribute indexes, not the one-based column numbers.
     */
    public static final int LICENSEINFOID_INDEX = LicenseInfoTableDef.AttributesEnum.LicenseInfoId.attributeIndex();
    public static final String LICENSEINFOID_NAME = LicenseInfoTableDef.AttributesEnum.LicenseInfoId.name();
    public static final int LICENSEKEY_INDEX = LicenseInfoTableDef.AttributesEnum.LicenseKey.attributeIndex();
    public static final String LICENSEKEY_NAME = LicenseInfoTableDef.AttributesEnum.LicenseKey.name();
    public static final int CREATEDON_INDEX = LicenseInfoTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = LicenseInfoTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = LicenseInfoTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = LicenseInfoTableDef.AttributesEnum.CreatedBy.name();
    public static final int UPDATEDON_INDEX = LicenseInfoTableDef.AttributesEnum.UpdatedOn.attributeIndex();
    public static final String UPDATEDON_NAME = LicenseInfoTableDef.AttributesEnum.UpdatedOn.name();
    public static final int UPDATEDBY_INDEX = LicenseInfoTableDef.AttributesEnum.UpdatedBy.attributeIndex();
    public static final String UPDATEDBY_NAME = LicenseInfoTableDef.AttributesEnum.UpdatedBy.name();
    public static final int VERSIONNUMBER_INDEX = LicenseInfoTableDef.AttributesEnum.VersionNumber.attributeIndex();
    public static final String VERSIONNUMBER_NAME = LicenseInfoTableDef.AttributesEnum.VersionNumber.name();

    /**
     * Binds the new row to the shared LicenseInfoTableDef instance.
     */
    protected LicenseInfoGenDBRow() {
        super(LicenseInfoTableDef.singleton());
    }

    /**
     * Lets a caller supply a different definition, typed for LicenseInfoDBRow rows.
     */
    protected LicenseInfoGenDBRow(FlexDBTable<LicenseInfoDBRow> def) {
        super(def);
    }

    /**
     * Static, so callers can reach the definition without a row.
     */
    public static LicenseInfoTableDef getTableDef() {
        return LicenseInfoTableDef.singleton();
    }

    /**
     * Runs during Java deserialization. After the default field restore, it points the row back at
     * the shared singleton, so the row uses the same definition object as rows created in this
     * process.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.setDef(LicenseInfoTableDef.singleton());
    }

    /**
     * The cast throws ClassCastException if the stored object is not a Long; an unset or null
     * value is returned as null.
     */
    public Long getLicenseInfoId() {
        return (Long) getAttributeValue(LICENSEINFOID_INDEX);
    }

    public void setLicenseInfoId(Long value) {
        setAttributeValue(LICENSEINFOID_INDEX, value);
    }

    /**
     * Returns the stored string as it is; this accessor does no formatting or checking.
     */
    public String getLicenseKey() {
        return (String) getAttributeValue(LICENSEKEY_INDEX);
    }

    public void setLicenseKey(String value) {
        setAttributeValue(LICENSEKEY_INDEX, value);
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
     * Returns Integer rather than Long, matching the FlexIntegerDBColumn that LicenseInfoTableDef
     * declares for VERSION_NUMBER.
     */
    public Integer getVersionNumber() {
        return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
    }

    /**
     * Stores the value at position 6; the setter does no check or increment of its own.
     */
    public void setVersionNumber(Integer value) {
        setAttributeValue(VERSIONNUMBER_INDEX, value);
    }
}
