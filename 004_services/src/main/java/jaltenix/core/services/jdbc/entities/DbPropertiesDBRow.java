/*
 * A row of FF.FLX_DB_PROPERTIES, bound to the DbPropertiesTableDef singleton, whose values live in
 * the FlexDBRow base and are reached by position. Each position constant is the ordinal of an
 * entry in the table definition's AttributesEnum, so that enum's order decides which value every
 * getter and setter here touches. A new row draws its id from CONFIGURATION_SEQ and starts active,
 * and a deserialized row is bound to the table definition again. Most attributes have a setter
 * only; the name, key, value, encryption flag and credential id can also be read. No getter or
 * setter for the id is shown; the id is set only through its index, on create.
 */
package jaltenix.core.services.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.services.jdbc.generated.entities.DbPropertiesTableDef;
import jaltenix.core.services.pojo.DbPropertiesDataObject;
import jaltenix.core.services.services.SequenceGenerator;

import java.io.IOException;
import java.sql.SQLException;

/**
 * A row of [FF].[FLX_DB_PROPERTIES]: one key of a named property group. Rows map to and from
 * {@link DbPropertiesDataObject} by attribute name.
 */
public class DbPropertiesDBRow extends FlexDBRow<DbPropertiesDataObject, DbPropertiesDBRow> {

    private static final long serialVersionUID = 1L;

    /**
     * Zero-based positions taken from the enum ordinals. Each setter and getter below writes or
     * reads the value at one of these positions.
     */
    public static final int DBPROPERTIESID_INDEX = DbPropertiesTableDef.AttributesEnum.DbPropertiesId.attributeIndex();
    public static final int DBPROPERTIESNAME_INDEX = DbPropertiesTableDef.AttributesEnum.DbPropertiesName.attributeIndex();
    public static final int DBPROPERTIESKEY_INDEX = DbPropertiesTableDef.AttributesEnum.DbPropertiesKey.attributeIndex();
    public static final int DBPROPERTIESVALUE_INDEX = DbPropertiesTableDef.AttributesEnum.DbPropertiesValue.attributeIndex();
    public static final int SEQUENCENUMBER_INDEX = DbPropertiesTableDef.AttributesEnum.SequenceNumber.attributeIndex();
    public static final int DESCRIPTION_INDEX = DbPropertiesTableDef.AttributesEnum.Description.attributeIndex();
    public static final int ISACTIVE_INDEX = DbPropertiesTableDef.AttributesEnum.IsActive.attributeIndex();
    public static final int ISREQUIRED_INDEX = DbPropertiesTableDef.AttributesEnum.IsRequired.attributeIndex();
    public static final int ISENCRYPTED_INDEX = DbPropertiesTableDef.AttributesEnum.IsEncrypted.attributeIndex();
    public static final int DATATYPE_INDEX = DbPropertiesTableDef.AttributesEnum.DataType.attributeIndex();
    public static final int VALIDATIONSCRIPT_INDEX = DbPropertiesTableDef.AttributesEnum.ValidationScript.attributeIndex();
    public static final int VALIDATIONMESSAGE_INDEX = DbPropertiesTableDef.AttributesEnum.ValidationMessage.attributeIndex();
    public static final int MINVALUE_INDEX = DbPropertiesTableDef.AttributesEnum.MinValue.attributeIndex();
    public static final int MAXVALUE_INDEX = DbPropertiesTableDef.AttributesEnum.MaxValue.attributeIndex();
    public static final int DISPLAYROWS_INDEX = DbPropertiesTableDef.AttributesEnum.DisplayRows.attributeIndex();
    public static final int DISPLAYCOLUMNS_INDEX = DbPropertiesTableDef.AttributesEnum.DisplayColumns.attributeIndex();
    public static final int LISTDATA_INDEX = DbPropertiesTableDef.AttributesEnum.ListData.attributeIndex();
    public static final int DISPLAYNAME_INDEX = DbPropertiesTableDef.AttributesEnum.DisplayName.attributeIndex();
    public static final int CREDENTIALID_INDEX = DbPropertiesTableDef.AttributesEnum.CredentialId.attributeIndex();

    public DbPropertiesDBRow() {
        super(DbPropertiesTableDef.singleton());
    }

    public static DbPropertiesTableDef getTableDef() {
        return DbPropertiesTableDef.singleton();
    }

    /**
     * After the default field reading, the row is bound again to the same table-definition
     * singleton its constructor passes.
     */
    private void readObject(final java.io.ObjectInputStream pIn) throws IOException, ClassNotFoundException {
        pIn.defaultReadObject();
        setDef(DbPropertiesTableDef.singleton());
    }

