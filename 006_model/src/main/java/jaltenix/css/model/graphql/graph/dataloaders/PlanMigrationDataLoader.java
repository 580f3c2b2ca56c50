/*
 * Batch loader that resolves plan migration ids to plan migration objects through one
 * PlanMigrationAPI IN lookup. It reports each loaded object's plan migration id as its key, so
 * results can be matched to the requested ids.
 */
package jaltenix.css.model.graphql.graph.dataloaders;

import jaltenix.core.dataaccess.graphql.dataloader.FlexGraphQLDataLoader;
import jaltenix.css.model.api.PlanMigrationAPI;
import jaltenix.css.model.pojo.CssPlanMigrationDataObject;

import graphql.schema.DataFetchingEnvironment;

import java.util.List;

public class PlanMigrationDataLoader extends FlexGraphQLDataLoader<CssPlanMigrationDataObject, Long> {

    public static final String LOADER_KEY = "planMigration";

    @Override
    public String getKey() {
        return LOADER_KEY;
    }

    @Override
    protected List<CssPlanMigrationDataObject> getIN(
            final List<Long> pKeys, final DataFetchingEnvironment pDataFetchingEnvironment) {
        return new PlanMigrationAPI().getDataObjectsIN(pKeys);
    }

    @Override
    public Long getPrimaryKey(final CssPlanMigrationDataObject pItem) {
        // This must return the same id that was passed in as a key, or a loaded object would not
        // match its request.
        return pItem.getPlanMigrationId();
    }
}
