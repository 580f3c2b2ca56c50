/*
 * Builds the SQL listing entities of one EntityType as ENTITY_ID and ENTITY_NAME pairs, taken from
 * the first of the type's LOV SQL variants whose check-exists condition holds in the current
 * environment.
 */
package jaltenix.css.report.process.sql;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.EntityType;
import jaltenix.css.core.metadata.pojo.EntityTypeLOVSql;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;

public class EntitySQLBuilder extends ModuleSQLBuilder {

    private final EntityType mEntityType;

    public EntitySQLBuilder(final EntityType pEntityType, final CSSEnvironment pEnvironment) {
        super(pEnvironment);
        mEntityType = pEntityType;
    }


    @Override
    protected void parse() {
        // The chosen variant supplies the columns, FROM and WHERE; the aliases ENTITY_ID and
        // ENTITY_NAME stay fixed whatever variant wins.
        EntityTypeLOVSql sql = getApplicableLovSQL();
        mSQLBuilder.select(String.format("%s as ENTITY_ID", sql.getIdField()));
        mSQLBuilder.select(String.format("%s as ENTITY_NAME", sql.getValueField()));
        mSQLBuilder.from(sql.getFrom());
        mSQLBuilder.where(sql.getWhere());
    }

    private EntityTypeLOVSql getApplicableLovSQL() {
        // Variants are tried in list order and a null condition counts as met; if three variants
        // all fail it throws FlexRuntimeException with "Checked 3 lov sqls and found no valid
        // sql."
        return mEntityType.getLovSqls()
                .stream()
                .filter(lov -> evaluateCheckExistCondition(lov.getCheckExistsConditionObject()))
                .findFirst()
                .orElseThrow(() -> new FlexRuntimeException(
                        String.format("Checked %s lov sqls and found no valid sql.", mEntityType.getLovSqls().size()))
                );
    }
}
