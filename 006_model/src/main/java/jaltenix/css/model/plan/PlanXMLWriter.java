/*
 * Writes the filtered data records of one module step into a temporary XML file, then adds or
 * replaces that file in the plan's zip in the artifact repository. write drives the flow: it
 * checks for records, builds the file name, calls writePlanStepData and then saveToPlanZIP, and
 * cleans the temporary folder on every exit path. Each record list passes through filterRecords,
 * which applies the step field filters when any are set.
 */
package jaltenix.css.model.plan;

import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryIntegrationFactory;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryInteraction;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryInteractionType;
import jaltenix.css.model.pojo.CssPlanDataObject;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.xml.XMLOutputDocument;
import jaltenix.css.report.output.manager.strategy.baseline.BaselineOutputUtils;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.filter.DataRecordFilter;
import jaltenix.css.report.process.input.filter.StepFieldFilterValue;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the generation of a Plan XML file and the associated update/creation of the plan Zip file.
 */
public class PlanXMLWriter {

    private static final FlexLogger LOG = FlexLogger.getLogger(PlanXMLWriter.class.getName());

    private final CssPlanDataObject mPlan;
    private final ModuleStep mModuleStep;
    private final List<StepFieldFilterValue> mStepFieldFilters;
    /**
     * The empty map is replaced by the constructor argument as given.
     */
    private Map<String, List<DataRecord>> mEntityDataRecordsMap = new HashMap<>();

    public PlanXMLWriter(CssPlanDataObject pPlan, ModuleStep pModuleStep, List<StepFieldFilterValue> pStepFieldFilters,
            Map<String, List<DataRecord>> pEntityDataRecordsMap) {
        mPlan = pPlan;
        mModuleStep = pModuleStep;
        // A null filter list is turned into an empty one, which means no filtering.
        mStepFieldFilters = pStepFieldFilters == null ? List.of() : pStepFieldFilters;
        mEntityDataRecordsMap = pEntityDataRecordsMap;
    }

    public int write() {

        final var methodName = "write";

        LOG.logFinerEntering(methodName);

        // If there are no records to write, nothing is done.
        if (FlexCommonUtils.isEmpty(mEntityDataRecordsMap)) {
            LOG.logWarning(methodName, "No records were provided while attempting to write an xml file for plan {0} and step {1}-{2}. Ignoring.",
                    new Object[]{mPlan.getName(), mModuleStep.getModuleCode(), mModuleStep.getName()});
            LOG.logFinerExiting(methodName, false);
            // Returning -1 tells the caller that nothing was written, as distinct from 0 records
            // left after filtering.
            return -1;
        }

        final var tempFolder = new TemporaryPlansFolder();
        // For module code AP and step code SUP the file is AP-SUP.xml, so each step maps to one
        // zip entry that later writes replace.
        final var planFileName = String.format("%s-%s.xml", mModuleStep.getModuleCode(), mModuleStep.getCode());
        final var tempPlanFile = new File(tempFolder.getFolder(), planFileName);
        try {
            final var written = writePlanStepData(tempPlanFile);
            // The zip must be updated before the finally block runs, because tempFolder.clean
            // removes the XML file.
            saveToPlanZIP(tempPlanFile);
            LOG.logFinerExiting(methodName, written);
            return written;
        } catch (RuntimeException re) {
            // Runtime exceptions pass through unchanged; only checked exceptions are wrapped in
            // FlexRuntimeException.
            throw re;
        } catch (Exception e) {
            throw new FlexRuntimeException(e);
        } finally {
            tempFolder.clean();
        }
    }

    private void saveToPlanZIP(File pPlanFile) {
        final ArtifactRepositoryInteraction planArtifacts = ArtifactRepositoryIntegrationFactory.singleton().getDefault()
                .getInteraction(ArtifactRepositoryInteractionType.PLAN_FILES);
        // The plan zip sits in the PLAN_FILES folder for this plan's id in the default artifact
        // repository.
        final var planZIP = new PlanZIP(planArtifacts.getFolder(mPlan.getPlanId()));
        planZIP.addOrUpdate(pPlanFile);
    }

    private int writePlanStepData(File pTempFile) {

        final var outputDocument = new XMLOutputDocument(pTempFile);
        outputDocument.initializeDocument(new OutputConfiguration());

        // Writes the document entries
        int totalWritten;
        // A General key takes precedence: only its records are written, with no entity open and
        // close wrappers, and every other key in the map is ignored.
        if (mEntityDataRecordsMap.containsKey("General")) {
            final var recordsFiltered = filterRecords(mEntityDataRecordsMap.get("General"));
            BaselineOutputUtils.writeStepData(mModuleStep.getBaseTopLevelStep(), recordsFiltered.size(), 
                    recordsFiltered.stream(), () -> outputDocument);
            totalWritten = recordsFiltered.size();
        } else {
            totalWritten = 0;
            // Otherwise each entity gets its own wrapped section and the counts add up; for
            // example, 3 and 5 records left after filtering give 8.
            for (var entry : mEntityDataRecordsMap.entrySet()) {
                totalWritten += writeEntityData(entry.getKey(), entry.getValue(), outputDocument);
            }
        }

        // The document is finalized once, after all entries, whichever branch ran.
        outputDocument.finalizeDocument();
        return totalWritten;
    }

    private int writeEntityData(String pEntityName, List<DataRecord> pRecords, XMLOutputDocument pOutputDocument) {
        final var recordsFiltered = filterRecords(pRecords);
        BaselineOutputUtils.writeEntityOpen(pEntityName, pOutputDocument);
        BaselineOutputUtils.writeStepData(mModuleStep.getBaseTopLevelStep(), recordsFiltered.size(), 
                recordsFiltered.stream(), () -> pOutputDocument);
        BaselineOutputUtils.writeEntityClose(pOutputDocument);
        // Returns the count after filtering, so records removed by the filters are not counted.
        return recordsFiltered.size();
    }

    private List<DataRecord> filterRecords(List<DataRecord> pRecords) {
        if (FlexCommonUtils.isEmpty(mStepFieldFilters)) {
            // With no filters the caller's own list is returned unchanged; otherwise the result is
            // a new list from Stream.toList, which is unmodifiable.
            return pRecords;
        }
        return new DataRecordFilter(pRecords.stream(), mStepFieldFilters).apply().toList();
    }

}
