/*
 * Turns one data record into a single key/value row for a step, with one entry per display field
 * in the step's field order. The caller's value mapper produces each field's text.
 * shouldForceFieldOutput decides whether a field whose mapped value is null still appears, in
 * which case it is written as an empty value.
 */
package jaltenix.css.report.output.manager.mapper;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.input.DataRow;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.DataRecord.DataRecordField;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class LandscapeOutputRecordMapper
{
    private static final FlexLogger LOG = FlexLogger.getLogger(LandscapeOutputRecordMapper.class.getName());

    private final OutputConfiguration mOutputConfiguration;

    public LandscapeOutputRecordMapper(OutputConfiguration pOutputConfiguration)
    {
        mOutputConfiguration = pOutputConfiguration;
    }

    public DataRow map(@Nullable DataRecord pDataRecord, BaseModuleStep pBaseModuleStep,
                       Function<DataRecordField, TextValue> pValueMapper)
    {
        String methodName = "toOutputRecord";
        LOG.logFinestEntering(methodName, pDataRecord);

        // A null record is treated as having no fields, so every display field takes the simulated
        // empty-field path below. Collectors.toMap throws IllegalStateException if two record
        // fields share a name.
        Map<String, DataRecordField> recordFieldMap = pDataRecord != null ?
                pDataRecord.getRecordFields().stream()
                    .collect(Collectors.toMap(DataRecordField::name, Function.identity())) :
                Collections.emptyMap();

        DataRow output = new DataRow();
        pBaseModuleStep.getDisplayFields().forEach(
                fieldDef -> {
                    DataRecordField recordField = recordFieldMap.get(fieldDef.getCode());

                    // A field missing from the record is replaced by an empty field created
                    // against the step, so the value mapper never receives null.
                    if (recordField == null)
                        recordField = new DataRecord(pBaseModuleStep).newField(fieldDef.getCode(),"");

                    TextValue fieldValue = pValueMapper.apply(recordField);

                    // A field is written when its mapped value is non-null. It is also written,
                    // whatever its value, when the record exists and has no child records; a null
                    // value then becomes an empty TextValue. For a null record, fields with null
                    // values are skipped.
                    if (shouldForceFieldOutput(pDataRecord, fieldValue))
                    {
                        output.putKeyValue(
                                new TextValue(fieldDef.getName(), mOutputConfiguration.getDataKeyStyle()),
                                fieldValue != null ? fieldValue : new TextValue("")
                        );
                    }
                }
        );

        LOG.logFinestExiting(methodName);

        return output;
    }

    /**
     * Because && binds tighter than ||, this reads as (record present and childless) or value
     * present. For example, a record with child records and a null value returns false.
     */
    protected boolean shouldForceFieldOutput(@Nullable DataRecord pRecord, TextValue pFieldValue)
    {
        return pRecord != null && !pRecord.hasChildRecords() || pFieldValue != null;
    }
}
