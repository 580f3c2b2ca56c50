/*
 * Runs against CSSTestServer's shared server and switches users with actAs between in-process
 * calls to the model APIs. objectLevelPermissions checks how environment permission configs come
 * back when security is overridden and when it is not. The plan test checks that a plan is hidden
 * from another planner, who also cannot update or delete it, while its owner can do both.
 * staleStepIsNotSaved checks that an update built from an outdated copy of a step is refused. The
 * group ids 900001 (Planners) and 900002 (Others) are the ones the fixture inserts.
 */
package jaltenix.css.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.exceptions.FlexSecurityViolationException;
import jaltenix.css.model.api.EnvironmentAPI;
import jaltenix.css.model.api.PlanAPI;
import jaltenix.css.model.api.PlanStepAPI;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.pojo.CssPlanDataObject;
import jaltenix.css.model.pojo.EnvironmentWithPermissions;
import jaltenix.css.model.pojo.PermissionActionDataObject;
import jaltenix.css.model.pojo.PlanStepDataObject;
import jaltenix.css.model.pojo.PlanWithStepsObject;
import jaltenix.css.model.security.CSSSecurityActionType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Object-level permissions, and plans with their steps under the owner and permission rules.
 */
class PlanPermissionTest {

    /**
     * The List.of result is copied into an ArrayList, so the config holds a list that can be
     * changed. With no group ids the list is empty, as in the READ config below.
     */
    private static PermissionActionDataObject action(CSSSecurityActionType pAction, Long... pGroupIds) {
        PermissionActionDataObject action = new PermissionActionDataObject();
        action.setActionType(pAction.name());
        action.setGroupIds(new ArrayList<>(List.of(pGroupIds)));
        return action;
    }

    /**
     * pOverridden sets whether the permission configs given with the environment are used.
     */
    private static EnvironmentWithPermissions environment(String pName, boolean pOverridden) {
        EnvironmentWithPermissions environment = new EnvironmentWithPermissions();
        environment.setName(pName);
        environment.setApplicationType(CSSApplicationTypeEnum.ORACLE_CLOUD);
        environment.setSecurityOverridden(pOverridden);
        return environment;
    }

    @Test
    void objectLevelPermissions() {
        CSSTestServer.actAs("admin");
        Long adminGroup = CSSTestServer.queryLong("SELECT GROUP_ID FROM FF.FLX_GROUP WHERE GROUP_NAME = 'CSS Administrators'");
        EnvironmentAPI api = new EnvironmentAPI();
        EnvironmentWithPermissions qa = api.createEnvironmentWithPermissions(environment("QA", false));
        // Security is not overridden here, so the read config comes back as 900002, the only group
        // the fixture grants READ on ENVIRONMENT.
        assertEquals(List.of(900002L), qa.getReadPermissionConfig().getGroupIds());

        EnvironmentWithPermissions prod = environment("PROD", true);
        prod.setReportPermissionConfig(action(CSSSecurityActionType.REPORT, 900001L));
        prod.setUpdatePermissionConfig(action(CSSSecurityActionType.UPDATE, adminGroup, 900002L));
        prod.setReadPermissionConfig(action(CSSSecurityActionType.READ));
        prod = api.createEnvironmentWithPermissions(prod);
        // The administrators group given for UPDATE is absent from the result; only Others
        // (900002) remains.
        assertEquals(List.of(900002L), prod.getUpdatePermissionConfig().getGroupIds());
        // READ was sent empty but comes back holding the REPORT group 900001 and the UPDATE group
        // 900002. The list is compared as a set because its order is not fixed.
        assertEquals(Set.of(900001L, 900002L), new HashSet<>(prod.getReadPermissionConfig().getGroupIds()));

        CSSTestServer.actAs("alice");
        // alice (Planners) can read PROD through its REPORT grant to 900001.
        assertEquals("PROD", new EnvironmentAPI().getById(prod.getEnvironmentId()).getName());
        Long qaId = qa.getEnvironmentId();
        // QA's read config holds only 900002, so alice is refused.
        assertThrows(FlexSecurityViolationException.class, () -> new EnvironmentAPI().getById(qaId));
    }

