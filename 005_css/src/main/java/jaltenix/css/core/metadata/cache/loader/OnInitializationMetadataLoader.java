package jaltenix.css.core.metadata.cache.loader;

import jaltenix.css.core.metadata.cache.MetadataReader;
import jaltenix.css.core.metadata.exception.MetadataDuplicateObjectException;
import jaltenix.css.core.metadata.exception.MetadataMissingAttributesException;
import jaltenix.css.core.metadata.exception.MetadataReadException;
import jaltenix.css.core.metadata.exception.MetadataValidationException;
import jaltenix.css.core.metadata.pojo.CheckExistsCondition;
import jaltenix.css.core.metadata.pojo.listdata.CSSListData;
import jaltenix.css.core.metadata.pojo.listdata.CSSListDataSourceType;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Loads all objects of one type from one metadata file when the cache is built.
 */
public abstract class OnInitializationMetadataLoader<T extends Serializable> {

    protected final MetadataReader mReader;

    protected OnInitializationMetadataLoader(MetadataReader pReader) {
        mReader = pReader;
    }

    /**
     * @return the type under which the cache keeps the loaded objects
     */
    public abstract Class<? extends Serializable> getType();

    public abstract String getFileName();

    /**
     * @param pCache the cache loaded so far, by type
     * @return the loaded objects by key
     */
    public abstract Map<String, T> load(Map<Class<? extends Serializable>, Map<String, ? extends Serializable>> pCache);

    /**
     * Reads the file as a list of objects of {@link #getType()}, checks each with the validator (if
     * any) and maps it by the key function, in file order. A key met twice fails the load.
     */
    @SuppressWarnings("unchecked")
    protected Map<String, T> loadObjectMapForFile(Function<T, String> pKeyFunction, Consumer<T> pValidator) {
        // getType() must name T itself, because this cast is not checked.
        List<T> objects = mReader.readList(getFileName(), (Class<T>) getType());
        validateMetadataObjectIsNotNull(objects, getFileName());

        Map<String, T> objectMap = new LinkedHashMap<>();
        for (T object : objects) {
            // The validator runs before the key is taken, so it sees every object, duplicates
            // included, and may fail first.
            if (pValidator != null) {
                pValidator.accept(object);
            }
            String key = pKeyFunction.apply(object);
            // The second object with a key fails the load, e.g. two groups coded A in
            // RunOptions.json give "RunOptionsGroup A is defined more than once in
            // RunOptions.json".
            if (objectMap.put(key, object) != null) {
                throw new MetadataDuplicateObjectException(getType().getSimpleName(), key, getFileName());
            }
        }
        return objectMap;
    }

    protected void validateMetadataObjectIsNotNull(Object pObject, String pFileName) {
        if (pObject == null) {
            throw new MetadataReadException(pFileName, "Metadata file holds no object");
        }
    }

    /**
     * The root object (code ROOT) of a tree of groups must be defined.
     */
    protected void validateRootObject(Object pRoot, String pFileName) {
        // For example: "No ROOT ModuleGroup is defined in ModuleGroups.json".
        if (pRoot == null) {
            throw new MetadataValidationException(String.format("No ROOT %s is defined in %s", getType().getSimpleName(), pFileName));
        }
    }

    /**
     * A list whose values come from SQL must give its SQL.
     */
    protected void validateListData(CSSListData pListData, String pObjectType, String pObjectCode) {
        // Null list data and Static lists pass; only Sql lists with empty lov SQLs fail.
        if (pListData != null && pListData.getSourceType() == CSSListDataSourceType.Sql
                && FlexCommonUtils.isEmpty(pListData.getLovSqls())) {
            throw new MetadataMissingAttributesException("List data SQL", pObjectType, pObjectCode, getFileName());
        }
    }

    /**
     * Links each SQL that names a check-exists condition to the owner's condition of that code; a
     * code with no match leaves the object unset, so the SQL always applies.
     */
    protected <S> void linkCheckExistsConditions(List<CheckExistsCondition<?>> pConditions, List<S> pSqls,
            Function<S, String> pConditionCode, BiConsumer<S, CheckExistsCondition<?>> pLink) {
        // With no SQLs nothing is linked and the conditions are not read.
        if (FlexCommonUtils.isEmpty(pSqls)) {
            return;
        }
        Map<String, CheckExistsCondition<?>> conditionsByCode = new HashMap<>();
        if (FlexCommonUtils.isNotEmpty(pConditions)) {
            // A later condition with the same code replaces an earlier one.
            pConditions.forEach(condition -> conditionsByCode.put(condition.getCode(), condition));
        }
        // SQLs with an empty condition code are skipped and keep whatever object they had; a code
        // with no match is linked as null.
        pSqls.stream()
                .filter(sql -> FlexCommonUtils.isNotEmpty(pConditionCode.apply(sql)))
                .forEach(sql -> pLink.accept(sql, conditionsByCode.get(pConditionCode.apply(sql))));
    }
}
