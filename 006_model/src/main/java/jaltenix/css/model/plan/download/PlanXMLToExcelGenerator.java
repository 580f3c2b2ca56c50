/*
 * Converts one module step's plan XML into an Excel workbook by running it through a report
 * execution engine. validate rejects steps whose base top-level step is recursive. _generate
 * builds a ReportExecutionContext holding new ids, the active plugin version, the license key,
 * fixed Excel run options and the entity names read from the XML. It then runs
 * PlanXMLToExcelExecutionEngine with the XML's own folder as the output folder and returns an
 * .xlsx file found there. Metadata comes from PluginIntegrationFactory in validate and in the
 * entity lookup, but from ActivePluginDetailsCache in _generate.
 */
package jaltenix.css.model.plan.download;

import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.services.services.SequenceGenerator;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.util.MetadataUtils;
import jaltenix.css.core.util.XMLStreamer;
import jaltenix.css.model.CSSVersion;
import jaltenix.css.model.cache.ActivePluginDetailsCache;
import jaltenix.css.model.cache.LicenseCache;
import jaltenix.css.model.execution.engine.ExecutionEngine;
import jaltenix.css.model.plan.PlanXMLToExcelExecutionEngine;
import jaltenix.css.model.plugin.ActivePluginDetails;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.model.pojo.CssPlanDataObject;
import jaltenix.css.model.pojo.LicenseDetails;
import jaltenix.css.model.utils.CSSMetadataUtils;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;
import jaltenix.css.plugin.input.PluginProcessInput;
import jaltenix.css.plugin.input.PluginStepInput;
import jaltenix.css.report.ReportExecutionContext;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanXMLToExcelGenerator extends PlanDownloadGenerator {
	private static final FlexLogger LOG = FlexLogger.getLogger(PlanXMLToExcelGenerator.class.getName());

	public PlanXMLToExcelGenerator(CssPlanDataObject pPlan, String pModuleCode, String pStepCode) {
		super(pPlan, pModuleCode, pStepCode);
	}

	@Override
	public void validate() {
		super.validate();
		
		MetadataCache cache = PluginIntegrationFactory.getInstance(mPlan.getApplicationType()).getMetadata();
		ModuleStep step = cache.getModuleStep(mModuleCode, mStepCode);
		
		// A recursive base step fails with validation code CSSML-00300, which carries the step's
		// name.
		if (MetadataUtils.hasRecursiveStep(step.getBaseTopLevelStepObject())) {
			throw new FlexValidationException("CSSML-00300", step.getName()); 
		}
	}
	
	@Override
	public File _generate(File pPlanXMLFile) throws Exception {
		String methodName = "_generate";

		ReportExecutionContext execContext = getReportExecutionContext(pPlanXMLFile);
		MetadataCache cache = ActivePluginDetailsCache.singleton().getActivePluginDetails(mPlan.getApplicationType()).getMetadataCache();

		// The engine is given the XML's parent folder, which is this generator's temporary folder,
		// so the workbook is removed together with it by cleanup().
		ExecutionEngine engine = new PlanXMLToExcelExecutionEngine(
				execContext,
				pPlanXMLFile,
				pPlanXMLFile.getParentFile(),
				cache.getModuleStep(mModuleCode, mStepCode));
		
		engine.execute();
		
		// The result is found by extension, not by name. If several .xlsx files are present,
		// whichever comes first in the array is returned. If none is present, the call fails.
		File[] excelFiles = FlexFileUtils.getListOfFilesMatchingExt(pPlanXMLFile.getParentFile(), "xlsx");
		if (FlexCommonUtils.isEmpty(excelFiles)) {
			throw new FlexRuntimeException(methodName, "Could not retrieve generated excel file for download.");
		}
		
		return excelFiles[0];
	}
	
	private ReportExecutionContext getReportExecutionContext(File pPlanXmlFile) {
		ActivePluginDetails activePlugin = ActivePluginDetailsCache.singleton().getActivePluginDetails(mPlan.getApplicationType());
		
		ReportExecutionContext serverContext = new ReportExecutionContext();
		
		// The request id and the execution id are two separate draws from CSS_EXECUTION_SEQ. The
		// request id is reused below as the data source id and as its __FILE_LOCATION property.
		Long requestId = new SequenceGenerator().next("CSS_EXECUTION_SEQ");
		serverContext.setRequestId(requestId);
		serverContext.setExecutionId(new SequenceGenerator().next("CSS_EXECUTION_SEQ"));
		serverContext.setPluginVersionId(activePlugin.getActivePluginVersionId());
		serverContext.setPluginVersion(activePlugin.getPluginVersion());
		
		serverContext.setCssVersion(CSSVersion.singleton().getFullVersion());
		// The request name has the form module-step-millis, for example M1-S1-123, using the
		// current time in milliseconds.
		serverContext.setRequestName(String.format("%s-%s-%s", mModuleCode, mStepCode, System.currentTimeMillis()));
		
		PluginProcessInput processInput = getPluginProcessInput(pPlanXmlFile);
		serverContext.setPluginProcessInput(processInput);
		
		PluginDataSourceInput pluginDataSource = new PluginDataSourceInput();
		// This is the same "module-step.xml" name that the base class used to extract the file, so
		// the data source names the plan entry.
		String planName = String.format("%s-%s.xml", mModuleCode, mStepCode);
		
		pluginDataSource.setName(planName);
		pluginDataSource.setType(PluginDataSourceTypeEnum.BASELINE_REQUEST);
		pluginDataSource.setSourceId(requestId);
		// Map.of is immutable, so it is copied into a HashMap so that the properties can be
		// changed later.
		pluginDataSource.setProperties(new HashMap<>(Map.of("__FILE_LOCATION", requestId)));
		serverContext.setDataSources(List.of(pluginDataSource));
		
		LicenseDetails license = LicenseCache.singleton().getLicense();
		serverContext.setExecInternalKey(license.getInternalKey());
		
		return serverContext;
	}

	private PluginProcessInput getPluginProcessInput(File pPlanXmlFile) {
		PluginProcessInput processInput = new PluginProcessInput();
		// The run is set up for a single environment and a single step, which is given below.
		processInput.setRunType(CSSRunTypeEnum.SINGLE_ENVIRONMENT);

		processInput.setEntities(getEntitiesFromPlan(pPlanXmlFile));
		
		Map<String, Serializable> pluginPreferences = CSSMetadataUtils.getUserPluginPreferences(mPlan.getApplicationType());
		
		// These fixed options are added after the user's preferences, so they override any user
		// value stored under the same key. Map.of accepts at most ten pairs and exactly ten are
		// used here, so adding another option means switching to Map.ofEntries.
		pluginPreferences.putAll(
				Map.of(RunOptionEnum.SINGLE_ROW_FORMAT.name(), true,
						RunOptionEnum.CONFIG_PLAN_DOWNLOAD_DATA_REPORT.name(), true,
						RunOptionEnum.WIDESCREEN_OUTPUT.name(), true,
						"OUTPUT_FORMAT", "EXCEL",
						RunOptionEnum.SHOW_FIELDS_WITH_NO_VALUES.name(), true,
						RunOptionEnum.SHOW_SEEDED_DATA.name(), true,
						RunOptionEnum.SHOW_DEACTIVATED_DATA.name(), true,
						RunOptionEnum.SHOW_TRANSLATIONS.name(), true,
						RunOptionEnum.SHOW_HISTORY_FIELDS.name(), true,
						RunOptionEnum.SHOW_PARENT_DATA_ON_ALL_RECORDS.name(), true));
		
		processInput.setRunOptions(pluginPreferences);
		
		processInput.setSteps(List.of(new PluginStepInput(mModuleCode, mStepCode)));
		
		return processInput;
	}
	
	/**
	 * Collects every ENTITY_NAME value from the XML's ENTITY rows under the step's entity type. A
	 * step with no entity type gets an empty map and the file is never opened.
	 */
	private Map<String, List<ModuleEntity>> getEntitiesFromPlan(File pPlanXmlFile) {
		Map<String, List<ModuleEntity>> entities = new HashMap<>();
		MetadataCache cache = PluginIntegrationFactory.getInstance(mPlan.getApplicationType()).getMetadata();
		ModuleStep step = cache.getModuleStep(mModuleCode, mStepCode);
		
		if (FlexCommonUtils.isEmpty(step.getEntityType())) {
			return entities;
		}
		
		try (FileInputStream fis = new FileInputStream(pPlanXmlFile)) {
			XMLStreamer xmlStreamer = new XMLStreamer("ENTITY");
			
			// Each ENTITY row becomes its ENTITY_NAME value. toList returns an unmodifiable list
			// in document order.
			List<String> entityNames = xmlStreamer.processXmlStream(fis, row -> (String) row.get("ENTITY_NAME")).toList();
			if (FlexCommonUtils.isNotEmpty(entityNames)) {
				for (String entityName : entityNames) {
					// All names share the single entity-type key, so the map has at most one
					// entry. Each ModuleEntity gets an empty string as its first argument.
					entities.computeIfAbsent(step.getEntityType(), k -> new ArrayList<>())
						.add(new ModuleEntity("", entityName));
				}	
			}
			
			return entities;
		} catch (Exception e) {
			// I/O and parsing failures become unchecked FlexRuntimeExceptions, so generate wraps
			// them once more.
			throw new FlexRuntimeException(e);
		}
	}
	
}
