/*
 * Turns one data record into a vertical list of rows for a step. Each display field that yields
 * values gets one row, headed by a "Field name" entry, and section-heading rows are placed between
 * them. The step's formats are used in order as a queue while the display fields are walked. Title
 * formats emit headings, and every other format ends at the field named by its end tag. The omit
 * flag suppresses the headings but leaves the format bookkeeping unchanged.
 */
package jaltenix.css.report.output.manager.mapper;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.ModuleStepFormat;
import jaltenix.css.core.metadata.pojo.StepFormatTypeEnum;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.input.DataRow;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.DataRecord.DataRecordField;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nullable;

import org.apache.commons.lang3.tuple.Pair;

public class PortraitOutputRecordMapper
{
    private static final FlexLogger LOG = FlexLogger.getLogger(PortraitOutputRecordMapper.class.getName());

    private final OutputConfiguration mOutputConfiguration;
    /**
     * When true, title formats are still consumed so that the format position keeps pace with the
     * fields, but no heading rows are written. The one-argument constructor leaves this false.
     */
    private boolean mOmitStepFormats;

    public PortraitOutputRecordMapper(OutputConfiguration pOutputConfiguration)
    {
        mOutputConfiguration = pOutputConfiguration;
    }

    public PortraitOutputRecordMapper(OutputConfiguration pOutputConfiguration, boolean pOmitStepFormats)
    {
        mOutputConfiguration = pOutputConfiguration;
        mOmitStepFormats = pOmitStepFormats;
    }

    public List<DataRow> map(@Nullable DataRecord pDataRecord, BaseModuleStep pBaseModuleStep,
                             Function<DataRecordField, List<Pair<TextValue, TextValue>>> pValueMapper)
    {
        String methodName = "map";
        LOG.logFinestEntering(methodName, pDataRecord, pBaseModuleStep);

        List<ModuleStepFormat> stepFormats = new ArrayList<>(pBaseModuleStep.getStepFormats());
        // The formats are copied so they can be removed as they are consumed without touching the
        // step's own list. remove(0) throws IndexOutOfBoundsException when the step has no
        // formats, so at least one format is required.
        ModuleStepFormat currentFormat = stepFormats.remove(0);
        Map<String, DataRecordField> recordFieldMap = pDataRecord != null ?
                pDataRecord.getRecordFieldMap() :
                Collections.emptyMap();

        List<DataRow> output = new ArrayList<>();

        for (ModuleStepField fieldDef : pBaseModuleStep.getDisplayFields())
        {
            // Get the value or transform them as appropriate. If the field is not defined in the list coming
            // from the record, simulate the existence of an empty field.
            DataRecordField recordField = recordFieldMap.get(fieldDef.getCode());
            // Insertion order keeps the "Field name" entry first, followed by the mapper's pairs
            // in the order returned. A pair whose key equals an earlier key replaces that entry's
            // value in place.
            LinkedHashMap<TextValue, TextValue> fields = new LinkedHashMap<>();

            if (recordField == null)
                recordField = new DataRecord(pBaseModuleStep).newField(fieldDef.getCode(), "");

            List<Pair<TextValue, TextValue>> fieldValues = pValueMapper.apply(recordField);
            // An empty result from the mapper leaves fields empty, so no row is written for this
            // field, but the format bookkeeping below still runs for it.
            if (FlexCommonUtils.isNotEmpty(fieldValues))
            {
                fields.put(
                    new TextValue("Field name", mOutputConfiguration.getDataKeyStyle()),
                    new TextValue(fieldDef.getName(), mOutputConfiguration.getDataLabelStyle())
                );
                fieldValues.forEach(val -> fields.put(val.getLeft(), val.getRight()));
            }

            // This loop is here to catch for multiple titles & end tags one after the other.
            // I need to check for them before conditionally outputting the field otherwise
            // if a field is not displayed the output will not contain these important markers.
            while (!stepFormats.isEmpty() && currentFormat.getType() == StepFormatTypeEnum.T)
            {
                // Consecutive title formats are drained here before this field's row is added, so
                // their headings come before it. The loop stops while one format is still queued,
                // so the last format stays current even if it is a title. Example: with A, B and X
                // queued after the initial remove(0) has made title T1 current, and A a title,
                // headings T1 and A are emitted, and B becomes current if it is not a title.
                ModuleStepFormat titleFormat = currentFormat;
                currentFormat = stepFormats.remove(0);
                String sectionTitle = titleFormat.getName();
                if (!mOmitStepFormats)
                    output.add(new DataRow(new TextValue(sectionTitle, mOutputConfiguration.getDataSectionHeadingStyle())));
            }

            // The current format ends at the field whose name equals its end tag, and the next
            // format becomes current. When no formats remain queued, the current one stays for all
            // later fields. For a simulated field, the name compared is the display field's code.
            if (recordField.name().equals(currentFormat.getEndFieldTag()) && !stepFormats.isEmpty())
                currentFormat = stepFormats.remove(0);

            // Only output records that have some meaningful value
            if (!fields.isEmpty())
                output.add(new DataRow(fields));
        }

        LOG.logFinestExiting(methodName);

        return output;
    }
}
