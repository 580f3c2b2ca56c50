package jaltenix.css.plugin.input;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One data source of a run: an environment, a baseline or a plan, with the properties the plugin
 * needs to open it. The first source by sort number is the primary one.
 */
public class PluginDataSourceInput implements Serializable {

    /**
     * Instances travel inside the serialized context, so the same UID is needed on the writing and
     * reading sides.
     */
    private static final long serialVersionUID = -3141957328764512840L;

    private Long mSourceId;
    private String mName;
    private PluginDataSourceTypeEnum mType;
    private Integer mSortNumber;
    /**
     * Values must be Serializable because the map is serialized with the input. For example,
     * __FILE_LOCATION holds a Long.
     */
    private Map<String, Serializable> mProperties = new HashMap<>();
    /**
     * Values that must be masked wherever the run's output or log shows them.
     */
    private List<String> mSecureValues = new ArrayList<>();

    public Long getSourceId() {
        return mSourceId;
    }

    public void setSourceId(Long pSourceId) {
        mSourceId = pSourceId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public PluginDataSourceTypeEnum getType() {
        return mType;
    }

    public void setType(PluginDataSourceTypeEnum pType) {
        mType = pType;
    }

    public Integer getSortNumber() {
        return mSortNumber;
    }

    public void setSortNumber(Integer pSortNumber) {
        mSortNumber = pSortNumber;
    }

    public Map<String, Serializable> getProperties() {
        return mProperties;
    }

    /**
     * Setters store the given collection as is. Passing null makes the getter return null.
     */
    public void setProperties(Map<String, Serializable> pProperties) {
        mProperties = pProperties;
    }

    public List<String> getSecureValues() {
        return mSecureValues;
    }

    public void setSecureValues(List<String> pSecureValues) {
        mSecureValues = pSecureValues;
    }

    @Override
    public String toString() {
        // Properties and secure values are left out, so this text shows no property values.
        return "PluginDataSourceInput{" +
                "mSourceId=" + mSourceId +
                ", mName=" + mName +
                ", mType=" + mType +
                ", mSortNumber=" + mSortNumber +
                '}';
    }
}
