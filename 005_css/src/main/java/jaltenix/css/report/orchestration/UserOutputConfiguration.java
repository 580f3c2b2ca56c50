package jaltenix.css.report.orchestration;

import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.input.style.TextStyle;

import java.io.Serializable;
import java.util.Map;
import java.util.function.Supplier;

/**
 * A user specific output configuration that extends the base {@link OutputConfiguration} and returns values specific to its associated user, defaulting to the
 * {@link OutputConfiguration} provided value.
 *
 */
public class UserOutputConfiguration extends OutputConfiguration {

    // Record types
    private static final String SHOW_SEEDED_RECORD_FONT_COLOR = "SHOW_SEEDED_RECORD_FONT_COLOR";
    /**
     * These keys are looked up in the user-preference map. Their string values must match the
     * preference names exactly, or the default style is used instead.
     */
    private static final String SHOW_AMENDED_SEEDED_RECORD_FONT_COLOR = "SHOW_AMENDED_SEEDED_RECORD_FONT_COLOR";
    private static final String USER_NOT_APPLICABLE_RECORD_FONT_COLOR = "USER_NOT_APPLICABLE_RECORD_FONT_COLOR";
    private static final String USER_NOT_RECORDED_RECORD_FONT_COLOR = "USER_NOT_RECORDED_RECORD_FONT_COLOR";
    /**
     * This key is not read by any override in this class.
     */
    private static final String USER_NOT_FOUND_RECORD_FONT_COLOR = "USER_NOT_FOUND_RECORD_FONT_COLOR";

    // Labels
    private static final String FIELD_LABEL_BACKGROUND_COLOR = "FIELD_LABEL_BACKGROUND_COLOR";
    /**
     * The key-style, section-heading and label-style overrides all share
     * FIELD_LABEL_BACKGROUND_COLOR, while the alternate label uses this separate key.
     */
    private static final String ALTERNATE_FIELD_LABEL_BACKGROUND_COLOR = "ALTERNATE_FIELD_LABEL_BACKGROUND_COLOR";

    // Highlighting
    private static final String FIELD_NOT_IMPLEMENTED_BACKGROUND_COLOR = "FIELD_NOT_IMPLEMENTED_BACKGROUND_COLOR";
    /**
     * This key, together with TRANSFORMATION_RECORD_IN_SOURCE_ONLY and MISSING_TRANSLATION, is not
     * read by any override in this class.
     */
    private static final String INFORMATION_ONLY_BACKGROUND_COLOR = "INFORMATION_ONLY_BACKGROUND_COLOR";
    private static final String INACTIVE_RECORD_BACKGROUND_COLOR = "INACTIVE_RECORD_BACKGROUND_COLOR";
    private static final String DIFFERENCE_FOUND_BACKGROUND_COLOR = "DIFFERENCE_FOUND_BACKGROUND_COLOR";
    private static final String WHITESPACE_DIFFERENCE_BACKGROUND_COLOR = "WHITESPACE_DIFFERENCE_BACKGROUND_COLOR";
    private static final String TRANSFORMATION_RECORD_IN_SOURCE_ONLY_BACKGROUND_COLOR = "TRANSFORMATION_RECORD_IN_SOURCE_ONLY_BACKGROUND_COLOR";
    private static final String MISSING_TRANSLATION_BACKGROUND_COLOR = "MISSING_TRANSLATION_BACKGROUND_COLOR";

    /** The user's preferences */
    private final Map<String, Serializable> mUserPreferences;


    /**
     * Creates a User Output Configuration that will leverage the user's preferences within the context of the report generation
     *
     * @param pUserPreferences The user's preferences
     */
    public UserOutputConfiguration(final Map<String, Serializable> pUserPreferences) {
        // The map is held by reference, so later changes to it show up in the styles returned
        // afterwards. A null map would fail on the first style lookup.
        mUserPreferences = pUserPreferences;
    }

    @Override
    public TextStyle getSeededTextStyle() {
        // The default is supplied lazily through super, so the base style is built only when it is
        // needed, and it is built fresh on each call.
        return getUserOrDefaultTextStyle(SHOW_SEEDED_RECORD_FONT_COLOR, () -> super.getSeededTextStyle());
    }

    @Override
    public TextStyle getAmendedSeededTextStyle() {
        return getUserOrDefaultTextStyle(SHOW_AMENDED_SEEDED_RECORD_FONT_COLOR, () -> super.getAmendedSeededTextStyle());
    }

