/*
 * Drives PlanAccess over CSS.TEST_PLAN through a full life cycle: rows are created and committed
 * in one transaction, then read as a sorted page, updated twice and deleted in a second. Before
 * each test the root context user is set to alice, giving the audit columns a user, and afterwards
 * the context is removed so the user does not carry over.
 */
package jaltenix.core.dataaccess.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.jdbc.TestTables.PlanAccess;
import jaltenix.core.dataaccess.jdbc.TestTables.PlanDataObject;
import jaltenix.core.dataaccess.jdbc.TestTables.PlanRow;
import jaltenix.core.dataaccess.jdbc.TestTables.PlanTableDef;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.ff.common.core.context.FlexContext;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FlexCrudDBAccessTest {

    @BeforeEach
    void setUser() {
        FlexContext.singleton().getUserProfile().setUserName("alice");
    }

    @AfterEach
    void clearUser() {
        FlexContext.singleton().removeRootContext();
    }

    private static PlanDataObject plan(String pName, long pOwnerId) {
        PlanDataObject dobj = new PlanDataObject();
        dobj.setName(pName);
        dobj.setOwnerId(pOwnerId);
        return dobj;
    }

    @Test
    void insertQueryPageUpdateWithStaleVersionAndDelete() throws Exception {
        PlanDataObject first;
        try (FlexTransaction txn = new FlexTransaction("create")) {
            PlanAccess access = new PlanAccess(txn);
            first = access.create(plan("b", 7));
            access.create(plan("a", 7));
            access.create(plan("c", 7));
            access.create(plan("d", 8));
            txn.commit();
        }
        try (FlexTransaction txn = new FlexTransaction("read")) {
            PlanAccess access = new PlanAccess(txn);
            FlexDBQueryCriteria criteria = PlanTableDef.singleton().createQueryCriteria().andEqual(PlanRow.OWNERID_INDEX, 7L);
            // Owner 7 has b, a and c, which sort descending as c, b, a; with FlexPageInput(2, 1)
            // the expected page is b, a, the two rows after c. The total count still reports all
            // three matches.
            PaginatedResponse<PlanDataObject> page = access.getDataObjectsByQueryAndOrderCriteria(criteria,
                    PlanTableDef.singleton().createOrderByCriteria().descending(PlanRow.NAME_INDEX), new FlexPageInput(2, 1));
            assertEquals(List.of("b", "a"), page.getItems().stream().map(PlanDataObject::getName).toList());
            assertEquals(3, page.getTotalCount());

            first.setName("b2");
            // The first update is expected to raise the version from 1 to 2.
            assertEquals(2, access.update(first).getVersionNumber());
            first.setName("b3");
            // Updating the same object again is expected to be rejected as stale with code
            // FDA-00007, leaving "b2" stored.
            FlexAPIException stale = assertThrows(FlexAPIException.class, () -> access.update(first));
            assertEquals("FDA-00007", stale.getCode());

            // delete is expected to return the removed row, after which a lookup by the same id
            // finds nothing.
            assertEquals("b2", access.delete(first.getPlanId()).getName());
            assertNull(access.getById(first.getPlanId()));
        }
    }
}
