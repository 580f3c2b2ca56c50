/*
 * Mutable holder of decoded licence content. Scalar fields use plain setters, while the per-type
 * lists live in one map that has no setter and is filled through its getter.
 */
package jaltenix.css.model.pojo;

import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.ff.common.core.pojos.BasePOJO;

import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The content of the stored licence: customer, expiry, and the licence areas of each
 * application type.
 */
public class LicenseDetails extends BasePOJO {

    private static final long serialVersionUID = 1L;

    private String mInternalKey;
    private String mCustomerName;
    private Date mExpiryDate;
    private String mProduct;
    /**
     * A primitive int, so an unset limit reads as 0 rather than null.
     */
    private int mUserLimit;
    /**
     * Final and created once. getPlugins returns this live map, so callers add entries to it
     * directly. EnumMap rejects a null key with NullPointerException and iterates in enum
     * declaration order.
     */
    private final Map<CSSApplicationTypeEnum, List<String>> mPlugins = new EnumMap<>(CSSApplicationTypeEnum.class);

    public String getInternalKey() {
        return mInternalKey;
    }

    public void setInternalKey(String pInternalKey) {
        mInternalKey = pInternalKey;
    }

    public String getCustomerName() {
        return mCustomerName;
    }

    public void setCustomerName(String pCustomerName) {
        mCustomerName = pCustomerName;
    }

    public Date getExpiryDate() {
        return mExpiryDate;
    }

    public void setExpiryDate(Date pExpiryDate) {
        mExpiryDate = pExpiryDate;
    }

    public String getProduct() {
        return mProduct;
    }

    public void setProduct(String pProduct) {
        mProduct = pProduct;
    }

    public int getUserLimit() {
        return mUserLimit;
    }

    public void setUserLimit(int pUserLimit) {
        mUserLimit = pUserLimit;
    }

    /**
     * The licence areas of each application type.
     */
    public Map<CSSApplicationTypeEnum, List<String>> getPlugins() {
        return mPlugins;
    }

    @Override
    public String toString() {
        return "LicenseDetails[customerName=" + mCustomerName + ", expiryDate=" + mExpiryDate + ", product=" + mProduct + ", plugins=" + mPlugins + "]";
    }
}
