/*
 * Loads a base module step implementation on demand from a JSON file named by module and step
 * code, then completes it in place when populated with the metadata cache. loadFromKey parses the
 * key, reads the file, sets the module code on the step and returns a map with that one entry. A
 * failure caused by a Jackson binding error is rethrown; any other failure is logged and yields an
 * empty map. populate returns early for a null step or one without fields. Otherwise it walks the
 * step and its sub steps: it links filter LOVs and check-exists conditions to fields, loads Groovy
 * scripts given by path, adds a default D format where none is set and appends four hidden history
 * fields built from the step SQL.
 */
package jaltenix.css.core.metadata.cache.loader;

import com.fasterxml.jackson.databind.DatabindException;

import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.cache.MetadataReader;
import jaltenix.css.core.metadata.exception.MetadataValidationException;
import jaltenix.css.core.metadata.pojo.AdditionalSql;
import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.CheckExistsCondition;
import jaltenix.css.core.metadata.pojo.FieldSql;
import jaltenix.css.core.metadata.pojo.FilterLOV;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.ModuleStepFormat;
import jaltenix.css.core.metadata.pojo.StepFormatTypeEnum;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.css.core.metadata.pojo.translationprocess.GroovyTranslationProcessConfig;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessScriptType;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Loads step implementations for a base module.
 *
 */
