/*
 * Sets up shared test fixtures for the JDBC framework tests: one H2 data source in Oracle mode,
 * created with its tables when the class is first used, and a JNDI context factory that hands out
 * that data source for every lookup. Table definitions, row classes and data objects are provided
 * for CSS.TEST_PLAN and its child CSS.TEST_STEP, linked by PLAN_ID. Row classes assign their keys
 * from InMemorySequence on create. PlanRow loads its steps lazily through a join definition and
 * the current transaction. PlanAccess binds the generic CRUD access to the plan table.
 */
package jaltenix.core.dataaccess.jdbc;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.FlexRowJoinDef;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.core.dataaccess.jdbc.internal.ReadJoinedDBRows;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.dataaccess.utils.InMemorySequence;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Test fixture: an H2 database in Oracle mode that every JNDI lookup returns (jndi.properties names
 * the factory), and two tables
 * written the way the generated table definitions and rows are: CSS.TEST_PLAN (key, name, owner,
 * Y/N flag, audit columns, version) and its child CSS.TEST_STEP.
 */
public final class TestTables {

    static final JdbcDataSource DATA_SOURCE = new JdbcDataSource();

    static {
        // Oracle mode makes H2 accept NUMBER and VARCHAR2 in the DDL, and DB_CLOSE_DELAY=-1 keeps
        // the tables after this setup connection closes.
        DATA_SOURCE.setURL("jdbc:h2:mem:dataaccess;MODE=Oracle;DB_CLOSE_DELAY=-1");
        try (Connection connection = DATA_SOURCE.getConnection(); Statement statement = connection.createStatement()) {
            statement.execute("CREATE SCHEMA CSS");
            statement.execute("CREATE TABLE CSS.TEST_PLAN (PLAN_ID NUMBER(20) PRIMARY KEY, NAME VARCHAR2(20) NOT NULL, OWNER_ID NUMBER(20),"
                    + " SECURITY_OVERRIDDEN CHAR(1), CREATED_ON TIMESTAMP NOT NULL, CREATED_BY VARCHAR2(128) NOT NULL,"
                    + " UPDATED_ON TIMESTAMP NOT NULL, UPDATED_BY VARCHAR2(128) NOT NULL, VERSION_NUMBER NUMBER(8))");
            statement.execute("CREATE TABLE CSS.TEST_STEP (STEP_ID NUMBER(20) PRIMARY KEY, PLAN_ID NUMBER(20) NOT NULL, STEP_CODE VARCHAR2(50) NOT NULL)");
        } catch (SQLException e) {
            // Failing here aborts class initialization, so every test that touches these fixtures
            // fails.
            throw new IllegalStateException(e);
        }
    }

    private TestTables() {
    }

