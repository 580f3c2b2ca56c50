/*
 * Builds SQL WHERE fragments that limit query results to objects the current user may act on,
 * using the CSS.VOBJECTPERMISSION view keyed by user id, action type, object type and object id.
 * andHasPermission and orHasPermission decide whether to filter at all. Internal executions,
 * administrators, and GraphQL nested queries or GraphQL-readable object types get an always-true
 * term. All other callers get an EXISTS subquery written by addSecurityClause. The two fixed-text
 * methods add request and plan-child restrictions that correlate with an outer table alias R. Each
 * '?' they write is paired with a saveParameterValue call carrying the current user's internal id,
 * saved in placeholder order.
 */
package jaltenix.css.model.jdbc.framework;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexJDBCDef;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.utils.FlexCoreContext;
import jaltenix.css.model.security.CSSSecurityActionType;
import jaltenix.css.model.security.CSSSecurityManager;
import jaltenix.css.model.security.CSSSecurityObjectType;
import jaltenix.ff.common.core.context.FlexContext;

/**
 * Query criteria that adds CSS object permission checks to the WHERE clause.
 * <p>Permission checks are skipped for internal executions and administrators.
 */

public class CSSDBQueryCriteria extends FlexDBQueryCriteria
{

    public CSSDBQueryCriteria ()
    {
    }

    public CSSDBQueryCriteria (FlexJDBCDef pQueryDef)
    {
        super(pQueryDef);
    }

    /**
     * Maps the generic read check onto the READ action name, so it behaves exactly like
     * andHasPermission with READ.
     */
    @Override
    public FlexDBQueryCriteria andHasReadPermission (String pObjectType, int pAttributeIndexOfColumnToSelect)
    {
        return this.andHasPermission(CSSSecurityActionType.READ.name(), pObjectType, pAttributeIndexOfColumnToSelect);
    }

    public FlexDBQueryCriteria andHasPermission (String pSecurityAction, String pObjectType, int pAttributeIndexOfColumnToSelect)
    {
        // Filtering applies only when the caller is neither in an internal execution nor an
        // administrator. In the GraphQL branch below, valueOf throws IllegalArgumentException for
        // a name that is not a CSSSecurityObjectType constant, but it is only evaluated for root
        // queries.
        if (!FlexCoreContext.singleton().isInternalExecution() && !new CSSSecurityManager().isAdministrator())
        {
            // During Graphql execution, skip the check for nested queries or object types that allow reads.
            if ((FlexCoreContext.singleton().isGraphqlExecution()) &&
                ((!FlexCoreContext.singleton().isGraphqlRootQuery()) || (CSSSecurityObjectType.valueOf(pObjectType).isGraphqlReadAllowed())))
            {
                // Joins with AND and appends an always-true predicate, so the call still adds a
                // term but narrows nothing.
                this.operator("AND");
                mWhere.append("1 = 1 ");
                return this;
            }

            // Opens an AND EXISTS group; addSecurityClause writes the subquery and closes the
            // parenthesis, so these two calls must stay paired.
            this.andExistsStartParentheses();
            this.addSecurityClause(pSecurityAction, pObjectType, pAttributeIndexOfColumnToSelect);
            return this;
        }
        else
        {
            // Exempt callers get the same always-true term as the GraphQL skip, so the chained
            // result has the same shape either way.
            this.operator("AND");
            mWhere.append("1 = 1 ");

            return this;
        }
    }

    /**
     * Writes the permission subquery body, which requires a VOBJECTPERMISSION row for the current
     * user with this action and object type, whose object id equals the chosen column of the outer
     * row.
     */
    private void addSecurityClause (String pSecurityAction, String pObjectType, int pAttributeIndexOfColumnToSelect)
    {
        mWhere.append("SELECT * FROM CSS.VOBJECTPERMISSION VOP WHERE VOP.USER_ID = ? AND VOP.ACTION_TYPE = '");
        // Action and object type go into the SQL text as quoted literals, while the user id is
        // bound through the single placeholder.
        mWhere.append(pSecurityAction);
        mWhere.append("'");

        mWhere.append(" AND VOP.OBJECT_TYPE = '");
        mWhere.append(pObjectType);
        mWhere.append("' AND VOP.OBJECT_ID = ");
        // Resolves the attribute index to its column name in the query definition, which ties the
        // subquery to each outer row.
        mWhere.append(((FlexDBColumn) mDef.getColumns().get(pAttributeIndexOfColumnToSelect)).getColumnName());

        this.endParentheses();
        // Saved after the text is written, so the bound value lines up with the one '?' in this
        // subquery.
        saveParameterValue(new FlexLongDBColumn(0, "USER_ID"), FlexContext.singleton().getUserProfile().getUserInternalId()); 
    }

