package jaltenix.css.model.graphql.graph.dataloaders;

import jaltenix.core.dataaccess.graphql.dataloader.FlexGraphQLDataLoader;
import jaltenix.core.dataaccess.jdbc.FlexCrudAPI;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.pojo.FlexDataObject;

import graphql.schema.DataFetchingEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the children of several parents with one query and hands each parent the list of its
 * children.
 *
 * @param <T> the child
 * @param <K> the parent key
 */
public abstract class OneToManyDataLoader<T extends FlexDataObject, K> extends FlexGraphQLDataLoader<List<T>, K> {

    protected abstract FlexCrudAPI<T, ?, ?, ?> getAPI();

    /**
     * The criteria selecting the children of the parents.
     */
    protected abstract FlexDBQueryCriteria getQueryCriteria(List<K> pKeys);

    /**
     * The parent key of a child.
     */
    protected abstract K getItemKey(T pItem);

    @Override
    protected List<List<T>> getIN(List<K> pKeys, DataFetchingEnvironment pDataFetchingEnvironment) {
        Map<K, List<T>> byParent = new LinkedHashMap<>();
        for (T item : getAPI().getDataObjectsByQueryAndOrderCriteria(getQueryCriteria(pKeys), null, null).getItems()) {
            // Lists follow the order in which parents first appear in the results, not the order
            // of pKeys. A parent without children gets no list.
            byParent.computeIfAbsent(getItemKey(item), k -> new ArrayList<>()).add(item);
        }
        return new ArrayList<>(byParent.values());
    }

    @Override
    public K getPrimaryKey(List<T> pItems) {
        // Never empty: a list is only created together with its first item.
        return getItemKey(pItems.get(0));
    }
}