    /**
     * Answers every JNDI lookup with the H2 data source.
     */
    public static class ContextFactory implements InitialContextFactory {
        @Override
        public Context getInitialContext(Hashtable<?, ?> pEnvironment) {
            // Any method named lookup returns DATA_SOURCE whatever name it is given, and every
            // other Context method returns null.
            return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
                    (proxy, method, args) -> "lookup".equals(method.getName()) ? DATA_SOURCE : null);
        }
    }

    public static class PlanTableDef extends FlexDBTable<PlanRow> {
        private static final FlexLogger LOG = FlexLogger.getLogger(PlanTableDef.class.getName());
        private static final PlanTableDef singleton = new PlanTableDef();

        public static PlanTableDef singleton() {
            return singleton;
        }

        @Override
        protected List<FlexDBColumn> initStructure() {
            // Column numbers start at 1 while the row index constants start at 0, so index n is
            // the column numbered n + 1. The fourth argument is true only for the primary key, and
            // the fifth is true exactly for the columns that are NOT NULL in the DDL.
            return List.of(new FlexLongDBColumn(1, "PLAN_ID", Types.NUMERIC, true, true, 20, "PlanId"),
                    new FlexStringDBColumn(2, "NAME", Types.VARCHAR, false, true, 20, "Name"),
                    new FlexLongDBColumn(3, "OWNER_ID", Types.NUMERIC, false, false, 20, "OwnerId"),
                    new FlexStringDBColumn(4, "SECURITY_OVERRIDDEN", Types.CHAR, false, false, 1, "SecurityOverridden"),
                    new FlexTimestampDBColumn(5, "CREATED_ON", Types.TIMESTAMP, false, true, 11, "CreatedOn"),
                    new FlexStringDBColumn(6, "CREATED_BY", Types.VARCHAR, false, true, 128, "CreatedBy"),
                    new FlexTimestampDBColumn(7, "UPDATED_ON", Types.TIMESTAMP, false, true, 11, "UpdatedOn"),
                    new FlexStringDBColumn(8, "UPDATED_BY", Types.VARCHAR, false, true, 128, "UpdatedBy"),
                    new FlexIntegerDBColumn(9, "VERSION_NUMBER", Types.NUMERIC, false, false, 8, "VersionNumber"));
        }

        @Override
        public String getSchemaName() {
            return "CSS";
        }

        @Override
        public String getTableName() {
            return "TEST_PLAN";
        }

        @Override
        protected FlexLogger getLogger() {
            return LOG;
        }

        @Override
        public PlanRow createRowInstance() {
            return new PlanRow();
        }
    }

    public static class PlanRow extends FlexDBRow<PlanDataObject, PlanRow> {
        private static final long serialVersionUID = 1L;
        /**
         * These are positions in the initStructure list; positions 4 and 6, CREATED_ON and
         * UPDATED_ON, have no constant.
         */
        public static final int PLANID_INDEX = 0;
        public static final int NAME_INDEX = 1;
        public static final int OWNERID_INDEX = 2;
        public static final int SECURITYOVERRIDDEN_INDEX = 3;
        public static final int CREATEDBY_INDEX = 5;
        public static final int UPDATEDBY_INDEX = 7;
        public static final int VERSIONNUMBER_INDEX = 8;
        /**
         * Null means not yet loaded; getStepRows then reads the children.
         */
        private List<StepRow> mStepRows;

        public PlanRow() {
            super(PlanTableDef.singleton());
        }

        @Override
        protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
            setAttributeValue(PLANID_INDEX, InMemorySequence.singleton().nextSequence());
        }

        public FlexRowJoinDef<PlanRow, StepRow> getStepJoinDef() {
            // Links PLAN_ID on this row to StepRow.PLANID_INDEX on TEST_STEP; a fresh definition
            // is built on each call.
            return new FlexRowJoinDef<PlanRow, StepRow>("StepRows").parent(getDef(), PLANID_INDEX).child(StepTableDef.singleton(), StepRow.PLANID_INDEX);
        }

        public void setStepRows(List<StepRow> pRows) {
            mStepRows = pRows;
        }

        /**
         * Loads the children with the thread's current transaction when the cache is null, then
         * returns the field; outside a transaction getCurrent gives null.
         */
        public List<StepRow> getStepRows() throws SQLException {
            if (mStepRows == null) {
                new ReadJoinedDBRows<>(FlexTransaction.getCurrent(), this, getStepJoinDef()).readChildRows();
            }
            return mStepRows;
        }
    }

    /**
     * Holds a subset of the plan columns as properties; SECURITY_OVERRIDDEN is held as a Boolean
     * while the column stores Y or N, and mSteps has no column of its own.
     */
    public static class PlanDataObject extends FlexDataObject {
        private static final long serialVersionUID = 1L;
        private Long mPlanId;
        private String mName;
        private Long mOwnerId;
        private Boolean mSecurityOverridden;
        private String mCreatedBy;
        private Timestamp mUpdatedOn;
        private Integer mVersionNumber;
        private List<StepDataObject> mSteps;

        public Long getPlanId() {
            return mPlanId;
        }

        public void setPlanId(Long pPlanId) {
            mPlanId = pPlanId;
        }

        public String getName() {
            return mName;
        }

        public void setName(String pName) {
            mName = pName;
        }

        public Long getOwnerId() {
            return mOwnerId;
        }

        public void setOwnerId(Long pOwnerId) {
            mOwnerId = pOwnerId;
        }

        public Boolean getSecurityOverridden() {
            return mSecurityOverridden;
        }

        public void setSecurityOverridden(Boolean pSecurityOverridden) {
            mSecurityOverridden = pSecurityOverridden;
        }

        public String getCreatedBy() {
            return mCreatedBy;
        }

        public void setCreatedBy(String pCreatedBy) {
            mCreatedBy = pCreatedBy;
        }

        public Timestamp getUpdatedOn() {
            return mUpdatedOn;
        }

        public void setUpdatedOn(Timestamp pUpdatedOn) {
            mUpdatedOn = pUpdatedOn;
        }

        public Integer getVersionNumber() {
            return mVersionNumber;
        }

        public void setVersionNumber(Integer pVersionNumber) {
            mVersionNumber = pVersionNumber;
        }

        public List<StepDataObject> getSteps() {
            return mSteps;
        }

        public void setSteps(List<StepDataObject> pSteps) {
            mSteps = pSteps;
        }
    }

    /**
     * Generic CRUD over PlanTableDef, with ids taken from getPlanId; every call runs in the
     * transaction passed to the constructor.
     */
    public static class PlanAccess extends FlexCrudDBAccess<PlanDataObject, PlanRow, Long> {
        public PlanAccess(FlexTransaction pTransaction) {
            super(pTransaction);
        }

        @Override
        protected FlexDBTable<PlanRow> getTableDef() {
            return PlanTableDef.singleton();
        }

        @Override
        protected Long getId(PlanDataObject pDataObject) {
            return pDataObject.getPlanId();
        }
    }

    public static class StepTableDef extends FlexDBTable<StepRow> {
        private static final FlexLogger LOG = FlexLogger.getLogger(StepTableDef.class.getName());
        private static final StepTableDef singleton = new StepTableDef();

        public static StepTableDef singleton() {
            return singleton;
        }

        @Override
        protected List<FlexDBColumn> initStructure() {
            // STEP_ID is the key, and PLAN_ID is the required link back to TEST_PLAN that the
            // plan's join definition uses.
            return List.of(new FlexLongDBColumn(1, "STEP_ID", Types.NUMERIC, true, true, 20, "StepId"),
                    new FlexLongDBColumn(2, "PLAN_ID", Types.NUMERIC, false, true, 20, "PlanId"),
                    new FlexStringDBColumn(3, "STEP_CODE", Types.VARCHAR, false, true, 50, "StepCode"));
        }

        @Override
        public String getSchemaName() {
            return "CSS";
        }

        @Override
        public String getTableName() {
            return "TEST_STEP";
        }

        @Override
        protected FlexLogger getLogger() {
            return LOG;
        }

        @Override
        public StepRow createRowInstance() {
            return new StepRow();
        }
    }

    public static class StepRow extends FlexDBRow<StepDataObject, StepRow> {
        private static final long serialVersionUID = 1L;
        public static final int STEPID_INDEX = 0;
        public static final int PLANID_INDEX = 1;
        public static final int STEPCODE_INDEX = 2;

        public StepRow() {
            super(StepTableDef.singleton());
        }

        @Override
        protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
            // Same key scheme as PlanRow, drawing from the same sequence, so plan and step ids
            // never coincide within one run.
            setAttributeValue(STEPID_INDEX, InMemorySequence.singleton().nextSequence());
        }
    }

    public static class StepDataObject extends FlexDataObject {
        private static final long serialVersionUID = 1L;
        private Long mStepId;
        private String mStepCode;

        public StepDataObject() {
        }

        /**
         * A null step id marks a child that ManageChildRows should insert; a known id selects the
         * existing row to update.
         */
        public StepDataObject(Long pStepId, String pStepCode) {
            mStepId = pStepId;
            mStepCode = pStepCode;
        }

        public Long getStepId() {
            return mStepId;
        }

        public void setStepId(Long pStepId) {
            mStepId = pStepId;
        }

        public String getStepCode() {
            return mStepCode;
        }

        public void setStepCode(String pStepCode) {
            mStepCode = pStepCode;
        }
    }
}
