/*
 * Carries one named group of property data objects as a mutable, serializable bean.
 */
package jaltenix.core.services.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named group of DB properties, e.g. CSS_GENERAL_SETTINGS, with its properties in sequence order.
 */
public class DbProperties implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mDbPropertiesName;
    /**
     * Starts empty, so getProperties returns a list rather than null unless setProperties is given
     * null.
     */
    private List<DbPropertiesDataObject> mProperties = new ArrayList<>();

    public String getDbPropertiesName() {
        return mDbPropertiesName;
    }

    public void setDbPropertiesName(String pDbPropertiesName) {
        mDbPropertiesName = pDbPropertiesName;
    }

    /**
     * Hands out the live list; adding to it changes this group.
     */
    public List<DbPropertiesDataObject> getProperties() {
        return mProperties;
    }

    public void setProperties(List<DbPropertiesDataObject> pProperties) {
        mProperties = pProperties;
    }

    @Override
    public String toString() {
        return "DbProperties{" + mDbPropertiesName + ", " + mProperties + "}";
    }
}
