/*
 * Checks how DataRecordsMatcher pairs the records of a DEV source with those of a PROD source,
 * using steps whose fields carry comparison roles. The shared STEP gives KEY the primary role,
 * NAME the secondary one and FROM/TO the two ends of a date range, and record builds records on
 * it. match reduces the matcher's result to a map from each DEV record to its PROD partner. Two
 * tests build their own steps, with an integer range and with an identifying field.
 */
package jaltenix.css.report.output.manager.strategy.report.comparison.matcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordsMatcher.DataRecordSource;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.enums.DataTypeEnum;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Records of two sources are paired by the primary key (C), then the secondary key (SC), then an
 * overlapping date range (RDR1..RDR2).
 */
class DataRecordsMatcherTest {

    /**
     * Shared by every record built through the four-argument record helper; the static block below
     * must fill its fields before any record is built.
     */
    private static final TopLevelBaseModuleStep STEP = new TopLevelBaseModuleStep();

    static {
        STEP.setCode("MATCHER_TEST");
        STEP.setFields(List.of(field("KEY", DataTypeEnum.String, "C"), field("NAME", DataTypeEnum.String, "SC"),
                field("FROM", DataTypeEnum.Date, "RDR1"), field("TO", DataTypeEnum.Date, "RDR2")));
    }

    private static ModuleStepField field(String pCode, DataTypeEnum pType, String pComparison) {
        ModuleStepField field = new ModuleStepField();
        field.setCode(pCode);
        field.setDataType(pType);
        field.setComparison(pComparison);
        return field;
    }

    /**
     * FROM is midnight UTC of 1 January of the first year, and TO is midnight UTC of 31 December
     * of the last year, both in epoch millis; for example 2020, 2020 covers 2020-01-01 to
     * 2020-12-31.
     */
    private static DataRecord record(String pKey, String pName, int pFromYear, int pToYear) {
        DataRecord record = new DataRecord(STEP);
        record.addRecordField("KEY", pKey);
        record.addRecordField("NAME", pName);
        record.addRecordField("FROM", LocalDate.of(pFromYear, 1, 1).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli());
        record.addRecordField("TO", LocalDate.of(pToYear, 12, 31).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli());
        return record;
    }

    /** Matches each record of DEV and returns, by DEV record, its PROD partner. */
    private static Map<DataRecord, DataRecord> match(List<DataRecord> pDev, List<DataRecord> pProd) {
        // Matches with no DEV record (PROD-only ones) are dropped, and a missing PROD partner
        // becomes NONE, because Collectors.toMap rejects null values.
        return new DataRecordsMatcher(List.of(new DataRecordSource("DEV", pDev), new DataRecordSource("PROD", pProd))).match()
                .stream().filter(m -> m.getMatchResults().get(0).record() != null)
                .collect(Collectors.toMap(m -> m.getMatchResults().get(0).record(),
                        m -> m.getMatchResults().get(1).record() == null ? NONE : m.getMatchResults().get(1).record()));
    }

    /**
     * A sentinel for "no partner"; it is a separate instance built on STEP and is never put into
     * any source.
     */
    private static final DataRecord NONE = new DataRecord(STEP);

    @Test
    void primaryThenSecondaryKeyPairRecords() {
        // devA and devB share primary key 1 but differ in the secondary key, and PROD lists them
        // in the other order, so only the secondary key can pair them correctly.
        DataRecord devA = record("1", "A", 2020, 2020), devB = record("1", "B", 2020, 2020), devOnly = record("2", "A", 2020, 2020);
        DataRecord prodB = record("1", "B", 2020, 2020), prodA = record("1", "A", 2020, 2020);

        Map<DataRecord, DataRecord> pairs = match(List.of(devA, devB, devOnly), List.of(prodB, prodA));

        assertEquals(prodA, pairs.get(devA));
        assertEquals(prodB, pairs.get(devB));
        assertEquals(NONE, pairs.get(devOnly));
    }