public class TopLevelBaseModuleStepLoader extends OnDemandMetadataLoader<TopLevelBaseModuleStep> implements
		IMetadataPopulator<TopLevelBaseModuleStep> {

	private static final FlexLogger LOG = FlexLogger.getLogger(TopLevelBaseModuleStepLoader.class.getName());

	/**
	 * @param pReader metadata reader that will read file contents
	 */
	public TopLevelBaseModuleStepLoader(MetadataReader pReader) {
		super(pReader);
	}

	@Override
	public Class<?> getType() {
		return TopLevelBaseModuleStep.class;
	}

	@Override
	public Map<String, TopLevelBaseModuleStep> loadFromKey(String pKey,
			Map<Class<?>, Map<String, ? extends Serializable>> pCache) {
		String methodName = "loadFromKey";
		LOG.logFinestEntering(methodName, new Object[] {pKey});

		// ModuleStepKey splits the key string back into the module code and step code that name
		// the file.
		MetadataCache.ModuleStepKey stepKey = MetadataCache.ModuleStepKey.fromKeyString(pKey);
		Map<String, TopLevelBaseModuleStep> topLevelStepMap = new HashMap<>();
		try {
			// Derive the filename from module code and step code
			String fileName = deriveModuleStepImplFileName(stepKey.moduleCode(), stepKey.stepCode());
			TopLevelBaseModuleStep topLevelStep = mReader.read(fileName, TopLevelBaseModuleStep.class);
			validateMetadataObjectIsNotNull(topLevelStep, fileName);
			// The module code from the key is set on the step, replacing whatever the file holds.
			topLevelStep.setBaseModuleCode(stepKey.moduleCode());
			topLevelStepMap.putAll(Map.of(pKey, topLevelStep));
		} catch (Exception e) {
			// Only a failure whose cause is a Jackson DatabindException, meaning content that
			// could not be bound, is rethrown. Any other exception is logged as severe, and the
			// method returns the still-empty map.
			if(!(e.getCause() instanceof DatabindException)) {
				LOG.logSevere(methodName, "Error while trying to retrieve top level step", e);
			}
			else {
				throw e;
			}
		}

		LOG.logFinestExiting(methodName, topLevelStepMap);
		return topLevelStepMap;
	}

	@Override
	public void populate(MetadataCache pCache, TopLevelBaseModuleStep pObject)  {
		String methodName = "populate";
		LOG.logFinestEntering(methodName, new Object[] {pObject});

		// A step without fields is left untouched, including its sub steps, formats and history
		// fields.
		if (pObject == null || FlexCommonUtils.isEmpty(pObject.getFields())) {
			LOG.logFinestExiting(methodName);
			return;
		}

		// Field linking recurses into sub steps inside populateModuleStepFields. The format and
		// history helpers each recurse on their own.
		populateModuleStepFields(pCache, pObject);
		addDefaultFieldFormat(pObject);
		addHistoryFields(pObject);

		LOG.logFinestExiting(methodName);
	}

	private void populateModuleStepFields(MetadataCache pCache, BaseModuleStep pStep)
	{
		// Conditions are indexed by code for each step level. A sub step builds its own map in the
		// recursive call, so a field resolves only against conditions of its own step. If two
		// conditions share a code, the later one wins.
		Map<String, CheckExistsCondition<?>> stepExistConditionsMap = new HashMap<>();
		if(FlexCommonUtils.isNotEmpty(pStep.getCheckExistsConditions())) {
			pStep.getCheckExistsConditions().forEach(condition -> stepExistConditionsMap.put(condition.getCode(), condition));
		}

		for (ModuleStepField field : pStep.getFields()) {
			// Add field filters
			addFieldFilter(pCache, field);
			addFieldSqlCheckExistConditions(field, stepExistConditionsMap);
			verifyScriptsForFieldTranslationProcess(pStep.getCode(), field);
		}

		if(FlexCommonUtils.isNotEmpty(pStep.getSubSteps())) {
			pStep.getSubSteps().forEach(substep -> populateModuleStepFields(pCache, substep));
		}
	}
	/**
	 * Add filter to field
	 * 
	 * @param pCache the metadata cache
	 * @param pField the field
	 */
	private void addFieldFilter(MetadataCache pCache, ModuleStepField pField) {
		String methodName = "addFieldFilter";
		LOG.logFinestEntering(methodName, new Object[] {pCache, pField});

		// Substitute filter with the actual filter by pulling it from the metadata
		// cache
		if (pField.getFilter() != null && FlexCommonUtils.isNotEmpty(pField.getFilter().getFilterLov())
				&& pField.getFilter().getFilterLovObject() == null) {
			// Runs only when the field names a filter LOV and has no object yet. If the cache
			// returns null, the field is left as it was.
			FilterLOV cachedFilter = (FilterLOV) pCache.getObjectFromCache(FilterLOV.class,
					pField.getFilter().getFilterLov());

			if (cachedFilter != null) {
				pField.getFilter().setFilterLovObject(cachedFilter);
			}
		}

		LOG.logFinestExiting(methodName);
	}

	private void verifyScriptsForFieldTranslationProcess(String pStepCode, ModuleStepField field) {
		String methodName = "verifyScriptsForFieldTranslationProcess";
		LOG.logFinestEntering(methodName, new Object[] {pStepCode, field});

		if(field.getTranslationProcess() == null) {
			LOG.logFinestExiting(methodName);
			return;
		}

		// Pre and post processes are checked separately. Scripts are loaded only for the GROOVY
		// type, and that type is why the config is cast to GroovyTranslationProcessConfig.
		if(field.getTranslationProcess().getPreProcess() != null && TranslationProcessScriptType.GROOVY == 
			field.getTranslationProcess().getPreProcess().getScriptType()) {
			parseGroovyTranslationConfigScript((GroovyTranslationProcessConfig) 
				field.getTranslationProcess().getPreProcess().getConfig(), pStepCode, field.getCode ());
		}
		if(field.getTranslationProcess().getPostProcess() != null && TranslationProcessScriptType.GROOVY == 
			field.getTranslationProcess().getPostProcess().getScriptType()) {
			parseGroovyTranslationConfigScript((GroovyTranslationProcessConfig) 
				field.getTranslationProcess().getPostProcess().getConfig(), pStepCode, field.getCode ());
		}
		LOG.logFinestExiting(methodName);
	}

	private void parseGroovyTranslationConfigScript(GroovyTranslationProcessConfig groovyConfig, String pStepCode, String pFieldCode) {
		String methodName = "parseGroovyTranslationConfigScript";
		LOG.logFinestEntering(methodName, new Object[] {groovyConfig, pStepCode, pFieldCode});

		// An inline script takes precedence, and any path is then not read.
		if(FlexCommonUtils.isNotEmpty(groovyConfig.getGroovyScript())) {
			LOG.logFinestExiting(methodName);
			return;
		}
		// A GROOVY process with neither an inline script nor a path rejects the step metadata.
		if(FlexCommonUtils.isEmpty(groovyConfig.getGroovyScriptPath())) {
			throw new MetadataValidationException( String.format("Translation process for step %s field %s with script type " +
				"GROOVY must contain either a groovy script or groovy script file path.", pStepCode, pFieldCode));
		}

		try {
			String script = mReader.readMultiLineFile (groovyConfig.getGroovyScriptPath ());
			// An empty file is reported as an error rather than stored as the script.
			if(FlexCommonUtils.isEmpty(script)) {
				throw new MetadataValidationException( String.format("Groovy script %s is empty.", groovyConfig.getGroovyScriptPath()));
			}
			
			LOG.logInfo(methodName, "Loaded groovy script {0} for translation process of field {1}", 
				new Object[] {groovyConfig.getGroovyScriptPath(), pFieldCode});
			// The file content is stored inline, so a later pass over the same config takes the
			// early return above and skips the read.
			groovyConfig.setGroovyScript(script);
		}catch(MetadataValidationException mve) {
			// The validation error from the empty-file check is rethrown unchanged, so the general
			// catch below does not wrap it. Other failures become a MetadataValidationException
			// that carries only the path and the original message, not the cause.
			throw mve;
		}
		catch(Exception e) {
			throw new MetadataValidationException( 
				String.format("Error occurred while retrieving groovy script at path %s - %s", 
				groovyConfig.getGroovyScriptPath(),
				e.getMessage()));
		}

		LOG.logFinestExiting(methodName);
	}

	private void addFieldSqlCheckExistConditions(ModuleStepField pField, Map<String, CheckExistsCondition<?>> pStepExistConditionsMap) {
		
		// Field SQL is a list of lists, one inner list per step SQL entry. It is flattened so that
		// every FieldSql is checked. A condition code absent from the map sets a null object.
		for(FieldSql fieldSql : pField.getFieldSqls().stream().flatMap(s -> s.stream()).toList())
		{
			if(FlexCommonUtils.isNotEmpty(fieldSql.getCheckExistsCondition())) {
				fieldSql.setCheckExistsConditionObject(pStepExistConditionsMap.get(fieldSql.getCheckExistsCondition()));
			}
		}
	}

	/**
	 * Adds a default step format to the step and its sub steps when none is configured
	 * 
	 * @param pStepImpl step implementation
	 */
	private void addDefaultFieldFormat(BaseModuleStep pStepImpl) {
		// Create default field format of D type from first field to last field
		if (FlexCommonUtils.isEmpty(pStepImpl.getStepFormats())) {
			// Only fields with a code that are not hidden count. For fields A (hidden), B, C and a
			// field with an empty code, validFields is [B, C], giving a D format from B to C.
			// Because history fields are hidden, they never become the start or end tag.
			ModuleStepFormat defaultStepFormat = new ModuleStepFormat();
			List<ModuleStepField> validFields = pStepImpl.getFields().stream()
					.filter(f -> FlexCommonUtils.isNotEmpty(f.getCode()) && !f.isHidden()).toList();
			defaultStepFormat.setType(StepFormatTypeEnum.D);
			defaultStepFormat.setStartFieldTag(validFields.get(0).getCode());
			defaultStepFormat.setEndFieldTag(validFields.get(validFields.size() - 1).getCode());

			ArrayList<ModuleStepFormat> stepFormats = new ArrayList<>();
			stepFormats.add(defaultStepFormat);
			pStepImpl.setStepFormats(stepFormats);
		}
		
		// Each sub step gets a default format built from its own fields.
		if(FlexCommonUtils.isNotEmpty(pStepImpl.getSubSteps()))
		{
			pStepImpl.getSubSteps().forEach(this::addDefaultFieldFormat);
		}
	}

	/**
	 * Add hidden audit history fields to the step and its sub steps
	 * 
	 * @param pStepImpl step implementation 
	 */
	private void addHistoryFields(BaseModuleStep pStepImpl) {
	    String methodName = "addHistoryFields";
	    
		List<ModuleStepField> fields = new ArrayList<>(pStepImpl.getFields());

		// A step that already has history fields, for example from a second populate call, returns
		// here. Its sub steps are then not visited either, so the four fields are added only once.
		if (pStepImpl.getFields().stream().anyMatch(ModuleStepField::isHistoryField)) {
			LOG.logInfo("addHistoryFields", "History fields already added to step {0}", new Object[] {pStepImpl.getCode()});
			return;
		}

		// Each history field gets one FieldSql list per step SQL entry, in the same order. The
		// created-on and updated-on fields carry no additional SQL, which is written as a typed
		// null so that the Pair has the right type.
		fields.add(createHistoryField("CREATED_BY", "Created By", DataTypeEnum.String,
				pStepImpl.getStepSql().stream().map(sql -> Pair.of(sql.getCreatedBy(), sql.getCreatedByAdditionalSql())).toList()));
		fields.add(createHistoryField("CREATED_ON", "Created On", DataTypeEnum.TimeStamp,
				pStepImpl.getStepSql().stream().map(sql -> Pair.of(sql.getCreationDate(), (AdditionalSql)null)).toList()));
		fields.add(createHistoryField("LAST_UPDATED_BY", "Last Updated By", DataTypeEnum.String,
				pStepImpl.getStepSql().stream().map(sql -> Pair.of(sql.getLastUpdatedBy(), sql.getUpdatedByAdditionalSql())).toList()));
		fields.add(createHistoryField("LAST_UPDATED_ON", "Last Updated On", DataTypeEnum.TimeStamp,
				pStepImpl.getStepSql().stream().map(sql -> Pair.of(sql.getLastUpdateDate(), (AdditionalSql)null)).toList()));

		// The new list replaces the step's fields, with the history fields after all configured
		// fields.
		pStepImpl.setFields(fields);

		if(FlexCommonUtils.isNotEmpty(pStepImpl.getSubSteps())) {
			pStepImpl.getSubSteps().forEach(this::addHistoryFields);
		}
	}

	/**
	 * Creates a hidden history field
	 * 
	 * @param pCode code of field
	 * @param pName name of field
	 * @param pDataType Type of field
	 * @param pSql Sql Statements which will fill field with value
	 * @return the history module step field
	 */
	private ModuleStepField createHistoryField(String pCode, String pName,
			DataTypeEnum pDataType, List<Pair<String, AdditionalSql>> pSql) {
		ModuleStepField stepField = new ModuleStepField();
		stepField.setDataType(pDataType);
		stepField.setCode(pCode);
		stepField.setName(pName);
		// Each pair becomes a one-element list. With two step SQL entries the field holds [[sqlA],
		// [sqlB]], the nested shape that addFieldSqlCheckExistConditions flattens.
		stepField.setFieldSqls(pSql.stream().map(sql -> {
			FieldSql fieldSql = new FieldSql(sql.getLeft());
			fieldSql.setAdditionalSql(sql.getRight());
			return List.of(fieldSql);
		}).toList());
		// The history flag is what addHistoryFields tests to avoid adding these fields twice.
		// Hidden keeps them out of the default format's start and end tags.
		stepField.setHistoryField(true);
		stepField.setHidden(true);
		return stepField;
	}
	
	/**
	 * Get name of module step implementation file
	 * Ex: MTL/BaseModuleStep-MTL-MAPSVCMTL0000.json
	 * 
	 * @param moduleCode module of step
	 * @param stepCode code of step
	 * @return name of implementation file
	 */
	protected String deriveModuleStepImplFileName(String moduleCode, String stepCode) {
		return String.format("%s/BaseModuleStep-%s-%s.json", moduleCode, moduleCode, stepCode);
	}

}
