/*
 * Reports which requested entity names have no matching ENTITY_NAME element in one module step's
 * plan data XML, which is pulled out of a plan ZIP into a caller-supplied temporary folder. The
 * constructor fixes the ZIP, the application type and the metadata cache.
 * getEntitiesMissingFromPlan extracts the step's XML entry once. It then streams that file once
 * per requested name, rooted at the step's base top-level step. The temporary folder is never
 * cleaned here, so the caller must delete it.
 */
package jaltenix.css.model.plan;

import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.util.XMLStreamer;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class PlanZipEntityRecordValidator {
	private static final FlexLogger LOG = FlexLogger.getLogger(PlanZipEntityRecordValidator.class.getName());
	
	private final PlanZIP mPlanZIP;	
	private final CSSApplicationTypeEnum mApplicationType;
	private final MetadataCache mMetadataCache;
	
	/**
	 * The metadata cache is not null-checked here, but getEntitiesMissingFromPlan dereferences it once
	 * entity names are given.
	 */
	public PlanZipEntityRecordValidator(PlanZIP pPlanZIP, CSSApplicationTypeEnum pApplicationType, MetadataCache pMetadataCache) {
		if (pPlanZIP == null) {
			throw new FlexRuntimeException("PlanZIP must not be null.");
		}
		if (pApplicationType == null) {
			throw new FlexRuntimeException("Application type must not be null.");
		}
		
		mPlanZIP = pPlanZIP;
		mApplicationType = pApplicationType;
		mMetadataCache = pMetadataCache;
	}

	/**
	 * Validates if the plan contains specified entities.
	 * Returns a list of missing entities if not all entities are present in the plan data.
	 */
	public List<String> getEntitiesMissingFromPlan(String pModuleCode, String pStepCode, List<String> pEntityNames, TemporaryPlansFolder pTempFolder) throws Exception {
		String methodName = "getEntitiesMissingFromPlan";
		LOG.logFinerEntering(methodName, pModuleCode, pStepCode, mApplicationType, pEntityNames);

		// An empty name list or a missing folder returns an immutable empty list, and neither the
		// ZIP nor the metadata cache is touched.
		if (FlexCommonUtils.isEmpty(pEntityNames) || pTempFolder == null) {
			LOG.logFinerExiting(methodName, List.of());
			return List.of();
		}

		// The entry name is built as module-step, so module M1 and step S1 read the entry
		// "M1-S1.xml".
		String zipEntryName = String.format("%s-%s.xml", pModuleCode, pStepCode);
		File targetPlanDataFile = mPlanZIP.retrieve(zipEntryName, pTempFolder.getFolder());
		List<String> missing = new ArrayList<>();

		// Each name causes a full new pass over the file. Duplicate names are checked and reported
		// once for each time they appear.
		for (String entityName : pEntityNames) {
			if (!containsEntityForStepUsingXmlStreamer(
					targetPlanDataFile,
					mMetadataCache.getModuleStep(pModuleCode, pStepCode).getBaseTopLevelStep(),
					entityName)) {
				missing.add(entityName);
			}
		}
		
		LOG.logFinerExiting(methodName, missing);
		return missing;
	}
	
	/**
	 * The start predicate accepts only an ENTITY_NAME element whose trimmed text equals the wanted
	 * name, and the stop predicate ends at ENTITY_NAME. So a row exists only for a match.
	 */
	private boolean containsEntityForStepUsingXmlStreamer(File pPlanStepXml, String pTopLevelStepCode, String pEntityName) throws Exception {
		XMLStreamer xmlStreamer = new XMLStreamer(pTopLevelStepCode);
		xmlStreamer.withCanStart(reader -> {
			if (reader.getLocalName().equals("ENTITY_NAME")) {
				String entityName = reader.getElementText();
				// Only the element text is trimmed, so " A " in the XML matches "A", but a
				// requested name with spaces around it never matches.
				return pEntityName.equals(entityName.trim());
			}
			return false;
		});
		xmlStreamer.withCanStop(reader -> {
			return reader.getLocalName().equals("ENTITY_NAME");
		});
		
		try (FileInputStream fis = new FileInputStream(pPlanStepXml);
				Stream<Boolean> rows = xmlStreamer.processXmlStream(fis, row -> Boolean.TRUE);) {
			// Every row maps to TRUE, so the presence of a first element alone means a match. The
			// try block closes both the stream and the file.
			return rows.findFirst().isPresent();
		}
	}
	
}
