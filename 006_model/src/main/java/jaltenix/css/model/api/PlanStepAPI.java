package jaltenix.css.model.api;

import jaltenix.core.dataaccess.exceptions.FlexRowNotFoundException;
import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.services.security.FlexSecurityObjectType;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.tokens.MetadataTokens;
import jaltenix.css.core.util.MetadataUtils;
import jaltenix.css.model.cache.CSSEnvironmentCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.environment.CSSEnvironmentDelegate;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryIntegrationFactory;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryInteractionType;
import jaltenix.css.model.jdbc.PlanDBAccess;
import jaltenix.css.model.jdbc.PlanStepDBAccess;
import jaltenix.css.model.jdbc.RequestDBAccess;
import jaltenix.css.model.jdbc.entities.PlanStepDBRow;
import jaltenix.css.model.plan.PlanXMLWriter;
import jaltenix.css.model.plan.PlanZIP;
import jaltenix.css.model.plan.PlanZIPToDisplayDataRecordParser;
import jaltenix.css.model.plan.download.PlanDownloadGenerator;
import jaltenix.css.model.plan.download.PlanDownloadOption;
import jaltenix.css.model.plan.download.PlanOutputFactory;
import jaltenix.css.model.plugin.PluginIntegration;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.model.pojo.AdhocRequestPojo;
import jaltenix.css.model.pojo.CssPlanDataObject;
import jaltenix.css.model.pojo.DisplayDataRecord;
import jaltenix.css.model.pojo.PlanLoadRequestName;
import jaltenix.css.model.pojo.PlanStepDataObject;
import jaltenix.css.model.pojo.PlanStepRecordUpdatePojo;
import jaltenix.css.model.pojo.PlanZipEntryPojo;
import jaltenix.css.model.pojo.RequestDataObject;
import jaltenix.css.model.pojo.RequestDataSourceDataObject;
import jaltenix.css.plan.excel.ExcelFileDataParserFactory;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;
import jaltenix.css.plugin.input.PluginStepInput;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.report.process.input.filter.StepFieldFilterValue;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * CRUD API for plan steps. It keeps no security object of its own: every read, update or delete
 * check loads the parent plan and defers to the plan's access check.
 */
public class PlanStepAPI extends AbstractCSSCrudAPI<PlanStepDataObject, PlanStepDBRow, Long, PlanStepDBAccess> {

    private static final FlexLogger LOG = FlexLogger.getLogger(PlanStepAPI.class.getName());

    @Override
    protected PlanStepDBAccess getDBAccess(FlexTransaction pTransaction) {
        return new PlanStepDBAccess(pTransaction);
    }

    /**
     * Object-level security is off because a plan step has no security object; the checks below
     * depend on the parent plan instead.
     */
    protected boolean isObjectLevelSecuritySupported() {
        return false;
    }

    @Override
    @Nullable
    protected FlexSecurityObjectType getFlexSecurityObjectType() {
        // Access to plan step data is dependent on access to the plan
        return null;
    }

    /**
     * Marks the step as loaded and commits in its own transaction. A step id that matches no row
     * is passed straight to the DB access call with no not-found check here.
     */
    public void updatePlanStepLoadedInfo(Long pPlanStepId) {
        String methodName = "updatePlanStepLoadedInfo";
        LOG.logInfoEntering(methodName);

        consumeTransaction(methodName, (transaction -> {
            getDBAccess(transaction).updatePlanLastLoaded(pPlanStepId);
            transaction.commit();
        }));

        LOG.logInfoExiting(methodName);
    }


