/*
 * Checks row-level rules of FlexDBRow on the test plan and step tables: audit columns and version
 * taken from the context user, DML tracker callbacks, skipped writes for unchanged rows, commit
 * hooks with duplicate trackers merged, data object mapping, and the child-row merge done by
 * ManageChildRows. Each test opens its own FlexTransaction, and the root context is removed after
 * each one.
 */
package jaltenix.core.dataaccess.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.core.dataaccess.jdbc.TestTables.PlanDataObject;
import jaltenix.core.dataaccess.jdbc.TestTables.PlanRow;
import jaltenix.core.dataaccess.jdbc.TestTables.PlanTableDef;
import jaltenix.core.dataaccess.jdbc.TestTables.StepDataObject;
import jaltenix.core.dataaccess.jdbc.TestTables.StepRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRowCommitTracker;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRowDMLTracker;
import jaltenix.core.dataaccess.jdbc.internal.ManageChildRows;
import jaltenix.ff.common.core.context.FlexContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FlexDBRowRulesTest {

    /**
     * Static because the framework creates RecordingTracker instances itself from the registered
     * class, so this list is how the test reads what they saw.
     */
    static final List<String> EVENTS = new ArrayList<>();

    public static class RecordingTracker extends FlexDBRowDMLTracker<PlanRow> {
        @Override
        public void _beforeInsert(FlexTransaction pTxn) {
            EVENTS.add("beforeInsert");
        }

        @Override
        public void _afterInsert(FlexTransaction pTxn, boolean pSuccess) {
            EVENTS.add("afterInsert " + pSuccess);
        }

        @Override
        public void _beforeUpdate(FlexTransaction pTxn) {
            // Records whether NAME is flagged as changed and its database value, which should
            // still be the value from before the change.
            EVENTS.add("beforeUpdate " + getRow().isAttributeUpdated(PlanRow.NAME_INDEX) + " " + getRow().getDbAttributeValue(PlanRow.NAME_INDEX));
        }

        @Override
        public void _afterDelete(FlexTransaction pTxn, boolean pSuccess) {
            EVENTS.add("afterDelete " + pSuccess);
        }
    }

    public static class ExtPlanDataObject extends PlanDataObject {
        private static final long serialVersionUID = 1L;
    }

    @AfterEach
    void clearUser() {
        FlexContext.singleton().removeRootContext();
    }

    /**
     * createNewRow runs PlanRow._initializeCalledFromCreate, which assigns PLAN_ID; the row is
     * only built here, not inserted.
     */
    private static PlanRow newPlan(FlexTransaction pTxn, String pName) throws SQLException {
        PlanRow row = PlanTableDef.singleton().createNewRow(pTxn);
        row.setAttributeValue(PlanRow.NAME_INDEX, pName);
        return row;
    }

    @Test
    void auditColumnsAndVersionAreFilledFromTheCurrentUser() throws Exception {
        try (FlexTransaction txn = new FlexTransaction("audit")) {
            FlexContext.singleton().getUserProfile().setUserName("alice");
            PlanRow row = newPlan(txn, "audited");
            row.insert(txn);
            // Switching the user between insert and forceUpdate shows the created-by value kept
            // and the updated-by value replaced, and the version is expected to move from 1 to 2.
            FlexContext.singleton().getUserProfile().setUserName("bob");
            row.forceUpdate(txn);

            PlanRow stored = PlanTableDef.singleton().selectByPrimaryKey(txn, row.getAttributeValue(PlanRow.PLANID_INDEX));
            assertEquals("alice", stored.getAttributeValue(PlanRow.CREATEDBY_INDEX));
            assertEquals("bob", stored.getAttributeValue(PlanRow.UPDATEDBY_INDEX));
            assertEquals(2, stored.getAttributeValue(PlanRow.VERSIONNUMBER_INDEX));
        }
    }

    @Test
    void dmlTrackersSeeEveryWriteAndUnchangedRowsAreNotWritten() throws Exception {
        // Registers the tracker for PlanRow, so every later PlanRow write in this JVM is also
        // recorded.
        FlexDBRow.registerDMLTrackerClass(PlanRow.class, RecordingTracker.class);
        FlexContext.singleton().getUserProfile().setUserName("alice");
        EVENTS.clear();
        try (FlexTransaction txn = new FlexTransaction("trackers")) {
            PlanRow row = newPlan(txn, "old");
            row.insert(txn);
            row.setAttributeValue(PlanRow.NAME_INDEX, "new");
            row.update(txn);
            // A second update with nothing changed is expected to write nothing and produce no
            // tracker event.
            row.update(txn);
            row.delete(txn);
        }
        assertEquals(List.of("beforeInsert", "afterInsert true", "beforeUpdate true old", "afterDelete true"), EVENTS);
    }

    @Test
    void commitRunsRowHooksOnceAndDropsDuplicateTrackers() throws Exception {
        FlexContext.singleton().getUserProfile().setUserName("alice");
        List<Object> seen = new ArrayList<>();
        try (FlexTransaction txn = new FlexTransaction("commit")) {
            PlanRow row = newPlan(txn, "committed");
            row.insert(txn);
            // An inserted row is still marked new until the transaction commits.
            assertTrue(row.isNew());
            // Both trackers declare themselves duplicates, so only one afterCommit is expected to
            // run, and the current transaction during it is txn.
            for (int i = 0; i < 2; i++) {
                txn.addCommitTracker(new FlexDBRowCommitTracker() {
                    @Override
                    public boolean isDuplicate(FlexDBRowCommitTracker pOther) {
                        return true;
                    }

                    @Override
                    public void afterCommit() {
                        seen.add(FlexTransaction.getCurrent());
                    }
                });
            }
            txn.commit();
            assertFalse(row.isNew());
            assertEquals(List.of(txn), seen);
        }
        // Closing the transaction is expected to clear the thread's current transaction.
        assertNull(FlexTransaction.getCurrent());
    }

    @Test
    void defaultDataObjectMappingUsesRegisteredClassAndSkipsKeyAndAuditColumns() throws Exception {
        // With ExtPlanDataObject registered, toDataObject is expected to create that subclass and
        // to map the CHAR value "Y" to Boolean.TRUE.
        FlexDBRow.registerDataObjectClass(PlanRow.class, ExtPlanDataObject.class);
        try (FlexTransaction txn = new FlexTransaction("mapping")) {
            PlanRow row = newPlan(txn, "mapped");
            Object id = row.getAttributeValue(PlanRow.PLANID_INDEX);
            row.setAttributeValue(PlanRow.SECURITYOVERRIDDEN_INDEX, "Y");
            row.setAttributeValue(PlanRow.VERSIONNUMBER_INDEX, 4);

            PlanDataObject dobj = row.toDataObject();
            assertInstanceOf(ExtPlanDataObject.class, dobj);
            assertEquals(Boolean.TRUE, dobj.getSecurityOverridden());

            // fromDataObject is expected to leave the key and the audit column unchanged, to keep
            // version 4 when the object's version is null, and to write false back as "N".
            dobj.setPlanId(999L);
            dobj.setCreatedBy("intruder");
            dobj.setVersionNumber(null);
            dobj.setSecurityOverridden(false);
            row.fromDataObject(dobj);
            assertEquals(id, row.getAttributeValue(PlanRow.PLANID_INDEX));
            assertNull(row.getAttributeValue(PlanRow.CREATEDBY_INDEX));
            assertEquals(4, row.getAttributeValue(PlanRow.VERSIONNUMBER_INDEX));
            assertEquals("N", row.getAttributeValue(PlanRow.SECURITYOVERRIDDEN_INDEX));
        }
    }

    @Test
    void manageChildRowsInsertsUpdatesDeletesAndHandsTheRowsToTheParent() throws Exception {
        FlexContext.singleton().getUserProfile().setUserName("alice");
        try (FlexTransaction txn = new FlexTransaction("children")) {
            PlanRow parent = newPlan(txn, "parent");
            parent.insert(txn);
            ManageChildRows<PlanDataObject, StepDataObject, PlanRow, StepRow> util = new ManageChildRows<>(parent.getStepJoinDef());
            util.setParentRow(parent);
            util.setChildExistCheckAttributeIndex(StepRow.STEPID_INDEX);
            util.setChildExistCheckAttributeName("StepId");
            // Both steps have null ids, so both are inserted, and a true return reports that rows
            // changed.
            assertTrue(util.manageChildRows(txn, List.of(new StepDataObject(null, "s1"), new StepDataObject(null, "s2")), false));
            Object s1Id = parent.getStepRows().get(0).getAttributeValue(StepRow.STEPID_INDEX);

            // With false, s1 is updated in place by its id, s3 is inserted, and s2, which is
            // missing from the list, is expected to be deleted.
            assertTrue(util.manageChildRows(txn, List.of(new StepDataObject((Long) s1Id, "s1b"), new StepDataObject(null, "s3")), false));
            // With true, the missing s3 survives, and because the s1b entry is unchanged the call
            // is expected to report false.
            assertFalse(util.manageChildRows(txn, List.of(new StepDataObject((Long) s1Id, "s1b")), true));

            // Clearing the cached list makes getStepRows read the children from the database
            // again.
            parent.setStepRows(null);
            List<String> codes = parent.getStepRows().stream().map(r -> (String) r.getAttributeValue(StepRow.STEPCODE_INDEX)).sorted().toList();
            assertEquals(List.of("s1b", "s3"), codes);
            assertEquals(s1Id, parent.getStepRows().stream().filter(r -> "s1b".equals(r.getAttributeValue(StepRow.STEPCODE_INDEX))).findFirst()
                    .orElseThrow().getAttributeValue(StepRow.STEPID_INDEX));
        }
    }
}
