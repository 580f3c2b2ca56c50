/*
 * Small mutable holder pairing an environment id with a status enum and a free-text message.
 * Accessors store and return fields unchecked.
 */
package jaltenix.css.model.pojo;

import jaltenix.css.model.enums.EnvironmentStatusEnum;
import jaltenix.ff.common.core.pojos.BasePOJO;

/**
 * Whether an environment answered its last connection test, with the test's message.
 */
public class EnvironmentStatusDataObject extends BasePOJO {

    /**
     * Pinned so that Java serialization does not derive an id from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private Long mEnvironmentId;
    private EnvironmentStatusEnum mStatus;
    /**
     * Null until set, and nothing ties its content to the status value.
     */
    private String mMessage;

    public Long getEnvironmentId() {
        return mEnvironmentId;
    }

    public void setEnvironmentId(Long pEnvironmentId) {
        mEnvironmentId = pEnvironmentId;
    }

    public EnvironmentStatusEnum getStatus() {
        return mStatus;
    }

    public void setStatus(EnvironmentStatusEnum pStatus) {
        mStatus = pStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String pMessage) {
        mMessage = pMessage;
    }
}
