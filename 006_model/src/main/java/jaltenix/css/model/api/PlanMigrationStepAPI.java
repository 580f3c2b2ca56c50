/*
 * Provides the inherited create, read, update and delete operations for plan migration steps over
 * PlanMigrationStepDBAccess. It has no security object type and object-level security is turned
 * off. Unlike PlanMigrationAPI, it adds no checks of its own against the owning plan.
 */
package jaltenix.css.model.api;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.services.security.FlexSecurityObjectType;
import jaltenix.css.model.jdbc.PlanMigrationStepDBAccess;
import jaltenix.css.model.jdbc.entities.PlanMigrationStepDBRow;
import jaltenix.css.model.pojo.PlanMigrationStepDataObject;

import org.jspecify.annotations.Nullable;

/**
 * Plan Migration Step management API
 */
public class PlanMigrationStepAPI extends AbstractCSSCrudAPI<PlanMigrationStepDataObject, PlanMigrationStepDBRow, Long, PlanMigrationStepDBAccess> {
    @Override
    protected @Nullable FlexSecurityObjectType getFlexSecurityObjectType() {
        return null;
    }

    @Override
    protected PlanMigrationStepDBAccess getDBAccess(FlexTransaction pTransaction) {
        return new PlanMigrationStepDBAccess(pTransaction);
    }

    protected boolean isObjectLevelSecuritySupported() {
        return false;
    }
}
