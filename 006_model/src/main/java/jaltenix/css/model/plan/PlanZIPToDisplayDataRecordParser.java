/*
 * Turns one module step's XML file from a plan's plan.zip into in-memory records. Each public
 * method creates a TemporaryPlansFolder and has processPlanStepXmlStream extract
 * "<module>-<step>.xml" into it through PlanZIP.retrieve; the file is then streamed with
 * XMLStreamer and the folder is cleaned in finally. Each streamed row map becomes a DataRecord
 * tree shaped by the step's metadata from the active plugin's MetadataCache. getDisplayDataRecords
 * turns that tree into DisplayDataRecord trees with optional plugin-supplied value styles, while
 * getDataRecords groups the DataRecords by entity name. An AtomicReference shared by the streamer
 * callbacks and the row mapper carries the latest ENTITY_NAME text to each record built.
 */
package jaltenix.css.model.plan;

import jaltenix.css.core.CoreConstants;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.css.core.util.XMLStreamer;
import jaltenix.css.model.cache.ActivePluginDetailsCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.model.pojo.DisplayDataRecord;
import jaltenix.css.model.utils.CSSMetadataUtils;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;
import jaltenix.css.report.orchestration.ProcessOrchestratorInput;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.orchestration.UserOutputConfiguration;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.document.input.style.TextStyleMerger;
import jaltenix.css.report.output.manager.IOutputInstrumentation;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.runoption.options.SeededDataOptions;
import jaltenix.css.report.runoption.options.ShowHistoryFieldsOption;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nullable;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Bound to one PlanZIP and one application type; both are required and stay fixed for the
 * instance's lifetime.
 */
public class PlanZIPToDisplayDataRecordParser {

  private final static FlexLogger LOG = FlexLogger.getLogger(PlanZIPToDisplayDataRecordParser.class.getName());
  private final PlanZIP mPlanZIP;
  private final CSSApplicationTypeEnum mApplicationType;

  public PlanZIPToDisplayDataRecordParser(PlanZIP pPlanZIP, CSSApplicationTypeEnum pApplicationType) {
    if (pPlanZIP == null) {
      throw new FlexRuntimeException("PlanZIP must not be null.");
    }
    if (pApplicationType == null) {
      throw new FlexRuntimeException("Application type must not be null.");
    }
    mPlanZIP = pPlanZIP;
    mApplicationType = pApplicationType;
  }

  /**
   * Retrieves the specific plan step's xml file that's stored in the plan archive. <br>
   *
   * @param pModuleCode the module code
   * @param pStepCode   the step code
   * @param pEntityName the entity name if any. If not null, only returns records with
   *                    this milestone. If null, returns all records
   *
   * @return A list of data records representing the step record in XML format. See XMLStreamer's list processing logic.
   */
  public List<DisplayDataRecord> getDisplayDataRecords(String pModuleCode, String pStepCode, @Nullable String pEntityName) throws Exception {
    // Same as the four-argument form, with value styling switched on.
    return getDisplayDataRecords(pModuleCode, pStepCode, pEntityName, true);
  }

