/*
 * Contract for the kinds of data a plugin execution draws on. validateSource checks the stored
 * source inside a transaction, and toPluginDataSourceInput converts its row into plugin input.
 * prepareExecutionInput then places any files that input needs into the input directory.
 */
package jaltenix.css.model.execution.datasource;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.jdbc.entities.RequestDataSourceDBRow;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

import java.sql.SQLException;

public abstract class PluginDataSource
{
	public abstract PluginDataSourceInput toPluginDataSourceInput( FlexTransaction pTransaction, RequestDataSourceDBRow pSourceRow ) throws SQLException;

	public abstract void validateSource( FlexTransaction pTransaction, RequestDataSourceDBRow pSourceRow ) throws SQLException;

	public abstract void prepareExecutionInput( PluginDataSourceInput pSourceInput, String pInputDirectory ) throws FlexCheckedException;
}
