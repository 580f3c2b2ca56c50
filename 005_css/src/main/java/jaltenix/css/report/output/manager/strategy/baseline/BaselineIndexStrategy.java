/*
 * Writes the baseline index document, and does all of it during initialization. It emits one
 * RUN_DETAIL node, then one ENTITY_TYPE node per entity type, then one INCLUDED_STEP node listing
 * every process-group step. onWriteProcessGroupStep writes nothing and reports zero records for
 * each step data. Entity names are gathered per type in first-seen order, with duplicates removed.
 * Groups without steps, without entities, or whose first entity is the default are skipped. The
 * baseline name combines the first step's base module, the first data source's name and the run
 * start time.
 */
package jaltenix.css.report.output.manager.strategy.baseline;

import jaltenix.css.core.CoreConstants;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.report.output.document.input.DataNode;
import jaltenix.css.report.output.document.input.DataNode.INodeValue;
import jaltenix.css.report.output.document.input.DataNode.ListNodeValue;
import jaltenix.css.report.output.document.input.DataNode.ObjectNodeValue;
import jaltenix.css.report.output.document.input.DataNode.TextNodeValue;
import jaltenix.css.report.output.document.interfaces.IStructuralDoc;
import jaltenix.css.report.output.legend.WriteLegendInput;
import jaltenix.css.report.output.manager.IOutputInstrumentation;
import jaltenix.css.report.output.manager.strategy.OutputStepData;
import jaltenix.css.report.output.manager.strategy.OutputStrategy;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.report.process.input.ModuleStepProcessorInput;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaselineIndexStrategy extends OutputStrategy<IStructuralDoc>
{
    private static final FlexLogger LOG = FlexLogger.getLogger(BaselineIndexStrategy.class.getName());

    public BaselineIndexStrategy()
    {
        super();
    }

    public BaselineIndexStrategy(List<? extends IOutputInstrumentation> pInstrumentation)
    {
        super(pInstrumentation);
    }

    @Override
    protected void onInitialize(ModuleStepProcessorInput pInput)
    {
        super.onInitialize(pInput);
        // The order of these three calls fixes the order of nodes in the index: run details, then
        // entity types, then steps.
        writeRunDetails(pInput);
        writeEntityDetails(pInput);
        writeStepDetails(pInput);
    }

    /**
     * Write the details of the included entities to output
     */
    private void writeEntityDetails(ModuleStepProcessorInput pInput)
    {
        String methodName = "writeEntityDetails";
        LOG.logFineEntering(methodName, pInput);

        Map<String, LinkedHashSet<String>> entitiesByType = getInputEntitiesByType(pInput);
        // Every key here holds at least one name, because a type is only added when a group
        // contributes a non-empty entity list.
        entitiesByType
            .forEach(
                (type, entities) ->
                {
                    ObjectNodeValue entityTypeObj = new ObjectNodeValue();
                    entityTypeObj.put("TYPE_NAME", new TextNodeValue(type));

                    entityTypeObj
                        .put(
                            "ENTITY",
                            new ListNodeValue(
                                entities
                                    .stream()
                                    .map(
                                        e ->
                                            new ObjectNodeValue()
                                                .with("ENTITY_NAME", new TextNodeValue(e))
                                    )
                                    .toList()
                            )
                        );

                    // Each type becomes its own node; for example, type X with entities a and b
                    // gives TYPE_NAME X and an ENTITY list of two objects, each holding one
                    // ENTITY_NAME.
                    getOutputDocument().writeNode(new DataNode().with("ENTITY_TYPE", entityTypeObj));
                }
            );

        LOG.logFineExiting(methodName);
    }

    /**
     * Determine and return a map containing unique entity names keyed by its type.
     */
    private Map<String, LinkedHashSet<String>> getInputEntitiesByType(ModuleStepProcessorInput pInput)
    {
        // The linked map and sets keep types and names in first-seen order while dropping names
        // repeated across groups.
        Map<String, LinkedHashSet<String>> entitiesByType = new LinkedHashMap<>();
        pInput
            .getProcessGroups()
            .forEach(
                processGroup ->
                {
                    List<ModuleEntity> entities = processGroup.getEntities();
                    // Only the first entity is tested for being the default; if it is not, every
                    // entity name in the group is added.
                    if (
                        FlexCommonUtils.isEmpty(processGroup.getProcessGroupSteps())
                            || FlexCommonUtils.isEmpty(entities)
                            || entities.get(0).isDefaultEntity()
                    )
                    {
                        return;
                    }

                    // The entity type is taken only from the group's first step.
                    String entityType = processGroup.getProcessGroupSteps().get(0).getModuleStep().getEntityTypeObject().getName();

                    Set<String> typeEntities = entitiesByType.computeIfAbsent(entityType, k -> new LinkedHashSet<>());
                    // For example, two groups of the same type with entities [A, B] and [B, C]
                    // yield the set {A, B, C}.
                    typeEntities.addAll(entities.stream().map(ModuleEntity::getName).toList());
                }
            );
        return entitiesByType;
    }

    /**
     * Write the details about this "run" to output
     */
    private void writeRunDetails(ModuleStepProcessorInput pInput)
    {
        String methodName = "writeRunDetails";
        LOG.logFineEntering(methodName, pInput);

        // One timestamp feeds both BASELINE_NAME and START_DATE, so the two values agree.
        Timestamp now = new Timestamp(System.currentTimeMillis());

        ObjectNodeValue runDetails = new ObjectNodeValue();
        runDetails.put("RUN_TYPE", new TextNodeValue(pInput.getRunType()));
        runDetails.put("BASELINE_NAME", new TextNodeValue(getBaselineName(now, pInput)));
        runDetails.put("CSS_VERSION", new TextNodeValue(CoreConstants.VERSION));

        // Only the first data source is named, so pInput must hold at least one data source.
        runDetails.put("ENVIRONMENT_NAME", new TextNodeValue(pInput.getDataSources().get(0).getName()));
        runDetails.put("START_DATE", new TextNodeValue(now.toLocalDateTime()));

        // Add the run options collected for the document legend
        WriteLegendInput lInput = new WriteLegendInput();
        getInstrumentationHandler().notify(inst -> inst.modifyDocLegend(lInput));
        lInput
            .getRunOptionsGroup()
            .getFields()
            .forEach(
                (key, value) -> runDetails.put(CoreUtils.toUpperSnakeCase(key), new TextNodeValue(value.getTextValue()))
            );

        runDetails.put("IS_BASELINE", new TextNodeValue(true));

        getOutputDocument().writeNode(new DataNode().with("RUN_DETAIL", new ObjectNodeValue(runDetails)));

        LOG.logFineExiting(methodName);
    }

    /**
     * Write the steps included in this baseline to output
     */
    private void writeStepDetails(ModuleStepProcessorInput pInput)
    {
        String methodName = "writeStepDetails";
        LOG.logFineEntering(methodName, pInput);

        // Steps from all groups are flattened in group order into a single STEP list under one
        // INCLUDED_STEP node.
        getOutputDocument()
            .writeNode(
                new DataNode()
                    .with(
                        "INCLUDED_STEP",
                        new ObjectNodeValue()
                            .with(
                                "STEP",
                                new ListNodeValue(
                                    pInput
                                        .getProcessGroups()
                                        .stream()
                                        .flatMap(pg -> pg.getProcessGroupSteps().stream())
                                        .map(this::toStepNodeObject)
                                        .toList()
                                )
                            )
                    )
            );

        LOG.logFineExiting(methodName);
    }

    /**
     * Convert the supplied step into its output node
     */
    private INodeValue toStepNodeObject(ProcessGroupStep pProcessGroupStep)
    {
        ObjectNodeValue stepDetails = new ObjectNodeValue();
        // MODULE_NAME and CORE_MODULE_NAME are both filled from getBaseModule.
        stepDetails.put("MODULE_NAME", new TextNodeValue(pProcessGroupStep.getModuleStep().getBaseModule()));
        stepDetails.put("STEP_NAME", new TextNodeValue(pProcessGroupStep.getModuleStep().getCode()));
        stepDetails.put("STEP_TITLE", new TextNodeValue(pProcessGroupStep.getModuleStep().getName()));
        stepDetails.put("CORE_MODULE_NAME", new TextNodeValue(pProcessGroupStep.getModuleStep().getBaseModule()));
        stepDetails.put("CORE_MODULE_STEP_NAME", new TextNodeValue(pProcessGroupStep.getModuleStep().getBaseTopLevelStep()));

        return new ObjectNodeValue(stepDetails);
    }

    @Override
    public List<OutputStepWriteResult> onWriteProcessGroupStep(
        ProcessGroupStep pProcessGroupStep,
        List<OutputStepData> pEnvironmentData
    )
    {
        // No records are written by this strategy, so each step data is reported with a count of
        // zero.
        return pEnvironmentData.stream().map(ed -> new OutputStepWriteResult(ed, 0)).toList();
    }

    /**
     * Build and return configured name of this baseline that should appear on output
     */
    protected String getBaselineName(Timestamp pStartDate, ModuleStepProcessorInput pInput)
    {
        // Grab the module from the first step
        String stepName = pInput.getProcessGroups().get(0).getProcessGroupSteps().get(0).getModuleStep().getBaseModule();
        // Needs at least one process group with at least one step, and at least one data source;
        // base module M and data source DS give "M XML Baseline 'DS'" followed by the start time's
        // LocalDateTime text.
        return String.format(
            "%s XML Baseline '%s' %s",
            stepName,
            pInput.getDataSources().get(0).getName(),
            pStartDate.toLocalDateTime()
        );
    }
}