  /**
   * Retrieves the specific plan step's xml file that's stored in the plan archive. <br>
   *
   * @param pModuleCode the module code
   * @param pStepCode   the step code
   * @param pEntityName the entity name if any. If not null, only returns records with
   *                    this milestone. If null, returns all records
   * @param pIncludeRecordValueStyling flag indicating whether to include cell conditional formatting from included plugin extensions
   *
   * @return A list of data records representing the step record in XML format. See XMLStreamer's list processing logic.
   */
  public List<DisplayDataRecord> getDisplayDataRecords(String pModuleCode, String pStepCode, @Nullable String pEntityName, boolean pIncludeRecordValueStyling)
    throws Exception {
    final String methodName = "getDisplayDataRecords";
    LOG.logInfoEntering(methodName, pModuleCode, pStepCode, mApplicationType, pEntityName);
    // Step metadata comes from the active plugin for mApplicationType, so the same plan file is
    // read against whatever metadata that plugin currently provides.
    MetadataCache metadataCache = ActivePluginDetailsCache.singleton().getActivePluginDetails(mApplicationType).getMetadataCache();
    TopLevelBaseModuleStep metadataStep = metadataCache.getModuleStep(pModuleCode, pStepCode).getBaseTopLevelStepObject();
    UserOutputConfiguration configuration = null;
    List<? extends IOutputInstrumentation> planStepInstrumentation = List.of();
    // When styling is on, the configuration comes from the user's plugin preferences, and run
    // options are resolved as for a single-environment run with seeded data and history fields
    // both enabled. Only the SeededDataOptions and ShowHistoryFieldsOption results are kept as
    // instrumentation. When styling is off, the configuration stays null and the list stays empty.
    if (pIncludeRecordValueStyling) {
      configuration = new UserOutputConfiguration(CSSMetadataUtils.getUserPluginPreferences(mApplicationType));
      ProcessOrchestratorInput orchestratorInput = new ProcessOrchestratorInput();
      orchestratorInput.setRunType(CSSRunTypeEnum.SINGLE_ENVIRONMENT);
      orchestratorInput.setRunOptions(Map.of(RunOptionEnum.SHOW_SEEDED_DATA, true, RunOptionEnum.SHOW_HISTORY_FIELDS, true));
      planStepInstrumentation = PluginIntegrationFactory.getInstance(mApplicationType).getRunOptionResolverInstance().resolve(orchestratorInput).stream()
        .filter(option -> option instanceof SeededDataOptions || option instanceof ShowHistoryFieldsOption).toList();
    }

    TemporaryPlansFolder tempFolder = null;
    try {
      tempFolder = new TemporaryPlansFolder();
      AtomicReference<String> currentEntity = new AtomicReference<>();
      // configuration and planStepInstrumentation are reassigned above, so the lambda captures
      // these effectively final copies instead.
      UserOutputConfiguration outputConfiguration = configuration;
      List<? extends IOutputInstrumentation> finalInstrumentation = planStepInstrumentation;
      // Each row map is converted with whatever entity name pCurrentEntity holds when the mapper
      // runs for it.
      List<DisplayDataRecord> output = processPlanStepXmlStream(pModuleCode, pStepCode, metadataStep, tempFolder,
        pEntityName, currentEntity, xe -> toDisplayRecordFromXMLRecord(xe, metadataStep, currentEntity.get(), outputConfiguration, finalInstrumentation,
          pIncludeRecordValueStyling)
      );
      LOG.logInfoExiting(methodName);
      return output;
    } finally {
      if (tempFolder != null) {
        tempFolder.clean();
      }
    }
  }

  /**
   * Extracts plan records from the plan for a given module's step. Records are grouped by milestone.
   * If no milestones exist, the records will be grouped by the milestone "General".
   *
   * @param pModuleCode Module code
   * @param pStepCode   Step Code
   *
   * @return Map of milestone to list of processed records grouped by milestone
   */
  public Map<String, List<DataRecord>> getDataRecords(String pModuleCode, String pStepCode) {
    final String methodName = "getDataRecords";
    LOG.logInfoEntering(methodName, pModuleCode, pStepCode, mApplicationType);
    MetadataCache metadataCache = ActivePluginDetailsCache.singleton().getActivePluginDetails(mApplicationType).getMetadataCache();
    ModuleStep moduleStep = metadataCache.getModuleStep(pModuleCode, pStepCode);
    BaseModuleStep metadataStep = moduleStep.getBaseTopLevelStepObject();
    // A step without an entity type files every record under "General", whatever ENTITY_NAME
    // values the file holds.
    boolean useGeneralEntity = FlexCommonUtils.isEmpty(moduleStep.getEntityType());

    TemporaryPlansFolder tempFolder = null;
    try {
      tempFolder = new TemporaryPlansFolder();
      AtomicReference<String> currentEntity = new AtomicReference<>();
      List<Pair<String, DataRecord>> pairs = processPlanStepXmlStream(pModuleCode, pStepCode, metadataStep, tempFolder,
        null, currentEntity, xe -> {
          DataRecord dataRecord = toDataRecordFromXMLRecord(xe, metadataStep);
          String entityName = currentEntity.get();
          // Otherwise the key is the trimmed entity name, or "" if no ENTITY_NAME has been seen
          // yet. For example, " Phase 1 " and "Phase 1" share the key "Phase 1".
          String entityKey = useGeneralEntity ? "General" : (entityName == null ? "" : entityName.trim());
          return Pair.of(entityKey, dataRecord);
        }
      );
      // LinkedHashMap keeps keys in the order they are first seen, and each list keeps its records
      // in file order.
      Map<String, List<DataRecord>> result = new LinkedHashMap<>();
      for (Pair<String, DataRecord> pair : pairs) {
        String entityName = pair.getLeft();
        DataRecord record = pair.getRight();
        result.computeIfAbsent(entityName, k -> new ArrayList<>()).add(record);
      }
      LOG.logInfoExiting(methodName);
      return result;
    } finally {
      if (tempFolder != null) {
        tempFolder.clean();
      }
    }
  }