    /**
     * The access check runs in a short transaction that ends before any file work, so the plan
     * file is read and rewritten outside the database transaction. A failed write leaves the step
     * row untouched. The returned step is the row as read; its loaded time is not changed here.
     */
    public PlanStepDataObject updatePlanStepRecordData(Long pPlanStepId, List<PlanStepRecordUpdatePojo> pPlanStepRecordData) {
        String methodName = "updatePlanStepRecordData";
        LOG.logInfoEntering(methodName, pPlanStepId);

        Pair<CssPlanDataObject, PlanStepDataObject> pair = useTransaction(methodName, transaction -> {
            // Check for access to plan and update if applicable
            PlanStepDataObject step = getDBAccess(transaction).getById(pPlanStepId);
            // Check this before loading the plan, because the plan lookup needs the step's plan
            // id.
            if(step == null) {
                throw new FlexRowNotFoundException(pPlanStepId, "Plan Step");
            }
            CssPlanDataObject plan = new PlanDBAccess(transaction).getById(step.getPlanId());
            // Editing step data needs update rights on the plan, not just read rights.
            new PlanAPI().doPostUpdateAccessCheck(plan);
            return Pair.of(plan, step);
        });
        CssPlanDataObject plan = pair.getLeft();
        PlanStepDataObject planStep = pair.getRight();

        /*
           If there is record data to update, open the plan file locally and update any updated records.  Save at the end if any are modified.
         */
        if (FlexCommonUtils.isNotEmpty(pPlanStepRecordData)) {
            // We want the whole module step object, not just the one with the filter the user saved for when they go to edit data.
            ModuleStep moduleStep = PluginIntegrationFactory.getInstance(plan.getApplicationType()).getMetadata().getModuleStep(planStep.getModuleCode(), planStep.getStepCode());

            // get plan directory
            File planDir = ArtifactRepositoryIntegrationFactory.singleton().getDefault().getInteraction(ArtifactRepositoryInteractionType.PLAN_FILES).getFolder(planStep.getPlanId());

            // get records from XML file(s)
            PlanZIPToDisplayDataRecordParser parser = new PlanZIPToDisplayDataRecordParser(new PlanZIP(planDir), plan.getApplicationType());
            // Records are keyed by entity name. Updates may only change records that already exist
            // in the plan file; no new records are created from the request.
            Map<String, List<DataRecord>> recordsByEntity = parser.getDataRecords(planStep.getModuleCode(), planStep.getStepCode());

            boolean recordsModified = false;
            for (PlanStepRecordUpdatePojo recordData : pPlanStepRecordData) {
                // Updates with no changed fields are skipped, so they do not need a matching
                // entity or record.
                if (FlexCommonUtils.isNotEmpty(recordData.getUpdatedFieldValues())) {
                    // Retrieve the record entity
                    String key = "General";
                    if (FlexCommonUtils.isNotEmpty(recordData.getEntityName())) {
                        // Trim the name so that padded input such as " Org1 " still matches the
                        // key "Org1".
                        key = recordData.getEntityName().trim();
                    }
                    List<DataRecord> records = recordsByEntity.get(key);
                    if (FlexCommonUtils.isNotEmpty(records)) {
                        boolean valuesUpdated = updatePlanStepFieldValues(recordData, records);
                        // Once a change is found the flag stays true. The helper is called on
                        // every pass, so later updates are applied even after an earlier one has
                        // set the flag.
                        recordsModified = recordsModified || valuesUpdated;
                    } else {
                        // An unknown entity is only logged. The rest of the batch is still
                        // applied, and no error reaches the caller.
                        LOG.logFiner(methodName, "Plan step {0}-{1} records not found for entity {2}", planStep.getModuleCode(), planStep.getStepCode(), key);
                    }
                }
            }

            // The file is rewritten only if a value changed, so a request where nothing matched
            // leaves the plan file untouched. The full module step and the step's saved filters
            // are passed, so the rewritten file keeps the original filtering.
            if (recordsModified) {
                PlanXMLWriter writer = new PlanXMLWriter(plan, moduleStep, planStep.getFilters(), recordsByEntity);
                writer.write();
            } else {
                LOG.logInfo(methodName, "No plan step records were updated.");
            }
        }

        LOG.logInfoExiting(methodName, planStep);
        return planStep;
    }

