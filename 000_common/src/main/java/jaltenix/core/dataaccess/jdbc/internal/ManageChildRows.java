package jaltenix.core.dataaccess.jdbc.internal;

import jaltenix.core.dataaccess.exceptions.FlexMissingRequiredInputException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexRowJoinDef;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.dataaccess.utils.FlexDataAccessUtils;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Brings the child rows of a parent row in line with a list of child data objects. A data object
 * is matched to an existing child by the exist-check attribute (the data object property of that
 * name against the row attribute of that index): a match is updated, anything else inserted under
 * the parent. Existing children without a data object are deleted, except for a patch. The parent
 * then holds the resulting child rows.
 */
public class ManageChildRows<PD extends FlexDataObject, CD extends FlexDataObject, PR extends FlexDBRow<PD, PR>, CR extends FlexDBRow<CD, CR>> {

    private final FlexRowJoinDef<PR, CR> mJoinDef;
    private FlexDBRow<PD, PR> mParentRow;
    private int mChildExistCheckAttributeIndex;
    private String mChildExistCheckAttributeName;
    private boolean mChildExistCheckAttributeRequired;

    public ManageChildRows(FlexRowJoinDef<PR, CR> pJoinDef) {
        mJoinDef = pJoinDef;
    }

    public void setParentRow(FlexDBRow<PD, PR> pParentRow) {
        mParentRow = pParentRow;
    }

    public void setChildExistCheckAttributeIndex(int pChildExistCheckAttributeIndex) {
        mChildExistCheckAttributeIndex = pChildExistCheckAttributeIndex;
    }

    public void setChildExistCheckAttributeName(String pChildExistCheckAttributeName) {
        mChildExistCheckAttributeName = pChildExistCheckAttributeName;
    }

    /**
     * True when the exist-check attribute is a business key that every data object must carry.
     */
    public void setChildExistCheckAttributeRequired(boolean pChildExistCheckAttributeRequired) {
        mChildExistCheckAttributeRequired = pChildExistCheckAttributeRequired;
    }

    /**
     * @return whether a child row was inserted, updated or deleted
     */
    @SuppressWarnings("unchecked")
    public boolean manageChildRows(FlexTransaction pTxn, List<CD> pChildren, boolean pIsPatch) throws SQLException {
        // This is a copy of the parent's children, so removing matches leaves the parent's list
        // alone; what remains after the loop are the unmatched children.
        List<CR> existing = new ArrayList<>((List<CR>) invoke(getter(mParentRow.getClass(), mJoinDef.getName()), mParentRow));
        List<CR> result = new ArrayList<>();
        boolean changed = false;
        for (CD child : pChildren) {
            // The key is read through "get" plus the attribute name, so "ExecutionId" calls
            // getExecutionId. A missing getter becomes an unchecked exception.
            Object key = invoke(getter(child.getClass(), mChildExistCheckAttributeName), child);
            if (key == null && mChildExistCheckAttributeRequired) {
                throw new FlexMissingRequiredInputException(mChildExistCheckAttributeName);
            }
            // A null key, when allowed, never matches, so that data object is always inserted as a
            // new child.
            CR row = key == null ? null : findRow(existing, key);
            if (row != null) {
                // A matched row is removed, so a second data object with the same key finds no
                // match and is inserted.
                existing.remove(row);
                row.fromDataObject(child);
                // the data object need not carry its parent's id
                row.setAttributeValue(mJoinDef.getChildAttributeIndex(), mParentRow.getAttributeValue(mJoinDef.getParentAttributeIndex()));
                // An update that changes no attribute does not count as a change.
                changed |= row.isAnyAttributeUpdated();
                row.update(pTxn);
            } else {
                row = mJoinDef.getChildDef().createNewRow(pTxn);
                row.fromDataObject(child);
                // The parent's join value is set after fromDataObject, so it replaces whatever the
                // data object carried.
                row.setAttributeValue(mJoinDef.getChildAttributeIndex(), mParentRow.getAttributeValue(mJoinDef.getParentAttributeIndex()));
                row.insert(pTxn);
                changed = true;
            }
            result.add(row);
        }
        // For a patch, unmatched children are kept and follow the handled ones in the result.
        // Otherwise each is deleted.
        if (pIsPatch) {
            result.addAll(existing);
        } else {
            for (CR row : existing) {
                row.delete(pTxn);
                changed = true;
            }
        }
        // The parent's children become the handled rows in the order of pChildren, then any kept
        // ones.
        ReadJoinedDBRows.setChildRows(mParentRow, mJoinDef, result);
        return changed;
    }

    private static Method getter(Class<?> pClass, String pPropertyName) {
        try {
            return pClass.getMethod("get" + pPropertyName);
        } catch (NoSuchMethodException e) {
            throw FlexDataAccessUtils.toRuntimeException(e);
        }
    }

    private CR findRow(List<CR> pRows, Object pKey) {
        for (CR row : pRows) {
            Object value = row.getAttributeValue(mChildExistCheckAttributeIndex);
            // A match is found by equals or by string form, with an enum key compared by name. An
            // enum ACTIVE matches a stored "ACTIVE". A null row value never matches.
            if (value != null && (value.equals(pKey) || value.toString().equals(pKey instanceof Enum ? ((Enum<?>) pKey).name() : pKey.toString()))) {
                return row;
            }
        }
        return null;
    }

    private static Object invoke(Method pMethod, Object pTarget) {
        try {
            return pMethod.invoke(pTarget);
        } catch (ReflectiveOperationException e) {
            throw FlexDataAccessUtils.toRuntimeException(e);
        }
    }
}
