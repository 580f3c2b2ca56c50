package jaltenix.core.security.jdbc;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.exceptions.FlexMissingRequiredInputException;
import jaltenix.core.dataaccess.exceptions.FlexRowNotFoundException;
import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.jdbc.internal.ManageChildRows;
import jaltenix.core.dataaccess.jdbc.internal.ReadJoinedDBRows;
import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.core.security.jdbc.entities.FlxRealmDBRow;
import jaltenix.core.security.jdbc.entities.FlxRealmGroupDBRow;
import jaltenix.core.security.jdbc.entities.FlxRealmGroupMapDBRow;
import jaltenix.core.security.jdbc.generated.entities.FlxRealmTableDef;
import jaltenix.core.security.pojo.FlxRealmDataObject;
import jaltenix.core.security.pojo.FlxRealmGroupDataObject;
import jaltenix.core.security.pojo.FlxRealmGroupMapDataObject;
import jaltenix.core.security.pojo.LDAPRealmDataObject;
import jaltenix.core.security.pojo.SSORealmDataObject;
import jaltenix.core.security.pojo.StatusMessagePojo;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.LdapContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.realm.ldap.JndiLdapContextFactory;
import org.apache.shiro.realm.ldap.LdapUtils;

import static jaltenix.ff.common.core.utils.FlexCommonUtils.isEmpty;
import static jaltenix.ff.common.core.utils.FlexCommonUtils.isNotEmpty;

/**
 * This is a custom DB access class to provide operations that are not generated.
 * 
 * 
 */
public class RealmsDBAccess extends FlexDBAccess 
{
  private static final String                                 CLZ_NAM = RealmsDBAccess.class.getName();
  private static final FlexLogger LOG     = FlexLogger.getLogger(CLZ_NAM);
   
  /**
   * Construct a db access object with the given FlexTransaction
   * @param pFlexTransaction
   */
  public RealmsDBAccess(FlexTransaction pFlexTransaction)
  {
    super(pFlexTransaction);
  }
  
  /**
   * Returns the FlxRealmDataObject with pRealmId<br>
   * Returns null if no realm is found with the given id
   * @param pRealmId
   * @return
   * @throws SQLException
   */
  public FlxRealmDataObject getRealm(Long pRealmId) throws SQLException
  {
    String methodName = "getRealm";
    LOG.logFinerEntering(methodName, pRealmId); 
    FlxRealmDBRow row = FlxRealmDBRow.getTableDef().selectByPrimaryKey(getTransaction(), pRealmId);
    FlxRealmDataObject result = null;
    if (row != null) result = toRealmDataObject(row);
    LOG.logFinerExiting(methodName, result);
    return result;
  }
  
  /**
   * Returns the FlxRealmDataObject with pRealmName<br>
   * Returns null if no realm is found with the given name
   * @param pRealmName
   * @return FlxRealmDataObject
   * @throws SQLException
   */
  public FlxRealmDataObject getRealm(String pRealmName) throws SQLException
  {
    String methodName = "getRealm";
    LOG.logFinerEntering(methodName, pRealmName); 
    FlxRealmDataObject result = null;
    FlexDBQueryCriteria criteria = FlxRealmDBRow.getTableDef().createQueryCriteria();
    criteria.andEqual(FlxRealmDBRow.REALMNAME_INDEX, pRealmName);
    FlxRealmDBRow row = FlxRealmDBRow.getTableDef().selectOne(getTransaction(), criteria);
    if (row != null) result = toRealmDataObject(row);
    LOG.logFinerExiting(methodName, result);
    return result;
  }
  
  /**
   * Returns the List of FlxRealmDataObject with pRealmClass name<br>
   * Returns an empty list if no realm is found with the given class name
   * @param pRealmClass
   * @return FlxRealmDataObject list
   * @throws SQLException
   */
  public List<FlxRealmDataObject> getRealmsByClassName(String pRealmClass) throws SQLException
  {
    String methodName = "getRealmsByClassName";
    LOG.logFinerEntering(methodName, pRealmClass); 
    List<FlxRealmDataObject> pojoList = new ArrayList<FlxRealmDataObject>();
    FlexDBQueryCriteria criteria = FlxRealmDBRow.getTableDef().createQueryCriteria();
    criteria.andEqual(FlxRealmDBRow.REALMCLASS_INDEX, pRealmClass);
    List<FlxRealmDBRow> rows = FlxRealmDBRow.getTableDef().selectAll(getTransaction(), criteria);
    if(rows != null)
    { 
      for(FlxRealmDBRow row : rows) 
      {
        pojoList.add(toRealmDataObject(row));
      }
    }
    LOG.logFinerExiting(methodName, pojoList);
    return pojoList;
  }
  
  /**
   * Returns the id of the realm matching the given name, or of the realm at the
   * position given by the digits in the name (1-based).
   * @param pName
   * @return the realm id, or null if none matches
   * @throws SQLException
   */
  public Long getRealmIdFromInternalOrConfiguredName(String pName) throws SQLException 
  {
    String methodName = "getRealmIdFromInternalOrConfiguredName";
    LOG.logFinestEntering("getRealmIdFromInternalOrConfiguredName", pName);
    Long realmId = null;
    List<FlxRealmDataObject> allRealms = getAllRealms();
    // An exact name match always wins over the positional reading of the digits, even when the
    // name also contains digits.
    FlxRealmDataObject matchingRealm = allRealms.stream().filter(realm -> realm.getRealmName().equals(pName)).findFirst()
        .orElse(null);
    if (matchingRealm != null) 
    {
      realmId = matchingRealm.getRealmId();
    }
    else 
    { // FlexLdap1 or FlexLdap2 etc...
      // getDigits gathers every digit in the name, so a name with digits in two places, such as
      // "a1b2", is read as 12 rather than 1 or 2.
      String realmIndex = StringUtils.getDigits(pName);
      if (FlexCommonUtils.isNotEmpty(realmIndex)) 
      {
        // Digits are read as a 1-based position in the realm-index order, so "FlexLdap2" picks the
        // second realm; anything out of range, such as 0 or more digits than realms, leaves the
        // result null.
        int index = Integer.parseInt(realmIndex) - 1;
        if (index >= 0 && index < allRealms.size()) 
        {
          realmId = allRealms.get(index).getRealmId();
        }
      }
    }
    LOG.logFinestExiting("getRealmIdFromInternalOrConfiguredName", realmId);
    return realmId;
  }
  
