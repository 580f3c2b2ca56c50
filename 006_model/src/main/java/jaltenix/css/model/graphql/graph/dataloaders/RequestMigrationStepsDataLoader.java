/*
 * Request inputs loader fixed to the MIGRATION_STEPS input code and registered under its own key.
 */
package jaltenix.css.model.graphql.graph.dataloaders;

import jaltenix.css.model.enums.RequestInputEnum;

public class RequestMigrationStepsDataLoader extends RequestInputsDataLoader {

    public static final String LOADER_KEY = "requestMigrationSteps";

    @Override
    public String getKey() {
        return LOADER_KEY;
    }

    @Override
    protected RequestInputEnum getInputCode() {
        return RequestInputEnum.MIGRATION_STEPS;
    }
}
