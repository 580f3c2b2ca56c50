/*
 * Batch loader that resolves plan step ids to single plan steps through one PlanStepAPI IN lookup.
 * Each loaded step is keyed by its own plan step id, which maps it back to the id that asked for
 * it.
 */
package jaltenix.css.model.graphql.graph.dataloaders;

import jaltenix.core.dataaccess.graphql.dataloader.FlexGraphQLDataLoader;
import jaltenix.css.model.api.PlanStepAPI;
import jaltenix.css.model.pojo.PlanStepDataObject;

import graphql.schema.DataFetchingEnvironment;

import java.util.List;

public class PlanStepDataLoader extends FlexGraphQLDataLoader<PlanStepDataObject, Long> {

    /**
     * The key name differs from the planSteps loader, which returns all steps of a plan rather
     * than one step by id.
     */
    public static final String LOADER_KEY = "planStepById";

    @Override
    public String getKey() {
        return LOADER_KEY;
    }

    @Override
    protected List<PlanStepDataObject> getIN(
            final List<Long> pKeys, final DataFetchingEnvironment pDataFetchingEnvironment) {
        return new PlanStepAPI().getDataObjectsIN(pKeys);
    }

    @Override
    public Long getPrimaryKey(final PlanStepDataObject pItem) {
        return pItem.getPlanStepId();
    }
}