  /**
   * Returns the List of FlxRealmDataObject
   * @return FlxRealmDataObject
   * @throws SQLException
   */
  public List<FlxRealmDataObject> getAllRealms() throws SQLException 
  {
    String methodName = "getAllRealms";
    LOG.logFinerEntering(methodName);
    FlexDBQueryCriteria criteria = FlxRealmTableDef.singleton().createQueryCriteria();
    FlexDBOrderByCriteria orderByCriteria = FlxRealmTableDef.singleton().createOrderByCriteria();
    orderByCriteria.ascending(FlxRealmDBRow.REALMINDEX_INDEX);
    List<FlxRealmDBRow> rows = FlxRealmTableDef.singleton().selectAll(getTransaction(), criteria, orderByCriteria);
    List<FlxRealmDataObject> pojoList = new ArrayList<FlxRealmDataObject>();
    for (FlxRealmDBRow row : rows) 
    {
      pojoList.add(row.toDataObject());
    }
    LOG.logFinerExiting(methodName, pojoList);
    return pojoList;
  }
  
  /**
   * Gets the realms matching realm ID. Sorted by realm Index.
   * @param pRealms - the realmIds to match
   * @return list of FlxRealmDataObjects
   * @throws SQLException
   */
  public List<FlxRealmDataObject> getRealmsIN(List<Long> pRealms) throws SQLException
  {
    String methodName = "getRealmsIN";
    LOG.logFinerEntering("getRealmsIN", pRealms);
    FlexDBQueryCriteria criteria = FlxRealmTableDef.singleton().createQueryCriteria();
    criteria.andIN(FlxRealmDBRow.REALMID_INDEX, pRealms); 
    
    FlexDBOrderByCriteria orderByCriteria = FlxRealmTableDef.singleton().createOrderByCriteria();
    orderByCriteria.ascending(FlxRealmDBRow.REALMINDEX_INDEX);
    List<FlxRealmDBRow> rows = FlxRealmDBRow.getTableDef().selectAll(getTransaction(), criteria, orderByCriteria);
    List<FlxRealmDataObject> pojoList = new ArrayList<FlxRealmDataObject>();
    for (FlxRealmDBRow row : rows) 
    {
      pojoList.add(row.toDataObject());
    }
    LOG.logFinerExiting("getRealmsIN", pojoList);
    return pojoList;
  }

  /**
   * Returns the List of FlxRealmDataObject matching the given criteria, sorted by realm index.<br>
   * If an active SSO realm exists, only that realm is returned; otherwise SSO realms are excluded.
   * @param pQueryCriteria
   * @param pOrderByCriteria
   * @param pPageInput
   * @return FlxRealmDataObject
   * @throws SQLException
   */
  public List<FlxRealmDataObject> getRealmsByQueryAndOrderCriteria(FlexDBQueryCriteria pQueryCriteria,
      FlexDBOrderByCriteria pOrderByCriteria, FlexPageInput pPageInput)
      throws SQLException 
  {
    String methodName = "getRealmsByQueryAndOrderCriteria";
    LOG.logFinerEntering(methodName, pQueryCriteria, pOrderByCriteria, pPageInput);
    // The realm-index order is appended to whatever order the caller gave, so it only breaks ties
    // after the caller's keys.
    pOrderByCriteria.ascending(FlxRealmDBRow.REALMINDEX_INDEX);
    List<FlxRealmDBRow> rows = FlxRealmDBRow.getTableDef().selectAll(getTransaction(), pQueryCriteria, pOrderByCriteria,
        pPageInput);

    // The SSO check looks only at the rows on the current page, so whether one active SSO realm
    // hides every other realm depends on paging.
    FlxRealmDBRow ssoRealm = rows.stream()
        .filter(realm -> "jaltenix.core.security.shiro.realm.FlexSSORealm".equals(realm.getRealmClass())).findAny()
        .orElse(null);
    List<FlxRealmDataObject> pojoList = new ArrayList<FlxRealmDataObject>();
    // An active SSO realm replaces the whole result; an inactive one is dropped, so SSO realms
    // never appear next to others.
    if (ssoRealm != null && "Y".equals(ssoRealm.getIsActive())) 
    { // If there is an active SSO realm, only display the SSO realm.
      pojoList.add(ssoRealm.toDataObject());
    }
    else 
    {
      for (FlxRealmDBRow row : rows) 
      {
        if (!"jaltenix.core.security.shiro.realm.FlexSSORealm".equals(row.getRealmClass())) 
        {
          pojoList.add(row.toDataObject());
        }
      }
    }
    LOG.logFinerExiting(methodName, pojoList);
    return  pojoList;
  }
  
  /**
   * Attempt to connect to the LDAP instance.
   * @param pRealmDataObject - the realm
   * @return - status whose message is null if the connection is valid, the error message otherwise
   * @throws SQLException
   */
  public StatusMessagePojo testConnection(LDAPRealmDataObject pRealmDataObject) throws SQLException 
  {
    String methodName = "testConnection";
    LOG.logFinerEntering(methodName, pRealmDataObject);
    StatusMessagePojo result = new StatusMessagePojo();
    result.setMessage(testLDAPConnection(pRealmDataObject));
    LOG.logFinerExiting(methodName, result);
    return result;
  }
  
