/*
 * Supplies the Run Info block of the user log's legend. toLegendInput gathers run, module, step
 * and migration metadata into a content group and turns it into rows: first a centered "Run Info"
 * heading, then one label-value row per field. getRunType names the run as a data migration.
 */
package jaltenix.css.migration.instrumentation.userlogfile;

import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.input.DataRow;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.ElementStyle;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.legend.IDocLegend;
import jaltenix.css.report.output.legend.LegendWriter;
import jaltenix.css.report.output.legend.WriteLegendInput;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MigrationStepUserLogFileLegendWriter extends LegendWriter
{
  /**
   * Package-private fields set once by the constructor and read by toLegendInput.
   */
  MigrationExecutionContext mContext;
  MigrationStep mStep;
  MigrationObject mMigrationObject;

  public MigrationStepUserLogFileLegendWriter(IDocLegend pDocLegend, OutputConfiguration pOutputConfiguration,
      MigrationExecutionContext pContext, MigrationStep pStep, MigrationObject pMigrationObject)
  {
    super(pDocLegend, pOutputConfiguration);
    mContext = pContext;
    mStep = pStep;
    mMigrationObject = pMigrationObject;
  }

  @Override
  protected List<DataRow> toLegendInput()
  {
    WriteLegendInput.LegendContentGroup runInfo = createRunInfoSection();
    // The target environment must be non-null here, since its name is read directly.
    runInfo.addField("Target Environment", getLegendValueElement(mContext.getTargetEnvironment().getName()));
    runInfo.addField("Run By", getLegendValueElement(mContext.getRequestedBy()));
    runInfo.addField("Module Name", getLegendValueElement(mMigrationObject.getCoreModuleName()));
    runInfo.addField("Step Name", getLegendValueElement(mStep.getName()));
    // Entity Name is added only for steps that have one, so the number of fields varies between
    // steps.
    if (FlexCommonUtils.isNotEmpty(mStep.getEntityName()))
    {
      runInfo.addField("Entity Name", getLegendValueElement(mStep.getEntityName()));
    }
    runInfo.addField("Plan Name", getLegendValueElement(mContext.getPlanName()));
    runInfo.addField("Migration Name", getLegendValueElement(mContext.getRequestName()));
    runInfo.addField("Migration Metadata Name", getLegendValueElement(mMigrationObject.getName()));
    // A null version number is shown as "1"; otherwise its toString text is used.
    runInfo.addField("Migration Metadata Version", getLegendValueElement(
        mMigrationObject.getVersionNum() != null ? mMigrationObject.getVersionNum()
            .toString() : "1"));

    List<DataRow> out = new ArrayList<>();

    // The heading style starts from the configured data section heading style and overrides only
    // the alignment, setting it to centered.
    out.add(new DataRow(new TextValue("Run Info",
        TextStyle.from(mOutputConfiguration.getDataSectionHeadingStyle())
            .withAlignment(ElementStyle.ElementAlignment.CENTER)
            .build())));
    // Field rows follow the heading in the order that getFields iterates its map, each built by
    // createLegendRow from the label and its value element.
    out.addAll(runInfo.getFields()
        .entrySet()
        .stream()
        .map(entry -> new DataRow(createLegendRow(entry.getKey(), entry.getValue())))
        .toList());

    return out;
  }

  @Override
  protected String getRunType()
  {
    return "Data Migration";
  }
}
