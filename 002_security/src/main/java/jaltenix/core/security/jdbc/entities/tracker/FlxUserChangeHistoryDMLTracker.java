/*
 * Writes change-history entries for user rows as they are updated or inserted. Before an update,
 * _beforeUpdate compares each tracked attribute's pending value with the value still stored in the
 * database. For each attribute that changed, it builds a CreateFlxChangeHistory entry in the same
 * transaction. After a successful insert, _afterInsert records a creation entry. Password changes
 * are logged without values, isActive changes become activated or inactivated entries, and changes
 * to the failed-login count become locked or unlocked entries as judged by UserAccountStatus.
 */
package jaltenix.core.security.jdbc.entities.tracker;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRowDMLTracker;
import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.core.security.jdbc.entities.FlxUserDBRow;
import jaltenix.core.security.pojo.UserAccountStatus;
import jaltenix.core.services.jdbc.entities.tracker.CreateFlxChangeHistory;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * 
 * Records change history for changes made to the {@link FlxUserDBRow}.
 */
public class FlxUserChangeHistoryDMLTracker extends FlexDBRowDMLTracker<FlxUserDBRow> {

  private static final String CLZ_NAM = FlxUserChangeHistoryDMLTracker.class.getName();
  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
  
  /**
   * getDbAttributeValue supplies the stored before-values used throughout this method, while the
   * getters return the pending new values. super runs before any history is written.
   */
  @Override
  public void _beforeUpdate(FlexTransaction pTxn) throws SQLException {
    String methodName = "_beforeUpdate";
    LOG.logFinerEntering(methodName, new Object[] {pTxn});
    
    super._beforeUpdate(pTxn);
    
    //user name as currently stored in the database
    String nameDbValue = ((String)getRow().getDbAttributeValue(FlxUserDBRow.USERNAME_INDEX));
  	// Every entry in this method is labelled with nameDbValue, the stored user name, so even a
  	// rename is filed under the old name. For the USER_NAME entry, nameDbValue is also the old
  	// value.
  	if (getRow().isAttributeUpdated(FlxUserDBRow.USERNAME_INDEX)) {
      new CreateFlxChangeHistory(pTxn)
      .updated()
        .changeFor(
            FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_USER, 
            getRow().getUserId(), 
            nameDbValue)
        .attribute("USER_NAME")
        .oldValue(nameDbValue)
        .newValue(getRow().getUserName())
      .recordHistory();
  	}
  	if (getRow().isAttributeUpdated(FlxUserDBRow.FIRSTNAME_INDEX)) {
      new CreateFlxChangeHistory(pTxn)
      .updated()
        .changeFor(
            FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_USER, 
            getRow().getUserId(), 
            nameDbValue)
        .attribute("FIRST_NAME")
        .oldValue((String)getRow().getDbAttributeValue(FlxUserDBRow.FIRSTNAME_INDEX))
        .newValue(getRow().getFirstName())
      .recordHistory();
  	}
  	if (getRow().isAttributeUpdated(FlxUserDBRow.LASTNAME_INDEX)) {
      new CreateFlxChangeHistory(pTxn)
      .updated()
        .changeFor(
            FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_USER, 
            getRow().getUserId(), 
            nameDbValue)
        .attribute("LAST_NAME")
        .oldValue((String)getRow().getDbAttributeValue(FlxUserDBRow.LASTNAME_INDEX))
        .newValue(getRow().getLastName())
      .recordHistory();
  	}
  	if (getRow().isAttributeUpdated(FlxUserDBRow.EMAIL_INDEX)) {
      new CreateFlxChangeHistory(pTxn)
      .updated()
        .changeFor(
            FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_USER, 
            getRow().getUserId(), 
            nameDbValue)
        .attribute("EMAIL")
        .oldValue((String)getRow().getDbAttributeValue(FlxUserDBRow.EMAIL_INDEX))
        .newValue(getRow().getEmail())
      .recordHistory();
  	}
  	
    // Password entries carry no old or new value. They are skipped when the same update also
    // changes LOCALUSER, or when the row's LOCALUSER is exactly N; a null LOCALUSER still records
    // an entry.
    if (getRow().isAttributeUpdated(FlxUserDBRow.PASSWORD_INDEX) && !getRow().isAttributeUpdated(FlxUserDBRow.LOCALUSER_INDEX) && !"N".equals(getRow().getLocalUser())) {
      new CreateFlxChangeHistory(pTxn)
      .updated()
        .changeFor(
            FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_USER, 
            getRow().getUserId(), 
            nameDbValue)
        .attribute("PASSWORD")
      .recordHistory();
    }

	  //do the exclusive column change (isActive)
	  if (getRow().isAttributeUpdated(FlxUserDBRow.ISACTIVE_INDEX)) {
	    // Only the exact value Y counts as activation; N, null or any other value is recorded as
	    // inactivated.
	    if("Y".equals(getRow().getIsActive())){
	      new CreateFlxChangeHistory(pTxn)
	      .activated()
	        .changeFor(
	            FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_USER, 
	            getRow().getUserId(), 
	            nameDbValue)
	      .recordHistory();
	    }
	    else{
	      new CreateFlxChangeHistory(pTxn)
	      .inactivated()
	        .changeFor(
	            FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_USER, 
	            getRow().getUserId(), 
	            nameDbValue)
	      .recordHistory();
	    }
	  }
  	
    if (getRow().isAttributeUpdated(FlxUserDBRow.LOGINFAILEDATTEMPTS_INDEX)) {
      Integer newAttempts = getRow().getLoginFailedAttempts();
      // Both the old and the new count are judged against the row's current last-failure time, not
      // the stored one.
      Integer oldLoginAttempts = (Integer)getRow().getDbAttributeValue(FlxUserDBRow.LOGINFAILEDATTEMPTS_INDEX);
      Timestamp lastLoginFailedOn = getRow().getLastLoginFailedOn();
      // Locked takes priority over unlocked. An unlocked entry needs the old count to have been
      // judged locked and the new count to be null. For example, resetting the count to 0 instead
      // records no unlocked entry, and a rising count that does not lock records nothing.
      if (new UserAccountStatus(newAttempts, lastLoginFailedOn).isLocked()) {
        new CreateFlxChangeHistory(pTxn)
        .locked()
          .changeFor(
              FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_USER, 
              getRow().getUserId(), 
              nameDbValue)
        .recordHistory();
      }
      else if (new UserAccountStatus(oldLoginAttempts, lastLoginFailedOn).isLocked() && newAttempts == null) {
        new CreateFlxChangeHistory(pTxn)
        .unlocked()
          .changeFor(
              FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_USER, 
              getRow().getUserId(), 
              nameDbValue)
        .recordHistory();
      }
    }
    
    LOG.logFinerExiting(methodName);
  }

  /**
   * A new {@link FlxUserDBRow} has been inserted into the database.  Log it 
   * 
   * @param pTxn {@link FlexTransaction}
   * @param pSuccess boolean
   * @throws SQLException {@link SQLException}
   */
	@Override
	public void _afterInsert(FlexTransaction pTxn, boolean pSuccess)
			 throws SQLException {
	    super._afterInsert(pTxn, pSuccess);
	    // Unlike the update entries, the creation entry is labelled with the row's current user
	    // name rather than a stored value.
	    if(pSuccess){
	      //only record the creation when the insert succeeded
	      new CreateFlxChangeHistory(pTxn)
	      .created()
	        .changeFor(
	            FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_USER, 
	            getRow().getUserId(), 
	            getRow().getUserName())
	      .recordHistory();
	    }
	}    
}
