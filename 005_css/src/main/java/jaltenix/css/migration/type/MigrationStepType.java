package jaltenix.css.migration.type;

import static jaltenix.css.core.common.ProcessStatusEnum.ERROR;
import static jaltenix.css.core.common.ProcessStatusEnum.SKIPPED;
import static jaltenix.css.core.common.ProcessStatusEnum.SUCCESS;
import static jaltenix.css.migration.MigrationRecordAction.DELETE;
import static jaltenix.css.migration.MigrationRecordAction.INSERT;
import static jaltenix.css.migration.MigrationRecordAction.UPDATE;
import static jaltenix.ff.common.core.utils.FlexCommonUtils.isEmpty;
import static jaltenix.ff.common.core.utils.FlexCommonUtils.isNotEmpty;
import static jaltenix.ff.common.core.utils.FlexFileUtils.ensureDirectory;
import static java.lang.Boolean.TRUE;

import jaltenix.css.core.common.ProcessStatusEnum;
import jaltenix.css.core.common.StatusResult;
import jaltenix.css.core.common.groovy.GroovyScriptCache;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.core.metadata.migration.LevelAction;
import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationRecordAction;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.MigrationStepObjectResult;
import jaltenix.css.migration.MigrationStepObjectResult.MigrationStepRecordResult;
import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.exception.MigrationGroovyException;
import jaltenix.css.migration.exception.MigrationMetadataException;
import jaltenix.css.migration.exception.MigrationTranslationException;
import jaltenix.css.migration.exception.MissingParentLevelException;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.groovy.functions.MigrationCommonFunctions;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.type.MigrationLevelTreeBuilder.MigrationLevelTree;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.DataRecord.DataRecordField;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import groovy.lang.GroovyRuntimeException;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.codehaus.groovy.runtime.GStringImpl;

/**
 * Base class all migration step types should extend
 */
public abstract class MigrationStepType
{
   private final CSSEnvironment mEnvironment;
   private final MigrationGroovyBinding mGroovyBinding;
   private final MigrationObject        mMigrationObject;
   private final MigrationExecutionContext mExecutionContext;
   private final List<IMigrationStepInstrumentation> mInstrumentation;

   private static final String           MARK_FOR_DELETE_FIELD = "MARK_FOR_DELETION";
   private final String                  mEntityType;
   private final String                  mEntityName;
   private MigrationStep                 mCurrentStep;

   private static final FlexLogger       LOG = FlexLogger.getLogger(MigrationStepType.class.getName());

   /**
    * Constructor
    * 
    * @param pEnvironment
    * @param pGroovyBinding
    * @param pMigrationObject
    * @param pExecutionContext
    */
   public MigrationStepType(CSSEnvironment pEnvironment, MigrationGroovyBinding pGroovyBinding, MigrationObject pMigrationObject,
      MigrationExecutionContext pExecutionContext)
   {
      this(pEnvironment, pGroovyBinding, pMigrationObject, pExecutionContext, List.of());
   }

   /**
    * Constructor
    * 
    * @param pEnvironment
    * @param pGroovyBinding
    * @param pMigrationObject
    * @param pExecutionContext
    * @param pInstrumentation  additional code to execute during migration. Order of execution will be the same as that
    *                          supplied.
    */
   public MigrationStepType(CSSEnvironment pEnvironment, MigrationGroovyBinding pGroovyBinding, MigrationObject pMigrationObject,
      MigrationExecutionContext pExecutionContext, List<IMigrationStepInstrumentation> pInstrumentation)
   {
      mEnvironment = pEnvironment;
      mGroovyBinding = pGroovyBinding;
      mMigrationObject = pMigrationObject;
      mExecutionContext = pExecutionContext;
      mInstrumentation = pInstrumentation != null ? pInstrumentation : List.of();
      mEntityName = pGroovyBinding.hasVariable("ENTITY_NAME") ? (String) pGroovyBinding.getVariable("ENTITY_NAME") : null;
      mEntityType = pGroovyBinding.hasVariable("ENTITY_TYPE") ? (String) pGroovyBinding.getVariable("ENTITY_TYPE") : null;
   }

   protected List<IMigrationStepInstrumentation> getInstrumentation()
   {
      return mInstrumentation;
   }

   /**
    * Lets the {@link #mInstrumentation} handlers know that we are processing the given record.
    * 
    * @param pRecord        the record
    * @param pParentRecords the parents of the record
    * @param pLevel         the level of the record
    */
   private void beforeMigrateRecord(RecordTreeContext pRecord, List<RecordTreeContext> pParentRecords, MigrationLevelTree pLevel)
   {
      mInstrumentation.forEach(inst -> inst.beforeMigrateRecord(pRecord, pParentRecords, pLevel));
   }

   private void afterMigrateRecord(RecordTreeContext pRecord, List<RecordTreeContext> pParentRecords, MigrationStepRecordResult pRecordResult)
   {
      mInstrumentation.forEach(inst -> inst.afterMigrateRecord(pRecord, pParentRecords, pRecordResult));
   }


   protected FlexLogger getLogger()
   {
      return FlexLogger.getLogger(getClass().getName());
   }