    @Override
    public TextStyle getUserHistoryNotApplicableTextStyle() {
        return getUserOrDefaultTextStyle(USER_NOT_APPLICABLE_RECORD_FONT_COLOR, () -> super.getUserHistoryNotApplicableTextStyle());
    }

    @Override
    public TextStyle getUserHistoryNotRecordedTextStyle() {
        return getUserOrDefaultTextStyle(USER_NOT_RECORDED_RECORD_FONT_COLOR, () -> super.getUserHistoryNotRecordedTextStyle());
    }

    @Override
    public TextStyle getDataKeyStyle() {
        // Font-color preferences change the text color, while the preferences overridden from here
        // down change the background color.
        return getUserOrDefaultBackgroundStyle(FIELD_LABEL_BACKGROUND_COLOR, () -> super.getDataKeyStyle());
    }

    @Override
    public TextStyle getDataSectionHeadingStyle() {
        return getUserOrDefaultBackgroundStyle(FIELD_LABEL_BACKGROUND_COLOR, () -> super.getDataSectionHeadingStyle());
    }

    @Override
    public TextStyle getDataLabelStyle() {
        return getUserOrDefaultBackgroundStyle(FIELD_LABEL_BACKGROUND_COLOR, () -> super.getDataLabelStyle());
    }

    @Override
    public TextStyle getAlternateDataLabelStyle() {
        return getUserOrDefaultBackgroundStyle(ALTERNATE_FIELD_LABEL_BACKGROUND_COLOR, () -> super.getAlternateDataLabelStyle());
    }

    @Override
    public TextStyle getFieldNotImplementedStyle() {
        return getUserOrDefaultBackgroundStyle(FIELD_NOT_IMPLEMENTED_BACKGROUND_COLOR, () -> super.getFieldNotImplementedStyle());
    }

    @Override
    public TextStyle getInactiveTextStyle() {
        return getUserOrDefaultBackgroundStyle(INACTIVE_RECORD_BACKGROUND_COLOR, () -> super.getInactiveTextStyle());
    }

    @Override
    public TextStyle getDifferenceFoundStyle() {
        return getUserOrDefaultBackgroundStyle(DIFFERENCE_FOUND_BACKGROUND_COLOR, () -> super.getDifferenceFoundStyle());
    }

    @Override
    public TextStyle getWhitespaceDifferenceStyle() {
        return getUserOrDefaultBackgroundStyle(WHITESPACE_DIFFERENCE_BACKGROUND_COLOR, () -> super.getWhitespaceDifferenceStyle());
    }

    /**
     * Retrieves a user preference's value, and if set, returns the default Text Style with that value as background color, otherwise the default Text Style
     *
     * @param pPreferenceKey Preference Key
     * @param pDefaultSupplier Base Text Style
     * @return Text Style with updated background color
     */
    private TextStyle getUserOrDefaultBackgroundStyle(final String pPreferenceKey, final Supplier<TextStyle> pDefaultSupplier) {
        // The key may be missing or hold a non-String value. Both cases fall back to the default.
        final Serializable preferenceValue = mUserPreferences.get(pPreferenceKey);

        // An empty string counts as unset. Any other string is passed through unchecked as the
        // color, for example "#FF0000".
        if (preferenceValue instanceof String colorString && (!colorString.isEmpty())) {
            // The default style is copied and only its background color is replaced, so all of its
            // other attributes are kept.
            return TextStyle.from(pDefaultSupplier.get()).withBackgroundColor(colorString).build();
        } else {
            return pDefaultSupplier.get();
        }
    }

    /**
     * Retrieves a user preference's value, and if set, returns the default Text Style with that value as text color, otherwise the default Text Style
     *
     * @param pPreferenceKey Preference Key
     * @param pDefaultSupplier Base Text Style
     * @return Text Style with updated text color
     */
    private TextStyle getUserOrDefaultTextStyle(final String pPreferenceKey, final Supplier<TextStyle> pDefaultSupplier) {
        final Serializable preferenceValue = mUserPreferences.get(pPreferenceKey);

        // This uses the same rule as the background lookup: the value must be a non-empty String,
        // or the default is returned unchanged.
        if (preferenceValue instanceof String colorString && (!colorString.isEmpty())) {
            // Only the text color is replaced. The rest of the default style, including its
            // background, is kept.
            return TextStyle.from(pDefaultSupplier.get()).withTextColor(colorString).build();
        } else {
            return pDefaultSupplier.get();
        }
    }

}
