/*
 * Holds the transaction that subclasses run their statements in and offers helpers for keying rows
 * by a Long primary key and for reading the current user and time.
 */
package jaltenix.core.dataaccess.jdbc;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.ff.common.core.context.FlexContext;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the data access classes: each works inside the transaction it is given.
 */
public abstract class FlexDBAccess {

    private final FlexTransaction mTransaction;

    public FlexDBAccess(FlexTransaction pTransaction) {
        mTransaction = pTransaction;
    }

    public FlexTransaction getTransaction() {
        return mTransaction;
    }

    /**
     * The rows by their primary key, in list order.
     */
    protected <R extends FlexDBRow<?, R>> Map<Long, R> toLongPrimaryKeyMap(List<R> pRows) {
        // A LinkedHashMap keeps list order; if two rows share a key, the later row replaces the
        // earlier one but stays in the earlier one's position.
        Map<Long, R> map = new LinkedHashMap<>();
        for (R row : pRows) {
            FlexDBColumn key = row.getDef().getPrimaryKeyColumn();
            // The primary key value must be a Long; any other type makes this cast throw
            // ClassCastException.
            map.put((Long) row.getAttributeValue(key.getAttributeIndex()), row);
        }
        return map;
    }

    protected String getCurrentUserName() {
        return FlexContext.singleton().getUserProfile().getUserName();
    }

    protected Long getCurrentUserId() {
        return FlexContext.singleton().getUserProfile().getUserInternalId();
    }

    protected Timestamp getCurrentTimestamp() {
        // Each call reads the clock again, so two calls in one operation can return different
        // times.
        return new Timestamp(System.currentTimeMillis());
    }
}
