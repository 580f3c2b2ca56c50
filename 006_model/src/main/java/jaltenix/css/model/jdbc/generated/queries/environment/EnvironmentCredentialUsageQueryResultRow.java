/*
 * Holds one result row of EnvironmentCredentialUsageQuery, with read-only Long getters over its
 * three attribute slots.
 */
package jaltenix.css.model.jdbc.generated.queries.environment;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryResultRow;

import java.io.Serializable;

/**
 * One result row of EnvironmentCredentialUsageQuery.
 */
public class EnvironmentCredentialUsageQueryResultRow extends FlexDBQueryResultRow {

    /**
     * Indexes come from the query's enum: 0, 1 and 2.
     */
    public final static int ENVIRONMENTID_INDEX = EnvironmentCredentialUsageQuery.AttributesEnum.EnvironmentId.attributeIndex();
    public final static int CREDENTIALID_INDEX = EnvironmentCredentialUsageQuery.AttributesEnum.CredentialId.attributeIndex();
    public final static int CREDENTIALSTOREID_INDEX = EnvironmentCredentialUsageQuery.AttributesEnum.CredentialStoreId.attributeIndex();

    public EnvironmentCredentialUsageQueryResultRow() {
        // The array length is taken from the enum, three here, so every _INDEX constant is in
        // range. Adding an enum constant grows the array to match.
        mValues = new Serializable[EnvironmentCredentialUsageQuery.AttributesEnum.values().length];
    }

    /**
     * Each getter casts its slot to Long and yields null while the slot is unset.
     */
    public Long getEnvironmentId() { return (Long) getAttributeValue(ENVIRONMENTID_INDEX); }

    public Long getCredentialId() { return (Long) getAttributeValue(CREDENTIALID_INDEX); }

    public Long getCredentialStoreId() { return (Long) getAttributeValue(CREDENTIALSTOREID_INDEX); }
}