   /**
    * Migrates the list of objects specified, recursively migrating their hierarchical children (and their children...).
    * 
    * @param pRecords A list of top level records for the step to migrate
    * @param pStep    The step to migrate
    * 
    * @see DataRecord
    */
   public MigrationStepObjectResult migrate(List<DataRecord> pRecords, MigrationStep pStep) throws MigrationTranslationException
   {
      final String           methodName   = "migrate";
      getLogger().logFinerEntering(methodName, pStep);
      this.mCurrentStep = pStep;
      MigrationStepObjectResult result = initMigrationResult(SUCCESS);

      try
      {
         beforeMetadataProcessing(pStep);

         // Replacement tokens are bound before the level tree is built and any script runs, so
         // every script can see them.
         getExecutionContext().getReplacementTokens().forEach(mGroovyBinding::setVariable);

         List<MigrationLevelTree> rootLevels = new MigrationLevelTreeBuilder(mMigrationObject, pStep.getModuleStep().getBaseTopLevelStepObject()).build();
         LOG.logInfo(methodName, "Level processing tree: {0}", rootLevels);

         Map<String,MigrationStepRecordResult> recordResults = new HashMap<>();
         for (MigrationLevelTree rootLevel : rootLevels)
         {
            List<MigrationStepRecordResult> levelResults = migrateLevel(pRecords, rootLevel, List.of());

            for (MigrationStepRecordResult levelResult : levelResults)
            {
               // A record may appear under several root levels; once any level reports ERROR for
               // an ID, later results for that ID never replace it, otherwise a later SUCCESS
               // would hide the failure.
               var existingResult = recordResults.get(levelResult.recordID());
               if (existingResult != null && existingResult.result().getStatus() == ERROR)
               {
                  continue;
               }
               recordResults.put(levelResult.recordID(), levelResult);
            }
         }
         result.setRecordResults(new ArrayList<>(recordResults.values()));

         // afterMetadataProcessing runs only when no record ended in ERROR; any error marks the
         // whole step as ERROR instead.
         if (result.getRecordResults().stream().noneMatch(r -> r.result().getStatus() == ERROR))
            afterMetadataProcessing(pStep);
         else
            result.setStatus(ERROR);
      }
      catch (Throwable t)
      {
         LOG.logSevere(methodName, t, "Error occurred migrating records");
         // A throwable discards all record results gathered so far and reports only the message;
         // cleanup still runs in finally.
         result = initMigrationResult(ERROR);
         result.setErrors(List.of(t.getMessage()));
      }
      finally
      {
         cleanup();
      }

      getLogger().logFinerExiting(methodName, result);
      return result;
   }

   /**
    * Determines the order in which records should be processed.
    *
    * The order is dictated by the level's configuration. If no special options are given - ex: `enforceDiuFlag: Y`,
    * then the records are technically processed in the same order they're given, but with some records potentially
    * skipped.
    *
    * @param pRecords The records at the current level.
    * @param pLevel   The level currently being processed.
    * @param pParentRecords The parent records for the current level.
    * @return The list of records that should be processed in the given order. See method documentation.
    */
   private List<List<RecordTreeContext>> resolveRecordProcessingOrder(List<DataRecord> pRecords, MigrationLevel pLevel, List<RecordTreeContext> pParentRecords)
   {
      // Each record gets its own copy of the parent list, so determineRecordContext cannot change
      // the caller's list.
      var resolvedActionRecords = pRecords.stream()
         .map(r -> {
            var parentRecords = new ArrayList<RecordTreeContext>(pParentRecords);
            return determineRecordContext(pLevel, r, parentRecords);
         }).toList();
      if (Boolean.TRUE.equals(pLevel.getEnforceDiuActionFlag()))
      {
         // Each action gets its own group in this fixed order, and groups run one after another. A
         // record whose action is none of the three would be dropped, since no group matches it.
         return Stream.of(DELETE, INSERT, UPDATE)
            .map(action -> resolvedActionRecords.stream().filter(ra -> ra.action() == action).toList())
            .toList();
      }
      else if (Boolean.TRUE.equals(pLevel.getEnforceUdiActionFlag()))
      {
         return Stream.of(UPDATE, DELETE, INSERT)
            .map(action -> resolvedActionRecords.stream().filter(ra -> ra.action() == action).toList())
            .toList();
      }
      else
      {
         // Without an ordering flag all records form one group, kept in the order they were given.
         return List.of(resolvedActionRecords);
      }
   }

   /**
    * Migrates all of the records for the given level.
    * 
    * @param pRecords
    * @param pLevel
    * @return the record results of this level
    */
   private List<MigrationStepRecordResult> migrateLevel(List<DataRecord> pRecords, MigrationLevelTree pLevel, List<RecordTreeContext> pParentRecords)
   {
      String methodName = "migrateLevel";

      getLogger().logFinerEntering(methodName, pLevel);
      beforeLevelMigrate(pLevel.getNode());

      // Pre and post commands run only when the level has records, while the before and after
      // level hooks always run.
      if (isNotEmpty(pRecords)) runPreCommands(pLevel.getNode());
      // ALL_RECORDS holds every record of the level, not only the current processing group.
      mGroovyBinding.setVariable("ALL_RECORDS", pRecords);

      var orderedRecords = resolveRecordProcessingOrder(pRecords, pLevel.getNode(), pParentRecords);

      var results = orderedRecords.stream()
         .flatMap(recordSet -> recordSet.stream().map(recordWithAction -> {
                beforeMigrateRecord(recordWithAction, pParentRecords, pLevel);
                // The record set passed on is only the current action group, so each record sees
                // its group as its fellow records.
                MigrationStepRecordResult result = migrateRecord(recordWithAction, recordSet, pLevel, pParentRecords);
                afterMigrateRecord(recordWithAction, pParentRecords, result);
                return result;
             }))
         .toList();

      if (isNotEmpty(pRecords)) runPostCommands(pLevel.getNode());

      afterLevelMigrate(pLevel.getNode());
      getLogger().logFinerExiting(methodName, results);

      return results;
   }

