/*
 * Batch loader that turns a list of plan ids into plan objects with a single PlanAPI IN lookup.
 * getPrimaryKey reads the plan id back from each loaded object, which pairs each result with the
 * key that requested it.
 */
package jaltenix.css.model.graphql.graph.dataloaders;

import jaltenix.core.dataaccess.graphql.dataloader.FlexGraphQLDataLoader;
import jaltenix.css.model.api.PlanAPI;
import jaltenix.css.model.pojo.CssPlanDataObject;

import graphql.schema.DataFetchingEnvironment;

import java.util.List;

public class PlanDataLoader extends FlexGraphQLDataLoader<CssPlanDataObject, Long> {

    /**
     * Public so that other code can refer to this loader by the same string that getKey returns.
     */
    public static final String LOADER_KEY = "plan";

    @Override
    public String getKey() {
        return LOADER_KEY;
    }

    @Override
    protected List<CssPlanDataObject> getIN(
            final List<Long> pKeys, final DataFetchingEnvironment pDataFetchingEnvironment) {
        return new PlanAPI().getDataObjectsIN(pKeys);
    }

    @Override
    public Long getPrimaryKey(final CssPlanDataObject pItem) {
        return pItem.getPlanId();
    }
}
