/*
 * Holds a tree of insertion-ordered, string-keyed values. Each value is one of three sealed kinds:
 * a serializable leaf, a nested object node, or a list of values. with puts an entry and returns
 * the node so entries can be chained.
 */
package jaltenix.css.report.output.document.input;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class DataNode extends LinkedHashMap<String, DataNode.INodeValue> {

  public sealed interface INodeValue extends Serializable permits TextNodeValue, ObjectNodeValue, ListNodeValue {
  }

  public record TextNodeValue(Serializable value) implements INodeValue {
  }

  public final static class ObjectNodeValue extends DataNode implements INodeValue {
    public ObjectNodeValue() {
    }

    /**
     * putAll copies the entries only, so the copy shares its child values with pRunDetails.
     */
    public ObjectNodeValue(ObjectNodeValue pRunDetails) {
      this.putAll(pRunDetails);
    }

    @Override
    public ObjectNodeValue with(String key, INodeValue value) {
      super.with(key, value);
      return this;
    }
  }

  public record ListNodeValue(List<? extends INodeValue> value) implements INodeValue {
  }

  public DataNode with(String key, INodeValue value) {
    super.put(key, value);
    return this;
  }
}
