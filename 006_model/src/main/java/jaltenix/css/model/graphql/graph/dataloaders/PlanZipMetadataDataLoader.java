/*
 * Batch loader whose value per key is a whole list of zip entries, one list per plan id.
 * PlanStepAPI returns one list for each requested plan. The key of a list is taken from its first
 * entry.
 */
package jaltenix.css.model.graphql.graph.dataloaders;

import jaltenix.core.dataaccess.graphql.dataloader.FlexGraphQLDataLoader;
import jaltenix.css.model.api.PlanStepAPI;
import jaltenix.css.model.pojo.PlanZipEntryPojo;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import graphql.schema.DataFetchingEnvironment;

import java.util.List;

public class PlanZipMetadataDataLoader
        extends FlexGraphQLDataLoader<List<PlanZipEntryPojo>, Long> {

    public static final String LOADER_KEY = "PlanZipStepsData";

    @Override
    public String getKey() {
        return LOADER_KEY;
    }

    @Override
    protected List<List<PlanZipEntryPojo>> getIN(
            final List<Long> pKeys, final DataFetchingEnvironment pDataFetchingEnvironment) {
        // Each element of the returned list is itself a list of entries, one per plan.
        return new PlanStepAPI().getPlanZipEntriesIN(pKeys);
    }

    @Override
    public Long getPrimaryKey(final List<PlanZipEntryPojo> pItem) {
        // the plan id of the first entry identifies the whole group
        if (FlexCommonUtils.isNotEmpty(pItem)) {
            // Only the first entry is read, so all entries of one list are taken to share that
            // plan id.
            return pItem.get(0).getPlanId();
        }
        // An empty or missing list gets a null key and so pairs with no requested plan id.
        return null;
    }
}
