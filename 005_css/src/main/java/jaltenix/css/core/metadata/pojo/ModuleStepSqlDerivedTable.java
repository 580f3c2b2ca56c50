package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;

/**
 * One concrete table (schema and object name) that can stand for a step table placeholder, with
 * the where condition it adds and the condition under which it applies.
 */
public class ModuleStepSqlDerivedTable implements Serializable {

    private static final long serialVersionUID = -7460046611508716745L;

    private String mSchema;
    private String mObjectName;
    private String mWhere;
    /**
     * Held directly as an object. Unlike the SQL classes, no condition code is kept here to link
     * from.
     */
    private CheckExistsCondition<?> mCheckExistsConditionObject;

    public String getSchema() {
        return mSchema;
    }

    public void setSchema(String pSchema) {
        mSchema = pSchema;
    }

    public String getObjectName() {
        return mObjectName;
    }

    public void setObjectName(String pObjectName) {
        mObjectName = pObjectName;
    }

    public String getWhere() {
        return mWhere;
    }

    public void setWhere(String pWhere) {
        mWhere = pWhere;
    }

    public CheckExistsCondition<?> getCheckExistsConditionObject() {
        return mCheckExistsConditionObject;
    }

    public void setCheckExistsConditionObject(CheckExistsCondition<?> pCheckExistsConditionObject) {
        mCheckExistsConditionObject = pCheckExistsConditionObject;
    }

    @Override
    public String toString() {
        // The condition object is left out of the text.
        return "ModuleStepSqlDerivedTable{" +
                "mSchema=" + mSchema +
                ", mObjectName=" + mObjectName +
                ", mWhere=" + mWhere +
                '}';
    }
}
