/*
 * A row of FF.FLX_CREDENTIAL_INPUT, bound to the CredentialInputTableDef singleton. Its values
 * live in the FlexDBRow base and are read and written by position, with each position taken from
 * the ordinal of an entry in the table definition's AttributesEnum. On create it draws its id from
 * CONFIGURATION_SEQ, and after deserialization it attaches the table definition again.
 */
package jaltenix.core.credential.jdbc.entities;

import jaltenix.core.credential.jdbc.generated.entities.CredentialInputTableDef;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.services.services.SequenceGenerator;

import java.io.IOException;
import java.sql.SQLException;

/**
 * A row of [FF].[FLX_CREDENTIAL_INPUT]: one named value of a stored credential. The secret
 * manager reads the rows of a credential id into a Secret. It has no data object of its own.
 */
public class CredentialInputDBRow extends FlexDBRow<FlexDataObject, CredentialInputDBRow> {

    private static final long serialVersionUID = 1L;

    /**
     * Zero-based positions from the enum ordinals: CredentialInputId 0, CredentialId 1, InputName
     * 2, InputValue 3.
     */
    public static final int CREDENTIALINPUTID_INDEX = CredentialInputTableDef.AttributesEnum.CredentialInputId.attributeIndex();
    public static final int CREDENTIALID_INDEX = CredentialInputTableDef.AttributesEnum.CredentialId.attributeIndex();
    public static final int INPUTNAME_INDEX = CredentialInputTableDef.AttributesEnum.InputName.attributeIndex();
    public static final int INPUTVALUE_INDEX = CredentialInputTableDef.AttributesEnum.InputValue.attributeIndex();

    public CredentialInputDBRow() {
        super(CredentialInputTableDef.singleton());
    }

    public static CredentialInputTableDef getTableDef() {
        return CredentialInputTableDef.singleton();
    }

    /**
     * After the default field reading, the row is bound again to the same table-definition
     * singleton its constructor passes.
     */
    private void readObject(final java.io.ObjectInputStream pIn) throws IOException, ClassNotFoundException {
        pIn.defaultReadObject();
        setDef(CredentialInputTableDef.singleton());
    }

    /**
     * A new value takes its id from CONFIGURATION_SEQ.
     */
    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        // The base initialization runs before the id is set.
        super._initializeCalledFromCreate(pTxn);
        // Each create draws the next number from CONFIGURATION_SEQ, the same sequence
        // DbPropertiesDBRow uses, so ids in the two tables come from one series.
        setAttributeValue(CREDENTIALINPUTID_INDEX, new SequenceGenerator().next("CONFIGURATION_SEQ"));
    }

    public Long getCredentialId() {
        // The cast needs a Long, which the long column in the table definition holds; an unset
        // value comes back as null.
        return (Long) getAttributeValue(CREDENTIALID_INDEX);
    }

    public void setCredentialId(Long pCredentialId) {
        setAttributeValue(CREDENTIALID_INDEX, pCredentialId);
    }

    public String getInputName() {
        return (String) getAttributeValue(INPUTNAME_INDEX);
    }

    public void setInputName(String pInputName) {
        setAttributeValue(INPUTNAME_INDEX, pInputName);
    }

    public String getInputValue() {
        return (String) getAttributeValue(INPUTVALUE_INDEX);
    }

    public void setInputValue(String pInputValue) {
        setAttributeValue(INPUTVALUE_INDEX, pInputValue);
    }
}
