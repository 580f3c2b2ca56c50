package jaltenix.css.report.process.input.enums;

/**
 * A constraint used when inspecting the value of a step field.
 *
 */
public enum CSSConditionType {
    /**
     * Equal to condition, takes one argument.
     */
    Equals("=", 1, true, false),
    /**
     * Not equal to condition, takes one argument
     */
    NotEquals("!=", 1, true, false),
    /**
     * Between condition, takes two arguments to represent first and last values of the
     * range.
     */
    Between("Between", 2, true, false),
    /**
     * Checks that the named field value starts with provided value. Takes one argument.
     */
    StartsWith("Starts", 1, false, true),
    /**
     * Checks that the named field value does not start with provided value. Takes one argument.
     */
    DoesNotStartWith("Does Not Start", 1, false, true),
    /**
     * Checks that the named field value includes provided value. Takes one argument.
     */
    Includes("Includes", 1, false, true),
    /**
     * Checks that the named field value does not include provided value. Takes one argument.
     */
    DoesNotInclude("Does Not Include", 1, false, true),
    /**
     * Checks that the named field value ends with provided value. Takes one argument.
     */
    EndsWith("Ends", 1, false, true),
    /**
     * Checks that the named field value does not end with provided value. Takes one argument.
     */
    DoesNotEndWith("Does Not End", 1, false, true),
    /**
     * Checks that the named field value is empty. Does not take arguments.
     */
    Empty("Empty", 0, false, false),
    /**
     * Check that the named field value is not empty. Does not take arguments.
     */
    IsNotEmpty("Is Not Empty", 0, false, false);
    /**
     * Constructor arguments, in order: display name, minimum value count, whether values come from
     * a list of values, whether a case-insensitive match is supported.
     */
    private final String mDisplayName;
    private final int mMinValuesRequired;
    private final boolean mUseLOV;
    private final boolean mSupportsCasing;

    CSSConditionType(
            final String pDisplayName,
            final int pMinValuesRequired,
            final boolean pUseLOV,
            final boolean pSupportsCasing) {
        mDisplayName = pDisplayName;
        mMinValuesRequired = pMinValuesRequired;
        mUseLOV = pUseLOV;
        mSupportsCasing = pSupportsCasing;
    }

    /**
     * Returns the human-readable version of the Constraint name.
     *
     * @return human-readable version of the Constraint name.
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Number of values a filter with this condition needs: 0 for Empty and IsNotEmpty, 2 for
     * Between, 1 for the rest.
     */
    public int getMinValuesRequired() {
        return mMinValuesRequired;
    }

    /**
     * True only for Equals, NotEquals and Between.
     */
    public boolean isUseLOV() {
        return mUseLOV;
    }

    /**
     * True only for the starts, includes and ends conditions and their negations.
     */
    public boolean isSupportsCasing() {
        return mSupportsCasing;
    }


}