    /**
     * Takes plan step record updates and updates the in-memory representation of the records, returning boolean for if anything was updated.
     * @param pRecordUpdate specific record to update
     * @param pRecords list of records for a specific entity.
     * @return boolean indicating whether this record was updated or not
     */
    private boolean updatePlanStepFieldValues(PlanStepRecordUpdatePojo pRecordUpdate, List<DataRecord> pRecords) {
        // Changes the records in place. The caller's map now holds the new values, and that map is
        // what gets written back.
        boolean recordModified = false;
        // Only the first record with the same identifier is updated. If a record identifier is
        // missing, the equals call throws.
        DataRecord associatedRecord = pRecords.stream()
                .filter(r -> r.getRecordIdentifier().equals(pRecordUpdate.getRecordIdentifier()))
                .findFirst()
                .orElse(null);
        // An identifier that matches no record is ignored, and the method returns false.
        if (associatedRecord != null) {
            if (FlexCommonUtils.isNotEmpty(pRecordUpdate.getUpdatedFieldValues())) {
                for (Map.Entry<String, Serializable> updatedFieldValue : pRecordUpdate.getUpdatedFieldValues().entrySet()) {
                    String fieldCode = updatedFieldValue.getKey();
                    Serializable newFieldValue = updatedFieldValue.getValue();
                    // A null or empty value counts as "not changed", not "clear the field". A
                    // value cannot be blanked through this path.
                    if (newFieldValue != null && FlexCommonUtils.isNotEmpty(newFieldValue.toString())) {
                        DataRecord.DataRecordField field = associatedRecord.getRecordField(fieldCode);
                        if (field != null) {
                            field.setRawValue(newFieldValue);
                        } else {
                            // If the field is missing on the record, it is added, so an update can
                            // add a new field to an existing record.
                            associatedRecord.addRecordField(fieldCode, newFieldValue);
                        }
                        recordModified = true;
                    }
                }
            }
        }
        return recordModified;
    }

    /**
     * Creates a data load request for each of the given plan steps.
     * For plan steps whose module step has an entity type, at least one entity of that type must be passed in.
     * @param pPlanId parent plan of the requests being submitted
     * @param pSourceId id of the data source to load from
     * @param pSourceType type of the data source
     * @param pSteps plan steps to be loaded
     * @param pRunOptions run options for the requests
     * @param pEntities optional entities to filter to
     * @return request row objects.
     */
    public List<RequestDataObject> submitStepLoadRequest(Long pPlanId, Long pSourceId, PluginDataSourceTypeEnum pSourceType, List<PlanStepDataObject> pSteps,
                                                         @Nonnull Map<String, Serializable> pRunOptions, @Nullable Map<String, List<String>> pEntities) {
        // Every request is created in one transaction that commits after the loop. If any step
        // fails, for example because it has no entities, no request is created for any step.
        String methodName = "submitStepLoadRequest";
        LOG.logInfoEntering(methodName, pPlanId, pSourceId, pSteps,pRunOptions, pEntities);

        List<RequestDataObject> requests = useTransaction(methodName, (transaction) -> {
            CssPlanDataObject plan = new PlanDBAccess(transaction).getById(pPlanId);
            // Only users who can update the plan may submit a load.
            new PlanAPI().doPostUpdateAccessCheck(plan);

            // For environment sources, derive the language run option from the plan language.
            if (PluginDataSourceTypeEnum.ENVIRONMENT == pSourceType) {
                // generate option "hidden" from the user for the language being used in the plan
                String language = plan.getLanguage();
                String nlsLanguage = null;
                // The environment is looked up only for environment sources. Any connection or
                // fetch failure stops the whole submission.
                CSSEnvironment cssEnvironment = CSSEnvironmentCache.singleton().getCSSEnvironment(pSourceId);
                try {
                    nlsLanguage = cssEnvironment.getLanguageDisplayName(plan.getLanguage());
                } catch (EnvironmentConnectionException | EnvironmentFetchingException pE) {
                    throw new FlexRuntimeException("Unable to get nlsLanguage information for plan request", pE);
                }

                // If the language is already set in the run options, don't override it.
                if (!pRunOptions.containsKey(RunOptionEnum.LANGUAGE.name())) {
                    // The option uses the title, value and subtitle layout: the title is the
                    // display name from the environment, and the value is the plan's language
                    // code.
                    HashMap<String, String> options = new HashMap<>();
                    options.put("subtitle", null);
                    options.put("title", nlsLanguage);
                    options.put("value", language);
                    pRunOptions.put(RunOptionEnum.LANGUAGE.name(), options);
                }
            }

            List<RequestDataObject> responses = new ArrayList<>();
            for (PlanStepDataObject step : pSteps) {

                // Entities are resolved per step, because each step's module step may have a
                // different entity type, or none.
                AdhocRequestPojo reqInput = createPlanDataRequest(plan, step,pSourceId, pSourceType, pRunOptions, getRequestEntities(plan.getApplicationType(),pSourceId, pSourceType, step, pEntities));

                responses.add(new RequestDBAccess(transaction).createRequest(reqInput));
            }
            transaction.commit();
            return responses;
        });

        LOG.logInfoExiting(methodName, requests);
        return requests;
    }