  private <T> List<T> processPlanStepXmlStream(String pModuleCode, String pStepCode, BaseModuleStep pMetadataStep, TemporaryPlansFolder pTempFolder,
                                               @Nullable String pEntityNameFilter, AtomicReference<String> pCurrentEntity, XMLStreamer.RowMapper<T> pRowMapper) {
    // Entry names follow "<module>-<step>.xml", the form that listModuleSteps splits; module GL
    // and step JOURNALS read GL-JOURNALS.xml. retrieve takes the plan lock and throws if plan.zip
    // or the entry is missing.
    File targetPlanDataFile = mPlanZIP.retrieve(String.format("%s-%s.xml", pModuleCode, pStepCode), pTempFolder.getFolder());  // NON-NLS
    final String methodName = "processPlanStepXmlStream";
    LOG.logInfo(methodName, "Reading plan data from file: {0}", targetPlanDataFile);
    var xmlStreamer = new XMLStreamer(pMetadataStep.getCode());
    // With a filter, the withCanStart predicate stores every ENTITY_NAME value it meets and
    // returns true only for an exact match, which is case-sensitive and untrimmed, unlike the
    // trimmed keys in getDataRecords. The withCanStop predicate returns true at any ENTITY_NAME
    // element.
    if (pEntityNameFilter != null) {
      xmlStreamer.withCanStart(reader -> {
        if (reader.getLocalName().equals("ENTITY_NAME")) {
          String entityName = reader.getElementText();
          pCurrentEntity.set(entityName);
          return entityName.equals(pEntityNameFilter);
        }
        return false;
      });
      xmlStreamer.withCanStop(reader -> reader.getLocalName().equals("ENTITY_NAME"));
    } else {
      // Without a filter, no start or stop predicate is set; the watcher only keeps pCurrentEntity
      // up to date.
      xmlStreamer.withWatcher(reader -> {
        if (reader.getLocalName().equals("ENTITY_NAME")) {
          pCurrentEntity.set(reader.getElementText());
        }
      });
    }
    try (FileInputStream fis = new FileInputStream(targetPlanDataFile)) {
      // The results are collected into a list inside the try, so all reading happens while fis is
      // open.
      return xmlStreamer.processXmlStream(fis, pRowMapper).toList();
    } catch (Exception e) {
      throw new FlexRuntimeException(e);
    }
  }

  /**
   * Builds a DataRecord tree: list values hold nested row maps and become child records, and every
   * other value becomes a field. A key equal to the step's own code nests the same step
   * recursively. Other list keys must match a sub-step code, or orElseThrow fails with
   * NoSuchElementException. Scalar values must be Serializable, or the cast fails.
   */
  private DataRecord toDataRecordFromXMLRecord(Map<String, Object> pData, BaseModuleStep pStep) {
    DataRecord dataRecord = new DataRecord(pStep);
    pData.forEach((key, value) -> {
      if (value instanceof List<?> listValue) {
        final boolean isRecursive = pStep.getCode().equals(key);
        BaseModuleStep childStep = isRecursive ? pStep : pStep.getSubSteps().stream().filter(s -> s.getCode().equals(key)).findFirst().orElseThrow();
        // All list entries are maps according to how the XML streamer provides data
        List<DataRecord> children = listValue.stream().map(c -> toDataRecordFromXMLRecord((Map<String, Object>) c, childStep)).toList();
        dataRecord.addChildRecords(childStep, children);
      } else {
        dataRecord.addRecordField(key, (Serializable) value);
      }
    });
    return dataRecord;
  }

