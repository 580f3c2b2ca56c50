/*
 * Writes and reads login-attempt records inside the FlexTransaction given to the constructor.
 * recordLoginAttempt can resolve a realm name to an id, copies the data object onto a fresh
 * FlxUserLoginAttemptsDBRow and inserts it. getLoginAttemptsByQueryAndOrderCriteria selects rows
 * by criteria, order and page and converts each one back to a data object. Every database call
 * reuses the same transaction, and nothing here commits it.
 */
package jaltenix.core.security.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.security.jdbc.entities.FlxUserLoginAttemptsDBRow;
import jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsTableDef;
import jaltenix.core.security.pojo.FlxUserLoginAttemptsDataObject;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserLoginAttemptsDBAccess extends FlexDBAccess {
	  
	  private static final String CLZ_NAM = UserLoginAttemptsDBAccess.class.getName();
	  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

	  public UserLoginAttemptsDBAccess(FlexTransaction pFlexTransaction) {
		    super(pFlexTransaction);
	  }
	  
	  public void recordLoginAttempt(FlxUserLoginAttemptsDataObject pPojo, String pRealmName) throws SQLException{
		    final String methodName = "recordLoginAttempt";
		    LOG.logFinestEntering(methodName, new Object[] {pPojo, pRealmName});
		    
		    // A null or empty realm name leaves whatever realm id the data object already carries;
		    // otherwise the looked-up id overwrites it.
		    if(FlexCommonUtils.isNotEmpty(pRealmName)){
		    	pPojo.setRealmId(new RealmsDBAccess(this.getTransaction()).getRealmIdFromInternalOrConfiguredName(pRealmName));
		    }
		    
		    // fromDataObject copies fields only while the row reports itself as new, so the row is
		    // built with createNewRow rather than loaded. The application owner is filled in while
		    // the row is created, not taken from the data object.
		    FlxUserLoginAttemptsDBRow row = FlxUserLoginAttemptsDBRow.getTableDef().createNewRow(getTransaction());
		    row.fromDataObject(pPojo);
		    row.insert(getTransaction());
		    
		    LOG.logFinestExiting(methodName);
	  }
	  
	  public List<FlxUserLoginAttemptsDataObject> getLoginAttemptsByQueryAndOrderCriteria(FlexDBQueryCriteria pQueryCriteria, 
	  																																							  FlexDBOrderByCriteria pOrderByCriteria,
	  																																							  FlexPageInput pPageInput) throws SQLException{
	    final String methodName = "getLoginAttemptsByQueryAndOrderCriteria";
	    LOG.logFinerEntering(methodName, new Object[] {pQueryCriteria, pOrderByCriteria, pPageInput});
		
		List<FlxUserLoginAttemptsDBRow> rows = FlxUserLoginAttemptsTableDef.singleton().selectAll(getTransaction(), pQueryCriteria, pOrderByCriteria, pPageInput);
		List<FlxUserLoginAttemptsDataObject> pojoList = new ArrayList<FlxUserLoginAttemptsDataObject>();
		
		// Each row goes through toDataObject, which parses the stored status, source and
		// two-factor strings with Enum.valueOf, so a single bad stored value fails the whole call.
		for(FlxUserLoginAttemptsDBRow row : rows){
		      pojoList.add(row.toDataObject());
		}
		 
		LOG.logFinerExiting(methodName, pojoList);
		return pojoList; 
	  }
}
