/*
 * Keeps property definitions in a HashMap keyed by string and can return them as a list ordered by
 * sequence number.
 */
package jaltenix.css.core.metadata.pojo.propertydefinition;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CSSPropertyDefinitionSet implements Serializable {
  private Map<String, CSSPropertyDefinition> mPropertyDefinitionMap = new HashMap<>();

  /**
   * Returns map of property definitions
   *
   * @return property definition map
   */
  public Map<String, CSSPropertyDefinition> getPropertyDefinitionMap() {
    return mPropertyDefinitionMap;
  }

  /**
   * Stores the given map reference as is, so later changes to the caller's map show up in this
   * set.
   */
  public void setPropertyDefinitionMap(final Map<String, CSSPropertyDefinition> pPropertyDefinitionMap) {
    mPropertyDefinitionMap = pPropertyDefinitionMap;
  }

  /**
   * Sorts ascending by sequence number, so 3, 1, 2 become 1, 2, 3; equal numbers keep the
   * HashMap's unspecified order, and the returned list is unmodifiable.
   */
  public List<CSSPropertyDefinition> toPropertyDefinitionList() {
    return mPropertyDefinitionMap
        .values()
        .stream()
        .sorted(Comparator.comparingInt(CSSPropertyDefinition::getSequenceNumber))
        .toList();
  }

  @Override
  public String toString() {
    return "CSSPropertyDefinitionSet{" +
        "mPropertyDefinitionMap=" + mPropertyDefinitionMap +
        '}';
  }
}
