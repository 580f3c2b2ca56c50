/*
 * Represents one selectable list entry with a label, a value and an optional description. Equality
 * and hashing use only the value, so entries with different labels but the same value count as one
 * in sets and maps.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serial;
import java.io.Serializable;
import java.util.Objects;

public class CSSListItem implements Serializable {
    @Serial
    private static final long serialVersionUID = 4954566335188756821L;
    private String mLabel;
    private String mValue;
    private String mDescription;

    public CSSListItem() {
    }

    public CSSListItem(String pLabel, String pValue, String pDescription) {
        mLabel = pLabel;
        mValue = pValue;
        mDescription = pDescription;
    }

    public CSSListItem(String pLabel, String pValue) {
        mLabel = pLabel;
        mValue = pValue;
    }

    /**
     * Uses the value as its own label; for example new CSSListItem("EUR") has both label and value
     * "EUR".
     */
    public CSSListItem(String pValue) {
        mLabel = pValue;
        mValue = pValue;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String pDescription) {
        mDescription = pDescription;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String pLabel) {
        mLabel = pLabel;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String pValue) {
        mValue = pValue;
    }

    /**
     * Compares only mValue; for example items ("Yes","Y") and ("Ja","Y") are equal, so a HashSet
     * keeps only the first one added. Two null values are equal through Objects.equals.
     */
    @Override
    public boolean equals(Object pObject) {
        if (pObject instanceof CSSListItem other) {
            return Objects.equals(mValue, other.mValue);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only mValue, which keeps it consistent with equals.
        return Objects.hash(mValue);
    }

    @Override
    public String toString() {
        return "CSSListItem{" +
                "mLabel=" + mLabel +
                ", mValue=" + mValue +
                ", mDescription=" + mDescription +
                '}';
    }
}
