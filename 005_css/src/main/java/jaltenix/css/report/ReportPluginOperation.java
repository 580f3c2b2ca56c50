/*
 * Runs a report request by building a process orchestrator input from the report execution
 * context, running the orchestrator with a step status collector attached, and turning the
 * collected results into a plugin result. Subclasses supply environment data sources through
 * createDataSource and may swap the run option resolver class. Data sources are ordered by sort
 * number, and run option keys are split into known options and output preferences. The output
 * document set is chosen by run type. Step errors are not thrown; they are set on the result as an
 * exception next to the per-step status JSON.
 */
package jaltenix.css.report;

import jaltenix.css.core.environment.CSSBaselineSource;
import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.environment.CSSPlanSource;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.plugin.AbstractPluginOperation;
import jaltenix.css.plugin.PluginResult;
import jaltenix.css.plugin.PropertyValue;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.css.plugin.input.PluginProcessInput;
import jaltenix.css.plugin.instrument.ProcessGroupStepStatusCollector;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;
import jaltenix.css.report.orchestration.ProcessOrchestrator;
import jaltenix.css.report.orchestration.ProcessOrchestratorInput;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.orchestration.RunOptionResolver;
import jaltenix.css.report.output.document.OutputDocumentType;
import jaltenix.css.report.output.document.interfaces.IOutputDocument;
import jaltenix.css.report.output.manager.OutputDocumentSet;
import jaltenix.css.report.process.datafetching.datastore.DefaultDataRecordStoreFactory;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ReportPluginOperation<E extends CSSEnvironment>
        extends AbstractPluginOperation<ReportExecutionContext>
{
    private static final FlexLogger LOG = FlexLogger.getLogger(ReportPluginOperation.class.getName());

    public ReportPluginOperation(ReportExecutionContext pExecutionContext)
    {
        super(pExecutionContext);
    }


    @Override
    public PluginResult execute()
            throws FlexCheckedException
    {
        // A new collector per execute call, so statuses from separate calls do not mix.
        ProcessGroupStepStatusCollector statusCollector = new ProcessGroupStepStatusCollector();

        ProcessOrchestrator orchestrator = new ProcessOrchestrator(new MetadataCache(getMetadataSource(),
                ((ReportExecutionContext) getExecutionContext()).getExecInternalKey()), getProcessOrchestratorInput())
            .withRunOptionResolver(getRunOptionResolver());
        // Registering before run is what lets the collector receive the step-end callbacks made
        // during the run.
        orchestrator.addInstrumentation(statusCollector);
        orchestrator.run();

        PluginResult result = new PluginResult();

        // Failure is reported through the result rather than thrown, so the caller still gets the
        // outputs set below.
        if (!statusCollector.getErrors().isEmpty()) {
            result.setException(new FlexCheckedException("Execution failed for one or more steps.\n"
                + FlexCommonUtils.toString(new ArrayList<>(statusCollector.getErrors()), "\n", false)));
        }

        // STEP_STATUS is set even when steps failed, holding the whole per-step map serialized as
        // one JSON string.
        result.setOutputs(Map.of("STEP_STATUS", new PropertyValue(DataTypeEnum.String,
            CoreUtils.convertObjectToJsonString(statusCollector.getStepStatuses()), false)));
        return result;
    }


    /**
     * Template Method - Implement this method with construction of the environment data source instance with
     * logic that is specific to the data source type implemented
     * @param pDataSourceInput The data source input
     * @return Returns a {@link CSSEnvironment} instance for the given input
     */
    protected abstract E createDataSource(PluginDataSourceInput pDataSourceInput);


    /**
     * Builds the {@link ProcessOrchestratorInput} object
     * @return Returns the process orchestrator input object
     */
    protected ProcessOrchestratorInput getProcessOrchestratorInput() {
        final String methodName = "getProcessOrchestratorInput";
        LOG.logFinerEntering(methodName);
        // The plugin process input must be set on the context before execute; its entities, steps,
        // run type and run options all feed the orchestrator input.
        PluginProcessInput pluginInput = ((ReportExecutionContext)getExecutionContext()).getPluginProcessInput();

        ProcessOrchestratorInput input = new ProcessOrchestratorInput();
        input.setEntities(pluginInput.getEntities());
        input.setModuleSteps(pluginInput.getSteps());
        input.setRequestName(((ReportExecutionContext)getExecutionContext()).getRequestName());
        input.setOutputTitle(((ReportExecutionContext)getExecutionContext()).getOutputTitle());
        input.setRunType(pluginInput.getRunType());
        // Data record stores are created under the context's temp directory.
        input.setDataRecordStoreFactory(new DefaultDataRecordStoreFactory(
                new File(((ReportExecutionContext)getExecutionContext()).getTempDirectory())));

        // Sorted ascending by sort number before mapping, so the orchestrator receives the data
        // sources in that order.
        List<CSSDataSource> dataSources = ((ReportExecutionContext)getExecutionContext()).getDataSources().stream()
                .sorted(Comparator.comparing(PluginDataSourceInput::getSortNumber))
                .map(pds -> {
                    CSSDataSource source;
                    // Only ENVIRONMENT sources depend on the subclass; baseline and plan sources
                    // are built from the input's name and properties, and any other type ends the
                    // stream with an error.
                    switch(pds.getType()) {
                        case ENVIRONMENT:
                            source = createDataSource(pds);
                            break;
                        case BASELINE_REQUEST:
                            source = new CSSBaselineSource(pds.getName(), pds.getProperties());
                            break;
                        case PLAN:
                            source = new CSSPlanSource(pds.getName(), pds.getProperties());
                            break;
                        default:
                            throw new IncompatibleClassChangeError();
                    }
                    return source;
                })
                .toList();

        input.setDataSources(dataSources);

        Map<RunOptionEnum, Serializable> runOptions = new HashMap<>();
        Map<String, Serializable> userPrefs = new HashMap<>();
        // A key naming a RunOptionEnum constant becomes a run option; for any other key valueOf
        // throws and the pair is kept as an output preference instead, e.g. a key that differs
        // from a constant only in case.
        pluginInput.getRunOptions().forEach((key, value) -> {
            try {
                runOptions.put(RunOptionEnum.valueOf(key), value);
            } catch(Exception e) {
                userPrefs.put(key, value);
            }
        });
        input.setRunOptions(runOptions);
        input.setOutputPreferences(userPrefs);
        input.setOutputDocSet(getOutputDocumentSetFromInput(pluginInput));
        LOG.logFinerExiting(methodName, input);
        return input;
    }


    /**
     * Determines the output document set to use
     * @param pInput The plugin process input
     * @return Returns the output document set object
     */
    private OutputDocumentSet<? extends IOutputDocument> getOutputDocumentSetFromInput(PluginProcessInput pInput) {
        File parentDirectory = new File(((ReportExecutionContext)getExecutionContext()).getOutputDirectory());
        // Baseline and plan runs always write XML under the name data and never read
        // OUTPUT_FORMAT.
        if (pInput.getRunType() == CSSRunTypeEnum.BASELINE || pInput.getRunType() == CSSRunTypeEnum.PLAN) {
            return new OutputDocumentSet<>(OutputDocumentType.XML, "data", parentDirectory);
        }
        // Read from the raw run options by string key, so it is found whether or not it also
        // became a RunOptionEnum entry.
        Serializable outputFormatRunOption = pInput.getRunOptions().get("OUTPUT_FORMAT");
        if(outputFormatRunOption == null) {
            throw new FlexRuntimeException("Run Option - Output Format");
        }
        // The option's text must match an OutputDocumentType constant exactly or valueOf throws;
        // the run type then checks that this format is allowed for it.
        OutputDocumentType outputType = OutputDocumentType.valueOf(outputFormatRunOption.toString());

        pInput.getRunType().verifyAcceptableOutputFormat(outputType);

        // Run types other than the two compare types keep the -report suffix.
        String fileNameSuffix = "-report";
        if (CSSRunTypeEnum.COMPARE_ENVIRONMENT == pInput.getRunType()) {
            fileNameSuffix = "-compare";
        } else if (CSSRunTypeEnum.COMPARE_ENTITY == pInput.getRunType()) {
            fileNameSuffix = "-compare entity";
        }

        // The name is cut so that name plus suffix stays ten characters under 255: with -report (7
        // chars) the limit is 238, and with -compare entity (15) it is 230.
        String sanitizedRequestName = CoreUtils.sanitizeFilename(((ReportExecutionContext)mExecutionContext).getRequestName(),
                255 - fileNameSuffix.length() - 10);
        return new OutputDocumentSet<>(outputType, sanitizedRequestName + fileNameSuffix, parentDirectory);
    }

    /**
     * Instantiates and returns a runtime instance of {@link RunOptionResolver}
     * @return Returns the {@link RunOptionResolver} instance to use in the orchestrator
     */
    private RunOptionResolver getRunOptionResolver() {
        // The class returned by the overridable hook must have a public no-argument constructor.
        Class<? extends RunOptionResolver> clazz = getRunOptionResolverImplClass();
        RunOptionResolver resolver = null;
        try {
            // Any reflection failure, including an exception from the constructor itself, is
            // rethrown wrapped in FlexRuntimeException.
            resolver = clazz.getConstructor().newInstance();
        } catch(Exception e) {
            throw new FlexRuntimeException(e);
        }
        return resolver;
    }

    /**
     * Overridable method to return an implementation class of {@link RunOptionResolver} to use for
     * report execution
     * @return Returns an implementation class
     */
    protected Class<? extends RunOptionResolver> getRunOptionResolverImplClass() {
        // The base resolver class is used unless a subclass overrides this.
        return RunOptionResolver.class;
    }
}