  private String testLDAPConnection(LDAPRealmDataObject pRealm) 
  {
    String methodName = "testLDAPConnection";
    LOG.logFinerEntering(methodName, pRealm);
    LdapContext systemContext = null;
    String searchBase = pRealm.getUserSearchBase();
    String searchFilter = pRealm.getUserSearchFilter();
    String error = null;
    try 
    {
      systemContext = getLdapContext(pRealm);
      LOG.logInfo(methodName, "LDAP - System user and password are valid.");
    } 
    catch (CommunicationException e) 
    {
      // Bind error text is capped at 4000 characters by extractErrorMessage.
      String errorMessage = FlexCommonUtils.extractErrorMessage(e, 4000);
      if (e.getRootCause() instanceof SocketTimeoutException) 
      {
        LOG.logWarning(methodName, "LDAP connection timeout of {0}ms reached. ", pRealm.getConnectTimeout());
        error = errorMessage;
      }
      else 
      {
        LOG.logWarning(methodName, "Failed to validate LDAP System User and Password combination", e);
        error = errorMessage;
      }
    } 
    catch (Exception e) 
    {
      LOG.logWarning(methodName, "Failed to validate LDAP System User and Password combination", e);
      error = FlexCommonUtils.extractErrorMessage(e, 4000);
    }
    // The search test runs only if binding with the system user worked; its error replaces the
    // bind error slot, and null means both steps passed.
    if (systemContext != null) 
    {
      try
      {
        SearchControls searchControls = new SearchControls();
        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        String[] returningAttributes = {"cn", "sn", "givenName", "mail"};
        searchControls.setReturningAttributes(returningAttributes);
        // "user1" is only a sample argument for the filter placeholder; the test checks that base
        // and filter are accepted, not that any entry is found.
        Object[] searchArguments = {"user1"};
        systemContext.search(searchBase, searchFilter, searchArguments, searchControls);
      } 
      catch (Exception e)
      {
        LOG.logWarning(methodName, "Failed to validate LDAP User Search Base and Filter combination", e);
        error = e.getClass().getName() + " - " + e.getMessage();
      }
    }
    LOG.logFinerExiting(methodName, error);
    return error;
  }
  
  /**
   * Reorders the provided realms relative to existing realms.<br>
   * There must be an update for each existing realm, no more or less.
   * @param pRealms
   * @throws SQLException
   */
  public void reorderRealms(List<FlxRealmDataObject> pRealms) throws SQLException 
  {
    String methodName = "reorderRealms";
    LOG.logFinerEntering(methodName, pRealms);
    
    FlexDBQueryCriteria criteria = FlxRealmDBRow.getTableDef().createQueryCriteria();
    List<FlxRealmDBRow> currentRows = FlxRealmDBRow.getTableDef().selectAll(getTransaction(), criteria);
    List<Long> currentRealmIds = new ArrayList<Long>();
    Long ssoRealmId = null;
    for (FlxRealmDBRow row : currentRows)
    {
      // SSO realms are never collected for reordering; an active one is kept aside to take over as
      // the only allowed id.
      if (row.isSSORealm()) 
      {
        if ("Y".equals(row.getIsActive()))
        {
          ssoRealmId = row.getRealmId();
        }
        continue;
      }
      currentRealmIds.add(row.getRealmId());
    }
    // With an active SSO realm, only that realm may be reordered; otherwise every non-SSO realm
    // must appear exactly once and SSO realms are never accepted.
    if (ssoRealmId != null)
    {
      currentRealmIds.clear();
      currentRealmIds.add(ssoRealmId); // only validate the SSO Realm if this is the case
    }
    validateForReorderRealms(pRealms, currentRealmIds);
    
    Map<Long, FlxRealmDBRow> rowMap = toLongPrimaryKeyMap(currentRows);
    
    for (FlxRealmDataObject realm : pRealms) 
    {
      // rowMap holds every current row, and validation has already limited the inputs to known
      // ids, so this lookup finds a row for each input.
      FlxRealmDBRow row = rowMap.get(realm.getRealmId());
      row.setRealmIndex(realm.getRealmIndex());
      row.update(getTransaction());
    }

    LOG.logFinerExiting(methodName, pRealms);
  }
  
