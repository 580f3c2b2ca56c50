/*
 * Ties the generic CRUD API base to the CSS transaction helpers and to CSSAccessChecker. Each
 * pre-access hook runs only when the subclass names a security object type. Read and delete pass
 * an object id only when object-level security is on and the key is a Long. Create and update
 * never pass one.
 */
package jaltenix.css.model.api;

import jaltenix.core.dataaccess.exceptions.FlexSecurityViolationException;
import jaltenix.core.dataaccess.jdbc.FlexCrudAPI;
import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.services.security.FlexSecurityObjectType;
import jaltenix.css.model.security.CSSAccessChecker;

/**
 * Base of the CSS APIs over one table. The access checks ask the global permissions of the
 * security object type, or those of the object when object level security is supported; an API
 * without an object type checks nothing.
 */
public abstract class AbstractCSSCrudAPI<D extends FlexDataObject, R extends FlexDBRow<D, R>, K, A extends FlexCrudDBAccess<D, R, K>>
        extends FlexCrudAPI<D, R, K, A> implements CSSTransactionCallbacks {

    /**
     * Returning null switches off all four checks below.
     */
    protected abstract FlexSecurityObjectType getFlexSecurityObjectType();

    /**
     * Subclasses override this to let read and delete checks see their object id.
     */
    protected boolean isObjectLevelSecuritySupported() {
        return false;
    }

    /**
     * Both overrides route to the interface defaults, so CRUD calls get a transaction named after
     * the concrete class and method, and the same unchecked-exception conversion as the other CSS
     * APIs.
     */
    @Override
    public CSSAPITransaction initiateTransaction(String pMethodName) {
        return CSSTransactionCallbacks.super.initiateTransaction(pMethodName);
    }

    @Override
    public RuntimeException handleException(Exception pException) {
        return CSSTransactionCallbacks.super.handleException(pException);
    }

    /**
     * Any other key type, or the feature being off, yields null; for example, a Long 7 with
     * support on gives 7, and a String key gives null.
     */
    private Long objectId(K pId) {
        return isObjectLevelSecuritySupported() && pId instanceof Long ? (Long) pId : null;
    }

    @Override
    protected void doPreCreateAccessCheck() throws FlexSecurityViolationException {
        if (getFlexSecurityObjectType() != null) {
            CSSAccessChecker.checkCreateAccess(getFlexSecurityObjectType());
        }
    }

    @Override
    protected void doPreReadAccessCheck(K pId) throws FlexSecurityViolationException {
        if (getFlexSecurityObjectType() != null) {
            CSSAccessChecker.checkReadAccess(getFlexSecurityObjectType(), objectId(pId));
        }
    }

    /**
     * Update is checked with create-update access and no object id, whatever
     * isObjectLevelSecuritySupported returns.
     */
    @Override
    protected void doPreUpdateAccessCheck(D pDataObject) throws FlexSecurityViolationException {
        if (getFlexSecurityObjectType() != null) {
            CSSAccessChecker.checkCreateUpdateAccess(getFlexSecurityObjectType());
        }
    }

    @Override
    protected void doPreDeleteAccessCheck(K pId) throws FlexSecurityViolationException {
        if (getFlexSecurityObjectType() != null) {
            CSSAccessChecker.checkDeleteAccess(getFlexSecurityObjectType(), objectId(pId));
        }
    }
}