  private DisplayDataRecord toDisplayRecordFromXMLRecord(Map<String, Object> pData, BaseModuleStep pStep, @Nullable String pEntityName,
                                                         OutputConfiguration pOutputConfiguration, List<? extends IOutputInstrumentation> pInstrumentation,
                                                         boolean pIncludeRecordValueStyling) {
    DataRecord dataRecord = toDataRecordFromXMLRecord(pData, pStep);
    return toDisplayRecordFromDataRecord(dataRecord, pEntityName, pOutputConfiguration, pInstrumentation, pIncludeRecordValueStyling);
  }

  /**
   * Copies fields, children and the identifier into a DisplayDataRecord. It recurses into children
   * with the same entity name, configuration and instrumentation, so each level gets its own
   * style, and children are grouped under their step code.
   */
  private DisplayDataRecord toDisplayRecordFromDataRecord(DataRecord pDataRecord, @Nullable String pEntityName, OutputConfiguration pOutputConfiguration,
                                                          List<? extends IOutputInstrumentation> pInstrumentation, boolean pIncludeRecordValueStyling) {
    DisplayDataRecord record = new DisplayDataRecord();
    record.setStepCode(pDataRecord.getStep().getCode());
    record.setEntityName(pEntityName);
    for (DataRecord.DataRecordField field : pDataRecord.getRecordFields()) {
      String key = field.name();
      // Fields known to the step's metadata are formatted; unknown fields keep their raw value.
      if (pDataRecord.getStep().getFieldMap().containsKey(key)) {
        record.getRecordFields().put(key, formatFieldValue(pDataRecord, key));
      } else {
        record.getRecordFields().put(key, field.value());
      }
    }
    for (Map.Entry<BaseModuleStep, List<DataRecord>> childEntry : pDataRecord.getChildRecords().entrySet()) {
      var childCode = childEntry.getKey().getCode();
      for (DataRecord child : childEntry.getValue()) {
        record.getChildRecords()
          .computeIfAbsent(childCode, k -> new ArrayList<>())
          .add(toDisplayRecordFromDataRecord(child, pEntityName, pOutputConfiguration, pInstrumentation, pIncludeRecordValueStyling));
      }
    }
    record.setId(pDataRecord.getRecordIdentifier());
    if (pIncludeRecordValueStyling) {
      record.setRecordValueStyle(getDataRecordValueStyle(pOutputConfiguration, pInstrumentation, pDataRecord));
    } else {
      record.setRecordValueStyle(null);
    }
    return record;
  }

  /**
   * Takes the migration-formatted value, with "" as the default. For fields listed in
   * NOT_RECORDED_APPLICABLE_FIELD_CODES whose formatted value equals the fixed timestamp text in
   * the condition, the field's raw string value is returned instead.
   */
  private String formatFieldValue(DataRecord pDataRecord, String pFieldCode) {
    String value = pDataRecord.getRecordFieldValueForMigration(pFieldCode, "");
    if (FlexCommonUtils.isNotEmpty(value) && CoreConstants.NOT_RECORDED_APPLICABLE_FIELD_CODES.contains(pFieldCode) && FlexCommonUtils.areEqual("01-JAN-1970 00:00", value)) {
      value = Objects.requireNonNull(pDataRecord.getRecordField(pFieldCode)).getStringValue();
    }
    return value;
  }

  /**
   * Each instrumentation is handed the output configuration before it is asked for a style, so
   * that setting is overwritten on every record. Non-null styles are merged by TextStyleMerger; if
   * there are none, the result is null.
   */
  private TextStyle getDataRecordValueStyle(OutputConfiguration pOutputConfiguration, List<? extends IOutputInstrumentation> pInstrumentation, DataRecord pRecord) {
    List<TextStyle> recordValuesStyles = new ArrayList<>();
    if (pInstrumentation != null) {
      for (IOutputInstrumentation inst : pInstrumentation) {
        inst.setOutputConfiguration(pOutputConfiguration);
        TextStyle instTextStyle = inst.getRecordValueStyle(pRecord);
        if (instTextStyle != null) {
          recordValuesStyles.add(instTextStyle);
        }
      }
    }
    if (FlexCommonUtils.isNotEmpty(recordValuesStyles)) {
      return TextStyleMerger.merge(recordValuesStyles);
    }
    return null;
  }

}