   /**
    * Migrates a single record, processing all of its child records.
    * <p>
    * Rethrows the exception of a failed record if {@link #shouldStopProcessingOnRecordMigrationException()} is true.
    * 
    * @param pRecordWithAction the record to migrate
    * @param pAllRecords       the records processed together with this record
    * @param pLevel            the level of the record
    * @param pParentRecords    the parents of the record
    * @return a {@link MigrationStepRecordResult} with the record identifier and status.
    */
   private MigrationStepRecordResult migrateRecord(RecordTreeContext pRecordWithAction, List<RecordTreeContext> pAllRecords, MigrationLevelTree pLevel, List<RecordTreeContext> pParentRecords)
   {
      String methodName = "migrateRecord";
      getLogger().logFinerEntering("migrateRecord", pRecordWithAction != null ? pRecordWithAction.record() : "null");

      DataRecord               record         = pRecordWithAction.record();
      List<DataRecord>         allRecords     = pAllRecords.stream().map(RecordTreeContext::record).toList();
      MigrationStepRecordResult defaultResponse = new MigrationStepRecordResult(
         record.getRecordIdentifier(),
         new StatusResult(SUCCESS)
      );
      // recordTree is the parent path plus this record; it is passed to children and to
      // post-processing below.
      List<RecordTreeContext> recordTree = new ArrayList<>(pParentRecords);
      // Resolved before the validity check, so a level with no matching action flag throws here
      // even for a record that would be skipped.
      LevelAction               actionMetadata = findActionMetadata(pLevel.getNode(), pRecordWithAction.action());
      recordTree.add(pRecordWithAction);

      // Skipped records never run their action details or child levels.
      if (!isRecordValidForAction(pRecordWithAction, pLevel.getNode(), pParentRecords))
      {
         getLogger().logFinerExiting("migrateRecord", "skipping");
         return new MigrationStepRecordResult(
            record.getRecordIdentifier(),
            new StatusResult(SKIPPED)
         );
      }

      try
      {
         var handling = processRecordLevel(record, allRecords, actionMetadata, pLevel.getNode(), recordTree, false);
         // GO_TO_NEXT_RECORD skips the child levels and post-processing but still reports SUCCESS.
         if (handling.stopRecord())
         {
            LOG.logInfo(methodName, "Skipping the remaining processing of the current record {0}", record.getRecordIdentifier());
            getLogger().logFinerExiting("migrateRecord", "skip remaining");
            return defaultResponse;
         }

         // next process all children (if this is not a leaf node)
         List<MigrationLevelTree> childStepLevels = pLevel.getChildren();
         if (!childStepLevels.isEmpty())
         {
            LOG.logFine(methodName, "Running child levels");

            List<MigrationStepRecordResult> childResults = new ArrayList<>();
            childStepLevels.forEach(childLevel -> {
               List<DataRecord> childRecords = record.getChildRecordsByStepCode(childLevel.getNode().getStepName());
               childResults.addAll(migrateLevel(childRecords, childLevel, recordTree));
            });
            // A child error marks this parent ERROR and skips its post-processing and recursive
            // records.
            if (childResults.stream().anyMatch(r -> ERROR == r.result().getStatus()))
            {
               return new MigrationStepRecordResult(record.getRecordIdentifier(), new StatusResult(ERROR, List.of(),
                  List.of("One or more child records contained errors while migrating.")));
            }
         }

         // Finally process post processing for the given record/level
         processRecordLevel(record, allRecords, actionMetadata, pLevel.getNode(), recordTree, true);

         // Recursive records of the same step code are run again through this same level, nested
         // under this record.
         if (record.getStep() instanceof SubBaseModuleStep subStep && isNotEmpty(subStep.getRecursiveParameters()))
         {
            var recursiveRecords = record.getChildRecordsByStepCode(subStep.getCode());
            if (isNotEmpty(recursiveRecords))
            {
               LOG.logFinest(methodName, "Processing recursive records {0}", recursiveRecords.size());
               migrateLevel(recursiveRecords, pLevel, recordTree);
            }
         }
         getLogger().logFinerExiting("migrateRecord");
         return defaultResponse;
      }
      catch (Exception e)
      {
         LOG.logSevere(methodName, e, "Error migrating record {0}, " + (shouldStopProcessingOnRecordMigrationException() ? "STOP further processing." : "will process next record."),
            record.getRecordIdentifier());
         var result = new MigrationStepRecordResult(record.getRecordIdentifier(), new StatusResult(ERROR, List.of(), List.of(e.getMessage())));
         // When stopping, afterMigrateRecord is called here because the caller's own call is
         // skipped once the exception leaves.
         if (shouldStopProcessingOnRecordMigrationException())
         {
            afterMigrateRecord(pRecordWithAction, pParentRecords, result);
            throw e;
         }
         else
            return result;
      }
   }

   protected boolean isRecordValidForAction(RecordTreeContext pRecordAction, MigrationLevel pLevel, List<RecordTreeContext> pParentRecords)
   {
      // An insert is refused when the record is marked for deletion or any ancestor, not only the
      // direct parent, is being deleted.
      if (pRecordAction.action() == INSERT
          && (isRecordMarkedForDeletion(pRecordAction.record()) || pParentRecords.stream().anyMatch(r -> r.action() == DELETE)))
      {
         return false;
      }
      return true;
   }

   protected boolean isRecordMarkedForDeletion(DataRecord pRecord)
   {
      // The flag is read from the field named CSS_MARK_FOR_DELETION; only a Boolean TRUE counts as
      // marked.
      return TRUE.equals(pRecord.getRecordFieldValue("CSS_" + MARK_FOR_DELETE_FIELD, false));
   }

