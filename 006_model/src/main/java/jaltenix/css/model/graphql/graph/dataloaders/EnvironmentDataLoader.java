/*
 * Batch loader that fetches environments for many ids in one call and keys each result by its
 * environment id.
 */
package jaltenix.css.model.graphql.graph.dataloaders;

import jaltenix.core.dataaccess.graphql.dataloader.FlexGraphQLDataLoader;
import jaltenix.css.model.api.EnvironmentAPI;
import jaltenix.css.model.pojo.EnvironmentDataObject;

import graphql.schema.DataFetchingEnvironment;

import java.util.List;

/**
 * Batches environment lookups by id.
 */
public class EnvironmentDataLoader extends FlexGraphQLDataLoader<EnvironmentDataObject, Long> {

    public static final String LOADER_KEY = "environmentById";

    @Override
    public String getKey() {
        return LOADER_KEY;
    }

    @Override
    protected List<EnvironmentDataObject> getIN(List<Long> pKeys, DataFetchingEnvironment pDataFetchingEnvironment) {
        // All ids of a batch go to one IN lookup instead of one query per environment.
        return new EnvironmentAPI().getDataObjectsIN(pKeys);
    }

    @Override
    public Long getPrimaryKey(EnvironmentDataObject pItem) {
        // The id each loaded environment answers, used to hand it back to the field that asked for
        // that id.
        return pItem.getEnvironmentId();
    }
}
