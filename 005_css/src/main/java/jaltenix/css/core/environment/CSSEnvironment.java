package jaltenix.css.core.environment;

import jaltenix.css.core.metadata.pojo.CSSListDataSql;
import jaltenix.css.core.metadata.pojo.CSSListItem;
import jaltenix.css.core.metadata.pojo.EntityType;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.SQLCheckExistsConditionConfig;
import jaltenix.css.core.metadata.pojo.translationprocess.SqlTranslationProcessConfig;
import jaltenix.css.report.process.input.ModuleEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * This is the abstract class that defines how the application interacts with a target environment where the data will be evaluated for reporting and be migrated into
 * Additional helper functions for retrieving metadata and other information that is present in the target environment are also included
 *
 */
public abstract class CSSEnvironment extends CSSDataSource {

	public CSSEnvironment(String pName, Map<String, Serializable> pProperties) {
		super(pName, pProperties);
	}

	/**
	 * Runs the configured translation SQL with the input parameters and returns its values keyed
	 * by name.
	 */
	public abstract Map<String,Serializable> getTranslationData(SqlTranslationProcessConfig pTProc, Map<String, String> pInputParams) throws EnvironmentConnectionException, EnvironmentFetchingException;

    /**
	 * Returns a list of entity records for the given entity type filtered by arbitrary parameters
	 * @param pEntityType The entity type to fetch records for
	 * @param pParamFilters The filter parameters to apply on the fetched records
	 * @return list of entity records
	 * @throws EnvironmentConnectionException An error occurred while attempting connection to the source
	 * @throws EnvironmentFetchingException An error occurred while attempting to retrieve data from the source
	 */
	public abstract List<ModuleEntity> getEntities(EntityType pEntityType, Map<String,String> pParamFilters) throws EnvironmentConnectionException, EnvironmentFetchingException;

	/**
	 * Retrieves list data for the given field and module step
	 *
	 * @param pStep the step for which to retrieve list data
	 * @param pField the field for which to retrieve list data
	 * @param pParams parameters used to retrieve the list data
	 * @return set of list items
	 * @throws EnvironmentConnectionException An error occurred while attempting connection to the source
	 * @throws EnvironmentFetchingException An error occurred while attempting to retrieve data from the source
	 */
	public abstract Set<CSSListItem> getFieldListData(ModuleStep pStep, ModuleStepField pField,Map<String, String> pParams) throws EnvironmentConnectionException, EnvironmentFetchingException;

	/**
	 * Evaluates the given list of custom list definitions and returns the list data
	 *
	 * @param pDefList List of custom list definitions
	 * @return list data
	 * @throws EnvironmentConnectionException An error occurred while attempting connection to the source
	 * @throws EnvironmentFetchingException An error occurred while attempting to retrieve data from the source
	 */
	public abstract Set<CSSListItem> evalListData(List<CSSListDataSql> pDefList) throws EnvironmentConnectionException, EnvironmentFetchingException;

	/**
	 * Tests the connection to the source environment
	 *
	 * @return result of the connection test
	 */
	public CSSEnvironmentTestResponse testConnection(){
		// The default reports success without connecting; subclasses that can really connect must
		// override this.
		return new CSSEnvironmentTestResponse(true, "Test Connection Not Implemented");
	}

 	/**
 	 * Performs setup as needed to ready the environment for use
 	 */
 	public void setup(){
		// Nothing to do by default
	}

	/**
	 * Evaluates the SQL-check existence config and returns result
	 *
	 * @param pConfig the config for which to evaluate SQL-check existence
	 * @return whether the checked condition exists
	 */
	public abstract boolean checkConditionExists(SQLCheckExistsConditionConfig pConfig);

	/**
	 * Retrieves the display name for the given language code
	 *
	 * @param pLanguageCode the language code for which to retrieve language description
	 * @return language description
	 * @throws EnvironmentConnectionException An error occurred while attempting connection to the source
	 * @throws EnvironmentFetchingException An error occurred while attempting to retrieve data from the source
	 */
	public abstract String getLanguageDisplayName(String pLanguageCode) throws EnvironmentConnectionException, EnvironmentFetchingException;

	/**
	 * Provided SQL produces a list of records of unknown fields.
	 * Execute that SQL and pass each record to the record mapper function to produce a model of type T
	 *
	 * @param pQuery SQL statement to evaluate
	 * @param pMapper function to generically map SQL output rows to type T objects
	 * @return list of records of generic type T
	 * @param <T> generic type based on the properties of a model object
	 */
	public abstract <T> List<T> fetchDataForSql(String pQuery, Function<Map<String, Object>, T> pMapper) throws EnvironmentConnectionException, EnvironmentFetchingException;
}