   protected LevelAction findActionMetadata(MigrationLevel pLevel, MigrationRecordAction pAction)
   {
      // The first level action whose flags hold the action's marker wins; no match is a metadata
      // error.
      return pLevel.getLevelActions().stream()
         .filter(la -> la.getActions().contains(pAction.getMetadataFlag()))
         .findFirst()
         .orElseThrow(() ->
            new MigrationMetadataException(String.format("No %s action flag found in level %s", pAction.getMetadataFlag(), pLevel))
         );
   }

   protected void beforeLevelMigrate(MigrationLevel pLevel)
   {
      // no-op default implementation, extension point
   }

   protected void afterLevelMigrate(MigrationLevel pLevel)
   {
      // no-op default implementation, extension point
   }

   protected void runPreCommands(MigrationLevel pLevel)
   {
      // no-op default implementation, extension point
   }

   protected void runPostCommands(MigrationLevel pLevel)
   {
      // no-op default implementation, extension point
   }

   /**
    * Whether records whose direct parent is being inserted should be inserted as well, without checking for their
    * existence. See {@link #determineRecordContext(MigrationLevel, DataRecord, List)}.
    */
   protected boolean shouldAssumeInsertWithParent()
   {
      return false;
   }

   /**
    * Determines whether or not to perform an update or an insert operation based on data in related tables in the
    * database.
    * <p>
    * Additionally, checks the local metadata if the record is marked for deletion, and if so, sets the action to delete.
    * 
    * @param pLevel       the level to check for existence
    * @param pRecord      the record to check for existence
    * @param pParentRecords      the list of parent records the given record is nested under
    * @return RecordTreeContext containing the given record and the action to perform for it
    */
   protected RecordTreeContext determineRecordContext(MigrationLevel pLevel, DataRecord pRecord, List<RecordTreeContext> pParentRecords)
   {
      final String           methodName = "determineRecordContext";

      // Only the direct parent, the last entry in the path, is checked, and only when a subclass
      // turns this option on.
      if (!pParentRecords.isEmpty() && pParentRecords.get(pParentRecords.size()-1).action() == INSERT && shouldAssumeInsertWithParent())
      {
         return new RecordTreeContext(pRecord, INSERT, List.of());
      }

      // check for record existence
      else if (pLevel.getCheckRecordExistSql() != null)
      {
         LOG.logFiner(methodName, "Execute CheckRecordExistSql");
         applyLevelGroovyBinding(pLevel, pRecord, pParentRecords);
         List<Map<String,Object>> checkResult = runGroovy(pLevel.getCheckRecordExistSql());

         // record found: update it, or delete it if marked for deletion
         if (checkResult != null && !checkResult.isEmpty())
         {
            // Every column of the first row found becomes a parent field, null as an empty string,
            // in the map's iteration order; later rows are ignored.
            List<String> parentFields = checkResult.get(0).values().stream()
               .map(r -> r != null ? r.toString() : "")
               .toList();
            return new RecordTreeContext(
               pRecord,
               isRecordMarkedForDeletion(pRecord) ? DELETE : UPDATE,
               parentFields
            );
         }
         else
         {
            return new RecordTreeContext(pRecord, INSERT, List.of());
         }
      }
      else if (pLevel.getLevelActions().size() > 1)
      {
         // With no existence SQL, an action can only be inferred when the level has exactly one
         // level action.
         throw new MigrationMetadataException(String.format("Level %s contains more than one action and no action could be determined.", pLevel.getStepName()));
      }
      else
      {
         // set the default based on the single level-action
         LevelAction levelAction = pLevel.getLevelActions().get(0);
         // The first marker in the enum's declaration order wins when one level action carries
         // several flags.
         return Arrays.stream(MigrationRecordAction.values())
            .filter(recordAction -> levelAction.getActions().contains(recordAction.getMetadataFlag()))
            .findFirst()
            .map(action -> new RecordTreeContext(pRecord, action, List.of()))
            .orElseThrow(() -> new MigrationMetadataException(String.format("Level %s's action %s contains no valid action markers (I, U, D)", pLevel.getStepName(), levelAction.getActions())));
      }
   }


   protected String getLoopField(ActionDetail pDetail)
   {
      return pDetail.getFldFunction();
   }

   protected List<String> splitLoopedVariable(ActionDetail pActionDetail, String pValue)
   {
      // The script result is the separator, used as a regex. The special value <CR> splits on any
      // single CR or LF; blank pieces are dropped after trimming, so "a\r\n b" gives [a, b].
      String separator = runGroovy(pActionDetail.getBrowserElement());

      if (isEmpty(separator))
      {
         // With no separator the whole value is one loop item.
         return List.of(pValue);
      }

      if (separator.equals("<CR>"))
      {
         separator = "[\\r\\n]";
      }
      return Arrays.stream(pValue.split(separator)).map(String::trim).filter(FlexCommonUtils::isNotEmpty).toList();
   }