    /**
     * Mirror of andHasPermission that joins with OR, both for the always-true term and for the
     * EXISTS group.
     */
    public FlexDBQueryCriteria orHasPermission (String pSecurityAction, String pObjectType, int pAttributeIndexOfColumnToSelect)
    {

        if (!FlexCoreContext.singleton().isInternalExecution() && !new CSSSecurityManager().isAdministrator())
        {
            // During Graphql execution, skip the check for nested queries or object types that allow reads.
            if ((FlexCoreContext.singleton().isGraphqlExecution()) &&
                ((!FlexCoreContext.singleton().isGraphqlRootQuery()) || (CSSSecurityObjectType.valueOf(pObjectType).isGraphqlReadAllowed())))
            {
                this.operator("OR");
                mWhere.append("1 = 1 ");
                return this;
            }

            this.orExistsStartParentheses();
            this.addSecurityClause(pSecurityAction, pObjectType, pAttributeIndexOfColumnToSelect);
            return this;
        }
        else
        {
            this.operator("OR");
            mWhere.append("1 = 1 ");

            return this;
        }

    }

    /**
     * Expects the outer request table to be aliased R. A request is excluded if any of its
     * REQUEST_SECURITY entries lacks a READ permission for the user. When it has a process
     * definition or a plan, the user must own it or hold READ on it. A request with no security
     * rows and a null process definition and plan passes.
     */
    public FlexDBQueryCriteria addRequestReadSecurityClause ()
    {
        super.andWhereClause(
                " NOT EXISTS (SELECT 1 FROM CSS.REQUEST_SECURITY RS WHERE RS.REQUEST_ID = R.REQUEST_ID AND NOT EXISTS (" + "SELECT 1 FROM CSS.VOBJECTPERMISSION OP  " + "WHERE OP.USER_ID = ? " + "AND OP.OBJECT_TYPE = RS.OBJECT_TYPE " + "AND OP.ACTION_TYPE = 'READ' "
                        + "AND OP.OBJECT_ID  = RS.OBJECT_ID)) " +
                        "AND (R.PROCESS_DEFINITION_ID IS NULL " +
                        "OR EXISTS (SELECT PD.PROCESS_DEFINITION_ID " +
                        "FROM CSS.PROCESS_DEFINITION PD " +
                        "WHERE PD.PROCESS_DEFINITION_ID = R.PROCESS_DEFINITION_ID " +
                        "AND PD.OWNER_ID = ?) " +
                        "OR EXISTS (SELECT * " +
                        "FROM CSS.VOBJECTPERMISSION VOP " +
                        "WHERE VOP.USER_ID = ? " +
                        "AND VOP.OBJECT_TYPE = 'PROCESS_DEFINITION'  " +
                        "AND VOP.ACTION_TYPE = 'READ' " +
                        "AND VOP.OBJECT_ID = R.PROCESS_DEFINITION_ID)) " +
                        
                        "AND (R.PLAN_ID IS NULL " +
                        "OR EXISTS (SELECT P.PLAN_ID " +
                        "FROM CSS.CSS_PLAN P " +
                        "WHERE P.PLAN_ID = R.PLAN_ID " +
                        "AND P.OWNER_ID = ?) " +
                        "OR EXISTS (SELECT * " +
                        "FROM CSS.VOBJECTPERMISSION VOP " +
                        "WHERE VOP.USER_ID = ? " +
                        "AND VOP.OBJECT_TYPE = 'PLAN' " +
                        "AND VOP.ACTION_TYPE = 'READ' " +
                        "AND VOP.OBJECT_ID = R.PLAN_ID)) ");
        // The fixed text holds five placeholders, all taking the current user's id, so exactly
        // five values are saved; adding or removing a '?' needs a matching change here.
        Long currentUserId = FlexContext.singleton().getUserProfile().getUserInternalId();
        saveParameterValue(new FlexLongDBColumn(0, "USER_ID"), currentUserId); 
        saveParameterValue(new FlexLongDBColumn(0, "USER_ID"), currentUserId);
        saveParameterValue(new FlexLongDBColumn(0, "USER_ID"), currentUserId);
        saveParameterValue(new FlexLongDBColumn(0, "USER_ID"), currentUserId);
        saveParameterValue(new FlexLongDBColumn(0, "USER_ID"), currentUserId);
        return this;
    }
    
    /**
     * Limits rows of a plan child table, aliased R, to those whose plan the user owns or may READ;
     * it returns nothing, so it cannot be chained.
     */
    public void addPlanReadSecurityClauseForPlanChildTable ()
    {
        super.andWhereClause(
                        " (EXISTS (SELECT PLAN_ID " +
                        "FROM CSS.CSS_PLAN " +
                        "WHERE OWNER_ID = ? " +
                        "AND PLAN_ID = R.PLAN_ID) " +
                        "OR EXISTS (SELECT * " +
                        "FROM CSS.VOBJECTPERMISSION VOP " +
                        "WHERE VOP.USER_ID = ? " +
                        "AND VOP.OBJECT_TYPE = 'PLAN'  " +
                        "AND VOP.ACTION_TYPE = 'READ' " +
                        "AND VOP.OBJECT_ID = PLAN_ID) ) ");
        Long currentUserId = FlexContext.singleton().getUserProfile().getUserInternalId();
        // Two placeholders, owner then user, both receive the current user's id in placeholder
        // order.
        saveParameterValue(new FlexLongDBColumn(0, "OWNER_ID"), currentUserId);
        saveParameterValue(new FlexLongDBColumn(0, "USER_ID"), currentUserId);
    }

}
