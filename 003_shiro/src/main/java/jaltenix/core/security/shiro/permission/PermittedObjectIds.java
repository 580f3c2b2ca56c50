package jaltenix.core.security.shiro.permission;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A list of permitted object ids.
 */
public class PermittedObjectIds implements Serializable {

	private static final long serialVersionUID = -6395923773538571065L;
	

	/**
	 * Return back whether this object instance is permitted
	 * @param pObjectId
	 * @return TRUE or FALSE as hopefully implied
	 */
	public boolean isPermitted(Long pObjectId){
		// A single null id added earlier permits every id, including ids never added.
		if(mAllPermitted){
			return true;
		}else{ 
			return mObjectIds.containsKey(pObjectId);
		}
	}
	
	/**
	 * Add a permitted object id; a null id permits all objects
	 * @param pObjectId
	 */
	public void addPermittedObjectId(Long pObjectId){
		// Null is not stored as a key; it switches on the all-permitted flag, which nothing in
		// this class turns off.
		if(pObjectId != null){
			mObjectIds.put(pObjectId, pObjectId);
		}else{
			mAllPermitted = true;
		}
	}
	
	/**
	 * Permitted object ids, kept in a hashmap
	 */
	private final Map<Long, Long> mObjectIds = new HashMap<Long, Long>();
	
	/**
	 * When true, isPermitted returns true
	 */
	private boolean mAllPermitted;
}
