/*
 * Loads one kind of request input, chosen by a subclass's code, for many requests with one query.
 * Each row found is keyed by its request id, so a request gets the input row carrying that code.
 */
package jaltenix.css.model.graphql.graph.dataloaders;

import jaltenix.core.dataaccess.graphql.dataloader.FlexGraphQLDataLoader;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.css.model.api.RequestInputAPI;
import jaltenix.css.model.enums.RequestInputEnum;
import jaltenix.css.model.jdbc.entities.RequestInputDBRow;
import jaltenix.css.model.pojo.RequestInputDataObject;

import graphql.schema.DataFetchingEnvironment;

import java.util.List;

/**
 * Loads one input, by its code, of each request.
 */
public abstract class RequestInputsDataLoader extends FlexGraphQLDataLoader<RequestInputDataObject, Long> {

    /**
     * Subclasses give the input code; its name is the value matched against the code column.
     */
    protected abstract RequestInputEnum getInputCode();

    @Override
    protected List<RequestInputDataObject> getIN(List<Long> pKeys, DataFetchingEnvironment pDataFetchingEnvironment) {
        FlexDBQueryCriteria criteria = RequestInputDBRow.getTableDef().createQueryCriteria();
        // Both conditions are added to the same criteria object, so a row must belong to one of
        // the requests and also carry this code.
        criteria.andIN(RequestInputDBRow.REQUESTID_INDEX, pKeys);
        criteria.andEqual(RequestInputDBRow.CODE_INDEX, getInputCode().name());
        return new RequestInputAPI().getDataObjectsByQueryAndOrderCriteria(criteria, null, null).getItems();
    }

    @Override
    public Long getPrimaryKey(RequestInputDataObject pItem) {
        // Keyed by request id rather than by row id, because callers ask by request.
        return pItem.getRequestId();
    }
}
