/*
 * Batch loader that fetches process definitions for many ids in one IN lookup and keys each result
 * by its process definition id.
 */
package jaltenix.css.model.graphql.graph.dataloaders;

import jaltenix.core.dataaccess.graphql.dataloader.FlexGraphQLDataLoader;
import jaltenix.css.model.api.ProcessDefinitionAPI;
import jaltenix.css.model.pojo.ProcessDefinitionDataObject;

import graphql.schema.DataFetchingEnvironment;

import java.util.List;

/**
 * Batches process definition lookups by id.
 */
public class ProcessDefinitionDataLoader extends FlexGraphQLDataLoader<ProcessDefinitionDataObject, Long> {

    public static final String LOADER_KEY = "processDefinition";

    @Override
    public String getKey() {
        return LOADER_KEY;
    }

    @Override
    protected List<ProcessDefinitionDataObject> getIN(List<Long> pKeys, DataFetchingEnvironment pDataFetchingEnvironment) {
        // One query covers every id in the batch.
        return new ProcessDefinitionAPI().getDataObjectsIN(pKeys);
    }

    @Override
    public Long getPrimaryKey(ProcessDefinitionDataObject pItem) {
        // The id a loaded definition answers, so it goes back to the field that asked for it.
        return pItem.getProcessDefinitionId();
    }
}
