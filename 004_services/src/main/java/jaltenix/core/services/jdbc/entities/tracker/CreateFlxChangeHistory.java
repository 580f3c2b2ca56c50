/*
 * Records one change-history row in the caller's transaction: a chain of setters fills the
 * instance, and recordHistory binds those fields to a single INSERT. One of the change-kind
 * methods and changeFor must run before recordHistory, because it calls getCode on the object
 * type. Attribute, old value and new value are optional and are bound as null when unset. Nothing
 * is reset after the insert, so a reused instance writes its earlier values again unless they are
 * overwritten.
 */
package jaltenix.core.services.jdbc.entities.tracker;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.services.security.FlexSecurityObjectType;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Writes one entry of the change history (FF.FLX_CHANGE_HISTORY) in the given transaction, built
 * fluently: the kind of change, the object, and optionally the attribute with old and new values.
 */
public class CreateFlxChangeHistory {

    private static final String CLZ_NAM = CreateFlxChangeHistory.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private static final String INSERT_SQL = "INSERT INTO FF.FLX_CHANGE_HISTORY (CHANGE_TYPE, OBJECT_TYPE, OBJECT_ID, OBJECT_NAME,"
        + " ATTRIBUTE_NAME, OLD_VALUE, NEW_VALUE, CHANGED_ON, CHANGED_BY) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Old and new values longer than this many characters are cut to it before binding; e.g. a
     * 4500-character value is stored as its first 4000 characters.
     */
    private static final int MAX_VALUE_LENGTH = 4000;

    /**
     * Supplies only the connection; the insert is neither committed nor rolled back here, so it
     * stands or falls with the caller's transaction.
     */
    private final FlexTransaction mTransaction;
    private String mChangeType;
    private FlexSecurityObjectType mObjectType;
    private Long mObjectId;
    private String mObjectName;
    private String mAttribute;
    private String mOldValue;
    private String mNewValue;

    public CreateFlxChangeHistory(FlexTransaction pTransaction) {
        mTransaction = pTransaction;
    }

    public CreateFlxChangeHistory created() {
        return change("CREATED");
    }

    public CreateFlxChangeHistory updated() {
        return change("UPDATED");
    }

    public CreateFlxChangeHistory activated() {
        return change("ACTIVATED");
    }

    public CreateFlxChangeHistory inactivated() {
        return change("INACTIVATED");
    }

    public CreateFlxChangeHistory locked() {
        return change("LOCKED");
    }

    public CreateFlxChangeHistory unlocked() {
        return change("UNLOCKED");
    }

    public CreateFlxChangeHistory added() {
        return change("ADDED");
    }

    public CreateFlxChangeHistory removed() {
        return change("REMOVED");
    }

    /**
     * Shared by every change-kind method so each returns this for chaining; the last one called
     * before recordHistory wins.
     */
    private CreateFlxChangeHistory change(String pChangeType) {
        mChangeType = pChangeType;
        return this;
    }

    /**
     * The id may be null; recordHistory then binds SQL NULL instead of unboxing it.
     */
    public CreateFlxChangeHistory changeFor(FlexSecurityObjectType pObjectType, Long pObjectId, String pObjectName) {
        mObjectType = pObjectType;
        mObjectId = pObjectId;
        mObjectName = pObjectName;
        return this;
    }

    public CreateFlxChangeHistory attribute(String pAttribute) {
        mAttribute = pAttribute;
        return this;
    }

    public CreateFlxChangeHistory oldValue(String pOldValue) {
        mOldValue = pOldValue;
        return this;
    }

    public CreateFlxChangeHistory newValue(String pNewValue) {
        mNewValue = pNewValue;
        return this;
    }

    /**
     * Inserts the entry, stamped with the current time and user; it commits with the transaction.
     */
    public void recordHistory() throws SQLException {
        final String methodName = "recordHistory";
        LOG.logFinerEntering(methodName, mChangeType, mObjectType, mObjectId, mObjectName, mAttribute);
        // Only the statement is closed by try-with-resources, even when a bind or the insert
        // fails; the connection obtained from the transaction is left open.
        try (PreparedStatement insert = mTransaction.getConnection().prepareStatement(INSERT_SQL)) {
            insert.setString(1, mChangeType);
            // Throws NullPointerException when changeFor was not called or was given a null type.
            insert.setString(2, mObjectType.getCode());
            if (mObjectId == null) {
                insert.setNull(3, Types.NUMERIC);
            } else {
                insert.setLong(3, mObjectId);
            }
            insert.setString(4, mObjectName);
            insert.setString(5, mAttribute);
            insert.setString(6, truncate(mOldValue));
            insert.setString(7, truncate(mNewValue));
            // The time comes from this JVM's clock at the moment of insert, not from the database.
            insert.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
            // The user is read from the current FlexContext profile when the row is inserted, not
            // when the builder was filled.
            insert.setString(9, FlexContext.singleton().getUserProfile().getUserName());
            insert.executeUpdate();
        }
        LOG.logFinerExiting(methodName);
    }

    /**
     * Counts UTF-16 chars; null passes through unchanged.
     */
    private static String truncate(String pValue) {
        return pValue != null && pValue.length() > MAX_VALUE_LENGTH ? pValue.substring(0, MAX_VALUE_LENGTH) : pValue;
    }
}