    /**
     * A new property takes its id from CONFIGURATION_SEQ and starts active.
     */
    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        // The base initialization runs first. The id and active flag are then set on top of it.
        super._initializeCalledFromCreate(pTxn);
        // Each create draws the next number from CONFIGURATION_SEQ, shared with
        // CredentialInputDBRow, so ids in both tables come from one series. The test repository
        // seeds that sequence row before anything is created.
        setAttributeValue(DBPROPERTIESID_INDEX, new SequenceGenerator().next("CONFIGURATION_SEQ"));
        // New rows start active as "Y", the same value the test repository uses when it inserts
        // its policy row directly; a caller that sets IsActive after create replaces it.
        setIsActive("Y");
    }

    public String getDbPropertiesName() {
        // Together with the key, the name picks one setting, as in the PASSWORD_POLICY /
        // MINIMUM_PASSWORD_STRENGTH row seeded in the tests.
        return (String) getAttributeValue(DBPROPERTIESNAME_INDEX);
    }

    public void setDbPropertiesName(String pDbPropertiesName) {
        setAttributeValue(DBPROPERTIESNAME_INDEX, pDbPropertiesName);
    }

    public String getDbPropertiesKey() {
        return (String) getAttributeValue(DBPROPERTIESKEY_INDEX);
    }

    public void setDbPropertiesKey(String pDbPropertiesKey) {
        setAttributeValue(DBPROPERTIESKEY_INDEX, pDbPropertiesKey);
    }

    public String getDbPropertiesValue() {
        // The value as it is held in the row, returned unchanged; the IsEncrypted flag is kept
        // beside it.
        return (String) getAttributeValue(DBPROPERTIESVALUE_INDEX);
    }

    public void setDbPropertiesValue(String pDbPropertiesValue) {
        setAttributeValue(DBPROPERTIESVALUE_INDEX, pDbPropertiesValue);
    }

    /**
     * An Integer, while MinValue and MaxValue below take Long.
     */
    public void setSequenceNumber(Integer pSequenceNumber) {
        setAttributeValue(SEQUENCENUMBER_INDEX, pSequenceNumber);
    }

    public void setDescription(String pDescription) {
        setAttributeValue(DESCRIPTION_INDEX, pDescription);
    }

    /**
     * A string flag; the create step sets it to "Y".
     */
    public void setIsActive(String pIsActive) {
        setAttributeValue(ISACTIVE_INDEX, pIsActive);
    }

    public void setIsRequired(String pIsRequired) {
        setAttributeValue(ISREQUIRED_INDEX, pIsRequired);
    }

    /**
     * The flag is returned as the raw string the row holds.
     */
    public String getIsEncrypted() {
        return (String) getAttributeValue(ISENCRYPTED_INDEX);
    }

    public void setIsEncrypted(String pIsEncrypted) {
        setAttributeValue(ISENCRYPTED_INDEX, pIsEncrypted);
    }

    public void setDataType(String pDataType) {
        setAttributeValue(DATATYPE_INDEX, pDataType);
    }

    public void setValidationScript(String pValidationScript) {
        setAttributeValue(VALIDATIONSCRIPT_INDEX, pValidationScript);
    }

    public void setValidationMessage(String pValidationMessage) {
        setAttributeValue(VALIDATIONMESSAGE_INDEX, pValidationMessage);
    }

    /**
     * MinValue and MaxValue are Long, whereas DisplayRows and DisplayColumns are Integer.
     */
    public void setMinValue(Long pMinValue) {
        setAttributeValue(MINVALUE_INDEX, pMinValue);
    }

    public void setMaxValue(Long pMaxValue) {
        setAttributeValue(MAXVALUE_INDEX, pMaxValue);
    }

    public void setDisplayRows(Integer pDisplayRows) {
        setAttributeValue(DISPLAYROWS_INDEX, pDisplayRows);
    }

    public void setDisplayColumns(Integer pDisplayColumns) {
        setAttributeValue(DISPLAYCOLUMNS_INDEX, pDisplayColumns);
    }

    public void setListData(String pListData) {
        setAttributeValue(LISTDATA_INDEX, pListData);
    }

    public void setDisplayName(String pDisplayName) {
        setAttributeValue(DISPLAYNAME_INDEX, pDisplayName);
    }

    /**
     * A Long like the credential id in CredentialInputDBRow; the cast of an unset value gives
     * null.
     */
    public Long getCredentialId() {
        return (Long) getAttributeValue(CREDENTIALID_INDEX);
    }
}
