/*
 * Loads the children of a batch of parent rows with a single IN query on the join's child
 * attribute and hands each parent its own list. Parent keys are gathered first and children are
 * grouped by their join value. Then every parent, including those without a key, receives its
 * group or an empty list. setChildRows is the shared reflective setter, which is also used when
 * child rows are rewritten.
 */
package jaltenix.core.dataaccess.jdbc.internal;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexRowJoinDef;
import jaltenix.core.dataaccess.utils.FlexDataAccessUtils;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the child rows of one or more parent rows with one select, and hands each parent its
 * children through its set&lt;join name&gt;(List) method; a parent without children gets an empty
 * list.
 */
public class ReadJoinedDBRows<P extends FlexDBRow<?, P>, C extends FlexDBRow<?, C>> {

    private final FlexTransaction mTxn;
    private final List<P> mParents;
    private final FlexRowJoinDef<P, C> mJoinDef;

    public ReadJoinedDBRows(FlexTransaction pTxn, P pParent, FlexRowJoinDef<P, C> pJoinDef) {
        this(pTxn, List.of(pParent), pJoinDef);
    }

    public ReadJoinedDBRows(FlexTransaction pTxn, List<P> pParents, FlexRowJoinDef<P, C> pJoinDef) {
        mTxn = pTxn;
        mParents = pParents;
        mJoinDef = pJoinDef;
    }

    public void readChildRows() throws SQLException {
        // A LinkedHashSet drops duplicate keys and keeps parent order: parents keyed 7, 7, 9 query
        // IN (7, 9).
        Set<Object> keys = new LinkedHashSet<>();
        for (P parent : mParents) {
            Object key = parent.getAttributeValue(mJoinDef.getParentAttributeIndex());
            // Null parent keys are not queried; such parents get an empty list below.
            if (key != null) {
                keys.add(key);
            }
        }
        Map<Object, List<C>> childrenByKey = new HashMap<>();
        // With no keys, no select runs, so every parent gets an empty list.
        if (!keys.isEmpty()) {
            FlexDBQueryCriteria criteria = mJoinDef.getChildDef().createQueryCriteria();
            criteria.andIN(mJoinDef.getChildAttributeIndex(), keys);
            for (C child : mJoinDef.getChildDef().selectAll(mTxn, criteria)) {
                Object key = child.getAttributeValue(mJoinDef.getChildAttributeIndex());
                // Children are grouped by equals on the join value, so a child is found only if
                // its value has the same type and value as the parent key.
                childrenByKey.computeIfAbsent(key, k -> new ArrayList<>()).add(child);
            }
        }
        for (P parent : mParents) {
            Object key = parent.getAttributeValue(mJoinDef.getParentAttributeIndex());
            // getOrDefault builds a fresh empty list on each call, so parents without children
            // never share one list.
            setChildRows(parent, mJoinDef, childrenByKey.getOrDefault(key, new ArrayList<>()));
        }
    }

    static void setChildRows(Object pParent, FlexRowJoinDef<?, ?> pJoinDef, List<?> pChildren) {
        try {
            // The setter is looked up as "set" plus the join name, taking a List; for example, a
            // join named Items needs setItems(List). Reflection failures are rethrown unchecked.
            Method setter = pParent.getClass().getMethod("set" + pJoinDef.getName(), List.class);
            setter.invoke(pParent, pChildren);
        } catch (ReflectiveOperationException e) {
            throw FlexDataAccessUtils.toRuntimeException(e);
        }
    }
}
