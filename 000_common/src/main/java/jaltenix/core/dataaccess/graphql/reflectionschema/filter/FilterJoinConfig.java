package jaltenix.core.dataaccess.graphql.reflectionschema.filter;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexJDBCDef;

import java.io.Serializable;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The joined tables a paged query can filter on: each filter field named here holds a filter on
 * the child table, and a row matches when a child row joined to it matches that filter.
 */
public abstract class FilterJoinConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The joins by filter field name.
	 */
	public abstract Map<String, FilterJoinConfigEntry> getJoinConfig();

	/**
	 * One join: the parent column, the child column it matches and the child table, with an
	 * optional fixed filter on the child rows and the joins of the child table.
	 */
	public static class FilterJoinConfigEntry {

		private final String mParentColumn;
		private final String mChildColumn;
		private final FlexJDBCDef mChildDef;
		private Consumer<FlexDBQueryCriteria> mStaticFilter;
		private FilterJoinConfig mChildConfig;

		/**
		 * Join keys are also filter field names and, capitalised, the suffix of the nested filter
		 * type name, so they must be non-empty.
		 */
		public FilterJoinConfigEntry(String pParentColumn, String pChildColumn, FlexJDBCDef pChildDef) {
			mParentColumn = pParentColumn;
			mChildColumn = pChildColumn;
			mChildDef = pChildDef;
		}

		/**
		 * Adds terms that every joined child row must meet, on the child table's criteria.
		 */
		public FilterJoinConfigEntry withStaticFilter(Consumer<FlexDBQueryCriteria> pStaticFilter) {
			// Replaces any earlier static filter. It runs on the child criteria before the
			// client's filter terms are added.
			mStaticFilter = pStaticFilter;
			return this;
		}

		/**
		 * The joins the child table's filter may use in turn.
		 */
		public FilterJoinConfigEntry withChildConfig(FilterJoinConfig pChildConfig) {
			// Lets a nested filter join further tables; without it the child filter offers its
			// columns only.
			mChildConfig = pChildConfig;
			return this;
		}

		public String getParentColumn() {
			return mParentColumn;
		}

		public String getChildColumn() {
			return mChildColumn;
		}

		public FlexJDBCDef getChildDef() {
			return mChildDef;
		}

		public Consumer<FlexDBQueryCriteria> getStaticFilter() {
			return mStaticFilter;
		}

		public FilterJoinConfig getChildConfig() {
			return mChildConfig;
		}
	}
}
