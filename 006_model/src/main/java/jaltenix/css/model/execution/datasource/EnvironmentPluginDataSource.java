/*
 * Builds plugin input from an environment's stored properties and checks that the environment is
 * active. Plain properties go into the input map keyed by their definition code. Encrypted ones
 * are replaced by the values of the secret their credential points to, and those values are also
 * listed as secure values. Environments supply no files, so prepareExecutionInput does nothing.
 */
package jaltenix.css.model.execution.datasource;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.services.secret.Secret;
import jaltenix.css.core.metadata.pojo.propertydefinition.CSSPropertyDefinition;
import jaltenix.css.model.jdbc.EnvironmentDBAccess;
import jaltenix.css.model.jdbc.EnvironmentPropertyDBAccess;
import jaltenix.css.model.jdbc.entities.EnvironmentDBRow;
import jaltenix.css.model.jdbc.entities.EnvironmentPropertyDBRow;
import jaltenix.css.model.jdbc.entities.RequestDataSourceDBRow;
import jaltenix.css.model.pojo.EnvironmentDataObject;
import jaltenix.css.model.secret.CSSSecretManager;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class EnvironmentPluginDataSource extends PluginDataSource
{
	@Override
	public PluginDataSourceInput toPluginDataSourceInput( FlexTransaction pTransaction, RequestDataSourceDBRow pSourceRow ) throws SQLException
	{
		PluginDataSourceInput input = new PluginDataSourceInput();
		input.setSourceId( pSourceRow.getSourceId() );
		input.setType( PluginDataSourceTypeEnum.ENVIRONMENT );

		List<EnvironmentPropertyDBRow> properties = new EnvironmentPropertyDBAccess( pTransaction ).getEnvironmentPropertyDBRowsByEnvironmentId( pSourceRow.getSourceId() );

		for ( EnvironmentPropertyDBRow propertyRow : properties )
		{
			CSSPropertyDefinition def = propertyRow.getPropertyDefinition();
			if ( def.isEncrypted() )
			{
				// An encrypted property with no credential id adds nothing to the input.
				if ( propertyRow.getCredentialId() != null )
					try
					{
						Secret secret = new CSSSecretManager().getSecret( propertyRow.getCredentialId() );
						Map<String, Serializable> secretValues = secret.getSecretValuesMap( propertyRow.getPropertyCode() );
						// Every secret value must be a String for this cast when it is listed as
						// secure.
						secretValues.values().forEach( v -> input.getSecureValues().add( (String) v ) );

						// Secret entries are merged under the keys of the secret map, not the
						// definition code, and replace any earlier entry with the same key.
						input.getProperties().putAll( secretValues );
					}
					catch ( FlexCheckedException fce )
					{
						// The checked secret failure is rethrown as a FlexAPIException with code
						// CSSML-99999 and the original plain message, leaving the method's
						// declared exceptions unchanged.
						throw new FlexAPIException( "CSSML-99999", new Object[] { fce.getPlainMessage() } );
					}
			}
			else
			{
				input.getProperties().put( def.getCode(), propertyRow.getPropertyValue() );
			}
		}

		EnvironmentDataObject environment = new EnvironmentDBAccess( pTransaction ).getById( pSourceRow.getSourceId() );
		input.setName( environment.getName() );

		return input;
	}

	@Override
	public void validateSource( FlexTransaction pTransaction, RequestDataSourceDBRow pRow ) throws SQLException
	{
		// The environment row is read with the for-update select before its flag is checked.
		EnvironmentDBRow env = EnvironmentDBRow.getTableDef().selectByPrimaryKeyForUpdate( pTransaction, pRow.getSourceId() );

		// Only the exact value "N" counts as inactive; null or any other flag passes.
		if ( "N".equals( env.getIsActive() ) )
			throw new FlexValidationException( "CSSML-00204", new Object[] { env.getName() } );
	}

	@Override
	public void prepareExecutionInput( PluginDataSourceInput pSourceInput, String pInputDirectory )
	{
	}
}