    /**
     * Returns a map from the step's entity type to the chosen entities. The map is empty when the
     * module step has no entity type. Only the step's own entity type is read from pEntities;
     * other keys are ignored.
     */
    private Map<String, List<ModuleEntity>> getRequestEntities(CSSApplicationTypeEnum pApplicationType, Long pSourceId,
                                                               PluginDataSourceTypeEnum pSourceType, PlanStepDataObject pStep,
                                                               @Nullable Map<String, List<String>> pEntities){
        PluginIntegration plugin = PluginIntegrationFactory.getInstance(pApplicationType);
        ModuleStep step = plugin.getMetadata().getModuleStep(pStep.getModuleCode(), pStep.getStepCode());
        Map<String, List<ModuleEntity>> reqEntities = new HashMap<>();

        // some plan steps won't have entities
        if (step.getEntityType() == null){
            return reqEntities;
        }

        // make sure at least one entity was passed if this is an entity plan step.
        reqEntities.put(step.getEntityType(), new ArrayList<>());
        // A null map, a missing key or an empty list for the step's entity type is rejected with
        // IllegalArgumentException. This rolls back the whole submit transaction.
        if (pEntities == null || FlexCommonUtils.isEmpty(pEntities.get(step.getEntityType()))){
            throw new IllegalArgumentException(String.format("At least one entity of type %s must be passed.", step.getEntityType()));
        }

        List<String> inputEntityNames = pEntities.get(step.getEntityType());

        // For environment sources the entity names passed in are matched against the environment's module entities.
        // Otherwise a module entity without an id is created for each name.
        if (PluginDataSourceTypeEnum.ENVIRONMENT == pSourceType){
            List<ModuleEntity> entities = getEnvironmentModuleEntities(pSourceId, step);
            // Only names that exist in the environment are kept. Unknown names are dropped without
            // a message, so the list can end up empty even though input was given.
            reqEntities.get(step.getEntityType()).addAll(entities.stream().filter(e -> inputEntityNames.contains(e.getName())).toList());
        }
        else {
            // Sources that are not environments get entities with an empty id and only the given
            // name.
            reqEntities.get(step.getEntityType()).addAll(inputEntityNames.stream().map(e -> new ModuleEntity("", e)).toList());
        }

        return reqEntities;
    }

    /**
     * Fetches all entities of the step's entity type from the environment, with metadata
     * replacement tokens applied. Failures are wrapped as a runtime exception.
     */
    private List<ModuleEntity> getEnvironmentModuleEntities(Long pEnvironmentId, ModuleStep step){
        CSSEnvironmentDelegate envDelegate = CSSEnvironmentCache.singleton().getCSSEnvironmentDelegate(pEnvironmentId);
        List<ModuleEntity> entities = null;
        try {
            entities = envDelegate.getEntities(step.getEntityTypeObject(), new MetadataTokens().getReplacementTokens());
        } catch (EnvironmentConnectionException | EnvironmentFetchingException pE) {
            throw new FlexRuntimeException("Unable to get entity information for plan request", pE);
        }

        return entities;
    }