    @Test
    void dateRangeDecidesBetweenEqualKeys() {
        DataRecord dev2021 = record("1", "A", 2021, 2021), dev2019 = record("1", "A", 2019, 2019);
        // The ranges overlap only crosswise from the list order: dev2021 (2021) overlaps prod2021
        // (2021 to 2022), and dev2019 (2019) overlaps prod2019 (2018 to 2019), although prod2019
        // comes first.
        DataRecord prod2019 = record("1", "A", 2018, 2019), prod2021 = record("1", "A", 2021, 2022);

        Map<DataRecord, DataRecord> pairs = match(List.of(dev2021, dev2019), List.of(prod2019, prod2021));

        assertEquals(prod2021, pairs.get(dev2021));
        assertEquals(prod2019, pairs.get(dev2019));
    }

    @Test
    void recordOnlyInSecondSourceGetsItsOwnMatch() {
        DataRecord prodOnly = record("9", "Z", 2020, 2020);
        List<DataRecordMatch> matches = new DataRecordsMatcher(List.of(
                new DataRecordSource("DEV", List.of(record("1", "A", 2020, 2020), record("2", "A", 2020, 2020))),
                new DataRecordSource("PROD", List.of(record("1", "A", 2020, 2020), prodOnly)))).match();

        // Two DEV records plus the unmatched PROD record give three matches, with the PROD-only
        // match expected last.
        assertEquals(3, matches.size());
        assertNull(matches.get(2).getMatchResults().get(0).record());
        assertEquals(prodOnly, matches.get(2).getMatchResults().get(1).record());
    }

    /**
     * Map.of rejects null values, so a field that should be empty is simply left out of the map
     * and never added.
     */
    private static DataRecord record(TopLevelBaseModuleStep pStep, Map<String, Serializable> pFields) {
        DataRecord record = new DataRecord(pStep);
        pFields.forEach(record::addRecordField);
        return record;
    }

    @Test
    void emptyKeyAndRangeFields() {
        TopLevelBaseModuleStep step = new TopLevelBaseModuleStep();
        step.setCode("EMPTY_FIELDS_TEST");
        step.setFields(List.of(field("K1", DataTypeEnum.String, "C"), field("K2", DataTypeEnum.String, "C"),
                field("LOW", DataTypeEnum.Integer, "RAR1"), field("HIGH", DataTypeEnum.Integer, "RAR2")));
        // the same value in another key field is another key
        DataRecord devFirst = record(step, Map.of("K1", "X", "LOW", 5, "HIGH", 8));
        DataRecord prodSecond = record(step, Map.of("K2", "X", "LOW", 5, "HIGH", 8));
        // The extra K1=Z record keeps PROD from holding only the K2 record; neither one shares
        // devFirst's key.
        assertEquals(NONE, match(List.of(devFirst), List.of(prodSecond, record(step, Map.of("K1", "Z")))).get(devFirst));
        // an empty range end leaves the range open
        DataRecord dev = record(step, Map.of("K1", "Y", "LOW", 5, "HIGH", 8));
        // prodOpen has LOW 1 and no HIGH, so its range is open upward and overlaps 5..8; prodLater
        // (20..30) does not, and it is listed first.
        DataRecord prodOpen = record(step, Map.of("K1", "Y", "LOW", 1)), prodLater = record(step, Map.of("K1", "Y", "LOW", 20, "HIGH", 30));
        assertEquals(prodOpen, match(List.of(dev), List.of(prodLater, prodOpen)).get(dev));
    }

    @Test
    void typedFieldValuesOfARecord() {
        TopLevelBaseModuleStep step = new TopLevelBaseModuleStep();
        step.setCode("TYPED_FIELDS_TEST");
        ModuleStepField id = field("ID", DataTypeEnum.Long, null);
        // Marking ID as identifying is what puts it into the record identifier, which the test
        // expects as code, a colon and the value.
        id.setIdentifying("I");
        step.setFields(List.of(id, field("FROM", DataTypeEnum.Date, null)));
        DataRecord record = record(step, Map.of("ID", 42L, "FROM", "12-25-2020"));
        assertEquals("ID:42", record.getRecordIdentifier());
        // a month-first date is read month-first, not rolled over as a day-first one
        assertEquals(LocalDate.of(2020, 12, 25), ((Date) record.getRecordField("FROM").getTypedValue()).toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
    }
}
