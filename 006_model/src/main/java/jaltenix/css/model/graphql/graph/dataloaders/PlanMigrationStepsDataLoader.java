/*
 * One-to-many loader that gathers every plan migration step for each requested plan migration id.
 * The criteria select all steps whose plan migration id is IN the keys, and getItemKey reads that
 * id back to group them. For example, keys [7, 9] give PLANMIGRATIONID IN (7, 9), and a step with
 * id 9 lands under key 9.
 */
package jaltenix.css.model.graphql.graph.dataloaders;

import jaltenix.core.dataaccess.jdbc.FlexCrudAPI;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.css.model.api.PlanMigrationStepAPI;
import jaltenix.css.model.jdbc.entities.PlanMigrationStepDBRow;
import jaltenix.css.model.pojo.PlanMigrationStepDataObject;

import java.util.List;

public class PlanMigrationStepsDataLoader
        extends OneToManyDataLoader<PlanMigrationStepDataObject, Long> {

    public static final String LOADER_KEY = "planMigrationSteps";

    @Override
    protected FlexCrudAPI<PlanMigrationStepDataObject, ?, ?, ?> getAPI() {
        return new PlanMigrationStepAPI();
    }

    @Override
    protected FlexDBQueryCriteria getQueryCriteria(final List<Long> pKeys) {
        // The column filtered here and the getter in getItemKey must name the same parent id, or
        // steps would be grouped under the wrong key.
        return PlanMigrationStepDBRow.getTableDef()
                .createQueryCriteria()
                .andIN(PlanMigrationStepDBRow.PLANMIGRATIONID_INDEX, pKeys);
    }

    @Override
    protected Long getItemKey(final PlanMigrationStepDataObject pObject) {
        return pObject.getPlanMigrationId();
    }

    @Override
    public String getKey() {
        return LOADER_KEY;
    }
}
