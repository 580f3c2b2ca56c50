/*
 * One-to-many loader that returns all steps of each requested plan. It queries plan steps whose
 * PLANID is IN the batch of keys, then groups them by getPlanId. For example, keys [3] select
 * every step with plan id 3, and all of them go to key 3.
 */
package jaltenix.css.model.graphql.graph.dataloaders;

import jaltenix.core.dataaccess.jdbc.FlexCrudAPI;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.css.model.api.PlanStepAPI;
import jaltenix.css.model.jdbc.entities.PlanStepDBRow;
import jaltenix.css.model.pojo.PlanStepDataObject;

import java.util.List;

public class PlanStepsDataLoader extends OneToManyDataLoader<PlanStepDataObject, Long> {

    public static final String LOADER_KEY = "planSteps";

    @Override
    protected FlexCrudAPI<PlanStepDataObject, ?, ?, ?> getAPI() {
        return new PlanStepAPI();
    }

    @Override
    protected FlexDBQueryCriteria getQueryCriteria(final List<Long> pKeys) {
        // Filtering by PLANID, not by step id, is what makes this loader return whole lists per
        // plan.
        return PlanStepDBRow.getTableDef()
                .createQueryCriteria()
                .andIN(PlanStepDBRow.PLANID_INDEX, pKeys);
    }

    @Override
    protected Long getItemKey(final PlanStepDataObject pObject) {
        return pObject.getPlanId();
    }

    @Override
    public String getKey() {
        return LOADER_KEY;
    }
}
