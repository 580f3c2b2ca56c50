/*
 * Plan row that fills in defaults on creation and refuses a language change once the plan already
 * has files. It converts to and from the plan data object, and it gives lazy access to the plan's
 * step rows. Entities are stored in the row as JSON text and appear on the data object as a map.
 * Step rows are read through a join on the plan id only the first time they are asked for, unless
 * the setter supplied them earlier.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexRowJoinDef;
import jaltenix.core.dataaccess.jdbc.internal.ReadJoinedDBRows;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryIntegrationFactory;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryInteractionType;
import jaltenix.css.model.jdbc.generated.entities.CssPlanGenDBRow;
import jaltenix.css.model.plan.PlanZIP;
import jaltenix.css.model.pojo.CssPlanDataObject;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CssPlanDBRow extends CssPlanGenDBRow {

    private static final long serialVersionUID = -6396615941386284138L;
    /**
     * Cached step rows. Null means they are not loaded yet, and getPlanStepDBRows uses that to
     * start a database read.
     */
    private List<PlanStepDBRow> mStepRows = null;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        // A new plan takes its id from the shared configuration sequence and is owned by the
        // current user. Its security override flag starts at "N".
        setPlanId(_nextSequenceNumber("CONFIGURATION_SEQ"));
        setOwnerId(getCurrentUserId());
        setSecurityOverridden("N");
    }

    @Override
    public void _beforeUpdate(FlexTransaction pTxn) throws SQLException {
        super._beforeUpdate(pTxn);

        // Only rows that already exist are checked. When the language attribute changed and the
        // plan's folder in the artifact repository lists any entries, the update is refused with a
        // validation error that carries the plan name.
        if (!isNew()) {
            if (isAttributeUpdated(LANGUAGE_INDEX)) {
                File planDir =  ArtifactRepositoryIntegrationFactory.singleton().getDefault().getInteraction(ArtifactRepositoryInteractionType.PLAN_FILES).getFolder(getPlanId());
                PlanZIP planZIP = new PlanZIP(planDir);
                if (FlexCommonUtils.isNotEmpty(planZIP.list())) {
                    throw new FlexValidationException("CSSML-00301", new Object[] {getName()});
                }
            }
        }
    }

    @Override
    public CssPlanDataObject toDataObject() {
        CssPlanDataObject dobj = new CssPlanDataObject();
        //attributes
        dobj.setPlanId(getPlanId());
        dobj.setDescription(getDescription());
        dobj.setName(getName());
        // Enum.valueOf throws if the stored application type is null or matches no constant.
        dobj.setApplicationType(CSSApplicationTypeEnum.valueOf(getApplicationType()));
        dobj.setOwnerId(getOwnerId());
        dobj.setLanguage(getLanguage());
        dobj.setEnvironmentId(getEnvironmentId());
        // When the stored entities text is empty, the data object gets a new empty map instead of
        // a parsed one.
        if (FlexCommonUtils.isNotEmpty(getEntities())) {
            dobj.setEntities((java.util.Map) new JSONObject(getEntities()).toMap());
        } else {
            dobj.setEntities(new HashMap<>());
        }

        dobj.setCreatedOn(getCreatedOn());
        dobj.setCreatedBy(getCreatedBy());
        dobj.setUpdatedOn(getUpdatedOn());
        dobj.setUpdatedBy(getUpdatedBy());
        dobj.setVersionNumber(getVersionNumber());
        //Hidden
        dobj.setSecurityOverridden(toBooleanObject(getSecurityOverridden()));

        return dobj;
    }

    @Override
    public void fromDataObject(CssPlanDataObject dobj) {
        //attributes
        setDescription(dobj.getDescription());

        setName(dobj.getName());
        //Can't change planID, ownerID after being create

        setLanguage(dobj.getLanguage());
        // The application type on the data object must be non-null, because name() is called on
        // it.
        setApplicationType(dobj.getApplicationType().name());

        setEnvironmentId(dobj.getEnvironmentId());
        // The map is written as JSON text, the form that toDataObject parses back into a map.
        setEntities(new JSONObject(dobj.getEntities()).toString());


        //audit fields
        if (dobj.getVersionNumber() != null) {
            // The version is copied only when the data object carries one. Otherwise the row keeps
            // its current version.
            setVersionNumber(dobj.getVersionNumber());
        }
    }

    /**
     * Joins this plan's PLANID to the PLANID column of the step table.
     */
    public FlexRowJoinDef<CssPlanDBRow, PlanStepDBRow> getPlanStepJoinDef() {
        return new FlexRowJoinDef<CssPlanDBRow, PlanStepDBRow>("PlanStepDBRows")
                .parent(getDef(), CssPlanDBRow.PLANID_INDEX)
                .child(PlanStepDBRow.getTableDef(), PlanStepDBRow.PLANID_INDEX);
    }

    public void setPlanStepDBRows(List<PlanStepDBRow> pRows) {
        mStepRows = pRows;
    }

    public List<PlanStepDBRow> getPlanStepDBRows() throws SQLException {
        if (mStepRows == null) {
            // Uses the current transaction. The method returns the field after the read, so it
            // relies on readChildRows to fill mStepRows.
            ReadJoinedDBRows<CssPlanDBRow, PlanStepDBRow> util = new ReadJoinedDBRows<CssPlanDBRow, PlanStepDBRow>(FlexTransaction.getCurrent(), this, getPlanStepJoinDef());
            util.readChildRows();
        }
        return mStepRows;
    }
}
