package jaltenix.core.dataaccess.graphql.graph;

/**
 * The pair of columns that joins a source type to a graph: the source column and the column of
 * the graph's table it matches.
 */
public class NestedJoinKey {

	private final String mSourceColumn;
	private final String mTargetColumn;

	/**
	 * Both columns are fixed here and there are no setters, so a key never changes after
	 * construction.
	 */
	public NestedJoinKey(String pSourceColumn, String pTargetColumn) {
		mSourceColumn = pSourceColumn;
		mTargetColumn = pTargetColumn;
	}

	public String getSourceColumn() {
		return mSourceColumn;
	}

	public String getTargetColumn() {
		return mTargetColumn;
	}
}
