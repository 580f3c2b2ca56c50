package jaltenix.css.model.pojo;

import jaltenix.css.model.security.CSSSecurityObjectType;

/**
 * One object: its security object type and id.
 */
public record ObjectTypeIdKey(CSSSecurityObjectType objectType, Long objectId) {
}
