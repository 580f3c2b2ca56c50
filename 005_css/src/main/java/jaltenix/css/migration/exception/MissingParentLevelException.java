/*
 * Reports that no parent record of the requested level was found, and keeps both the level and the
 * records that were searched for the handler.
 */
package jaltenix.css.migration.exception;

import jaltenix.css.migration.type.MigrationStepType;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Exception thrown when a parent record of the specified level is not found in the parent records.
 */
public class MissingParentLevelException extends MigrationTranslationException {
    private final String mParentLevel;
    private final List<MigrationStepType.RecordTreeContext> mParentRecords;

    public MissingParentLevelException(String pParentLevel, List<MigrationStepType.RecordTreeContext> pParentRecords) {
        // The message lists each parent record's step code, joined by commas. pParentRecords and
        // each record's step must be non-null, and an empty list leaves that part of the message
        // blank.
        super(String.format("Parent record of type %s not found in parent records %s",
                pParentLevel,
                pParentRecords.stream().map(pr -> pr.record().getStep().getCode()).collect(Collectors.joining(", "))));
        mParentLevel = pParentLevel;
        // Stored as given, so later changes to the list show through getParentRecords.
        mParentRecords = pParentRecords;
    }

    public String getParentLevel() {
        return mParentLevel;
    }

    public List<MigrationStepType.RecordTreeContext> getParentRecords() {
        return mParentRecords;
    }
}
