/*
 * Holds a module step heading's text with three styling flags: bold, repeated and underline. The
 * flags start false and the text starts null, and toString prints all four values.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;

public class ModuleStepHeading implements Serializable {

    private String mText;
    /**
     * Primitive flags, so they can never be null and read false whenever a caller never sets them.
     */
    private boolean mBold;
    private boolean mRepeated;
    private boolean mUnderline;

    public boolean isBold() {
        return mBold;
    }

    public void setBold(boolean pBold) {
        mBold = pBold;
    }

    public boolean isRepeated() {
        return mRepeated;
    }

    public void setRepeated(boolean pRepeated) {
        mRepeated = pRepeated;
    }

    public String getText() {
        return mText;
    }

    public void setText(String pText) {
        mText = pText;
    }

    public boolean isUnderline() {
        return mUnderline;
    }

    public void setUnderline(boolean pUnderline) {
        mUnderline = pUnderline;
    }

    @Override
    public String toString() {
        return "ModuleStepHeading{" +
                "mText=" + mText +
                ", mBold=" + mBold +
                ", mRepeated=" + mRepeated +
                ", mUnderline=" + mUnderline +
                '}';
    }
}
