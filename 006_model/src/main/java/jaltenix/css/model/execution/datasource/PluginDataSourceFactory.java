/*
 * Maps a data source type, given as an enum or its name, to a new handler instance on every call.
 */
package jaltenix.css.model.execution.datasource;

import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;

public class PluginDataSourceFactory
{
	@SuppressWarnings( "exports" )
	public static PluginDataSource get( String pDataSourceType )
	{
		// The name must match a constant exactly, or valueOf throws IllegalArgumentException.
		return get( PluginDataSourceTypeEnum.valueOf( pDataSourceType ) );
	}

	@SuppressWarnings( "exports" )
	public static PluginDataSource get( PluginDataSourceTypeEnum pDataSourceType )
	{
		PluginDataSource source = null;

		switch ( pDataSourceType )
		{
			case ENVIRONMENT:
				source = new EnvironmentPluginDataSource();
				break;

			case BASELINE_REQUEST:
				source = new BaselinePluginDataSource();
				break;

			case PLAN:
				source = new PlanPluginDataSource();
				break;
		}

		// Stays null for any type not handled by the switch.
		return source;
	}
}