   @Nonnull
   protected ActionDetailHandling processRecordLevel(DataRecord pRecord, List<DataRecord> pAllRecords,
      @Nullable LevelAction pLevelAction, MigrationLevel pLevel, List<RecordTreeContext> pRecordPath, boolean pPostProcess
   ) {
      String methodName = "processRecordLevel";

      if (pLevelAction == null || pLevelAction.getActionDetails() == null)
      {
         return new ActionDetailHandling();
      }

      // Only details for the requested phase, pre or post, run, in ascending sequence number.
      List<ActionDetail> actionDetails = pLevelAction.getActionDetails().stream()
         .filter(ad -> pPostProcess == ad.getPostProcessingFlag())
         .sorted(Comparator.comparingInt(ActionDetail::getSequenceNo))
         .toList();

      Map<Integer,Boolean>  sequenceMatchCriteriaResults = new HashMap<>();
      Map<String, String> parentFieldOverrides = new HashMap<>();
      List<LoopContext>     loopContexts = new ArrayList<>();
      for (var i = 0; i < actionDetails.size(); i++)
      {
         ActionDetail actionDetail = actionDetails.get(i);
         LOG.logFiner(methodName, "Processing Level {0} {1} {2}", pLevel, pLevelAction, actionDetail);

         // Bindings are refreshed before each detail, so FIELDn reflect this detail's own field
         // list.
         applyActionDetailGroovyBinding(actionDetail, pRecord, pRecordPath, parentFieldOverrides);
         var context = new ActionDetailContext(actionDetail, pRecord, pAllRecords, sequenceMatchCriteriaResults, pLevelAction, pLevel, pRecordPath, this::runGroovy);
         checkFieldValueSql(actionDetail);

         boolean                  shouldProcessDetail     = shouldProcessActionDetail(context);
         // Stored by sequence number so later details' match criteria can refer to earlier
         // results; a restarted loop overwrites the entry for the same sequence.
         context.matchCriteriaResult().put(context.actionDetail().getSequenceNo(), shouldProcessDetail);
         String                   actionDetailValue       = null;
         // The loop field is evaluated for every detail, even one whose criteria fail, because a
         // failing STOP_LOOP is what restarts the loop.
         String loopStatus = runGroovy(getLoopField(actionDetail));

         if (shouldProcessDetail)
         {
            actionDetailValue = resolveActionValue(context);

            mGroovyBinding.setVariable("FIELD1", actionDetailValue);
            if (isNotEmpty(context.actionDetail().getCopyToParentfield()))
            {
               LOG.logFine(methodName, "Setting {0} to {1}", context.actionDetail().getCopyToParentfield(), actionDetailValue);
               mGroovyBinding.setVariable(context.actionDetail().getCopyToParentfield(), actionDetailValue);
               parentFieldOverrides.put(context.actionDetail().getCopyToParentfield(), actionDetailValue);
            }
            ActionDetailHandling specialHandling = getActionDetailSpecialHandling(actionDetailValue, context);
            ActionDetailResponse actionDetailResponse = new ActionDetailResponse();
            // Details marked as no-output, and the loop control details START_LOOP, STOP_LOOP and
            // LOOP_AGAIN, never reach processActionDetail.
            if (!context.actionDetail().getNoOutputFlag() && (loopStatus == null || !List.of("START_LOOP", "STOP_LOOP", "LOOP_AGAIN").contains(loopStatus)))
            {
               actionDetailResponse = processActionDetail(context, actionDetailValue);
            }

            if ("START_LOOP".equals(loopStatus))
            {
               if (isNotEmpty(actionDetail.getVariableName()))
               {
                  LoopContext loopCtx = new LoopContext(
                     i,
                     actionDetail.getSequenceNo(),
                     new ArrayList<>(splitLoopedVariable(actionDetail, actionDetailValue))
                  );
                  loopContexts.add(loopCtx);
                  // The first split value is removed and bound right away; the rest stay in the
                  // context and are used up one by one on each restart.
                  setActionDetailVariable(actionDetail, loopCtx.values().isEmpty() ? "" : loopCtx.values().remove(0));
               }
               else
               {
                  // empty loop
                  loopContexts.add(new LoopContext(i, actionDetail.getSequenceNo(), null));
               }
            }
            else
            {
               // If the action detail has a variable name, set the variable from the response value if one was set,
               // otherwise from the action detail value.
               if (isNotEmpty(actionDetail.getVariableName()))
               {   
                  String value = actionDetailResponse.isVariableValueSet() 
                     ? actionDetailResponse.getVariableValue() 
                     : actionDetailValue;
                  setActionDetailVariable(actionDetail, value);
               }
            }

            // The variable and copy-to-parent bindings above are still applied before an early
            // return, so a stop keeps the value that triggered it.
            if (specialHandling.stopDetails()) return specialHandling;
            if (isNotEmpty(actionDetailValue) && isNotEmpty(actionDetail.getFlexfieldName()))
            {
               processForDFF(actionDetail);
            }
         }
         else
         {
            LOG.logFine(methodName, "Detail not processed for {0}", context.actionDetail());
         }

         if (!loopContexts.isEmpty())
         {
            // restart the innermost loop while it has values left, otherwise end it
            boolean shouldRestart = ("STOP_LOOP".equals(loopStatus) && !shouldProcessDetail) || ("LOOP_AGAIN".equals(loopStatus) && shouldProcessDetail);

            if (shouldRestart)
            {
               LoopContext currentContext = loopContexts.get(loopContexts.size()-1);
               if (currentContext.values() != null && !currentContext.values().isEmpty())
               {
                  LOG.logFine(methodName, "Continuing loop. Restarting at {0}", currentContext.startSequenceNum());
                  String newValue = currentContext.values().remove(0);
                  setActionDetailVariable(actionDetails.get(currentContext.startIndex()), newValue);
                  // Sets i to the START_LOOP index so the for-loop's increment lands on the detail
                  // after it, re-running every detail of the loop body with the next value bound.
                  // Example: start index 2, restart sets i to 2, next iteration runs index 3.
                  i = currentContext.startIndex();
               }
               else if (currentContext.values() == null)
               {
                  // empty loop!
                  LOG.logFine(methodName, "Continuing loop. Restarting at {0}", currentContext.startSequenceNum());
                  // A loop started without a variable name has no values to use up, so it restarts
                  // on every match of the restart condition and only ends through the other loop
                  // status or a stop from special handling.
                  i = currentContext.startIndex() - 1;
               }
               else // empty list
               {
                  // All values are used up, so the loop is popped and processing falls through to
                  // the detail after the loop end.
                  loopContexts.remove(loopContexts.size() - 1);
               }
            }
            else if ("STOP_LOOP".equals(loopStatus) || "LOOP_AGAIN".equals(loopStatus))
            {
                loopContexts.remove(loopContexts.size() - 1);
            }
         }
      }
      return new ActionDetailHandling();
   }

