/*
 * Defines the report run types, each with a display name, a flag for drawing on several sources,
 * and the output document class its output types must fall under. verifyAcceptableOutputFormat
 * checks a chosen output type against that class. getInferredRunOptions returns fixed option
 * values for the types that override it and an empty map for the rest.
 */
package jaltenix.css.report.orchestration;

import jaltenix.css.report.output.document.OutputDocumentType;
import jaltenix.css.report.output.document.interfaces.IOutputDocument;
import jaltenix.css.report.output.document.interfaces.IPresentationalDoc;
import jaltenix.css.report.output.document.interfaces.IStructuralDoc;

import java.io.Serializable;
import java.util.Map;

public enum CSSRunTypeEnum {
    SINGLE_ENVIRONMENT("Report", false, IPresentationalDoc.class),
    COMPARE_ENVIRONMENT("Compare Environment", true, IPresentationalDoc.class),
    COMPARE_ENTITY("Compare Entity", false, IPresentationalDoc.class),
    /**
     * The IStructuralDoc class given here is never consulted, because verifyAcceptableOutputFormat
     * skips the check for BASELINE.
     */
    BASELINE("Baseline", false, IStructuralDoc.class) {
        @Override
        public Map<RunOptionEnum, Serializable> getInferredRunOptions() {
            // Map.of yields an immutable map, and the autoboxed Boolean values satisfy the
            // Serializable value type.
            return Map.of(
                    RunOptionEnum.SHOW_SEEDED_DATA, true,
                    RunOptionEnum.SHOW_DEACTIVATED_DATA, true,
                    RunOptionEnum.SHOW_FIELDS_WITH_NO_VALUES, true,
                    RunOptionEnum.SHOW_HISTORY_FIELDS, true,
                    RunOptionEnum.SHOW_FIELDS_NOT_IMPLEMENTED, false);
        }
    },
    PLAN("Plan", false, IStructuralDoc.class) {
        @Override
        public Map<RunOptionEnum, Serializable> getInferredRunOptions() {
            return Map.of(
                    RunOptionEnum.SHOW_FIELDS_WITH_NO_VALUES, true,
                    RunOptionEnum.SHOW_HISTORY_FIELDS, true,
                    RunOptionEnum.SHOW_FIELDS_NOT_IMPLEMENTED, false);
        }
    },
    /**
     * There is no acceptable output class, so verifyAcceptableOutputFormat refuses every output
     * type for this type.
     */
    MIGRATION("Migration", false, null);

    private final String mDisplayName;
    /**
     * Among the constants, only COMPARE_ENVIRONMENT sets this to true.
     */
    private final boolean mMultiSource;
    private final Class<? extends IOutputDocument> mAcceptableOutputClass;

    CSSRunTypeEnum(final String pDisplayName, final boolean pMultiSource, final Class<? extends IOutputDocument> pAcceptableFormats) {
        mDisplayName = pDisplayName;
        mMultiSource = pMultiSource;
        mAcceptableOutputClass = pAcceptableFormats;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public boolean isMultiSource() {
        return mMultiSource;
    }

    public void verifyAcceptableOutputFormat(final OutputDocumentType guess) {
        // BASELINE accepts any output type. For every other type, the output's doc class must be
        // the acceptable class or a subtype of it, and a null class rejects every output.
        if (this != BASELINE
                && (mAcceptableOutputClass == null || !mAcceptableOutputClass.isAssignableFrom(guess.getDocClass()))) {
            throw new IllegalArgumentException("Output type " + guess + " is not appropriate for RunType " + this.getDisplayName());
        }
    }

    /**
     * Certain run types have their options inferred.
     *
     * @return the options and their values.
     */
    public Map<RunOptionEnum, Serializable> getInferredRunOptions() {
        // Used by the run types without an override: an empty immutable map, so no options are
        // inferred.
        return Map.of();
    }
}
