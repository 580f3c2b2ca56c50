/*
 * Reads the module list once at initialization, keyed by module code, and fills in each module's
 * steps and step groups later, when populate is called. populate loads only when the module has
 * neither steps nor groups yet. It reads a per-module steps file into a separate CSSModule and
 * checks that both lists are present. It then indexes the steps by code, rejecting duplicates, and
 * swaps each group's step entries for the indexed definitions. Entity types come from the metadata
 * cache, and both lists are copied onto the cached module at the end.
 */
package jaltenix.css.core.metadata.cache.loader;

import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.cache.MetadataReader;
import jaltenix.css.core.metadata.exception.MetadataDuplicateObjectException;
import jaltenix.css.core.metadata.exception.MetadataMissingAttributesException;
import jaltenix.css.core.metadata.exception.MetadataMissingChildException;
import jaltenix.css.core.metadata.pojo.CSSModule;
import jaltenix.css.core.metadata.pojo.EntityType;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepGroup;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Loads {@link CSSModule}s and populates their module steps and step groups.
 *
 */
public class ModuleLoader extends OnInitializationMetadataLoader<CSSModule> implements IMetadataPopulator<CSSModule> {

	private static final FlexLogger LOG = FlexLogger.getLogger(ModuleLoader.class.getName());

	/**
	 * @param pReader metadata reader used to look up/read metadata files
	 */
	public ModuleLoader(MetadataReader pReader) {
		super(pReader);
	}

	/**
	 * @return {@link CSSModule}.class
	 */
	@Override
	public Class<? extends Serializable> getType() {
		return CSSModule.class;
	}

	/**
	 * @return Modules.json
	 */
	@Override
	public String getFileName() {
		return "Modules.json";
	}

	@Override
	public Map<String, CSSModule> load(Map<Class<? extends Serializable>, Map<String, ? extends Serializable>> pCache) {
		String methodName = "load";
		LOG.logFinestEntering(methodName);
		// Builds the code-to-module map with getCode as the key of each entry.
		Map<String, CSSModule> moduleMap = loadObjectMapForFile(CSSModule::getCode, null);
		LOG.logFinestExiting(methodName);
		return moduleMap;
	}

	@Override
	public void populate(MetadataCache pCache, CSSModule pModule) {
		String methodName = "populate";
		LOG.logFinestEntering(methodName, new Object[] {pModule});

		if (pModule != null) {
			// Validation requires both lists to be non-empty once a steps file has been applied,
			// so this guard keeps an already populated module from reading its file again.
			if (FlexCommonUtils.isEmpty(pModule.getModuleStepGroups()) && FlexCommonUtils.isEmpty(pModule.getModuleSteps())) {
				loadAndPopulateModuleStepsAndStepGroups(pModule, pCache);
			}
		}

		LOG.logFinestExiting(methodName);
	}

	private void loadAndPopulateModuleStepsAndStepGroups(CSSModule pModule, MetadataCache pCache) {
		String methodName = "loadAndPopulateModuleStepsAndStepGroups";
		LOG.logFinestEntering(methodName, new Object[] {pModule.getCode()});

		String moduleStepsFileName = deriveModuleStepsFileName(pModule.getCode());
		// The whole steps file is read as a CSSModule, but only its step and group lists are used,
		// and they are moved onto pModule below.
		CSSModule moduleWithSteps = mReader.read(moduleStepsFileName, CSSModule.class);
		validateModuleStepsAndStepGroups(moduleWithSteps, moduleStepsFileName);
		// Each step gets the code of the owning module, replacing any value read from the file.
		moduleWithSteps.getModuleSteps().forEach(step -> step.setModuleCode(pModule.getCode()));

		// Indexes the steps by code. If two entries share a code, such as S006 twice, the merge
		// function throws MetadataDuplicateObjectException naming the file, and the whole load
		// fails.
		Map<String, ModuleStep> moduleStepMap = moduleWithSteps.getModuleSteps().stream()
				.collect(Collectors.toMap(ModuleStep::getCode, Function.identity(), (existingStep, duplicateStep) -> {
					throw new MetadataDuplicateObjectException("ModuleStep", duplicateStep.getCode(), moduleStepsFileName);
				}));

		// Entity types are resolved for every step, including steps that no group lists.
		moduleWithSteps.getModuleSteps().forEach(step -> populateEntityTypeIfNeeded(step, pCache));

		for (ModuleStepGroup stepGroup : moduleWithSteps.getModuleStepGroups()) {
			// Groups point back to the cached module, not to the temporary one read from the file.
			stepGroup.setParent(pModule);
			// Replaces the group's step entries with the definitions from the index, so a step
			// listed in two groups is the same object as the one in the module's step list.
			List<ModuleStep> linkedModuleSteps = getPopulatedModuleSteps(pModule, pCache, stepGroup, moduleStepMap,
					moduleStepsFileName);
			stepGroup.setGroupSteps(linkedModuleSteps);
		}

		// Nothing is written to pModule until every group has resolved. An exception above leaves
		// both lists empty, so a later populate call tries the file again.
		pModule.setModuleSteps(moduleWithSteps.getModuleSteps());
		pModule.setModuleStepGroups(moduleWithSteps.getModuleStepGroups());

		LOG.logFinestExiting(methodName);

	}

