package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * A table placeholder ({@code :<code>}) in a step's from clause and the tables that can stand for
 * it; the first whose check-exists condition holds is used.
 */
public class ModuleStepSqlTable implements Serializable {

    private static final long serialVersionUID = 1918263725090187324L;

    private String mCode;
    private String mAlias;
    /**
     * Order matters: tables are tried in list order, and the first whose condition holds is used.
     */
    private List<ModuleStepSqlDerivedTable> mDerivedTables;

    public String getCode() {
        return mCode;
    }

    public void setCode(String pCode) {
        mCode = pCode;
    }

    public String getAlias() {
        return mAlias;
    }

    public void setAlias(String pAlias) {
        mAlias = pAlias;
    }

    public List<ModuleStepSqlDerivedTable> getDerivedTables() {
        return mDerivedTables;
    }

    public void setDerivedTables(List<ModuleStepSqlDerivedTable> pDerivedTables) {
        mDerivedTables = pDerivedTables;
    }

    @Override
    public String toString() {
        return "ModuleStepSqlTable{" +
                "mCode=" + mCode +
                ", mAlias=" + mAlias +
                ", mDerivedTables=" + mDerivedTables +
                '}';
    }
}
