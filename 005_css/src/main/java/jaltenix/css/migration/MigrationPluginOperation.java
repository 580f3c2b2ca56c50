/*
 * Runs a migration plan against one target environment. execute turns each plan step into a
 * MigrationStep by looking up its module step in the metadata cache and reading its records from
 * an XML file in the input directory. It then calls beforeMigration, migrateSteps and
 * afterMigration in that order. migrateSteps runs dependency groups one after another and sends
 * the steps in a group to a fixed thread pool; a shared flag set under the error policy turns
 * every step not yet started into a SKIPPED result. Each step runs its migration objects in order
 * through Groovy bindings and step-type handlers, and the collected results become the plugin's
 * STEP_STATUS output and error message.
 */
package jaltenix.css.migration;

import jaltenix.css.core.common.ProcessStatusEnum;
import jaltenix.css.core.common.StatusResult;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.cache.MetadataReader;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.util.AsyncUtils;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.core.util.RecordUtils;
import jaltenix.css.core.util.XMLStreamer;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.groovy.MigrationGroovyBindingFactory;
import jaltenix.css.migration.groovy.functions.MigrationCommonFunctions;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.instrumentation.userlogfile.MigrationStepUserLogFile;
import jaltenix.css.migration.type.MigrationStepType;
import jaltenix.css.migration.type.MigrationStepTypeFactory;
import jaltenix.css.plugin.AbstractPluginOperation;
import jaltenix.css.plugin.PluginResult;
import jaltenix.css.plugin.PropertyValue;
import jaltenix.css.plugin.input.MigrationStepErrorPolicy;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.css.plugin.input.PluginStepMigrationRecordData;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.exceptions.FlexMissingArgumentException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

/**
 * E is the environment type returned by createEnvironment and passed to every step, binding
 * factory and step type.
 */
