package jaltenix.core.security.shiro.permission;

import org.apache.shiro.authz.Permission;

/**
 * Represents a Permission on a single object.
 * Can represent any action for a single object.
 */
public class FlexShiroObjectPermission implements Permission{
	
	/**
	 * No-argument constructor leaves type, action and id null.
	 */
	public FlexShiroObjectPermission(){
		
	}
	
	public FlexShiroObjectPermission (String pObjectType, String pActionType, Long pObjectId){
		mObjectType = pObjectType;
		mActionType = pActionType;
		mObjectId = pObjectId;
	}
	
	private String mObjectType;
	
	private String mActionType;
	
	private Long mObjectId;

	public String getObjectType() {
		return mObjectType;
	}

	public String getActionType() {
		return mActionType;
	}

	public Long getObjectId() {
		return mObjectId;
	}

	/**
	 * Always returns false, so this permission never implies another; it only carries the object
	 * type, action and id.
	 */
	@Override
	public boolean implies(Permission p) {
		return false;
	}
}
