/*
 * Loader for the RUN_OPTIONS input of requests; the parent class does the query.
 */
package jaltenix.css.model.graphql.graph.dataloaders;

import jaltenix.css.model.enums.RequestInputEnum;

/**
 * Loads the run options input of requests.
 */
public class RequestRunOptionsDataLoader extends RequestInputsDataLoader {

    public static final String LOADER_KEY = "requestRunOptions";

    @Override
    public String getKey() {
        return LOADER_KEY;
    }

    @Override
    protected RequestInputEnum getInputCode() {
        // The code the parent's query filters the input rows by.
        return RequestInputEnum.RUN_OPTIONS;
    }
}