	private List<ModuleStep> getPopulatedModuleSteps(CSSModule pModule, MetadataCache pCache, ModuleStepGroup pStepGroup,
			Map<String, ModuleStep> pModuleStepMap, String pModuleStepsFileName) {
		String methodName = "getPopulatedModuleSteps";
		LOG.logFinestEntering(methodName, new Object[] {pModule.getCode(), pStepGroup.getCode(), pModuleStepMap.size(),
				pModuleStepsFileName});

		List<ModuleStep> linkedModuleSteps = new ArrayList<>();
		for (ModuleStep step : pStepGroup.getGroupSteps()) {
			ModuleStep stepDefinition = pModuleStepMap.get(step.getCode());
			// A group step whose code has no definition in the file stops the load with
			// MetadataMissingChildException naming the group and the file.
			if (stepDefinition == null) {
				throw new MetadataMissingChildException("Module Step", step.getCode(), "child step", "Module Step Group",
						pStepGroup.getName(), pModuleStepsFileName);
			}

			// The guard inside makes this a no-op for steps already resolved in the pass over all
			// steps.
			populateEntityTypeIfNeeded(stepDefinition, pCache);
			linkedModuleSteps.add(stepDefinition);
		}

		LOG.logFinestExiting(methodName, linkedModuleSteps);
		return linkedModuleSteps;
	}

	private static void populateEntityTypeIfNeeded(ModuleStep pStep, MetadataCache pCache) {
		// Looks up only when a type code is set and no object is attached yet. If the lookup
		// yields null, the object stays null and a later call looks it up again.
		if (FlexCommonUtils.isNotEmpty(pStep.getEntityType()) && pStep.getEntityTypeObject() == null) {
			EntityType cachedEntity = (EntityType) pCache.getObjectFromCache(EntityType.class, pStep.getEntityType());
			pStep.setEntityTypeObject(cachedEntity);
		}
	}

	private void validateModuleStepsAndStepGroups(CSSModule pModule, String pModuleStepsFileName) {
		validateMetadataObjectIsNotNull(pModule, pModuleStepsFileName);

		// Groups are checked first, so a file missing both lists reports the missing groups.
		if (FlexCommonUtils.isEmpty(pModule.getModuleStepGroups())) {
			throw new MetadataMissingAttributesException("Module Step Groups", "Module", pModule.getCode(),
					pModuleStepsFileName);
		} else if (FlexCommonUtils.isEmpty(pModule.getModuleSteps())) {
			throw new MetadataMissingAttributesException("Module Steps", "Module", pModule.getCode(),
					pModuleStepsFileName);
		}

	}

	/**
	 * Get the file that contains module step definitions and their groupings for a
	 * given module 
	 * Ex: {@code String.format("ModuleSteps-%s.json", pModuleCode)}
	 * Gets ModuleSteps-MTL.json for MTL
	 * 
	 * @param pModuleCode module code of module
	 * @return the file name
	 */
	protected String deriveModuleStepsFileName(String pModuleCode) {
		return String.format("ModuleSteps-%s.json", pModuleCode);
	}
}