public abstract class MigrationPluginOperation<E extends CSSEnvironment>
        extends AbstractPluginOperation<MigrationExecutionContext> {
    private static final FlexLogger LOG = FlexLogger.getLogger(MigrationPluginOperation.class.getName());

    /**
     * Shared by every group in migrateSteps. As a fixed pool sized from the context's max parallel
     * steps, it runs at most that many steps at the same time; the rest of a group queue.
     */
    private final ExecutorService mExecutorService;
    private MetadataCache mMetadataCache;

    /**
     * The pool size is read from the context here, so the context's max parallel steps must be set
     * before the operation is constructed.
     */
    public MigrationPluginOperation(MigrationExecutionContext pExecutionContext) {
        super(pExecutionContext);

        // Worker threads are daemon threads named with their thread id, so idle workers do not
        // keep the JVM alive; cleanup still shuts the pool down.
        mExecutorService = Executors.newFixedThreadPool(pExecutionContext.getMaxParallelSteps(), r -> {
            final Thread t = new Thread(r);
            t.setName("migration-step-processor-" + t.getId());
            t.setDaemon(true);
            return t;
        });
    }

    @Override
    public PluginResult execute() throws FlexCheckedException {
        final String methodName = "execute";
        LOG.logInfoEntering(methodName);

        // This call fills the lazily built cache on the calling thread before any step task
        // starts; the same cache serves every step below.
        final MetadataCache cache = this.getMetadataCache();

        // All steps are built in plan order before migration starts. A missing entity name or a
        // records file that cannot be read throws an unchecked exception out of execute, before
        // beforeMigration runs and without afterMigration.
        final List<MigrationStep> steps = this.getExecutionContext().getMigrationSteps().stream()
                .map(pluginStep -> {
                    final ModuleStep modStep = cache.getModuleStep(pluginStep.getModuleCode(), pluginStep.getModuleStepCode());
                    final MigrationStep migrationStep = new MigrationStep();
                    migrationStep.setModuleStep(modStep);
                    migrationStep.setPluginStep(pluginStep);
                    // Migration objects are looked up by the module step's base module and base
                    // top-level step, not by the plan step codes.
                    migrationStep.setMigrationObjects(cache.getMigrationStep(modStep.getBaseModule(), modStep.getBaseTopLevelStep()));
                    migrationStep.setCode(pluginStep.getModuleStepCode());
                    migrationStep.setModuleCode(pluginStep.getModuleCode());
                    migrationStep.setName(modStep.getName());

                    // A step whose module step has an entity type needs an entity name on the plan
                    // step, because that name selects the entity's records in the XML file.
                    if (FlexCommonUtils.isNotEmpty(modStep.getEntityType()) && FlexCommonUtils.isEmpty(pluginStep.getEntityName())) {
                        throw new FlexMissingArgumentException("Entity type (%s) for step %s-%s".formatted(modStep.getEntityType(),
                                modStep.getBaseModule(), modStep.getName()));
                    }

                    migrationStep.setEntityName(pluginStep.getEntityName());
                    migrationStep.setEntityType(modStep.getEntityType());

                    // The field is added only when its code is absent, so a step object that
                    // already has it is not given a second copy.
                    if (!modStep.getBaseTopLevelStepObject().getFieldMap().containsKey("CSS_MARK_FOR_DELETION")) {
                        // Inject our fake mark for deletion field into the module step so it is
                        // available to function.
                        final ModuleStepField markedForDeletionField = new ModuleStepField();
                        markedForDeletionField.setName("Marked for Deletion");
                        markedForDeletionField.setCode("CSS_MARK_FOR_DELETION");
                        markedForDeletionField.setDataType(DataTypeEnum.Boolean);
                        modStep.getBaseTopLevelStepObject().getFields().add(markedForDeletionField);
                    }

                    // Records are read after the field is added, so the record conversion receives
                    // the step object that already includes it.
                    List<DataRecord> migrationRecords = this.getMigrationRecords(pluginStep.getModuleCode(),
                            pluginStep.getModuleStepCode(), pluginStep.getEntityName(), modStep.getBaseTopLevelStepObject());
                    // The total counts every record in the file before plan exclusions and later
                    // goes to the user log instrumentation. For example, a file of 10 records with
                    // 3 excluded gives a total of 10 but only 7 records to migrate.
                    migrationStep.setTotalRecordCount(migrationRecords.size());

                    if (pluginStep.getRecordData() != null) {
                        // Apply plan-specific data, like the exclude flag
                        migrationRecords = migrationRecords.stream()
                                .filter(rec -> {
                                    // Records with no plan data entry are kept; only records whose
                                    // entry is marked excluded are dropped.
                                    final PluginStepMigrationRecordData data = pluginStep.getRecordData().get(rec.getRecordIdentifier());
                                    return data == null || !data.isExcluded();
                                })
                                .toList();
                    }

                    migrationStep.setMigrationRecords(migrationRecords);

                    return migrationStep;
                })
                .toList();

        // One environment is created per execute and shared by every step, including steps that
        // run in parallel.
        final E env = this.createEnvironment(this.getExecutionContext().getTargetEnvironment());
        PluginResult result = null;

        try {
            this.beforeMigration(steps, env);

            result = this.migrateSteps(steps, env);
        } catch (final Exception e) {
            result = new PluginResult();
            result.setException(new FlexCheckedException("Execution error occurred processing plugin.", e));
        } finally {
            // Runs on both success and failure. The result is null here only if a Throwable that
            // is not an Exception escaped the try block.
            this.afterMigration(steps, env, result);
        }

        LOG.logInfoExiting(methodName);
        return result;
    }

    /**
     * Hook method that runs before any objects are migrated.
     * @param pSteps The steps to migrate.
     * @param pEnvironment The environment to migrate to.
     */
    protected void beforeMigration(List<MigrationStep> pSteps, CSSEnvironment pEnvironment) {
    }

    /**
     * Hook method that runs after all objects have been migrated. Note this will
     * always be run, even if there is an exception in the main logic.
     * @param pSteps The steps being migrated.
     * @param pEnvironment The environment being migrated to.
     * @param pResult The result of the plugin operation, possibly null.
     */
    protected void afterMigration(List<MigrationStep> pSteps, CSSEnvironment pEnvironment, PluginResult pResult) {
    }

    /**
     * Gets the records for the specified plan step.
     * @param pModuleCode The module code.
     * @param pStepCode The step code.
     * @param pEntityName Only used when steps are entity specific, otherwise ignored.
     * @param pBaseModuleStep The step to get the records for.
     * @return The list of records retrieved from the plan step.
     */
    protected List<DataRecord> getMigrationRecords(String pModuleCode, String pStepCode,
                                                   String pEntityName, BaseModuleStep pBaseModuleStep) {
        // The records file is named module-step.xml in the context's input directory; for example,
        // module M1 and step S2 read M1-S2.xml.
        final Path planPath = Path.of(this.getExecutionContext().getInputDirectory(),
                "%s-%s.xml".formatted(pModuleCode, pStepCode));

        final XMLStreamer xmlStreamer = this.getPlanRecordsXMLStreamer(pEntityName, pBaseModuleStep);
        Stream<DataRecord> records = Stream.of();

        try {
            // Any failure, such as a missing file, is rethrown unchecked. Called from execute,
            // this ends the run before migration starts.
            records = xmlStreamer.processXmlStream(
                    new FileInputStream(planPath.toFile().getCanonicalPath()),
                    row -> RecordUtils.toDataRecordFromXMLRecord(row, pBaseModuleStep)
            );
        } catch (Exception pE) {
            throw new RuntimeException(pE);
        }

        // Collects every record of the step into a list, and every migration object of the step
        // reuses that list.
        return records.toList();
    }

    private XMLStreamer getPlanRecordsXMLStreamer(String pEntityName, BaseModuleStep pBaseModuleStep) {
         // Without an entity name, the streamer gets no start or stop condition and is built from
         // the step code alone.
         final XMLStreamer xmlStreamer = new XMLStreamer(pBaseModuleStep.getCode());

        if (FlexCommonUtils.isNotEmpty(pEntityName)) {
            // The start test matches an ENTITY_NAME element whose text equals the requested
            // entity. The stop test below fires on any ENTITY_NAME element.
            xmlStreamer.withCanStart((reader) -> {
                if (reader.getLocalName().equals("ENTITY_NAME")) {
                    final String entityName = reader.getElementText();
                    return entityName.equals(pEntityName);
                }

                return false;
            });
            xmlStreamer.withCanStop((reader) -> reader.getLocalName().equals("ENTITY_NAME"));
        }

        return xmlStreamer;
    }

    /**
     * Migrates the specified steps to the specified target environment.
     * @param pSteps The steps to migrate.
     * @param pEnvironment The target environment.
     * @return The result of the migration.
     */
    protected PluginResult migrateSteps(List<MigrationStep> pSteps, E pEnvironment) {
        final String methodName = "migrateSteps";
        LOG.logInfoEntering(methodName, pSteps, pEnvironment);

        // Preserve order
        final Map<StatusResult.MigrationStepResultKey, MigrationStepResult> stepResults = new LinkedHashMap<>();

        // This flag is set when a step's result triggers the stop condition of the error policy.
        // Once it is set, the remaining steps are skipped.
        final AtomicBoolean shouldStop = new AtomicBoolean(false);

        // A group is processed only after every future of the previous group has been read, so
        // steps in a later group start only after all steps of earlier groups have finished.
        final List<List<MigrationStep>> stepGroups = this.getMigrationStepGroups(pSteps);

        for (final List<MigrationStep> stepGroup : stepGroups) {
            // Once the flag is set, each step of every later group gets a SKIPPED result without
            // being submitted to the pool.
            if (shouldStop.get()) {
                stepGroup.forEach(sg -> stepResults.put(this.createMigrationStepKey(sg), this.createSkippedResult(sg)));
                continue;
            }

            final List<CompletableFuture<MigrationStepResult>> pgFutures = stepGroup.stream()
                    .map(migrationStep -> CompletableFuture.supplyAsync(() -> {
                        // The flag is checked again inside the task because another step in the
                        // same group may have set it. A step that is already running is not
                        // interrupted and finishes normally.
                        if (shouldStop.get()) {
                            return this.createSkippedResult(migrationStep);
                        }

                        final MigrationStepResult migrationResult = this.migrateStep(migrationStep, pEnvironment);

                        if (this.shouldStopStepProcessing(migrationResult)) {
                            LOG.logInfo(methodName,
                                    "Stopping processing due to error policy of {0}. The remaining steps will be SKIPPED.",
                                    this.getExecutionContext().getErrorPolicy());
                            // Several steps in one group may reach this line at once. That is
                            // harmless, because the flag only ever moves from false to true.
                            shouldStop.set(true);
                        }

                        return migrationResult;
                    }, mExecutorService))
                    .toList();

            AsyncUtils.awaitFutures(pgFutures);

            // Futures are read in submission order, not completion order, so within a group
            // stepResults follows the order of the group list.
            for (final CompletableFuture<MigrationStepResult> pgFuture : pgFutures) {
                try {
                    final MigrationStepResult result = pgFuture.get();

                    // The map key comes from the result itself; a null result adds no entry.
                    if (result != null) {
                        stepResults.put(result._key(), result);
                    }
                } catch (InterruptedException | ExecutionException pE) {
                    // A step that throws ends the whole run here. execute then catches the
                    // exception and returns an error result, so step results gathered so far are
                    // not reported.
                    throw new RuntimeException(pE);
                }
            }
        }

        final PluginResult pluginResult = this.processStepResults(stepResults);

        LOG.logInfoExiting(methodName, pluginResult);

        return pluginResult;
    }

    @Nonnull
    private PluginResult processStepResults(Map<StatusResult.MigrationStepResultKey, MigrationStepResult> stepResults) {
        final StringBuilder errorBuilder = new StringBuilder();

        // A step with any ERROR object result is marked ERROR. Otherwise a step without a status
        // becomes SUCCESS, and a preset status such as SKIPPED is kept.
        for (final MigrationStepResult stepResult : stepResults.values()) {
            final boolean hasError = stepResult.getResults().values().stream()
                    .anyMatch(r -> r.getStatus() == ProcessStatusEnum.ERROR);

            if (hasError) {
                stepResult.setStatus(ProcessStatusEnum.ERROR);
            } else if (stepResult.getStatus() == null) {
                stepResult.setStatus(ProcessStatusEnum.SUCCESS);
            }

            // Only bother building our error string if its not already too big.
            if (errorBuilder.length() < 4000) {
                for (final MigrationStepObjectResult objectResult : stepResult.getResults().values()) {
                    // Record errors
                    this.collectErrors(errorBuilder, objectResult.getErrors());

                    if (FlexCommonUtils.isNotEmpty(objectResult.getRecordResults())) {
                        // Record-level errors are appended after the object's own errors; records
                        // without a result are passed over.
                        objectResult.getRecordResults().stream()
                                .map(MigrationStepObjectResult.MigrationStepRecordResult::result)
                                .filter(r -> r != null && FlexCommonUtils.isNotEmpty(r.getErrors()))
                                .forEach(r -> this.collectErrors(errorBuilder, r.getErrors()));
                    }
                }
            }
        }

        final PluginResult pluginResult = new PluginResult();

        // Any collected error text turns the whole plugin result into a failure even when other
        // steps succeeded. The per-step statuses are still returned in the outputs.
        if (!errorBuilder.isEmpty()) {
            pluginResult.setException(new FlexCheckedException("Execution failed for one or more steps.\n" + errorBuilder));
        }

        // STEP_STATUS holds every step result, skipped ones included, as a JSON string in group
        // order.
        pluginResult.setOutputs(Map.of("STEP_STATUS", new PropertyValue(DataTypeEnum.String,
                CoreUtils.convertObjectToJsonString(stepResults), false)));

        return pluginResult;
    }

    /**
     * Appends each non-empty error on its own line. For example, an empty builder with errors a,
     * an empty string and b ends up holding a and b separated by one newline, with the empty entry
     * dropped.
     */
    private void collectErrors(StringBuilder pBuilder, List<String> pErrors) {
        if (FlexCommonUtils.isNotEmpty(pErrors)) {
            for (String error : pErrors) {
                if (FlexCommonUtils.isNotEmpty(error)) {
                    // Every line after the first needs a newline prefix.

                    if (!pBuilder.isEmpty()) {
                        pBuilder.append("\n");
                    }

                    pBuilder.append(error);
                }
            }
        }
    }

    /**
     * Checks the specified result to determine if further step processing should stop.
     * The behavior here depends on the error policy specified by the user.
     * @param pResult The result to check.
     * @return True if we should stop further processing.
     */
    protected boolean shouldStopStepProcessing(MigrationStepResult pResult) {
        // Under NONE, nothing stops processing, however many errors occur.
        if (this.getExecutionContext().getErrorPolicy() == MigrationStepErrorPolicy.NONE) {
            return false;
        }

        // Every other policy stops on errors. Only the error and warning lists of the object
        // results are checked here, not their statuses.
        final boolean hasErrors = pResult.getResults().values().stream()
                .anyMatch(s -> FlexCommonUtils.isNotEmpty(s.getErrors()));

        if (hasErrors) {
            return true;
        }

        // Only STOP_ON_WARNING also stops when a step reports warnings but no errors.
        if (this.getExecutionContext().getErrorPolicy() == MigrationStepErrorPolicy.STOP_ON_WARNING) {
            return pResult.getResults().values().stream()
                    .anyMatch(s -> FlexCommonUtils.isNotEmpty(s.getWarnings()));
        }

        return false;
    }

    /**
     * Groups the specified migration steps together for execution.
     * The groups are run one after another; the steps within a group are run in parallel.
     * @param pSteps The steps to group.
     * @return The list of step groups.
     */
    protected List<List<MigrationStep>> getMigrationStepGroups(List<MigrationStep> pSteps) {
        // The log line is written only when there are two or more groups.
        final List<List<MigrationStep>> result = new MigrationStepGrouper().group(pSteps);

        if (result.size() > 1) {
            LOG.logInfo("getMigrationStepGroups", "Determined step dependency ordering to be: {0}", result);
        }

        return result;
    }

    protected MigrationStepResult migrateStep(MigrationStep pStep, E pEnvironment) {
        final String methodName = "migrateStep";

        final FlexContext flexContext = FlexContext.singleton();
        // The step's context name is set before any work and removed in finally, even when the
        // step throws.
        flexContext.getContext("jaltenix.css.plugin").putString("contextName", migrationThreadContextName(pStep));

        try {
            LOG.logInfoEntering("migrateStep", pStep, pEnvironment);

            final MigrationStepResult result = new MigrationStepResult(pStep.getModuleCode(), pStep.getCode(), pStep.getEntityName());

            final Iterator<MigrationObject> migrationsIterator = pStep.getMigrationObjects().iterator();

            while (migrationsIterator.hasNext()) {
                final MigrationObject migrationObject = migrationsIterator.next();
                // A fresh binding is built for each migration object, with the step's entity name
                // and type added as variables.
                final MigrationGroovyBinding stepBinding = this.getGroovyBindingFactory().get(pStep, migrationObject, pEnvironment);
                stepBinding.setVariable("ENTITY_NAME", pStep.getEntityName());
                stepBinding.setVariable("ENTITY_TYPE", pStep.getEntityType());

                final MigrationStepObjectResult typeResult = this.migrateStepObject(migrationObject, pEnvironment,
                        pStep, stepBinding);

                result.addMigrationStepObjectResult(migrationObject.getName(), typeResult);

                // After each object except the last, the following objects run only if
                // shouldRunFollowingMigration allows it. Otherwise the loop ends, and the
                // remaining objects are neither run nor recorded; the next object is fetched only
                // to log its name.
                if (migrationsIterator.hasNext() && !this.shouldRunFollowingMigration(typeResult, migrationObject, stepBinding)) {
                    final MigrationObject nextMigration = migrationsIterator.next();
                    LOG.logInfo(methodName, "Determined the following migration {0} should not be run", nextMigration.getName());
                    break;
                }
            }

            LOG.logInfoExiting(methodName);

            return result;
        } finally {
            flexContext.removeContext("jaltenix.css.plugin");
        }
    }

    /**
     * A skipped result carries only the key values and the SKIPPED status, which
     * processStepResults keeps.
     */
    private MigrationStepResult createSkippedResult(MigrationStep migrationStep) {
        final MigrationStepResult skippedResult = new MigrationStepResult(migrationStep.getModuleCode(),
                migrationStep.getCode(), migrationStep.getEntityName());
        skippedResult.setStatus(ProcessStatusEnum.SKIPPED);

        return skippedResult;
    }

    private StatusResult.MigrationStepResultKey createMigrationStepKey(MigrationStep pStep) {
        // Uses the module code, step code and entity name, the same three values that migrateStep
        // and createSkippedResult pass when creating a MigrationStepResult.
        return new StatusResult.MigrationStepResultKey(pStep.getModuleCode(), pStep.getCode(), pStep.getEntityName());
    }

    /**
     * The context name to use for the thread that migrates the specified step.
     * @param pStep The step.
     * @return The name.
     */
    private static String migrationThreadContextName(MigrationStep pStep) {
        final String module = pStep.getModuleCode();
        final String stepCode = pStep.getCode();
        final String entity = pStep.getEntityName();

        // For example, module M, step S and entity E give M-S-E; with no entity, the name is M-S.
        if (FlexCommonUtils.isNotEmpty(entity)) {
            return module + "-" + stepCode + "-" + entity;
        }

        return module + "-" + stepCode;
    }

    /**
     * Returns true if the migrations following the specified value should be run.
     * If there are any errors then this method always returns false.
     * @param pResult The current result, used to check for errors.
     * @param pCurrentMigration The current migration.
     * @param pBinding The groovy binding, used to get the value of the flag that indicates
     *                 if following migrations should be run.
     * @return True if the following migrations can be run. False if they should not be.
     */
    protected boolean shouldRunFollowingMigration(MigrationStepObjectResult pResult,
                                                  MigrationObject pCurrentMigration,
                                                  MigrationGroovyBinding pBinding) {
        // Errors on the object result, or an ERROR status, always stop the following objects.
        if (FlexCommonUtils.isNotEmpty(pResult.getErrors()) || pResult.getStatus() == ProcessStatusEnum.ERROR) {
            return false;
        }

        // The flag is read through the COMMON variable; when that variable is missing, the
        // following objects do not run.
        final MigrationCommonFunctions commonMigrations = (MigrationCommonFunctions) pBinding.getVariable("COMMON");
        if (commonMigrations == null) {
            return false;
        }

        final Object submitFollowing = commonMigrations.var("CSS_SUBMIT_FOLLOWING");

        if (submitFollowing instanceof String strValue) {
            // The text values true, y and yes in any case mean run. For example, Yes gives true
            // and 1 gives false.
            return List.of("true", "y", "yes").contains(strValue.toLowerCase());
        }

        if (submitFollowing instanceof Boolean boolValue) {
            return boolValue;
        }

        // Any other value, null included, means the following objects do not run.
        return false;
    }

    /**
     * Migrates the specified step to the specified target environment.
     * @param pMigrationObject The object to migrate.
     * @param pEnvironment The target environment.
     * @param pStep The migration step being migrated.
     * @param pStepBinding The binding to use for the module.
     * @return The result of the migration.
     */
    protected MigrationStepObjectResult migrateStepObject(MigrationObject pMigrationObject, E pEnvironment,
                                                          MigrationStep pStep, MigrationGroovyBinding pStepBinding) {
        final String methodName = "migrateStepObject";
        LOG.logFinerEntering(methodName, pMigrationObject, pStep);

        // Each instrumentation is called before and after the object migrates; the after calls are
        // not made if migrate throws.
        final List<IMigrationStepInstrumentation> instrumentation = this.createMigrationStepInstrumentation(pStep, pMigrationObject);
        instrumentation.forEach(inst -> inst.beforeMigrateStepObject(this.getExecutionContext(), pStep, pMigrationObject));

        final MigrationStepType migrationType = this.getStepTypeFactory()
                .get(pMigrationObject, pEnvironment, pStepBinding, this.getExecutionContext(), instrumentation);

        // Every object of the step migrates the same records, already filtered by plan exclusions.
        final MigrationStepObjectResult migrateResult = migrationType.migrate(pStep.getMigrationRecords(), pStep);

        instrumentation.forEach(inst -> inst.afterMigrateStepObject(pMigrationObject, migrateResult));

        LOG.logFinerExiting(methodName);

        return migrateResult;
    }

    protected List<IMigrationStepInstrumentation> createMigrationStepInstrumentation(MigrationStep pStep,
                                                                                     MigrationObject pMigrationObject) {
        // The user log is told whether the object's migration type is BROWSER, and it gets the
        // total record count before exclusions.
        return List.of(
                new MigrationStepUserLogFile(this.getExecutionContext(), pStep, pMigrationObject,
                        "BROWSER".equals(pMigrationObject.getMigrationType()), pStep.getTotalRecordCount())
        );
    }

    /**
     * Called once per execute with the context's first data source.
     */
    protected abstract E createEnvironment(PluginDataSourceInput pTargetEnvironment);

    protected MigrationGroovyBindingFactory<E> getGroovyBindingFactory() {
        // Creates a new factory on each call, and migrateStep calls this once per migration
        // object.
        return new MigrationGroovyBindingFactory<>(this.getMetadataCache(), this.getExecutionContext());
    }

    protected MigrationStepTypeFactory getStepTypeFactory() {
        return new MigrationStepTypeFactory();
    }

    protected MetadataCache getMetadataCache() {
        // Built on first call. execute makes that call on its own thread before any step task
        // starts, so worker threads that reach it through getGroovyBindingFactory find it already
        // set.
        if (mMetadataCache == null) {
            mMetadataCache = new MetadataCache(new MetadataReader(this.getMetadataSource(),
                    this.getExecutionContext().getExecInternalKey()));
        }

        return mMetadataCache;
    }

    @Override
    public void cleanup() {
        super.cleanup();

        // shutdown lets queued and running tasks finish but accepts no new ones, so this operation
        // cannot migrate again after cleanup.
        if (!mExecutorService.isShutdown()) {
            LOG.logInfo("cleanup", "Shutting down step thread pool");
            mExecutorService.shutdown();
        }
    }
}
