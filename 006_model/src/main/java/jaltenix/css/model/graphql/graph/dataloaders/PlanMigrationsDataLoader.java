/*
 * One-to-many loader that fetches all plan migrations belonging to each requested plan id in one
 * query and groups them by plan. PlanMigrationAPI supplies the rows. The criteria restrict PLANID
 * to the batch of keys, and getItemKey reads getPlanId so each migration is filed under its plan.
 */
package jaltenix.css.model.graphql.graph.dataloaders;

import jaltenix.core.dataaccess.jdbc.FlexCrudAPI;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.css.model.api.PlanMigrationAPI;
import jaltenix.css.model.jdbc.entities.CssPlanMigrationDBRow;
import jaltenix.css.model.pojo.CssPlanMigrationDataObject;

import java.util.List;

public class PlanMigrationsDataLoader
        extends OneToManyDataLoader<CssPlanMigrationDataObject, Long> {

    public static final String LOADER_KEY = "planMigrations";

    @Override
    protected FlexCrudAPI<CssPlanMigrationDataObject, ?, ?, ?> getAPI() {
        return new PlanMigrationAPI();
    }

    @Override
    protected FlexDBQueryCriteria getQueryCriteria(final List<Long> pKeys) {
        return CssPlanMigrationDBRow.getTableDef()
                .createQueryCriteria()
                .andIN(CssPlanMigrationDBRow.PLANID_INDEX, pKeys);
    }

    @Override
    protected Long getItemKey(final CssPlanMigrationDataObject pObject) {
        // This must return the plan id used in the PLANID IN criteria; a different field would
        // break the grouping.
        return pObject.getPlanId();
    }

    @Override
    public String getKey() {
        return LOADER_KEY;
    }
}