  public String getSystemPasswordValue(Long pRealmId, String pInputPassword) throws SQLException
  {
    // With no realm id, a real password must be given; a value that matches the encrypted mask
    // means "unchanged" and needs a stored row to fall back on.
    if (pRealmId == null && 
    (FlexCommonUtils.isEmpty(pInputPassword) || FlexCoreSecurityServicesConstants.ENCRYPTED_MASK_PATTERN.matcher(pInputPassword).matches()) )
    {
      throw new FlexMissingRequiredInputException("RealmId/SystemPassword");
    }
    else if (FlexCommonUtils.isNotEmpty(pInputPassword) && 
        !FlexCoreSecurityServicesConstants.ENCRYPTED_MASK_PATTERN.matcher(pInputPassword).matches())
    {
      return pInputPassword;
    }
    // Load the row from the DB to get the existing system password or validate the realmId
    FlxRealmDBRow row = FlxRealmDBRow.getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), pRealmId);
    return row.getSecAttribute1();
  }

  /**
   * Returns the list of sso external groups.
   * @param pRealm the realm
   * @return list of FlxRealmGroupDataObject
   * @throws SQLException
   */
  public List<FlxRealmGroupDataObject> getSsoExternalGroup(SSORealmDataObject pRealm) throws SQLException 
  {
    String methodName = "getSsoExternalGroup";
    LOG.logFinerEntering(methodName, pRealm);
    
    if (pRealm == null)
    {
      throw new FlexMissingRequiredInputException("Realm");
    }
    else if (pRealm.getRealmId() == null)
    {
      throw new FlexMissingRequiredInputException("Realm Id");
    }
    
    // Get row for input pojo
    FlxRealmDBRow realmRow = FlxRealmDBRow.getTableDef().selectByPrimaryKeyForUpdate(getTransaction(),
        pRealm.getRealmId());
    // The realm is cast to SSORealmDataObject without a class check, so an id of a non-SSO realm
    // fails with a ClassCastException.
    List<FlxRealmGroupDataObject> groupObjects = ((SSORealmDataObject) toRealmDataObject(realmRow)).getRealmGroups();
    LOG.logFinerExiting(methodName, groupObjects);
    return groupObjects;
  }
  
  /**
   * Creates an external group for SSO realm.
   * @param pRealmGroupDataObject the external group pojo
   * @return the external group pojo
   * @throws SQLException
   */
  public FlxRealmGroupDataObject createExternalGroup(FlxRealmGroupDataObject pRealmGroupDataObject) throws SQLException
  {
    String methodName = "createExternalGroup";
    LOG.logFinerEntering(methodName, pRealmGroupDataObject);
    
    validateForSsoExternalGroups(pRealmGroupDataObject);
    
    FlxRealmGroupDBRow row = FlxRealmGroupDBRow.getTableDef().createNewRow(getTransaction());
    row.fromDataObject(pRealmGroupDataObject);
    row.insert(getTransaction());
    
    // Return new row
    FlxRealmGroupDataObject group = row.toDataObject();
    LOG.logFinerExiting(methodName, group);
    return group;
  }
  
  /**
   * Updates an external group for SSO realm.
   * @param pRealmGroupDataObject the external group pojo
   * @return the external group pojo
   * @throws SQLException
   */
  public FlxRealmGroupDataObject updateExternalGroup(FlxRealmGroupDataObject pRealmGroupDataObject) throws SQLException
  {
    String methodName = "updateExternalGroup";
    LOG.logFinerEntering(methodName, pRealmGroupDataObject);
    
    validateForSsoExternalGroups(pRealmGroupDataObject);
    
    // Get row
    FlxRealmGroupDBRow row = FlxRealmGroupDBRow.getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), 
                                  pRealmGroupDataObject.getRealmGroupId());
    
    // Save changes
    row.fromDataObject(pRealmGroupDataObject);
    row.update(getTransaction());
    
    // Return updated row
    FlxRealmGroupDataObject group = row.toDataObject();
    LOG.logFinerExiting(methodName, group);
    return group;
  }
  
  /**
   * Deletes a realm's external group.
   * @param pRealmGroupDataObjectId the id of external group pojo
   * @throws SQLException
   */
  public void deleteExternalGroup(Long pRealmGroupDataObjectId) throws SQLException
  {
    String methodName = "deleteExternalGroup";
    LOG.logFinerEntering(methodName, pRealmGroupDataObjectId);
    
    // Get row
    FlxRealmGroupDBRow row = FlxRealmGroupDBRow.getTableDef().selectByPrimaryKey(getTransaction(), 
        pRealmGroupDataObjectId);
    
    // Delete existing row
    if (row != null) {
      // Check that the realm is SSO
      FlxRealmDBRow realm = FlxRealmDBRow.getTableDef().selectByPrimaryKey(getTransaction(), row.getRealmId());
      if (realm == null) {
        throw new FlexRowNotFoundException(row.getRealmId(), "Realm");
      }
      
      // The same SSO-only rule as validateForSsoExternalGroups is applied to deletes; a missing
      // group id is a quiet no-op.
      if (!"jaltenix.core.security.shiro.realm.FlexSSORealm".equals(realm.getRealmClass()))
      {
        throw new FlexValidationException("FSEC-06529");
      }
      
      row.delete(getTransaction());
    }
    
    LOG.logFinerExiting(methodName);
  }
  
  /**
   * Retrieves groups for a realm via its external source adds any new FlxRealmGroups
   * to FlexDeploy.
   * @param pRealm the realm
   * @return all of the realms external groups now registered in FlexDeploy 
   * @throws SQLException, NamingException, IOException
   */
  public List<FlxRealmGroupDataObject> refreshExternalGroups(LDAPRealmDataObject pRealm) throws SQLException, NamingException, IOException, FlexCheckedException
  {
    String methodName = "refreshExternalGroups";
    LOG.logFinerEntering(methodName, pRealm);
    
    validateForRefreshGroups(pRealm);
    List<FlxRealmGroupDataObject> groupObjects = new ArrayList<>();
    LdapContext ldapContext = null;
    
    try {
      ldapContext = getLdapContext(pRealm);
      String searchBase = pRealm.getGroupSearchBase();
      String searchFilter = pRealm.getGroupSearchFilter();
      // Directory groups are read with the value 1000 passed to RetrieveDirectoryGroups;
      // duplicates fold into the returned set.
      Set<String> groups = (new RetrieveDirectoryGroups(ldapContext, searchBase, searchFilter, 1000)).getGroups();
      
      for (String groupName : groups) {
        FlxRealmGroupDataObject groupObject = new FlxRealmGroupDataObject();
        groupObject.setGroupName(groupName);
        groupObject.setRealmId(pRealm.getRealmId());
        groupObjects.add(groupObject);
      }

      // Get row for input pojo
      FlxRealmDBRow realmRow = FlxRealmDBRow.getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), 
        pRealm.getRealmId());
      
      //Manage FlxRealmGroup rows
      ManageChildRows<FlxRealmDataObject, FlxRealmGroupDataObject, FlxRealmDBRow, FlxRealmGroupDBRow> util =
        new ManageChildRows<>(realmRow.getFdRealmGroupsJoinDef());
      util.setParentRow(realmRow);
      util.setChildExistCheckAttributeIndex(FlxRealmGroupDBRow.GROUPNAME_INDEX);
      util.setChildExistCheckAttributeName(FlxRealmGroupDBRow.GROUPNAME_NAME);
      util.setChildExistCheckAttributeRequired(true);
      // New group names become child rows, matched to existing ones by group name; the false
      // argument is passed through as given.
      util.manageChildRows(getTransaction(), groupObjects, false);
      
      // The returned list is rebuilt from the realm row, so it holds every group stored for the
      // realm and not only those just found in the directory.
      groupObjects = ((LDAPRealmDataObject) toRealmDataObject(realmRow)).getRealmGroups();
    } catch (CommunicationException e) {
      // A connection timeout is rethrown as its root SocketTimeoutException so callers can tell it
      // apart from other communication errors.
      if (e.getRootCause() instanceof SocketTimeoutException) {
        throw ((SocketTimeoutException) e.getRootCause());
      } else {
        throw e;
      }
    } finally {
      // The context is closed on every path, including when the database work after the search
      // fails.
      if (ldapContext != null) {
        LdapUtils.closeContext(ldapContext);
      }
    }
    
    LOG.logFinerExiting(methodName, groupObjects);
    return groupObjects;
  }
  
  private LdapContext getLdapContext(LDAPRealmDataObject pRealm) throws NamingException, FlexCheckedException {
    String url = pRealm.getUrl();
    String systemUser = pRealm.getSystemUserName();
    String systemPassword = pRealm.getSystemPasswordInternal();
    JndiLdapContextFactory factory = new JndiLdapContextFactory();
    factory.setSystemUsername(systemUser);
    factory.setSystemPassword(systemPassword);
    Map<String, Object> env = new HashMap<String, Object>();
    // Referrals are followed only when the realm asks for it; otherwise they are ignored.
    env.put(Context.REFERRAL, pRealm.getFollowReferrals() ? "follow": "ignore");
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    if (pRealm.getReadTimeout() != null) 
    {
      // Timeouts are held in seconds and given to JNDI in milliseconds as strings, so a read
      // timeout of 30 becomes "30000".
      int timeoutMillis = pRealm.getReadTimeout() * 1000; // Convert from seconds to milliseconds
      env.put("com.sun.jndi.ldap.read.timeout", Integer.toString(timeoutMillis));
    }
    if (pRealm.getConnectTimeout() != null) 
    {
      int timeoutMillis = pRealm.getConnectTimeout() * 1000; // Convert from seconds to milliseconds
      env.put("com.sun.jndi.ldap.connect.timeout", Integer.toString(timeoutMillis));
    }
    factory.setEnvironment(env);
    factory.setUrl(url);
    return factory.getSystemLdapContext();
  }
  
  /**
   * Creates a new Realm.<br>
   * The internal JDBC realm cannot be created.<br>
   * @param pBaseRealmDataObject - the realm pojo
   * @return a new FlxRealmDataObject
   * @throws SQLException
   */
  public FlxRealmDataObject createRealm(FlxRealmDataObject pBaseRealmDataObject) throws SQLException
  {
    String methodName = "createRealm";
    LOG.logFinerEntering(methodName, pBaseRealmDataObject);

    // The internal JDBC realm is created only through ensureFlexLocalRealm and is never accepted
    // from callers here.
    if ("jaltenix.core.security.shiro.realm.FlexJdbcRealm".equals(pBaseRealmDataObject.getRealmClass()))
    {
      throw new FlexAPIException("FSEC-06518",new Object[] {});
    }

    FlxRealmDBRow row = FlxRealmDBRow.getTableDef().createNewRow(getTransaction());
    FlexDBQueryCriteria criteria = FlxRealmDBRow.getTableDef().createQueryCriteria();
    FlexDBOrderByCriteria orderBy = FlxRealmDBRow.getTableDef().createOrderByCriteria();
    orderBy.descending(FlxRealmDBRow.REALMINDEX_INDEX);
    FlxRealmDBRow highestIndexRow = FlxRealmDBRow.getTableDef().selectOne(getTransaction(), criteria, orderBy);
    // A new realm goes after the current highest index, or 0 when the table is empty, so for
    // indexes 0, 1 and 3 the new realm gets 4. Any index the caller set is overwritten.
    pBaseRealmDataObject.setRealmIndex(highestIndexRow == null ? 0 : (highestIndexRow.getRealmIndex() + 1));
    row.fromDataObject(pBaseRealmDataObject);
    row.insert(getTransaction());
    FlxRealmDataObject result = row.toDataObject();
    
    LOG.logFinerExiting(methodName, result);
    return result;
  }
  
  /**
   * Updates an existing realm. <br>
   * Realm groups missing from the input keep their current mappings.
   * @param pBaseRealmDataObject
   * @return an existing FlxRealmDataObject
   * @throws SQLException 
   */
  public FlxRealmDataObject updateRealm(FlxRealmDataObject pBaseRealmDataObject) throws SQLException
  {
    String methodName = "updateRealm";
    LOG.logFinerEntering(methodName, pBaseRealmDataObject);

    FlxRealmDBRow row = FlxRealmDBRow.getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), 
        pBaseRealmDataObject.getRealmId());
    row.fromDataObject(pBaseRealmDataObject);
    // In an update, groups missing from the input are compared against their own stored state,
    // which leaves their mappings as they are.
    boolean groupsUpdated = manageRealmGroupMapRows(row, pBaseRealmDataObject, false);
    // forceUpdate writes the realm row even when only group mappings changed; a plain update may
    // skip a row whose own columns did not change.
    if (groupsUpdated) 
    {
      row.forceUpdate(getTransaction());
    }
    else 
    {
      row.update(getTransaction());
    }
    
    FlxRealmDataObject result = row.toDataObject();
    
    LOG.logFinerExiting(methodName, result);
    return result;
  }
  
  /**
   * Patches an existing realm. <br>
   * Only realm groups present in the input are processed.
   * @param pBaseRealmDataObject
   * @return an existing FlxRealmDataObject
   * @throws SQLException 
   */
  public FlxRealmDataObject patchRealm(FlxRealmDataObject pBaseRealmDataObject) throws SQLException
  {
    String methodName = "patchRealm";
    LOG.logFinerEntering(methodName, pBaseRealmDataObject);

    FlxRealmDBRow row = FlxRealmDBRow.getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), 
        pBaseRealmDataObject.getRealmId());
    row.fromDataObjectPatch(pBaseRealmDataObject);
    boolean groupsUpdated = manageRealmGroupMapRows(row, pBaseRealmDataObject, true);
    
    if (groupsUpdated) 
    {
      row.forceUpdate(getTransaction());
    }
    else 
    {
      row.update(getTransaction());
    }
    
    FlxRealmDataObject result = row.toDataObject();
    
    LOG.logFinerExiting(methodName, result);
    return result;
  }
  
  /**
   * Deletes a realm.
   * @param pRealmId
   * @throws SQLException
   */
  public void deleteRealm(Long pRealmId) throws SQLException 
  {
    String methodName = "deleteRealm";
    LOG.logFinerEntering(methodName, pRealmId);
    
    // Get row
    FlxRealmDBRow row = FlxRealmDBRow.getTableDef().selectByPrimaryKey(getTransaction(), pRealmId);
    
    // Delete existing row
    if (row != null) {
      // Prevent delete of internal realm
      if ("jaltenix.core.security.shiro.realm.FlexJdbcRealm".equals(row.getRealmClass()))
      {
        throw new FlexAPIException("FSEC-06518", new Object[]{});
      }
      row.delete(getTransaction());
    }
    
    LOG.logFinerExiting(methodName);
  }

  /**
   * Updates RealmGroups.
   * Creates any new groups, does nothing for existing groups and removes unmatched groups.
   * Leaves mappings intact if the group is still present.
   * @param pRealmId the realm whose groups we need to update
   * @param groupNames the groups for the realm.
   * @throws SQLException
   */
  public void updateRealmGroups(Long pRealmId, Collection<String> groupNames) throws SQLException
  {
    String methodName = "updateRealmGroups";
    LOG.logFinerEntering(methodName, pRealmId, groupNames);
    
    // Map for all of the new names, set a false value
    Map<String, Boolean> groupMap = new HashMap<>();
    for (String groupName : groupNames)
    {
      groupMap.put(groupName, Boolean.FALSE);
    }
    LOG.logFiner(methodName, "Input groups {0}", groupMap);
    
    // Get row
    FlxRealmDBRow realmRow = FlxRealmDBRow.getTableDef().selectByPrimaryKeyForUpdate(getTransaction(),
        pRealmId);
    List<FlxRealmGroupDBRow> existingGroupRows = realmRow.getFdRealmGroupDBRows();
    
    // Check to see if there is a matching name, if so set true, otherwise delete row
    for (FlxRealmGroupDBRow row : existingGroupRows) 
    {
      String rowGroupName = row.getGroupName();
      // A non-null value marks a name as present in the input; names found in the database are
      // flipped to TRUE so the insert loop below skips them.
      if (groupMap.get(rowGroupName) != null) 
      {
        LOG.logFine(methodName, "Group {0} exists in input list, leave it as is.", rowGroupName);
        groupMap.put(rowGroupName, Boolean.TRUE);
      }
      else 
      { // Group not found so delete it
        LOG.logFine(methodName, "Group {0} not in input list, remove it.", rowGroupName);
        // Rows whose names are not in the input are deleted, along with whatever the delete
        // cascades to; an empty input removes every group of the realm.
        row.delete(getTransaction());
      }
    }
    
    // Loop through all the groups. For all new groups, add a new group to DB
    for (String groupName : groupMap.keySet()) 
    {
      // Null or empty names in the input are never inserted, but they still take part in the
      // matching above.
      if (groupName != null && !groupName.isEmpty())
      {
        if (!groupMap.get(groupName)) 
        {
          LOG.logFine(methodName, "Creating new realm group {0}", groupName);
          FlxRealmGroupDBRow row = FlxRealmGroupDBRow.getTableDef().createNewRow(getTransaction());
          row.setGroupName(groupName);
          row.setRealmId(pRealmId);
          row.insert(getTransaction());
        }
      }
    }

    LOG.logFinerExiting(methodName);
  }
  
  /**
   * Verifies that the internal JDBC realm exists. If not, create it.
   * @throws SQLException
   */
  public void ensureFlexLocalRealm() throws SQLException
  {
    String methodName = "ensureFlexLocalRealm";
    LOG.logFinerEntering(methodName);
    
    FlexDBQueryCriteria criteria = FlxRealmTableDef.singleton().createQueryCriteria();
    List<FlxRealmDBRow> rows = FlxRealmDBRow.getTableDef().selectAll(getTransaction(), criteria);
    boolean found = false;
    for (FlxRealmDBRow r : rows) 
    {
      // The internal realm is found by its class alone, whatever its name, so a renamed internal
      // realm is never duplicated.
      if ("jaltenix.core.security.shiro.realm.FlexJdbcRealm".equals(r.getRealmClass())) 
      {
        found = true;
        break;
      }
    }
    
    if (!found) 
    {
      FlxRealmDBRow row = FlxRealmDBRow.getTableDef().createNewRow(getTransaction());
      row.setRealmClass("jaltenix.core.security.shiro.realm.FlexJdbcRealm");
      // The index is the row count plus one, which puts it past the existing indexes only while
      // they stay dense from 0, as reorderRealms leaves them.
      row.setRealmIndex(rows.size() + 1);
      row.setRealmName("fdRealm");
      row.setDescription("Jaltenix internal realm");
      row.insert(getTransaction());
    }
    
    LOG.logFinerExiting(methodName);
  }
  
  private SSORealmDataObject prepareStandardSSORealmDataObject() {
    String methodName = "prepareStandardSSORealmDataObject";
    LOG.logFinerEntering(methodName);
    SSORealmDataObject ssoRealm = new SSORealmDataObject();
    ssoRealm.setRealmName("fdSSO");
    ssoRealm.setDescription("FlexDeploy single sign-on realm");
    ssoRealm.setRealmClass("jaltenix.core.security.shiro.realm.FlexSSORealm");
    // The default SSO configuration is loaded from a resource on the classpath and joined with
    // newline separators.
    InputStream is = this.getClass().getResourceAsStream("/jaltenix/core/security/jdbc/defaultSSOConfig.ini");
    String defaultSSOConfig = FlexCommonUtils.toString(FlexFileUtils.read(is), "\n", false);
    ssoRealm.setRealmConfig(defaultSSOConfig);
    LOG.logFinerExiting(methodName);
    return ssoRealm;
  }
  
  /**
   * Creates an SSO realm from the given configuration file content if no SSO realm exists yet.
   * @param pFileContent
   * @throws SQLException
   */
  public void migrateSSOConfigFileToRealm(String pFileContent) throws SQLException
  {
    String methodName = "migrateSSOConfigFileToRealm";
    LOG.logFinerEntering(methodName);
    
    List<FlxRealmDataObject> ssoRealms = getRealmsByClassName("jaltenix.core.security.shiro.realm.FlexSSORealm");
    // Migration runs only when no SSO realm exists yet, so repeated startups never replace an
    // existing realm's configuration.
    if (FlexCommonUtils.isEmpty(ssoRealms)) 
    {
      LOG.logInfo(methodName, "Creating new fdSSO realm for SSO configuration file specified by jaltenix.fd.sso.config system property.");
      SSORealmDataObject ssoRealm = new SSORealmDataObject();
      ssoRealm.setRealmName("fdSSO");
      ssoRealm.setDescription("FlexDeploy single sign-on realm");
      ssoRealm.setRealmClass("jaltenix.core.security.shiro.realm.FlexSSORealm");
      // The filter package is rewritten in the migrated content so that configuration naming the
      // old filter package points to the current one.
      ssoRealm.setRealmConfig(pFileContent.replace("io.buji.pac4j.filter", "org.pac4j.jee.filter"));
      createRealm(ssoRealm);
    }
    else
    {
      LOG.logInfo(methodName, "fdSSO realm already exists, ignore jaltenix.fd.sso.config system property, which can be removed now.");
    }

    LOG.logFinerExiting(methodName);
  }

  /**
   * Turns on SSO.  Main difference from migrateSSOConfigFileToRealm is its installing the standard realm.
   * @return Realm data objects.
   * @throws SQLException
   */
  public List<FlxRealmDataObject> enableSSORealm() throws SQLException 
  {
    String methodName = "enableSSORealm";
    LOG.logFinerEntering(methodName);
    
    List<FlxRealmDataObject> pojoList = getRealmsByClassName("jaltenix.core.security.shiro.realm.FlexSSORealm");
    boolean ssoRealmFound = false;
    for (FlxRealmDataObject realm: pojoList) 
    {
      ssoRealmFound = true;
      // Every SSO realm found is reactivated, not only the first; a new standard realm is created
      // only when none exists.
      if(!realm.getIsActive()) 
      { // reset it
        realm.setIsActive(true);
        patchRealm(realm);
      }
    }
    
    if (!ssoRealmFound) 
    {
      pojoList.add(createRealm(prepareStandardSSORealmDataObject()));
    }

    LOG.logFinerExiting(methodName, pojoList);
    return pojoList;
  }
  
  /**
   * Turns off SSO.
   * @return Realm data objects.
   * @throws SQLException
   */
  public List<FlxRealmDataObject> disableSSORealm() throws SQLException 
  {
    String methodName = "disableSSORealm";
    LOG.logFinerEntering(methodName);
    
    List<FlxRealmDataObject> pojoList = getAllRealms();
    
    for (FlxRealmDataObject realm: pojoList) 
    {
      if("jaltenix.core.security.shiro.realm.FlexSSORealm".equals(realm.getRealmClass())) 
      { 
        if(realm.getIsActive()) 
        { // reset it
          realm.setIsActive(false);
          patchRealm(realm);
         }
        // Removing during the for-each is followed straight away by break, which avoids a
        // ConcurrentModificationException; only the first SSO realm is deactivated and removed.
        pojoList.remove(realm);
        break;
      }
    }

    LOG.logFinerExiting(methodName, pojoList);
    return pojoList;
  }
  
  /**
   * Convert FlxRealmDBRow to a FlxRealmDataObject, including its realm groups and their mappings.
   * @param pRow - the row
   * @return - FlxRealmDataObject for the row
   * @throws SQLException
   */
  public FlxRealmDataObject toRealmDataObject(FlxRealmDBRow pRow) throws SQLException 
  {
    String methodName = "toRealmDataObject";
    LOG.logFinestEntering(methodName);
    
    FlxRealmDataObject pojo = pRow.toDataObject();
    // Only LDAP and SSO realms carry groups; their group list is set only when the realm has group
    // rows, otherwise it is left as toDataObject produced it.
    if (pojo instanceof LDAPRealmDataObject || pojo instanceof SSORealmDataObject) 
    {
      List<FlxRealmGroupDataObject> realmGroups = new ArrayList<FlxRealmGroupDataObject>();
      if (isNotEmpty(pRow.getFdRealmGroupDBRows())) 
      {
        // The mapping rows for all groups are read in one pass through the first group's join
        // definition, before the per-group loop reads them.
        @SuppressWarnings("unchecked")
        ReadJoinedDBRows<FlxRealmGroupDBRow, FlxRealmGroupMapDBRow> readGroupMapRows = new ReadJoinedDBRows<>(getTransaction(),
            pRow.getFdRealmGroupDBRows(), pRow.getFdRealmGroupDBRows().get(0).getFdRealmGroupMapJoinDef());
        readGroupMapRows.readChildRows();
        
        for (FlxRealmGroupDBRow realmGroupRow : pRow.getFdRealmGroupDBRows()) 
        {
          List<FlxRealmGroupMapDataObject> groupMappings = new ArrayList<FlxRealmGroupMapDataObject>();
          for (FlxRealmGroupMapDBRow groupMapping : realmGroupRow.getFdRealmGroupMapDBRows()) 
          {
            groupMappings.add(groupMapping.toDataObject());
          }
          FlxRealmGroupDataObject realmGroup = realmGroupRow.toDataObject();
          realmGroup.setRealmGroupMappings(groupMappings);
          realmGroups.add(realmGroup);
        }

        if (pojo instanceof LDAPRealmDataObject) 
        {
          ((LDAPRealmDataObject) pojo).setRealmGroups(realmGroups);
        }
        else if (pojo instanceof SSORealmDataObject) 
        {
          ((SSORealmDataObject) pojo).setRealmGroups(realmGroups);
        }
      }
    }
    
    LOG.logFinestExiting(methodName);
    return pojo;
  }
  
  // Processes the saved RealmGroupMap rows against the input data to make adds/updates/deletes
  private boolean manageRealmGroupMapRows(FlxRealmDBRow pRow, FlxRealmDataObject pInputPojo, boolean pIsPatch) throws SQLException
  {
    boolean isUpdated = false;
    
    // Get input realm groups to map for checking
    Map<Long, FlxRealmGroupDataObject> realmGroupMap = new HashMap<Long, FlxRealmGroupDataObject>();
    List<FlxRealmGroupDataObject> inputRealmGroups = new ArrayList<FlxRealmGroupDataObject>();
    if (pInputPojo instanceof LDAPRealmDataObject) 
    {
      inputRealmGroups = ((LDAPRealmDataObject) pInputPojo).getRealmGroups();
    }
    else if (pInputPojo instanceof SSORealmDataObject) 
    {
      inputRealmGroups = ((SSORealmDataObject) pInputPojo).getRealmGroups();
    }
    
    // Store the input realm groups by id for matching later
    if (isNotEmpty(inputRealmGroups))
    {
      for (FlxRealmGroupDataObject inputRealmGroup : inputRealmGroups)
      {
        // Input groups are keyed by id; groups without an id all share the null key, so at most
        // one of them is kept, and none matches a saved row.
        realmGroupMap.put(inputRealmGroup.getRealmGroupId(), inputRealmGroup);
      }
    }

    for (FlxRealmGroupDBRow realmGroupRow : pRow.getFdRealmGroupDBRows()) 
    {
      RealmGroupDBAccess dbAccess = new RealmGroupDBAccess(getTransaction());

      FlxRealmGroupDataObject realmGroupInputPojo = realmGroupMap.get(realmGroupRow.getRealmGroupId());
      
      // Wasn't in map, create input pojo only for PUTs
      if (!pIsPatch && realmGroupInputPojo == null) 
      { 
        realmGroupInputPojo = realmGroupRow.toDataObject();
      }
      
      if (realmGroupInputPojo != null)
      {
        isUpdated |= dbAccess.manageRealmGroupMapRows(realmGroupRow, realmGroupInputPojo);
      }
    }
    
    return isUpdated;
  }
  
  private void validateForReorderRealms(List<FlxRealmDataObject> pPojos, List<Long> pExistingRealmIds)
  {
    for (FlxRealmDataObject pojo : pPojos)
    {
      if (pojo == null)
      {
        throw new FlexMissingRequiredInputException("Realm");
      }
      else if (pojo.getRealmId() == null)
      {
        throw new FlexMissingRequiredInputException("Realm Id");
      }
      // Each input must name a realm in the allowed set; while an active SSO realm exists, that
      // set holds only the SSO realm.
      if (!pExistingRealmIds.contains(pojo.getRealmId()))
      {
        throw new FlexAPIException("FSEC-06516",new Object[] {pojo.getRealmId()});
      }
    }
    
    // The size check runs after the membership check, so a duplicate id passes the first loop and
    // is caught only if the total count then differs.
    if (pPojos.size() != pExistingRealmIds.size())
    {
      throw new FlexAPIException("FSEC-06517",new Object[] {});
    }
    
    // Renumber all of the input pojos
    pPojos.sort(Comparator.comparing(FlxRealmDataObject::getRealmIndex));
    for (int i = 0; i < pPojos.size(); i++)
    {
      pPojos.get(i).setRealmIndex(i);
    }
  }
  
  private void validateForRefreshGroups(LDAPRealmDataObject pPojo) 
  {
    if (pPojo == null)
    {
      throw new FlexMissingRequiredInputException("Realm");
    }
    else if (pPojo.getRealmId() == null)
    {
      throw new FlexMissingRequiredInputException("Realm Id");
    }
    else if (isEmpty(pPojo.getGroupSearchBase())) 
    {
      throw new FlexMissingRequiredInputException("Group Search Base");
    }
    else if (isEmpty(pPojo.getGroupSearchFilter())) 
    {
      throw new FlexMissingRequiredInputException("Group Search Filter");
    }
  }
  
  private void validateForSsoExternalGroups(FlxRealmGroupDataObject pPojo) throws SQLException
  {
    if (pPojo == null)
    {
      throw new FlexMissingRequiredInputException("FdRealmGroup");
    }
    
    // Check that the realm is SSO
    FlxRealmDBRow realm = FlxRealmDBRow.getTableDef().selectByPrimaryKey(getTransaction(), pPojo.getRealmId());
    if (realm == null) {
      throw new FlexRowNotFoundException(pPojo.getRealmId(), "Realm");
    }
    // External groups may only belong to SSO realms; a missing realm gives a row-not-found error
    // before the class check.
    if (!"jaltenix.core.security.shiro.realm.FlexSSORealm".equals(realm.getRealmClass()))
    {
      throw new FlexValidationException("FSEC-06529");
    }
  }
  
}