    /**
     * Every step uses module GL, and sequence numbers follow argument order. For example,
     * plan("x", "ACCT", "JE") gives ACCT 1 and JE 2.
     */
    private static PlanWithStepsObject plan(String pName, String... pSteps) {
        PlanWithStepsObject plan = new PlanWithStepsObject();
        plan.setName(pName);
        plan.setApplicationType(CSSApplicationTypeEnum.ORACLE_CLOUD);
        List<PlanStepDataObject> steps = new ArrayList<>();
        for (String code : pSteps) {
            PlanStepDataObject step = new PlanStepDataObject();
            step.setModuleCode("GL");
            step.setStepCode(code);
            step.setSequenceNum(steps.size() + 1);
            steps.add(step);
        }
        plan.setSteps(steps);
        return plan;
    }

    @Test
    void plansAndStepsFollowOwnerAndPermissions() {
        CSSTestServer.actAs("alice");
        CssPlanDataObject alicePlan = new PlanAPI().create(plan("Alice plan", "ACCT"));
        CSSTestServer.actAs("bob");
        CssPlanDataObject bobPlan = new PlanAPI().create(plan("Bob plan", "JE"));

        Long alicePlanId = alicePlan.getPlanId();
        // Reading another user's plan by id throws.
        assertThrows(FlexSecurityViolationException.class, () -> new PlanAPI().getById(alicePlanId));
        // Listing does not throw; it filters instead, so bob's list holds only his own plan and
        // his plan's single step, JE.
        assertEquals(List.of(bobPlan.getPlanId()),
                new PlanAPI().getDataObjectsByQueryAndOrderCriteria(null, null, null).getItems().stream().map(CssPlanDataObject::getPlanId).toList());
        assertEquals(List.of("JE"), new PlanStepAPI().getDataObjectsByQueryAndOrderCriteria(null, null, null).getItems().stream()
                .map(PlanStepDataObject::getStepCode).toList());
        PlanWithStepsObject renamed = plan("Taken over", "ACCT");
        renamed.setPlanId(alicePlanId);
        // bob sends alice's current id and version, so only the ownership check can refuse these
        // calls.
        renamed.setVersionNumber(alicePlan.getVersionNumber());
        assertThrows(FlexSecurityViolationException.class, () -> new PlanAPI().update(renamed));
        assertThrows(FlexSecurityViolationException.class, () -> new PlanAPI().delete(alicePlanId));

        CSSTestServer.actAs("alice");
        PlanWithStepsObject update = plan("Alice plan 2", "ACCT", "JE");
        update.setPlanId(alicePlanId);
        update.setVersionNumber(alicePlan.getVersionNumber());
        // The owner's update replaces the step list, and listing steps as alice then shows the two
        // steps just sent.
        assertEquals("Alice plan 2", new PlanAPI().update(update).getName());
        assertEquals(2, new PlanStepAPI().getDataObjectsByQueryAndOrderCriteria(null, null, null).getItems().size());
        assertTrue(new PlanAPI().delete(alicePlanId) != null);
        // After the delete, getById returns null rather than throwing.
        assertEquals(null, new PlanAPI().getById(alicePlanId));
    }

    @Test
    void staleStepIsNotSaved() {
        CSSTestServer.actAs("alice");
        Long planId = new PlanAPI().create(plan("Stale plan", "ACCT")).getPlanId();
        PlanStepAPI api = new PlanStepAPI();
        Long stepId = api.getDataObjectsByQueryAndOrderCriteria(null, null, null).getItems().stream()
                .filter(step -> planId.equals(step.getPlanId())).findFirst().orElseThrow().getPlanStepId();
        // Both copies are read before any update, so both carry the same version.
        PlanStepDataObject first = api.getById(stepId), stale = api.getById(stepId);
        first.setSequenceNum(5);
        api.update(first);
        stale.setSequenceNum(7);
        // The first update has moved the stored version on, so the second copy's old version is
        // refused, and sequence 5 stays stored.
        assertThrows(FlexAPIException.class, () -> api.update(stale));
        assertEquals(5, api.getById(stepId).getSequenceNum());
    }
}