    /**
     * Reads the XML for this plan step and parses the values into display records for the UI.
     * @param pPlanId plan of interest
     * @param pPlanStepId step of interest
     * @param pEntityName optional, filter to one entity only
     * @return list of DisplayDataRecord objects
     * @see PlanZIPToDisplayDataRecordParser#getDisplayDataRecords(String, String, String)
     */
    public List<DisplayDataRecord> getPlanStepData(Long pPlanId, Long pPlanStepId, @Nullable String pEntityName) {
        String methodName = "getPlanStepData";
        LOG.logInfoEntering(methodName, pPlanId, pPlanStepId);

        // read db once to get module and step code
        Pair<CssPlanDataObject, PlanStepDataObject> planAndStep = useTransaction(methodName, tran -> {
            PlanStepDataObject planStep = getDBAccess(tran).getById(pPlanStepId);
            CssPlanDataObject plan = new PlanDBAccess(tran).getById(pPlanId);
            new PlanAPI().doPostReadAccessCheck(plan);
            return Pair.of(plan, planStep);
        });

        CssPlanDataObject plan = planAndStep.getLeft();
        PlanStepDataObject planStep = planAndStep.getRight();
        // The step is not checked to belong to pPlanId. Data is read from pPlanId's folder using
        // the step's module and step codes.
        if(plan == null) {
            throw new FlexRowNotFoundException(pPlanId,"Plan");
        }
        if(planStep == null) {
            throw new FlexRowNotFoundException(pPlanStepId,"Plan Step");
        }

        // get plan directory
        File planDir = ArtifactRepositoryIntegrationFactory.singleton().getDefault().getInteraction(ArtifactRepositoryInteractionType.PLAN_FILES).getFolder(pPlanId);

        // get records from XML file(s)
        List<DisplayDataRecord> output;
        try {
            // pEntityName is null when the caller wants all entities. Any parse or I/O failure is
            // mapped through handleException.
            output = new PlanZIPToDisplayDataRecordParser(new PlanZIP(planDir), plan.getApplicationType()).getDisplayDataRecords(planStep.getModuleCode(), planStep.getStepCode(), pEntityName);
        } catch (Exception io) {
            throw handleException(io);
        }

        LOG.logInfoExiting(methodName);
        return output;
    }


    /**
     * Writes the plan XML for this module/step based on the data from the Excel file.
     *
     * @param pPlanId plan id of interest
     * @param pModuleCode step module code
     * @param pStepCode step step code
     * @param pStepFieldFilters filters to apply
     * @param pExcelFile loaded excel file
     * @return the number of plan step records updated as a result of the upload
     */
    public int uploadPlanStepDataExcelFile(Long pPlanId, String pModuleCode, String pStepCode, List<StepFieldFilterValue> pStepFieldFilters, File pExcelFile) {
        String methodName = "uploadPlanStepDataExcelFile";
        LOG.logInfoEntering(methodName, pPlanId, pModuleCode, pStepCode, pStepFieldFilters, pExcelFile);

        // do access check on plan
        useTransaction(methodName, transaction -> {
            PlanStepDataObject planStep = new PlanStepDataObject();
            planStep.setPlanId(pPlanId);
            this.doPostUpdateAccessCheck(planStep);
            return null;
        });

        // read db once to get application type
        int recordsUploaded = useTransaction(methodName, transaction -> {
            CssPlanDataObject plan = new PlanDBAccess(transaction).getById(pPlanId);
            if (plan == null) {
                throw new FlexRowNotFoundException("" + pPlanId, "Plan");
            }

            // read Excel file
            int count = 0;
            MetadataCache cache = PluginIntegrationFactory.getInstance(plan.getApplicationType()).getMetadata();
            ModuleStep step = cache.getModuleStep(pModuleCode, pStepCode);
            // Steps whose top-level step is recursive cannot be uploaded from Excel, so they are
            // rejected before the file is parsed.
            if (MetadataUtils.hasRecursiveStep(step.getBaseTopLevelStepObject())) {
                throw new FlexValidationException("CSSML-00300", new Object[]{step.getName()});
            }

            try {
                LOG.logInfo(methodName, "Reading data for plan {0} step {1}-{2} from file: {3}", plan.getName(), pModuleCode, pStepCode, pExcelFile);

                // all records are split by entity for the XMLWriter
                Map<String, List<DataRecord>> records = new ExcelFileDataParserFactory(pExcelFile, step).get().parse();

                int parsedRecordCount = records.values().stream().mapToInt(List::size).sum();

                // An empty sheet returns 0 before anything is written. The existing plan data is
                // left alone, and the step's loaded time is not updated.
                if (parsedRecordCount == 0){
                    LOG.logWarning(methodName, "No records were parsed, so not updating the plan data.");
                    return 0;
                }

                LOG.logInfo(methodName, "Parsed {0} records. Generating XML plan file...", parsedRecordCount);

                // open XML writer and write all records for that step
                PlanXMLWriter writer = new PlanXMLWriter(plan, step, pStepFieldFilters, records);

                // write file and update plan step
                int recordsWritten = writer.write();
                // A negative result from the writer counts as a failure. The method then returns 0
                // and commits without updating the step's loaded time. A result of zero records
                // written still counts as success.
                boolean success = recordsWritten >= 0;
                if (success) {
                    count = recordsWritten;
                    Long planStepId = getDBAccess(transaction).getPlanStepIdFromModuleAndStepCode(pPlanId, pModuleCode, pStepCode);
                    // If the plan has no step row for this module/step pair, the file is still
                    // written, but no loaded time is recorded.
                    if (planStepId != null) {
                        getDBAccess(transaction).updatePlanLastLoaded(planStepId);
                        LOG.logFiner(methodName, "Successfully uploaded data for plan step {0}-{1}", pModuleCode, pStepCode);
                    }
                } else {
                    LOG.logWarning(methodName, "Uploading data for plan step {0}-{1} was unsuccessful.", pModuleCode, pStepCode);
                }
            } catch (Exception e) {
                // Any parse, write or database failure is wrapped. It escapes before the commit,
                // so the step update is not committed.
                throw new FlexRuntimeException(e);
            }

            // commit transaction
            transaction.commit();

            return count;
        });

        LOG.logInfoExiting(methodName, recordsUploaded);
        return recordsUploaded;
    }

