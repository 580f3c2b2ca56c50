/*
 * Works out, for each (object type, object id) key, which actions of that type's global security
 * policy the current user may do. It builds one response per key, asking the security manager
 * about each policy action in turn. ensureOwnerPermissions can then add an owner's fixed actions
 * to a pending response.
 */
package jaltenix.css.model.graphql.graph.dataloaders;

import jaltenix.core.dataaccess.graphql.dataloader.FlexGraphQLDataLoader;
import jaltenix.css.model.pojo.ObjectPermissionResponse;
import jaltenix.css.model.pojo.ObjectTypeIdKey;
import jaltenix.css.model.security.ActionSecurityPolicy;
import jaltenix.css.model.security.CSSSecurityActionType;
import jaltenix.css.model.security.CSSSecurityManager;
import jaltenix.css.model.security.CSSSecurityObjectType;
import jaltenix.css.model.security.CSSSecurityPolicy;
import jaltenix.css.model.security.ObjectSecurityPolicy;
import jaltenix.ff.common.core.context.FlexContext;

import graphql.schema.DataFetchingEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

/**
 * The actions of its security policy the current user may do on each object.
 */
public class ObjectPermissionDataLoader extends FlexGraphQLDataLoader<ObjectPermissionResponse, ObjectTypeIdKey> {

    public static final String LOADER_KEY = "objectPermissions";

    @Override
    public String getKey() {
        return LOADER_KEY;
    }

    @Override
    protected List<ObjectPermissionResponse> getIN(List<ObjectTypeIdKey> pKeys, DataFetchingEnvironment pDataFetchingEnvironment) {
        // One security manager serves every key and action of the batch.
        CSSSecurityManager securityManager = new CSSSecurityManager();
        List<ObjectPermissionResponse> responses = new ArrayList<>();
        // One response per key, in key order. A key whose type has no policy still gets a
        // response, with no permitted actions.
        for (ObjectTypeIdKey key : pKeys) {
            ObjectPermissionResponse response = new ObjectPermissionResponse();
            response.setObjectType(key.objectType().name());
            response.setObjectId(key.objectId());
            // The policy map is looked up by the enum constant name, the same string stored as the
            // response's object type.
            ObjectSecurityPolicy policy = CSSSecurityPolicy.GLOBAL_PERMISSIONS_MAP.get(key.objectType().name());
            if (policy != null) {
                for (ActionSecurityPolicy action : policy.getActionPolicyList()) {
                    // Each policy action type must be a CSSSecurityActionType constant name, or
                    // valueOf throws IllegalArgumentException. Both enums are turned into their
                    // framework codes before the check against this object id.
                    if (securityManager.isActionPermitted(key.objectType().getFlexSecurityObjectType().getCode(),
                            CSSSecurityActionType.valueOf(action.getActionType()).getFlexSecurityActionType().getCode(), key.objectId())) {
                        response.getPermittedActions().add(action.getActionType());
                    }
                }
            }
            responses.add(response);
        }
        return responses;
    }

    @Override
    public ObjectTypeIdKey getPrimaryKey(ObjectPermissionResponse pItem) {
        // Rebuilds the key from the type name and id stored at the top of the loop, so each
        // response maps back to the key that asked for it.
        return new ObjectTypeIdKey(CSSSecurityObjectType.valueOf(pItem.getObjectType()), pItem.getObjectId());
    }

    /**
     * Adds the actions the owner of an object always has when the current user is its owner.
     */
    public static CompletableFuture<ObjectPermissionResponse> ensureOwnerPermissions(CompletableFuture<ObjectPermissionResponse> pResponse,
            Long pOwnerId, List<CSSSecurityActionType> pOwnerActions) {
        // The user is read now, on the calling thread, so the callback checks the caller's user
        // even if it runs later on another thread.
        Long currentUserId = FlexContext.singleton().getUserProfile().getUserInternalId();
        return pResponse.thenApply(response -> {
            // A null response passes through unchanged, as does any response where the owner is
            // not the current user.
            if (response != null && Objects.equals(pOwnerId, currentUserId)) {
                for (CSSSecurityActionType action : pOwnerActions) {
                    // The contains check avoids duplicates when the policy already granted an
                    // owner action; for example with READ granted and owner actions READ and
                    // DELETE, only DELETE is added.
                    if (!response.getPermittedActions().contains(action.name())) {
                        response.getPermittedActions().add(action.name());
                    }
                }
            }
            return response;
        });
    }
}
