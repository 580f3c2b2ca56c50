/*
 * Gives new property rows an id from the configuration sequence, and resolves a row's definition
 * through the plugin of its environment's application type.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.core.metadata.pojo.propertydefinition.CSSPropertyDefinition;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.model.jdbc.generated.entities.EnvironmentPropertyGenDBRow;

import java.sql.SQLException;
import java.util.Optional;

/**
 * Represents a row in the ENVIRONMENT_PROPERTY table.
 */
public class EnvironmentPropertyDBRow extends EnvironmentPropertyGenDBRow {

    private static final long serialVersionUID = 1L;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        setEnvironmentPropertyId(_nextSequenceNumber("CONFIGURATION_SEQ"));
    }

    /**
     * The definition of this property in the metadata of the active plugin of the environment's
     * application type.
     */
    public CSSPropertyDefinition getPropertyDefinition() throws SQLException {
        // Reads only the application type column of the parent environment, in the current
        // transaction, without loading the whole row. A missing environment makes orElseThrow
        // throw NoSuchElementException.
        Optional<String> applicationType = EnvironmentDBRow.getTableDef().selectStringColumnByPrimaryKey(FlexTransaction.getCurrent(),
                getEnvironmentId(), EnvironmentDBRow.APPLICATIONTYPE_NAME);
        // valueOf throws IllegalArgumentException when the stored type names no enum constant. The
        // definition is then looked up by this row's property code.
        return PluginIntegrationFactory.getInstance(CSSApplicationTypeEnum.valueOf(applicationType.orElseThrow()))
                .getMetadata().getEnvironmentPropertyDefinitionByCode(getPropertyCode());
    }
}
