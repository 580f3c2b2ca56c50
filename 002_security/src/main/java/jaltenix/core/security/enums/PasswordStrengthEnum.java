package jaltenix.core.security.enums;

/**
 * Enum used to define the various levels of password strength on a scale from Weakest to Strongest.
 * This is to enrich the scores with human readable strength names
 */
public enum PasswordStrengthEnum {

    /**
     * Scores run 0 to 4 in declaration order, matching the 0 to 4 range the userPasswordStrength
     * query reports. Keep score and ordinal aligned when adding levels.
     */
    WEAKEST("Weakest", 0),
    WEAK("Weak", 1),
    FAIR("Fair", 2),
    STRONG("Strong", 3),
    STRONGEST("Strongest", 4);

    private final String mDisplayName;
    private final int mScore;

    /**
     * Defines a constructor which takes a display name string and a strength list value
     *
     * @param pDisplayName Strength Display Text
     * @param pScore Strength Score
     */
    PasswordStrengthEnum(String pDisplayName, int pScore){

        mDisplayName = pDisplayName;
        mScore = pScore;
    }

    /**
     *
     * @return the display name
     */
    public String getDisplayName(){

        return mDisplayName;
    }

    /**
     *
     * @return the score value
     */
    public int getScore(){

        // The score is stored separately from the ordinal, so reordering constants does not change
        // it.
        return mScore;
    }
}
