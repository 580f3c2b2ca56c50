/*
 * Holds the mutable, serializable settings for one orchestration run: request name and title, run
 * type, run options, output preferences, requested steps, entities, data sources, output document
 * set, step parallelism and record store factory. Defaults are empty option and preference maps,
 * five parallel steps and a DefaultDataRecordStoreFactory. ProcessOrchestrator reads these values
 * and replaces the module step list with a deduplicated copy when it is constructed.
 */
package jaltenix.css.report.orchestration;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.plugin.input.PluginStepInput;
import jaltenix.css.report.output.manager.OutputDocumentSet;
import jaltenix.css.report.process.datafetching.datastore.DataRecordStoreFactory;
import jaltenix.css.report.process.datafetching.datastore.DefaultDataRecordStoreFactory;
import jaltenix.css.report.process.input.ModuleEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProcessOrchestratorInput implements Serializable {
  private static final long serialVersionUID = -5978072105216294806L;
  private String mRequestName;
  private String mOutputTitle;
  /**
   * ProcessOrchestrator reads flags by comparing values to Boolean.TRUE and date options by
   * checking for non-null, so any Serializable value can be stored.
   */
  private Map<RunOptionEnum, Serializable> mRunOptions = new HashMap<>();
  private Map<String, Serializable> mOutputPreferences=new HashMap<>();
  private CSSRunTypeEnum mRunType;
  private List<PluginStepInput> mModuleSteps;
  /**
   * The map is final and insertion-ordered; the order of entity types and entities decides the
   * order of process groups.
   */
  private final Map<String, List<ModuleEntity>> mEntities = new LinkedHashMap<>();
  private List<CSSDataSource> mDataSources;
  private OutputDocumentSet mOutputDocSet;
  /**
   * Passed unchanged to the step processor as its parallel step limit.
   */
  private int mMaxParallelSteps = 5;
  private DataRecordStoreFactory mDataRecordStoreFactory = new DefaultDataRecordStoreFactory();

  public Map<RunOptionEnum, Serializable> getRunOptions() {
    return mRunOptions;
  }

  public void setRunOptions(Map<RunOptionEnum, Serializable> pRunOptions) {
    mRunOptions = pRunOptions;
  }

  public Map<String, Serializable> getOutputPreferences(){
    return mOutputPreferences;
  }

  public void setOutputPreferences( Map<String, Serializable> pOutputPreferences) {
    mOutputPreferences = pOutputPreferences;
  }

  public Map<String, List<ModuleEntity>> getEntities() {
    return mEntities;
  }


  /**
   * Entries are copied into the existing map rather than keeping the caller's map; a null argument
   * makes putAll throw.
   */
  public void setEntities(Map<String, List<ModuleEntity>> pEntities) {
    mEntities.clear();
    mEntities.putAll(pEntities);
  }

  public CSSRunTypeEnum getRunType() {
    return mRunType;
  }


  public void setRunType(CSSRunTypeEnum pRunType) {
    mRunType = pRunType;
  }

  /**
   * The live list is returned; ProcessOrchestrator replaces it via setModuleSteps during
   * construction.
   */
  public List<PluginStepInput> getModuleSteps() {
    return mModuleSteps;
  }

  public void setModuleSteps(List<PluginStepInput> pModuleSteps) {
    mModuleSteps = pModuleSteps;
  }

  public List<CSSDataSource> getDataSources() {
    return mDataSources;
  }

  public void setDataSources(List<CSSDataSource> pDataSources) {
    mDataSources = pDataSources;
  }

  public int getMaxParallelSteps() {
    return mMaxParallelSteps;
  }

  public void setMaxParallelSteps(int pMaxParallelSteps) {
    mMaxParallelSteps = pMaxParallelSteps;
  }

  public DataRecordStoreFactory getDataRecordStoreFactory() {
    return mDataRecordStoreFactory;
  }

  public void setDataRecordStoreFactory(DataRecordStoreFactory pDataRecordStoreFactory) {
    mDataRecordStoreFactory = pDataRecordStoreFactory;
  }

  public OutputDocumentSet getOutputDocSet() {
    return mOutputDocSet;
  }

  public void setOutputDocSet(OutputDocumentSet pOutputDocSet) {
    mOutputDocSet = pOutputDocSet;
  }

  public String getRequestName() {
    return mRequestName;
  }

  public void setRequestName(String pRequestName) {
    mRequestName = pRequestName;
  }

  public String getOutputTitle() {
    return mOutputTitle;
  }

  public void setOutputTitle(String pOutputTitle) {
    mOutputTitle = pOutputTitle;
  }

  @Override
  public String toString() {
    // Only four scalar fields are printed, leaving out maps, lists and the data sources.
    return "ProcessOrchestratorInput{" +
      "mRequestName=" + mRequestName +
      ", mRunType=" + mRunType +
      ", mOutputTitle=" + mOutputTitle +
      ", mMaxParallelSteps=" + mMaxParallelSteps +
      '}';
  }
}
