/*
 * Maps GraphQL queries and mutations for plan migrations onto a new PlanMigrationAPI per call. It
 * covers lookup by id, a paged list filtered and ordered against CssPlanMigrationTableDef, and
 * create, update and delete. It also handles submitting a migration to an environment.
 */
package jaltenix.css.model.graphql.graph;

import jaltenix.core.dataaccess.graphql.reflectionschema.GQLMutation;
import jaltenix.core.dataaccess.graphql.reflectionschema.GQLPagedQuery;
import jaltenix.core.dataaccess.graphql.reflectionschema.GQLQuery;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.css.model.api.PlanMigrationAPI;
import jaltenix.css.model.jdbc.generated.entities.CssPlanMigrationTableDef;
import jaltenix.css.model.pojo.CssPlanMigrationDataObject;
import jaltenix.css.model.pojo.PlanMigrationWithSteps;

public class PlanMigrationGraph {

    @GQLQuery(name = "planMigration", description = "Get Plan Migration by id")
    public static CssPlanMigrationDataObject getPlanMigration(Long id) {
        return new PlanMigrationAPI().getById(id);
    }

    /**
     * No join config is given here, unlike the paged plans query.
     */
    @GQLPagedQuery(name = "planMigrations", jdbcDef = CssPlanMigrationTableDef.class)
    public static PaginatedResponse<CssPlanMigrationDataObject> getPlanMigrations(FlexDBQueryCriteria pQueryCriteria, FlexDBOrderByCriteria pOrderBy, FlexPageInput pPageInput) {
        return new PlanMigrationAPI().getDataObjectsByQueryAndOrderCriteria(pQueryCriteria, pOrderBy, pPageInput);
    }

    @GQLMutation(name = "createPlanMigration", description = "Create a new Plan Migration")
    public static CssPlanMigrationDataObject createPlanMigration(PlanMigrationWithSteps input) {
        // Create and update both take the migration together with its steps.
        return new PlanMigrationAPI().create(input);
    }

    @GQLMutation(name = "updatePlanMigration", description = "Update an existing Plan Migration")
    public static CssPlanMigrationDataObject updatePlanMigration(PlanMigrationWithSteps input) {
        return new PlanMigrationAPI().update(input);
    }

    @GQLMutation(name = "deletePlanMigration", description = "Delete a Plan Migration by id")
    public static CssPlanMigrationDataObject deletePlanMigration(Long id) {
        return new PlanMigrationAPI().delete(id);
    }

    @GQLMutation (name = "submitPlanMigration", description = "Submits a plan migration request")
    public static Long submitPlanMigration(Long migrationId, Long environmentId) {
        // Passes the migration id and the target environment id to PlanMigrationAPI and returns
        // the Long it yields.
        return new PlanMigrationAPI().submitPlanMigration(migrationId, environmentId);
    }
}
