/*
 * Loader for the RUN_ENTITIES input of requests; the parent class does the query.
 */
package jaltenix.css.model.graphql.graph.dataloaders;

import jaltenix.css.model.enums.RequestInputEnum;

/**
 * Loads the entities input of requests.
 */
public class RequestEntitiesDataLoader extends RequestInputsDataLoader {

    public static final String LOADER_KEY = "requestEntities";

    @Override
    public String getKey() {
        return LOADER_KEY;
    }

    @Override
    protected RequestInputEnum getInputCode() {
        // The code the parent's query filters the input rows by.
        return RequestInputEnum.RUN_ENTITIES;
    }
}
