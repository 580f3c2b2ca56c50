/*
 * Holds one report row, either as ordered TextValue key/value pairs or as a section heading.
 * Lookups by a plain string go through a lazily built map from each key's text to its value, which
 * is rebuilt whenever the pair map changes through this class.
 */
package jaltenix.css.report.output.document.input;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class DataRow {

  private LinkedHashMap<TextValue, TextValue> mKeyValues;
  /**
   * Transient, so it is absent after deserialization and is rebuilt on the next lookup.
   */
  private transient Map<String, TextValue> mValueLookups;
  private TextValue mSectionHeading;

  public DataRow() {
  }

  public DataRow(LinkedHashMap<TextValue, TextValue> pKeyValues) {
    mKeyValues = pKeyValues;
  }

  public DataRow(TextValue pSectionHeading) {
    mSectionHeading = pSectionHeading;
  }

  public Map<TextValue, TextValue> getKeyValues() {
    return mKeyValues;
  }

  public TextValue getValueByKey(String pKey) {
    return getValueLookups().get(pKey);
  }

  public boolean containsKey(String pKey) {
    return getValueLookups().containsKey(pKey);
  }

  public void setKeyValues(LinkedHashMap<TextValue, TextValue> pKeyValues) {
    mKeyValues = pKeyValues;
    // Cleared so the next lookup rebuilds from the new pairs instead of the old ones.
    mValueLookups = null;
  }

  public void putKeyValue(TextValue pKey, TextValue pValue) {
    if(mKeyValues == null) {
      mKeyValues = new LinkedHashMap<>();
    }
    mKeyValues.put(pKey, pValue);
    mValueLookups = null;
  }

  public TextValue getSectionHeading() {
    return mSectionHeading;
  }

  public void setSectionHeading(TextValue pSectionHeading) {
    mSectionHeading = pSectionHeading;
  }

  private Map<String, TextValue> getValueLookups() {
    if(mKeyValues == null) {
      // A row built only with a section heading has no pairs, so getValueByKey and containsKey
      // throw on it.
      throw new IllegalStateException("KeyValues not set");
    }
    // The cache is cleared when key values are set or put, and rebuilt when missing or when the
    // sizes differ.
    if(mValueLookups == null || mValueLookups.size() != mKeyValues.size()) {
      // Collectors.toMap throws IllegalStateException when two keys share the same text, for
      // example two TextValue keys both reading "Name", and throws NullPointerException for a null
      // value.
      mValueLookups = mKeyValues.entrySet().stream().collect(
          Collectors.toMap(
              pEntry -> pEntry.getKey().getTextValue(),
              Map.Entry::getValue));
    }
    return mValueLookups;
  }
}
