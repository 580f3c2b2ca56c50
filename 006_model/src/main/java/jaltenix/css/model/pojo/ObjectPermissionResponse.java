/*
 * Mutable holder of one object's type, id and allowed action names.
 */
package jaltenix.css.model.pojo;

import jaltenix.ff.common.core.pojos.BasePOJO;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions the current user may do on one object.
 */
public class ObjectPermissionResponse extends BasePOJO {

    private static final long serialVersionUID = 1L;

    private String mObjectType;
    private Long mObjectId;
    /**
     * Starts as an empty ArrayList, so getPermittedActions is non-null unless null is passed to
     * the setter. The getter returns the live list, which callers can add to.
     */
    private List<String> mPermittedActions = new ArrayList<>();

    public String getObjectType() {
        return mObjectType;
    }

    public void setObjectType(String pObjectType) {
        mObjectType = pObjectType;
    }

    public Long getObjectId() {
        return mObjectId;
    }

    public void setObjectId(Long pObjectId) {
        mObjectId = pObjectId;
    }

    public List<String> getPermittedActions() {
        return mPermittedActions;
    }

    public void setPermittedActions(List<String> pPermittedActions) {
        mPermittedActions = pPermittedActions;
    }
}
