package jaltenix.core.dataaccess.pojo.common;

import java.io.Serializable;
import java.util.List;

/**
 * One page of items together with the number of items all pages hold.
 */
public class PaginatedResponse<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<T> mItems;
    private long mTotalCount;

    /**
     * A single page holding all items.
     */
    public PaginatedResponse(List<T> pItems) {
        mItems = pItems;
        // Null items count as 0.
        mTotalCount = pItems == null ? 0 : pItems.size();
    }

    /**
     * Copies the paging information of another response; the items are set afterwards.
     */
    public PaginatedResponse(PaginatedResponse<?> pOther) {
        // The items stay null until setItems, and their type may differ from the other response's.
        mTotalCount = pOther.getTotalCount();
    }

    public PaginatedResponse(List<T> pItems, long pTotalCount) {
        mItems = pItems;
        // The total is independent of the page, for example 10 items out of a total of 245.
        mTotalCount = pTotalCount;
    }

    public List<T> getItems() {
        return mItems;
    }

    public void setItems(List<T> pItems) {
        mItems = pItems;
    }

    public long getTotalCount() {
        return mTotalCount;
    }

    @Override
    public String toString() {
        return "PaginatedResponse[totalCount=" + mTotalCount + ", items=" + mItems + "]";
    }
}
