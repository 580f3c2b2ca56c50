package jaltenix.core.dataaccess.jdbc;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Create, read, update and delete of the data objects of one table. List reads of a secured object
 * type (getSecurityObjectType not null) only return the rows the user may read.
 *
 * @param <D> data object
 * @param <R> row
 * @param <K> primary key
 */
public abstract class FlexCrudDBAccess<D extends FlexDataObject, R extends FlexDBRow<D, R>, K> extends FlexDBAccess {

    private static final String CLZ_NAM = FlexCrudDBAccess.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    public FlexCrudDBAccess(FlexTransaction pTransaction) {
        super(pTransaction);
    }

    protected abstract FlexDBTable<R> getTableDef();

    protected abstract K getId(D pDataObject);

    protected int getPrimaryKeyAttributeIndex() {
        return getTableDef().getPrimaryKeyColumn().getAttributeIndex();
    }

    /**
     * The security object type whose read permission list reads check, or null for none.
     */
    public String getSecurityObjectType() {
        return null;
    }

    /**
     * The attribute holding the id the read permission is checked on.
     */
    public int getReadPermissionCheckAttributeIndex() {
        // By default the permission is checked on the row's own primary key.
        return getPrimaryKeyAttributeIndex();
    }

    /**
     * Writes the child rows the data object carries; called after create, update and patch.
     *
     * @return whether a child row changed
     */
    protected boolean manageChildRows(R pRow, D pDataObject, boolean pIsPatch) throws SQLException {
        return false;
    }

    /**
     * The data object with the key, or null.
     */
    public D getById(K pId) throws SQLException {
        R row = getTableDef().selectByPrimaryKey(getTransaction(), pId);
        return row == null ? null : row.toDataObject();
    }

    public D create(D pDataObject) throws SQLException {
        final String methodName = "create";
        LOG.logFinerEntering(methodName, pDataObject);
        R row = getTableDef().createNewRow(getTransaction());
        row.fromDataObject(pDataObject);
        row.insert(getTransaction());
        // Child rows are written after the insert, and the result is taken only after them.
        manageChildRows(row, pDataObject, false);
        D result = row.toDataObject();
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Locks the row, copies the data object into it and writes it; a changed child forces the
     * write, so the version moves on.
     */
    public D update(D pDataObject) throws SQLException {
        return update(pDataObject, false);
    }

    /**
     * Like update, but only the properties that are not null are copied.
     */
    public D patch(D pDataObject) throws SQLException {
        return update(pDataObject, true);
    }

    private D update(D pDataObject, boolean pIsPatch) throws SQLException {
        final String methodName = pIsPatch ? "patch" : "update";
        LOG.logFinerEntering(methodName, pDataObject);
        // The row is read for update before the copy because patch keeps the stored value of every
        // property it skips, so it needs the row as stored.
        R row = getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), getId(pDataObject));
        if (pIsPatch) {
            row.fromDataObjectPatch(pDataObject);
        } else {
            row.fromDataObject(pDataObject);
        }
        // Child rows are written before the row itself, since only their result decides whether
        // the row's write must be forced.
        if (manageChildRows(row, pDataObject, pIsPatch)) {
            row.forceUpdate(getTransaction());
        } else {
            row.update(getTransaction());
        }
        D result = row.toDataObject();
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Deletes the row with the key.
     *
     * @return the data object as it was, or null when there was no such row
     */
    public D delete(K pId) throws SQLException {
        R row = getTableDef().selectByPrimaryKey(getTransaction(), pId);
        if (row == null) {
            return null;
        }
        // Taken before the delete, so the caller gets the values as they were.
        D result = row.toDataObject();
        row.delete(getTransaction());
        return result;
    }

    /**
     * One page of the data objects matching the criteria; criteria, order and page may be null.
     */
    public PaginatedResponse<D> getDataObjectsByQueryAndOrderCriteria(FlexDBQueryCriteria pQueryCriteria, FlexDBOrderByCriteria pOrderByCriteria,
            FlexPageInput pPageInput) throws SQLException {
        // Secured types get the read-permission filter here, before the page is selected.
        FlexDBQueryCriteria criteria = withReadPermission(pQueryCriteria);
        PaginatedResponse<R> rows = getTableDef().selectAll2(getTransaction(), criteria, pOrderByCriteria, pPageInput);
        PaginatedResponse<D> result = new PaginatedResponse<>(rows);
        // Data objects keep the order of the rows in the page.
        result.setItems(mapToDataObjects(rows.getItems()));
        return result;
    }

    /**
     * The data objects whose key is in the list, also matching the criteria when given.
     */
    public List<D> getDataObjectsIN(List<K> pKeys, FlexDBQueryCriteria pAdditionalCriteria) throws SQLException {
        FlexDBQueryCriteria criteria = withReadPermission(pAdditionalCriteria);
        // The IN clause goes onto the same criteria object, so a criteria passed in is extended in
        // place rather than copied.
        criteria.andIN(getPrimaryKeyAttributeIndex(), pKeys);
        return mapToDataObjects(getTableDef().selectAll(getTransaction(), criteria));
    }

    /**
     * The data objects of the table definition matching the criteria, without a permission check.
     */
    public List<D> getByQueryAndOrderCriteria(FlexDBTable<R> pTableDef, FlexDBQueryCriteria pQueryCriteria, FlexDBOrderByCriteria pOrderByCriteria,
            FlexPageInput pPageInput) throws SQLException {
        // No read permission is added here, whatever getSecurityObjectType returns, and the result
        // is a plain list, not a page.
        return mapToDataObjects(pTableDef.selectAll(getTransaction(), pQueryCriteria, pOrderByCriteria, pPageInput));
    }

    private FlexDBQueryCriteria withReadPermission(FlexDBQueryCriteria pCriteria) {
        // A null criteria gets a fresh one from the table so the permission can still be added. A
        // given criteria is changed in place.
        FlexDBQueryCriteria criteria = pCriteria != null ? pCriteria : getTableDef().createQueryCriteria();
        // getSecurityObjectType is called twice, so an override must return the same value both
        // times.
        if (getSecurityObjectType() != null) {
            criteria.andHasReadPermission(getSecurityObjectType(), getReadPermissionCheckAttributeIndex());
        }
        return criteria;
    }

    protected List<D> mapToDataObjects(List<R> pRows) {
        // Keeps the order of the rows. An empty list gives an empty list, and a null list throws.
        List<D> result = new ArrayList<>(pRows.size());
        for (R row : pRows) {
            result.add(row.toDataObject());
        }
        return result;
    }

    /**
     * Inserts the rows in JDBC batches of the given size.
     */
    protected void batchInsert(List<R> pRows, int pBatchSize) throws SQLException {
        getTableDef().batchInsert(getTransaction(), pRows, pBatchSize);
    }
}
