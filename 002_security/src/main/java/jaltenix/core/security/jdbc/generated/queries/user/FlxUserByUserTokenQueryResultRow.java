/*
 * Holds a user name and a token hash in a two-slot value array, at indexes 0 and 1.
 */
package jaltenix.core.security.jdbc.generated.queries.user;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryResultRow;

import java.io.Serializable;

/**
 * The user an active API token belongs to: user name and token hash.
 */
public class FlxUserByUserTokenQueryResultRow extends FlexDBQueryResultRow {
    private static final long serialVersionUID = 1L;

    public static final int USERNAME_INDEX = 0;
    public static final int TOKENHASH_INDEX = 1;

    /**
     * Leaves both slots null, so both getters return null until values are filled in.
     */
    public FlxUserByUserTokenQueryResultRow() {
        mValues = new Serializable[2];
    }

    /**
     * Slot order follows the arguments, with the user name first and the token hash second.
     */
    public FlxUserByUserTokenQueryResultRow(String pUserName, String pTokenHash) {
        mValues = new Serializable[] {pUserName, pTokenHash};
    }

    public String getUserName() {
        return (String) getAttributeValue(USERNAME_INDEX);
    }

    public String getTokenHash() {
        return (String) getAttributeValue(TOKENHASH_INDEX);
    }
}
