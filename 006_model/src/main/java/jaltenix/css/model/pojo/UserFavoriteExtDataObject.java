package jaltenix.css.model.pojo;

import jaltenix.core.security.pojo.UserFavoriteDataObject;

/**
 * The CSS data object of a user favourite.
 */
public class UserFavoriteExtDataObject extends UserFavoriteDataObject {

    /**
     * Adds no fields, so the inherited data is all that is serialized.
     */
    private static final long serialVersionUID = 1L;
}
