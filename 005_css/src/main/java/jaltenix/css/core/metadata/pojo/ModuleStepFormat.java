/*
 * Records how a module step is formatted: a StepFormatTypeEnum type, a name, and start and end
 * field tag strings. Nothing ties the tags together, so a start tag can be set without an end tag.
 * toString prints all four fields.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;

public class ModuleStepFormat implements Serializable {

    /**
     * Null until set, since no default type is chosen.
     */
    private StepFormatTypeEnum mType;
    private String mStartFieldTag;
    private String mEndFieldTag;
    private String mName;

    public String getEndFieldTag() {
        return mEndFieldTag;
    }

    public void setEndFieldTag(String pEndFieldTag) {
        mEndFieldTag = pEndFieldTag;
    }

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public String getStartFieldTag() {
        return mStartFieldTag;
    }

    public void setStartFieldTag(String pStartFieldTag) {
        mStartFieldTag = pStartFieldTag;
    }

    public StepFormatTypeEnum getType() {
        return mType;
    }

    public void setType(StepFormatTypeEnum pType) {
        mType = pType;
    }

    @Override
    public String toString() {
        return "ModuleStepFormat{" +
                "mType=" + mType +
                ", mStartFieldTag=" + mStartFieldTag +
                ", mEndFieldTag=" + mEndFieldTag +
                ", mName=" + mName +
                '}';
    }
}
