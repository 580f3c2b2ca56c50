/*
 * Holds mutable per-entity state for one step and data source. RunSummary fills it across several
 * document callbacks and later reads it to build one summary row. The start time is fixed at
 * construction. The end time, counts, document and exclusion flag stay at their defaults until the
 * matching callbacks set them.
 */
package jaltenix.css.report.output.summary.run;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.report.output.document.interfaces.IOutputDocument;
import jaltenix.css.report.output.summary.SummaryInput;
import jaltenix.css.report.process.input.ProcessGroupStep;

import java.sql.Timestamp;

public class RunSummaryInput extends SummaryInput {

  private CSSDataSource mDataSource;
  private String mEntity;
  private int mRecordsShown;
  private int mTotalRecords;
  /**
   * Set when the object is created, unless it is overwritten with setStartTime, and used as the
   * start of the Step Time calculation.
   */
  private Timestamp mStartTime = new Timestamp(System.currentTimeMillis());
  /**
   * Null until setEndTime is called; building a summary row reads it for both the completion time
   * and the step duration.
   */
  private Timestamp mEndTime;
  private IOutputDocument mOutputDocument;
  /**
   * Defaults to false, so an entry appears in the summary unless a write callback sets this flag.
   */
  private boolean mExcludeFromOutput;

  public RunSummaryInput(ProcessGroupStep pStep) {
    super(pStep);
  }

  public CSSDataSource getDataSource() {
    return mDataSource;
  }

  public void setDataSource(CSSDataSource pDataSource) {
    mDataSource = pDataSource;
  }

  public String getEntity() {
    return mEntity;
  }

  public void setEntity(String pEntity) {
    mEntity = pEntity;
  }

  public int getRecordsShown() {
    return mRecordsShown;
  }

  public void setRecordsShown(int pRecordsShown) {
    mRecordsShown = pRecordsShown;
  }

  public int getTotalRecords() {
    return mTotalRecords;
  }

  public void setTotalRecords(int pTotalRecords) {
    mTotalRecords = pTotalRecords;
  }

  public Timestamp getStartTime() {
    return mStartTime;
  }

  public void setStartTime(Timestamp pStartTime) {
    mStartTime = pStartTime;
  }

  public Timestamp getEndTime() {
    return mEndTime;
  }

  public void setEndTime(Timestamp pEndTime) {
    mEndTime = pEndTime;
  }

  public IOutputDocument getOutputDocument() {
    return mOutputDocument;
  }

  public void setOutputDocument(IOutputDocument pStepOutputDocument) {
    this.mOutputDocument = pStepOutputDocument;
  }

  public boolean isExcludeFromOutput() {
    return mExcludeFromOutput;
  }

  public void setExcludeFromOutput(boolean pExcludeFromOutput) {
    mExcludeFromOutput = pExcludeFromOutput;
  }
}
