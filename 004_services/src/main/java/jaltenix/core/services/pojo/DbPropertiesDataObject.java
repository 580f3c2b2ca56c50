/*
 * A mutable bean for one property row that carries only its id, key, value, list data and
 * list-data-expression flag; the table's other columns have no field here.
 */
package jaltenix.core.services.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

/**
 * One DB property (a row of FF.FLX_DB_PROPERTIES).
 */
public class DbPropertiesDataObject extends FlexDataObject {

    private static final long serialVersionUID = 1L;

    private Long mDbPropertiesId;
    private String mDbPropertiesKey;
    private String mDbPropertiesValue;
    private String mListData;
    /**
     * A Boolean, so it can be null when unset, distinct from false.
     */
    private Boolean mIsListDataExpression;

    public Long getDbPropertiesId() {
        return mDbPropertiesId;
    }

    public void setDbPropertiesId(Long pDbPropertiesId) {
        mDbPropertiesId = pDbPropertiesId;
    }

    public String getDbPropertiesKey() {
        return mDbPropertiesKey;
    }

    public void setDbPropertiesKey(String pDbPropertiesKey) {
        mDbPropertiesKey = pDbPropertiesKey;
    }

    public String getDbPropertiesValue() {
        return mDbPropertiesValue;
    }

    public void setDbPropertiesValue(String pDbPropertiesValue) {
        mDbPropertiesValue = pDbPropertiesValue;
    }

    public String getListData() {
        return mListData;
    }

    public void setListData(String pListData) {
        mListData = pListData;
    }

    public Boolean getIsListDataExpression() {
        return mIsListDataExpression;
    }

    public void setIsListDataExpression(Boolean pIsListDataExpression) {
        mIsListDataExpression = pIsListDataExpression;
    }

    @Override
    public String toString() {
        // Prints only id and key; the value and list data never appear in the text.
        return "DbPropertiesDataObject{" + mDbPropertiesId + ", " + mDbPropertiesKey + "}";
    }
}
