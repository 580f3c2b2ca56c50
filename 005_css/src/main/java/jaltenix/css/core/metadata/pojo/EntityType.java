/*
 * Describes an entity type by code and name, together with its LOV SQL entries and its
 * exists-check conditions; all four values are stored and returned exactly as given.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;
import java.util.List;

public class EntityType implements Serializable {
  private String mCode;
  private String mName;
  private List<EntityTypeLOVSql> mLovSqls;
  /**
   * Wildcard-typed, so each condition in the list can carry a different config type.
   */
  private List<CheckExistsCondition<?>> mCheckExistsConditions;

  public String getCode() {
    return mCode;
  }

  public void setCode(String pCode) {
    mCode = pCode;
  }

  public List<EntityTypeLOVSql> getLovSqls() {
    return mLovSqls;
  }

  public void setLovSqls(List<EntityTypeLOVSql> pLovSqls) {
    mLovSqls = pLovSqls;
  }

  public String getName() {
    return mName;
  }

  public void setName(String pName) {
    mName = pName;
  }

  public List<CheckExistsCondition<?>> getCheckExistsConditions() {
    return mCheckExistsConditions;
  }

  public void setCheckExistsConditions(List<CheckExistsCondition<?>> pCheckExistsConditions) {
    mCheckExistsConditions = pCheckExistsConditions;
  }

  @Override
  public String toString() {
    // Prints only code and name, leaving out the SQL and condition lists.
    return "EntityType{" +
        "mCode=" + mCode +
        ", mName=" + mName +
        '}';
  }
}