    /**
     * Obtains a list of plan ZIP file steps for a list of provided plan ids
     *
     * @param pPlanIds list of plan IDs to process
     * @return list of list of plan zip entries
     */
    public List<List<PlanZipEntryPojo>> getPlanZipEntriesIN(List<Long> pPlanIds) {
        // Returns one list per plan that has steps in its zip. Plans with no entries are left out,
        // so the outer list can be shorter than pPlanIds and its positions may not match. No
        // access check is done here.
        List<List<PlanZipEntryPojo>> result = new ArrayList<>();
        if (FlexCommonUtils.isEmpty(pPlanIds)) {
            return result; // Nothing to process
        }

        for (Long planId : pPlanIds) {
            // get plan directory
            File planDir = ArtifactRepositoryIntegrationFactory.singleton().getDefault().getInteraction(ArtifactRepositoryInteractionType.PLAN_FILES).getFolder(planId);

            // Read the entry list from the zip
            PlanZIP planZIP = new PlanZIP(planDir);
            List<Pair<String, String>> planModuleSteps = planZIP.listModuleSteps();
            List<PlanZipEntryPojo> planEntries = new ArrayList<>();
            if (FlexCommonUtils.isNotEmpty(planModuleSteps)) {
                for (Pair<String, String> moduleStep : planModuleSteps) {
                    PlanZipEntryPojo entry = new PlanZipEntryPojo();
                    entry.setPlanId(planId);
                    entry.setModuleCode(moduleStep.getLeft());
                    entry.setStepCode(moduleStep.getRight());
                    planEntries.add(entry);
                }
                result.add(planEntries);
            }
        }

        return result;
    }