   protected void checkFieldValueSql(ActionDetail pActionDetail)
   {
      Object rawFieldValue = mGroovyBinding.hasVariable("FIELD") ? mGroovyBinding.getVariable("FIELD") : null;
      if (rawFieldValue != null && pActionDetail.getCheckFieldValueSql() != null)
      {
         Object result = runGroovy(pActionDetail.getCheckFieldValueSql());
         // Either the string "0" or Boolean false counts as failure; any other result, including
         // null, passes.
         if (result != null && ("0".equals(result.toString()) || Boolean.FALSE.equals(result)))
         {
            throw new MigrationException("Check field value sql returned falsy response - " + result);
         }
      }
   }

   protected void setActionDetailVariable(ActionDetail pActionDetail, String pActionDetailValue)
   {
      String methodName = "setActionDetailVariable";

      Object varNameResponse = runGroovy(pActionDetail.getVariableName());
      // Only a null result is refused; an empty string still becomes a variable name.
      if (varNameResponse == null)
      {
         throw new MigrationTranslationException(String.format("Variable name script %s resulted in an empty variable name", pActionDetail.getVariableName()));
      }

      String varName = varNameResponse.toString();
      // A configured variable value takes priority over the resolved detail value.
      Object varValue = isNotEmpty(pActionDetail.getVariableValue())
         ? pActionDetail.getVariableValue()
         : pActionDetailValue;

      LOG.logFine(methodName, "Set variable {0} to {1}", varName, varValue);
      setGroovyVariable(varName, varValue);
   }

   protected void setGroovyVariable(String pVariableName, Object pVariableValue)
   {
      // Variables go through the COMMON functions object rather than straight into the binding.
      Object commonFunctions = mGroovyBinding.getVariable("COMMON");
      if (commonFunctions instanceof MigrationCommonFunctions mcf)
      {
         mcf.setVar(pVariableName, pVariableValue);
      }
      else
      {
         throw new FlexRuntimeException("MigrationCommonFunctions is not bound but expected it be");
      }
   }

   protected ActionDetailHandling getActionDetailSpecialHandling(@Nullable String pActionDetailValue, ActionDetailContext pCtx)
   {
      // A null value never stops processing.
      if (pActionDetailValue == null) return new ActionDetailHandling(false, false);
      return switch(pActionDetailValue)
      {
         case "NO_MORE_ACTION_DETAILS" -> new ActionDetailHandling(true, false);
         // GO_TO_NEXT_RECORD stops both the remaining details and the rest of the record.
         case "GO_TO_NEXT_RECORD" -> new ActionDetailHandling(true, true);
         default -> new ActionDetailHandling(false, false);
      };
   }

   /**
    * Checks if the actionDetail's field function meets its match criteria.
    * 
    * @param pCtx
    * @return true if there is no field function or it matches, false otherwise
    */
   protected boolean shouldProcessActionDetail(ActionDetailContext pCtx)
   {
      final String           methodName = "shouldProcessActionDetail";

      boolean result = true;
      if (isNotEmpty(pCtx.actionDetail().getFieldFunction()))
      {
         result = checkMatchCriteria(pCtx.actionDetail().getFieldFunction(), pCtx);
      }
      LOG.logFine(methodName, "ActionDetail {0} - {1}", pCtx.actionDetail(), result ? "Meets criteria." : "Does not meet criteria.");
      return result;
   }

   protected boolean checkMatchCriteria(@Nonnull String pFieldFunction, ActionDetailContext pCtx)
   {
      return new FieldFunctionResolver(pCtx).resolve();
   }

   /**
    * Processes a single action detail for a record.
    * 
    * @param pCtx the context to process
    * @param pActionDetailValue the resolved value of the action detail
    * @return {@link ActionDetailResponse}
    */
   protected abstract ActionDetailResponse processActionDetail(ActionDetailContext pCtx, @Nullable String pActionDetailValue);

   protected void beforeMetadataProcessing(MigrationStep pStep)
   {
      // no op, extension point
   }

   protected void afterMetadataProcessing(MigrationStep pStep)
   {
      // no op, extension point
   }

   protected boolean isGroovyScript(String pScript)
   {
      // Only text starting with a double quote or COMMON is treated as a script; anything else is
      // returned as the literal text.
      return pScript != null && (pScript.startsWith("\"") || pScript.startsWith("COMMON"));
   }

   @Nullable
   protected <T> T runGroovyOrLiteral(String pScript)
   {
      if (isGroovyScript(pScript))
         return runGroovy(pScript);
      else
         return (T) pScript;
   }

   @Nullable
   protected <T> T runGroovy(String pScript)
   {
      final String methodName = "runGroovy";
      LOG.logFinerEntering(methodName, pScript);

      if (pScript == null)
      {
         LOG.logFinestExiting(methodName, "null");
         return null;
      }

      // Scripts come from a shared cache, and each run rebinds the shared binding, so a script
      // sees whatever variables are bound at the moment.
      Script s = GroovyScriptCache.singleton().getScript(pScript);
      s.setBinding(mGroovyBinding);
      try
      {
         Object result = s.run();
         // GString results are turned into plain Strings so callers casting to String do not fail.
         if (result instanceof GStringImpl)
            result = result.toString();

         LOG.logFinerExiting(methodName, result);
         return (T) (result != null ? result : null);
      }
      catch (GroovyRuntimeException groovyEx)
      {
         throw new MigrationGroovyException(pScript, mGroovyBinding, groovyEx);
      }
   }

