/*
 * Defines the result shape of a query that pairs an environment id with a credential id and a
 * credential store id, all three read as Long. The column list is registered in initStructure, and
 * createRowInstance supplies the row objects that carry the values.
 */
package jaltenix.css.model.jdbc.generated.queries.environment;

import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.css.model.jdbc.framework.CSSDBGeneratedQuery;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;

/**
 * The credentials (and their stores) the properties of an environment use.
 */
public class EnvironmentCredentialUsageQuery extends CSSDBGeneratedQuery<EnvironmentCredentialUsageQueryResultRow> {

    /**
     * Ordinals fix positions. CredentialStoreId is ordinal 2, so its column position is 3 and its
     * row slot is 2.
     */
    public enum AttributesEnum {
        EnvironmentId, CredentialId, CredentialStoreId;

        /**
         * columnIndex is one-based and attributeIndex is zero-based, for the same constant.
         */
        public int columnIndex() { return 1 + ordinal(); }
        public int attributeIndex() { return ordinal(); }
    }

    private static final String CLZ_NAM = EnvironmentCredentialUsageQuery.class.getName();

    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    @Override
    protected void initStructure() {
        // Registers each result column with its position, its database name, its SQL type and its
        // attribute name. This form takes no flags or size, unlike the table definitions.
        select(new FlexLongDBColumn(AttributesEnum.EnvironmentId.columnIndex(), "ENVIRONMENT_ID", Types.NUMERIC, AttributesEnum.EnvironmentId.name()));
        select(new FlexLongDBColumn(AttributesEnum.CredentialId.columnIndex(), "CREDENTIAL_ID", Types.NUMERIC, AttributesEnum.CredentialId.name()));
        select(new FlexLongDBColumn(AttributesEnum.CredentialStoreId.columnIndex(), "CREDENTIAL_STORE_ID", Types.NUMERIC, AttributesEnum.CredentialStoreId.name()));
    }

    /**
     * Returns a new empty result row on each call.
     */
    @Override
    public EnvironmentCredentialUsageQueryResultRow createRowInstance() { return new EnvironmentCredentialUsageQueryResultRow(); }

    @Override
    protected FlexLogger getLogger() { return LOG; }
}
