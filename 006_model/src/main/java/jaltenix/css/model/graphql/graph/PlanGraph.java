/*
 * Maps GraphQL queries and mutations for plans and their steps onto PlanAPI and PlanStepAPI,
 * creating a new API object per call and returning its result unchanged. The paged plans query
 * filters and orders against CssPlanTableDef. PlanFilterJoinConfig lets a filter on "steps" reach
 * plan step rows joined on PLAN_ID. Only submitStepLoadRequest adjusts its input before
 * delegating.
 */
package jaltenix.css.model.graphql.graph;

import jaltenix.core.dataaccess.graphql.reflectionschema.GQLMutation;
import jaltenix.core.dataaccess.graphql.reflectionschema.GQLPagedQuery;
import jaltenix.core.dataaccess.graphql.reflectionschema.GQLQuery;
import jaltenix.core.dataaccess.graphql.reflectionschema.filter.FilterJoinConfig;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.css.model.api.PlanAPI;
import jaltenix.css.model.api.PlanStepAPI;
import jaltenix.css.model.jdbc.generated.entities.CssPlanTableDef;
import jaltenix.css.model.jdbc.generated.entities.PlanStepTableDef;
import jaltenix.css.model.pojo.CssPlanDataObject;
import jaltenix.css.model.pojo.CssPlanWithPermissions;
import jaltenix.css.model.pojo.DisplayDataRecord;
import jaltenix.css.model.pojo.PlanStepDataObject;
import jaltenix.css.model.pojo.PlanStepRecordUpdatePojo;
import jaltenix.css.model.pojo.PlanWithStepsObject;
import jaltenix.css.model.pojo.RequestDataObject;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class PlanGraph {

    @GQLQuery(name = "plan", description = "Get Plan by id")
    public static CssPlanDataObject getPlan(Long id) {
        // Looks the plan up by id through PlanAPI.
        return new PlanAPI().getById(id);
    }

    @GQLQuery(name = "planWithPermissions")
    public static CssPlanWithPermissions getPlanWithPermissions(Long planId) {
        return new PlanAPI().getPlanWithPermissions(planId);
    }

    /**
     * Query criteria, ordering and page input come from the GraphQL layer, built against
     * CssPlanTableDef and the join config below, and pass straight to PlanAPI.
     */
    @GQLPagedQuery(name = "plans", jdbcDef = CssPlanTableDef.class, joinConfig = PlanGraph.PlanFilterJoinConfig.class)
    public static PaginatedResponse<CssPlanDataObject> getPlans(FlexDBQueryCriteria pQueryCriteria, FlexDBOrderByCriteria pOrderBy, FlexPageInput pPageInput) {
        return new PlanAPI().getDataObjectsByQueryAndOrderCriteria(pQueryCriteria, pOrderBy, pPageInput);
    }
    @GQLMutation(name = "createPlan", description = "Create a new Plan")
    public static CssPlanDataObject createPlan(PlanWithStepsObject input) {
        return new PlanAPI().create(input);
    }

    @GQLMutation(name = "updatePlan", description = "Update an existing Plan")
    public static CssPlanDataObject updatePlan(PlanWithStepsObject input) {
        return new PlanAPI().update(input);
    }

    @GQLMutation(name = "updatePlanWithPermissions", description = "Update an existing Plan and its permissions")
    public static CssPlanWithPermissions updatePlanWithPermissions(CssPlanWithPermissions input) {
        // Plan fields and permissions travel in one object and come back in the same shape.
        return new PlanAPI().updatePlanWithPermissions(input);
    }

    @GQLMutation(name = "deletePlan", description = "Delete a Plan by id")
    public static CssPlanDataObject deletePlan(Long id) {
        // Returns the data object that PlanAPI.delete gives back for the id.
        return new PlanAPI().delete(id);
    }

    @GQLMutation(name = "submitStepLoadRequest", description = "Submits a request to load data records into a plan step.")
    public static List<RequestDataObject> submitStepLoadRequest(Long planId, Long sourceId, PluginDataSourceTypeEnum sourceType,
                                                            List<PlanStepDataObject> steps,
                                                            @Nullable Map<String, Serializable> runOptions,
                                                            @Nullable Map<String, List<String>> entities) {
        // A null runOptions map becomes an empty HashMap, so PlanStepAPI always receives a map;
        // entities is passed on as given, null included.
        if (runOptions == null) {
            runOptions = new HashMap<>();
        }
        return new PlanStepAPI().submitStepLoadRequest(planId, sourceId, sourceType, steps, runOptions, entities);
    }

    @GQLMutation(name = "updatePlanStepRecordData")
    public static PlanStepDataObject updatePlanStepRecordData(Long planStepId, List<PlanStepRecordUpdatePojo> recordData) {
        // Applies the record updates to the step with id planStepId.
        return new PlanStepAPI().updatePlanStepRecordData(planStepId, recordData);
    }

    /**
     * Provides data for a given plan step.
     * @param planId the plan id
     * @param planStepId the step id
     * @param entityName (optional) populate only a specific entity name
     * @return List of display data records.
     */
    @GQLQuery (name = "planStepData")
    public static List<DisplayDataRecord> getPlanStepData(Long planId, Long planStepId, @Nullable String entityName) {
        // A null entityName is passed on unchanged to PlanStepAPI.
        return new PlanStepAPI().getPlanStepData(planId, planStepId, entityName);
    }

    /**
     * Supplies the joins the paged plans query may use when a filter names a related table.
     */
    public static class PlanFilterJoinConfig extends FilterJoinConfig {

        /**
         * Fixed serial id for this serializable join config.
         */
        private static final long serialVersionUID = -7048141062117283383L;

        @Override
        public Map<String, FilterJoinConfigEntry> getJoinConfig() {
            // The single entry maps the filter name "steps" to PlanStepTableDef, joining on
            // PLAN_ID on both sides; Map.of makes the map unmodifiable.
            return Map.of("steps", new FilterJoinConfigEntry("PLAN_ID", "PLAN_ID", PlanStepTableDef.singleton()));
        }
    }

}