   protected MigrationStepObjectResult initMigrationResult(ProcessStatusEnum pStatus)
   {
      MigrationStepObjectResult result = new MigrationStepObjectResult();
      result.setMigrationType(mMigrationObject.getMigrationType());
      result.setStatus(pStatus);
      return result;
   }

   protected CSSEnvironment getEnvironment()
   {
      return mEnvironment;
   }

   protected String getEntityType()
   {
      return mEntityType;
   }

   protected String getEntityName()
   {
      return mEntityName;
   }

   protected MigrationExecutionContext getExecutionContext()
   {
      return mExecutionContext;
   }

   protected MigrationObject getMigrationObject()
   {
      return mMigrationObject;
   }

   /**
    * Should implement any logic necessary to release resources.
    */
   protected abstract void cleanup();

   /**
    * Indicates if the migration step should stop processing the object tree of the record where a migration exception occurred.
    * 
    * @return true if an exception should halt the migration process immediately
    */
   protected boolean shouldStopProcessingOnRecordMigrationException()
   {
      return false;
   }

   /**
    * Determines translation response
    *
    * If {@link ActionDetail#getConstantValue()} exists, it is processed and the result is returned.
    * Otherwise the FIELD value is returned, translated by the action detail's dlTranslation if that should run.
    *
    * @param pCtx the context to use
    * @return the field value to use
    */
   protected String resolveActionValue(ActionDetailContext pCtx)
   {
      String methodName = "resolveActionValue";

      if (isNotEmpty(pCtx.actionDetail().getConstantValue()))
      {
         Object result = runGroovy(pCtx.actionDetail().getConstantValue());
         // A constant value always wins over the field value and translation; a null result
         // becomes an empty string.
         return result != null ? result.toString() : "";
      }

      Object rawFieldValue = mGroovyBinding.hasVariable("FIELD") ? mGroovyBinding.getVariable("FIELD") : null;
      String fieldValue = rawFieldValue != null ? rawFieldValue.toString() : null;

      if (!shouldRunDlTranslation(pCtx)) {
         return fieldValue;
      }

      Object translateResult = runGroovy(pCtx.actionDetail().getDlTranslation());
      // A translation calling cmExecuteSQL must return at least one row; the value is the first
      // column of the first row.
      if (pCtx.actionDetail().getDlTranslation().contains("cmExecuteSQL"))
      {
         if (!(translateResult instanceof List listResult)
            || listResult.size() < 1
            || !(listResult.get(0) instanceof Map mapResult))
         {
            throw new MigrationException("No Rows found for Translation SQL.");
         }
         
         var mapValues = mapResult.values();
         if (mapValues.isEmpty())
         {
            fieldValue = null;
         }
         else
         {
            var rawValue = mapValues.iterator().next();
            fieldValue = rawValue != null ? rawValue.toString() : null;
         }
      }
      else
      {
         // Other translations map null to an empty string, unlike the SQL path, which keeps null.
         fieldValue = (translateResult != null ? translateResult.toString() : "");
      }

      return fieldValue;
   }

   protected boolean shouldRunDlTranslation(ActionDetailContext pCtx)
   {
      String methodName = "shouldRunDlTranslation";
      String translationScript = pCtx.actionDetail().getDlTranslation();
      if (isEmpty(translationScript)) {
         LOG.logFiner(methodName, "No dlTranslation, return false");
         return false;
      };

      // Every binding starting with FIELD counts, which includes FIELD1 set from earlier detail
      // values.
      boolean allFieldsNull = ((Map<?, ?>) mGroovyBinding.getVariables()).entrySet().stream()
         .filter(entry -> ((String) entry.getKey()).startsWith("FIELD"))
         .allMatch(entry -> entry.getValue() == null);

      if (allFieldsNull) {
         // When every field is null and the script reads FIELD variables, translation runs only if
         // it uses a null-handling function such as nvl, decode or concatenate.
         if (translationScript.matches(".*\\WFIELD[0-9]*.*")) {
            // if the translation script uses one of the common nvl functions, then we do not need to worry about overriding nulls
            String lowerScript = translationScript.toLowerCase();
            boolean flag = lowerScript.contains("nvl") || lowerScript.contains("common.decode") || lowerScript.contains("common.concatenate");
            LOG.logFiner(methodName, "flag = " + flag);
            return flag;
         }
         LOG.logFiner(methodName, "All fields null, return true");
         return true;
      }
      LOG.logFiner(methodName, "return true");
      return true;
   }

   /**
    * Sets up all data record field bindings available for the given action detail.
    * <p>
    * In general, fields start at 1 (FIELD1), and increment in the same order they're specified in the action detail's
    * metadata. Parent CSS fields will be added to the binding as well, and start at 1 as well (PARENTFIELD5 here is
    * not related to FIELD5 above).
    * <p>
    * The current {@link DataRecord} will be named CURRENT_RECORD.
    *
    * @param pActionDetail
    * @param pRecord
    * @param pRecordPath The path of the current record to its parent. ex: [PORG -[location]-> [Block] -[block item]-> [item])]
    * @param pParentFieldOverrides The field values from within the processing of a record between action details (ex:
    *                              sequence A sets copyToParent - the value of the field now must be accessible by the later
    *                              sequences)
    */
   protected void applyActionDetailGroovyBinding(ActionDetail pActionDetail, DataRecord pRecord,
      List<RecordTreeContext> pRecordPath, Map<String,String> pParentFieldOverrides
   ) {
      mGroovyBinding.setVariable("CURRENT_RECORD", pRecord);

      // With a parent level set, fields come from the first record on the path whose step code
      // matches; no match throws.
      DataRecord record = isNotEmpty(pActionDetail.getParentLevel())
         ? pRecordPath.stream()
            .filter(pr -> pr.record().getStep().getCode().equals(pActionDetail.getParentLevel()))
            .findFirst()
            .orElseThrow(() -> new MissingParentLevelException(pActionDetail.getParentLevel(), pRecordPath))
            .record()
         : pRecord;
      applyDataRecordBindings(record, pActionDetail.getCSSFieldsList(), mGroovyBinding::setVariable);
      applyParentFieldBindings(pRecordPath, pParentFieldOverrides);
   }

