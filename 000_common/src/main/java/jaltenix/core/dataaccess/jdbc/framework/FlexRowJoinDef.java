package jaltenix.core.dataaccess.jdbc.framework;

/**
 * A parent-child relation between two tables: the child's foreign key attribute holds the parent's
 * key attribute. The name is the bean property of the parent that holds the child rows: the parent
 * class has set&lt;name&gt;(List) and get&lt;name&gt;().
 */
public class FlexRowJoinDef<P extends FlexDBRow<?, P>, C extends FlexDBRow<?, C>> {

    private final String mName;
    private FlexDBTable<P> mParentDef;
    private int mParentAttributeIndex;
    private FlexDBTable<C> mChildDef;
    private int mChildAttributeIndex;

    /**
     * Built in one chain, for example new FlexRowJoinDef<>("Steps").parent(planDef,
     * i).child(stepDef, j). Until parent and child are called, the defs are null and the indexes
     * 0.
     */
    public FlexRowJoinDef(String pName) {
        mName = pName;
    }

    public FlexRowJoinDef<P, C> parent(FlexDBTable<P> pParentDef, int pParentAttributeIndex) {
        mParentDef = pParentDef;
        // Attribute indexes are positions in the table's column list.
        mParentAttributeIndex = pParentAttributeIndex;
        return this;
    }

    public FlexRowJoinDef<P, C> child(FlexDBTable<C> pChildDef, int pChildAttributeIndex) {
        mChildDef = pChildDef;
        mChildAttributeIndex = pChildAttributeIndex;
        return this;
    }

    public String getName() {
        return mName;
    }

    public FlexDBTable<P> getParentDef() {
        return mParentDef;
    }

    public int getParentAttributeIndex() {
        return mParentAttributeIndex;
    }

    public FlexDBTable<C> getChildDef() {
        return mChildDef;
    }

    public int getChildAttributeIndex() {
        return mChildAttributeIndex;
    }
}
