/*
 * Abstract base for request-creation payloads, holding the fields every such request shares: an
 * optional name, the application type, the run type and a list of data sources. Subclasses add
 * what a specific kind of request needs.
 */
package jaltenix.css.model.pojo;

import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;
import jaltenix.ff.common.core.pojos.BasePOJO;

import java.util.List;

import javax.annotation.Nullable;

public abstract class RequestCreatePojo extends BasePOJO
{

    private static final long             serialVersionUID = 566374069613679532L;

    /**
     * Only the name is marked nullable; the other fields carry no annotation and none of the
     * setters check their input.
     */
    @Nullable
    private String 						  mName;
    private CSSApplicationTypeEnum        mApplicationType;
    private CSSRunTypeEnum                mRunType;
    /**
     * The setter stores the caller's list itself, so later changes to that list show through here.
     */
    private List<RequestDataSourceDataObject> mDataSources;

    public CSSApplicationTypeEnum getApplicationType()
    {
        return mApplicationType;
    }

    public void setApplicationType(CSSApplicationTypeEnum pApplicationType)
    {
        this.mApplicationType = pApplicationType;
    }

    public CSSRunTypeEnum getRunType()
    {
        return mRunType;
    }

    public void setRunType(CSSRunTypeEnum pRunType)
    {
        this.mRunType = pRunType;
    }

    public List<RequestDataSourceDataObject> getDataSources()
    {
        return mDataSources;
    }

    public void setDataSources(List<RequestDataSourceDataObject> pDataSources)
    {
        this.mDataSources = pDataSources;
    }

    @Nullable
    public String getName()
    {
        return mName;
    }

    public void setName(@Nullable String pName)
    {
        this.mName = pName;
    }

}
