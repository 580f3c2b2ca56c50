/*
 * Hooks into the generated row's create, copy, validate, update and delete steps. On save, the
 * validators check the name's characters, that the active flag is Y or N, and that the application
 * type names a CSSApplicationTypeEnum constant.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexRowValidator;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.generated.entities.EnvironmentGenDBRow;
import jaltenix.css.model.pojo.EnvironmentDataObject;

import java.sql.SQLException;
import java.util.List;

/**
 * Represents a row in the ENVIRONMENT table. A new environment is active; its application type
 * is fixed once saved, and environments are not deleted (requests refer to them).
 */
public class EnvironmentDBRow extends EnvironmentGenDBRow {

    private static final long serialVersionUID = 1L;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        // CONFIGURATION_SEQ also feeds other tables in this document, so ids are unique across
        // them but not consecutive within one table.
        setEnvironmentId(_nextSequenceNumber("CONFIGURATION_SEQ"));
        setIsActive("Y");
        setSecurityOverridden("N");
    }

    /**
     * A data object without the active flag keeps the row's.
     */
    @Override
    public void fromDataObject(EnvironmentDataObject pDataObject) {
        // Read before the copy, because super.fromDataObject replaces the flag with the data
        // object's value, null included. Example: a row with Y and an object with null keeps Y,
        // while an object with N gives N.
        String isActive = getIsActive();
        super.fromDataObject(pDataObject);
        if (getIsActive() == null) {
            setIsActive(isActive);
        }
    }

    @Override
    protected void _defineAdditionalValidators(List<FlexRowValidator<EnvironmentDBRow>> pAllValidators) {
        super._defineAdditionalValidators(pAllValidators);
        pAllValidators.add(_allowedCharValidator(NAME_INDEX, FlexDBRow.AllowedCharValidations.NAME));
        pAllValidators.add(_yesNoValidator(ISACTIVE_INDEX));
        pAllValidators.add(_lovValidator(APPLICATIONTYPE_INDEX, CSSApplicationTypeEnum.class));
    }

    @Override
    public void _beforeUpdate(FlexTransaction pTxn) throws SQLException {
        super._beforeUpdate(pTxn);
        // Any change of the type is refused, including one made through a data object copy; the
        // name identifies the environment in the message.
        if (isAttributeUpdated(APPLICATIONTYPE_INDEX)) {
            throw new FlexValidationException("CSSML-00001", getName());
        }
    }

    @Override
    public void _beforeDelete(FlexTransaction pTxn) throws SQLException {
        super._beforeDelete(pTxn);
        // Thrown unconditionally after the base hook, so no environment row can be deleted through
        // this class.
        throw new FlexValidationException("CSSML-00002", getName());
    }
}
