/*
 * Request payload for running a process definition: adds the definition id and a free-form run
 * options map to the name, application type, run type and data sources inherited from
 * RequestCreatePojo.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphInputFieldMeta;
import jaltenix.core.dataaccess.graphql.annotations.ScalarEnum;

import java.io.Serializable;
import java.util.Map;

public class ProcessRequestPojo extends RequestCreatePojo
{

    private static final long      serialVersionUID = 3986881931187660719L;

    private Long                   mProcessDefinitionId;
    private Map<String, Serializable> mRunOptions;

    public Long getProcessDefinitionId()
    {
        return mProcessDefinitionId;
    }

    public void setProcessDefinitionId(Long pProcessDefinitionId)
    {
        this.mProcessDefinitionId = pProcessDefinitionId;
    }

    public Map<String, Serializable> getRunOptions()
    {
        return mRunOptions;
    }

    /**
     * Run options arrive as a JSON map scalar; values are held as Serializable so the object stays
     * serializable.
     */
    @GraphInputFieldMeta(scalarType = ScalarEnum.JSON_MAP)
    public void setRunOptions(Map<String, Serializable> pRunOptions)
    {
        this.mRunOptions = pRunOptions;
    }

}