   /**
    * Sets up all data field bindings for the level - such as parent fields available.
    * <p>
    * The current {@link DataRecord} will be named CURRENT_RECORD.
    *
    * @param pLevel
    * @param pRecord
    * @param pRecordPath The path of the current record to its parent. ex: [PORG -[location]-> [Block] -[block item]-> [item])]
    */
   protected void applyLevelGroovyBinding(MigrationLevel pLevel, DataRecord pRecord, List<RecordTreeContext> pRecordPath)
   {
      mGroovyBinding.setVariable("CURRENT_RECORD", pRecord);

      applyDataRecordBindings(pRecord, pLevel.getCSSFieldsList(), mGroovyBinding::setVariable);
      applyParentFieldBindings(pRecordPath, null);
   }

   protected void applyParentFieldBindings(List<RecordTreeContext> pRecordPath, Map<String,String> pParentFieldOverrides)
   {
      // A one-element array so the lambda below can increment the counter.
      int[] parentFieldIndex = { 1 };

      // remove old PARENTFIELDx bindings since we're going to add new ones, so we don't risk stale values
      List<String> parentFieldVarsToRemove = mGroovyBinding.getVariables().keySet().stream()
         .filter(name -> name instanceof String sName && sName.startsWith("PARENTFIELD"))
         .toList();
      // Old PARENTFIELD entries are removed first so a shorter path does not leave values from a
      // deeper record.
      parentFieldVarsToRemove.forEach(mGroovyBinding::removeVariable);

      // then apply any overrides - happens if a field is translated and also has "copyToParent" set.
      if (pParentFieldOverrides != null)
         pParentFieldOverrides.forEach(mGroovyBinding::setVariable);

      // go ahead and fill parent values from the record path, skipping any bindings that already had overrides
      pRecordPath.forEach(treeNode -> {
         treeNode.parentFields().forEach(parentField -> {
            // Numbering runs across the whole path from the root down, so the root's fields come
            // first. Example: root with 2 fields and child with 1 give PARENTFIELD1 to
            // PARENTFIELD3.
            var n = parentFieldIndex[0]++;
            String varName = String.format("PARENTFIELD%s", n);
            if (pParentFieldOverrides == null || !pParentFieldOverrides.containsKey(varName))
               mGroovyBinding.setVariable(varName, parentField);
         });
      });
   }

   protected void applyDataRecordBindings(DataRecord pRecord, List<String> pFieldBindings, BiConsumer<String,Serializable> pApplier)
   {
      for (var i = 0; i < pFieldBindings.size(); i++)
      {
         String cssFieldKey = pFieldBindings.get(i);

         // An empty key still uses up its FIELD number, bound to null, so later fields keep their
         // places.
         DataRecordField field = isEmpty(cssFieldKey) ? null : pRecord.getRecordField(cssFieldKey);
         Serializable value = field != null ? field.getTypedValue() : null;
         // The marker NOT IN THIS VERSION is bound as an empty string.
         if (value instanceof String strValue && strValue.equals("NOT IN THIS VERSION"))
         {
            value = "";
         }
         // FIELD numbers start at 1 in list order; FIELDs beyond this list keep earlier values.
         pApplier.accept(String.format("FIELD%s", i + 1), value);
      }
   }

   private void processForDFF(ActionDetail pAd)
   {
      String methodName = "processForDFF";
      LOG.logFinerEntering(methodName, pAd);

      GroovyShell shell = new GroovyShell(mGroovyBinding);
      // escape the name so it stays a single-quoted string literal in the script
      String flexfieldName = pAd.getFlexfieldName().replace("\\", "\\\\").replace("'", "\\'");
      shell.evaluate("COMMON.buildDFFValueMap('" + flexfieldName + "')");

      LOG.logFinerExiting(methodName, pAd);
   }

   protected Path getStepOutputDirectory()
   {
      final Path csvOutputDir = Paths.get(
         getExecutionContext().getOutputDirectory(),
         getMigrationObject().getCoreModuleName(),
         getMigrationObject().getStepName(),
         CoreUtils.sanitizeFilename(isNotEmpty(getEntityName()) ? getEntityName() : "", 255)
      );

      ensureDirectory(csvOutputDir);

      return csvOutputDir;
   }


   /**
    * startIndex is the list index of the START_LOOP detail; values is null for a loop with no
    * variable.
    */
   private record LoopContext(
      int startIndex,
      int startSequenceNum,
      List<String> values
   ){}

   public record RecordTreeContext(
      DataRecord record,
      MigrationRecordAction action,
      List<String> parentFields
   ) {}

   /**
    * stopDetails ends the remaining details of the current phase; stopRecord also skips the
    * children and post-processing.
    */
   public record ActionDetailHandling(boolean stopDetails, boolean stopRecord)
   {
      public ActionDetailHandling()
      {
         this(false,false);
      }
   };

}