    /**
     * Obtains the plan step data and streams it back to the caller
     *
     * @param pOutputStream output stream
     * @param pFileName download file name
     * @param pPlanId plan ID to process
     * @param pModuleCode module code to generate file for
     * @param pStepCode step code to generate file for
     * @param pFormat download options
     */
    public void downloadPlanStepDataFile(OutputStream pOutputStream, String pFileName, Long pPlanId, String pModuleCode, String pStepCode, PlanDownloadOption pFormat) {
        String methodName = "downloadPlanStepDataFile";
        LOG.logInfoEntering(methodName, pFileName, pPlanId, pModuleCode, pStepCode, pFormat);

        // get application type
        CssPlanDataObject plan = useTransaction(methodName, transaction -> {
            return new PlanDBAccess(transaction).getById(pPlanId);
        });
        if (plan == null) {
            throw new FlexRowNotFoundException("" + pPlanId, "Plan");
        }

        // do access check on plan
        useTransaction(methodName, transaction -> {
            PlanStepDataObject planStep = new PlanStepDataObject();
            planStep.setPlanId(pPlanId);
            this.doPostReadAccessCheck(planStep);
            return null;
        });

        // Which kind of file is produced (Excel or another format) depends on pFormat. It is
        // generated on disk and then copied to the caller's stream.
        PlanDownloadGenerator generator = PlanOutputFactory.get(pFormat, plan, pModuleCode, pStepCode);
        BufferedOutputStream outputStream = null;
        FileInputStream fis = null;
        try {
            generator.validate();
            File excelFile = generator.generate();
            outputStream = new BufferedOutputStream(pOutputStream);
            fis = new FileInputStream(excelFile);
            IOUtils.copy(fis, outputStream);
        } catch (Exception pE) {
            // Validation, generation and copy failures are all wrapped as an unchecked exception.
            throw new RuntimeException(pE);
        } finally {
            FlexCommonUtils.close(outputStream);
            FlexCommonUtils.close(fis);
            // The caller's stream is always closed here, even on failure, so the caller must not
            // write to it afterwards. Cleanup runs last, after the generated file's input stream
            // has been closed.
            FlexCommonUtils.close(pOutputStream);
            generator.cleanup();
        }

        LOG.logInfoExiting(methodName);
    }



    /**
     * Builds a plan-type ad-hoc request for exactly one step and one data source. The source is
     * given sort number 1 because it is the only one.
     */
    private AdhocRequestPojo createPlanDataRequest(CssPlanDataObject pPlan, PlanStepDataObject pPlanStep, Long pSourceId, PluginDataSourceTypeEnum pSourceType, @Nullable Map<String, Serializable> pRunOptions,
                                                   @Nullable Map<String, List<ModuleEntity>> pEntities) {
        AdhocRequestPojo request = new AdhocRequestPojo();
        request.setPlanId(pPlan.getPlanId());
        request.setRunType(CSSRunTypeEnum.PLAN);
        request.setApplicationType(pPlan.getApplicationType());

        // Plan Load Steps are always a single step
        PluginStepInput pluginStep = new PluginStepInput(pPlanStep.getModuleCode(), pPlanStep.getStepCode());
        // The filters the user previously entered for the step are passed
        pluginStep.setStandardFilters(pPlanStep.getFilters());
        request.setSteps(List.of(pluginStep));

        // Plan Load uses the data source on which it was submitted
        RequestDataSourceDataObject dataSource = new RequestDataSourceDataObject(pSourceId, pSourceType);
        dataSource.setSortNumber(1);
        request.setDataSources(List.of(dataSource));

        request.setName(new PlanLoadRequestName(pPlanStep.getModuleCode(), pPlanStep.getStepCode()).getRequestName());

        request.setEntities(pEntities);
        request.setRunOptions(pRunOptions);

        return request;
    }

    @Override
    protected void doPostReadAccessCheck(PlanStepDataObject pDataObject) {
        // A null row passes without a check, so a lookup that found nothing is not rejected here.
        if (pDataObject != null) {
            try {
                CssPlanDataObject plan = new PlanDBAccess(FlexTransaction.getCurrent()).getById(pDataObject.getPlanId());
                new PlanAPI().doPostReadAccessCheck(plan);
            } catch (SQLException pE) {
                throw handleException(pE);
            }
        }
    }

    @Override
    protected void doPostUpdateAccessCheck(PlanStepDataObject pDataObject) {
        // Unlike the read check, there is no null guard here; a null data object causes a failure
        // when its plan id is read.
        try {
            CssPlanDataObject plan = new PlanDBAccess(FlexTransaction.getCurrent()).getById(pDataObject.getPlanId());
            new PlanAPI().doPostUpdateAccessCheck(plan);
        } catch (SQLException pE) {
            throw handleException(pE);
        }
    }

    @Override
    protected void doPostDeleteAccessCheck(PlanStepDataObject pDataObject) {
        // Deleting a step only needs update rights on the plan, the same check used for updates.
        try {
            CssPlanDataObject plan = new PlanDBAccess(FlexTransaction.getCurrent()).getById(pDataObject.getPlanId());
            new PlanAPI().doPostUpdateAccessCheck(plan);
        } catch (SQLException pE) {
            throw handleException(pE);
        }
    }
}
