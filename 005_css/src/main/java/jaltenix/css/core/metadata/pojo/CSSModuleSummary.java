/*
 * Carries a flat view of a module: code, name, description and custom flag, plus a license area
 * and a root group name held as plain strings. It keeps no parent link, so those two values are
 * stored rather than computed. Each is filled only by its setter; the matching CSSModule methods
 * compute values of the same kind.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serial;
import java.io.Serializable;

public class CSSModuleSummary implements Serializable {

    @Serial
    private static final long serialVersionUID = -7681790557659883400L;

    private String mCode;
    private String mName;
    private String mDescription;
    private boolean mCustom;
    /**
     * Stays null unless set, as nothing in this class derives it.
     */
    private String mLicenseArea;
    private String mRootGroupName;

    public String getCode() {
        return mCode;
    }

    public void setCode(String pCode) {
        mCode = pCode;
    }

    public boolean isCustom() {
        return mCustom;
    }

    public void setCustom(boolean pCustom) {
        mCustom = pCustom;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String pDescription) {
        mDescription = pDescription;
    }

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public String getLicenseArea() {
        return mLicenseArea;
    }

    public void setLicenseArea(String pLicenseArea) {
        mLicenseArea = pLicenseArea;
    }

    public String getRootGroupName() {
        return mRootGroupName;
    }

    public void setRootGroupName(String pRootGroupName) {
        mRootGroupName = pRootGroupName;
    }

    @Override
    public String toString() {
        return "CSSModuleSummary{" +
                "mCode=" + mCode +
                ", mName=" + mName +
                ", mCustom=" + mCustom +
                ", mLicenseArea=" + mLicenseArea +
                ", mRootGroupName=" + mRootGroupName +
                '}';
    }
}
