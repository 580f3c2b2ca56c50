/*
 * Gives callers service-level access to named groups of database properties, which are key/value
 * system settings. Each public method opens a transaction with initiateTransaction in a
 * try-with-resources block and hands that transaction to a new DBPropertiesDBAccess. Any exception
 * is passed through handleException, and what it returns is thrown. The write methods commit
 * before the resource closes, while the read methods never commit. Permission checks run before
 * any transaction is opened: getByName checks read access unless the name is in the global read
 * list, create and updatePropertyValues always check create/update access, and loadDBProperties
 * makes no check.
 */
package jaltenix.core.services.api;

import jaltenix.core.services.FlexCoreServicesConstants;
import jaltenix.core.services.jdbc.DBPropertiesDBAccess;
import jaltenix.core.services.pojo.DbProperties;
import jaltenix.core.services.security.FlexAccessChecker;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

// Security checks for reading and changing system settings are done in this class.
public class DBPropertiesAPI extends FlexCoreServicesAPI {
  private static final String CLZ_NAM = DBPropertiesAPI.class.getName();
  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

  // A list of database properties that can be read without any special permission/role.
  private static final List<String> GLOBAL_READ_SETTINGS =
      Arrays.asList(
          "FD_DISPLAY_SETTINGS",
          "FD_WEBHOOK_SETTINGS"
      );

  /**
   * Returns only active keys mapped to their values, and the DB layer replaces encrypted entries
   * with secret-manager values. Unlike getByName, this method runs no permission check itself.
   */
  public Map<String, String> loadDBProperties(String pDBPropertiesName) {
    final String methodName = "loadDBProperties";
    LOG.logInfoEntering(methodName, pDBPropertiesName);

    Map<String, String> map = null;
    try(FlexCoreServicesTransaction transaction = this.initiateTransaction(methodName)) {

      DBPropertiesDBAccess dbAccess = new DBPropertiesDBAccess(transaction);
      map = dbAccess.loadDBProperties(pDBPropertiesName);

    } catch (Exception e) {
      throw handleException(e);
    }

    LOG.logInfoExiting(methodName);

    return map;
  }

  /**
   * The check runs before the transaction opens, so a caller who is refused never reaches the
   * database. Returns null when the name has no active rows.
   */
  public DbProperties getByName(String pName, Boolean pMaskEncryptedValues) {
    final String methodName = "getByName";
    LOG.logInfoEntering(methodName, pName, pMaskEncryptedValues);
    // Check whether or not a security check is required
    if(!GLOBAL_READ_SETTINGS.contains(pName)) {
      // No special access is configured for database property of name pName, thus this must be a protected system setting
      this.checkReadAccess();
    }

    DbProperties result = null;
    try (FlexCoreServicesTransaction transaction = this.initiateTransaction(methodName)) {
      DBPropertiesDBAccess dbAccess = new DBPropertiesDBAccess(transaction);
      result = dbAccess.getByName(pName, pMaskEncryptedValues);
    } catch (Exception e) {
      throw handleException(e);
    }
    LOG.logInfoExiting(methodName);
    return result;
  }

  public DbProperties create(DbProperties pProperties, Boolean pMaskEncryptedValues) {
    final String methodName = "create";
    LOG.logInfoEntering(methodName, pMaskEncryptedValues);
    this.checkCreateUpdateAccess();

    DbProperties result = null;
    try (FlexCoreServicesTransaction transaction = this.initiateTransaction(methodName)) {
      DBPropertiesDBAccess dbAccess = new DBPropertiesDBAccess(transaction);
      result = dbAccess.create(pProperties, pMaskEncryptedValues);

      // The commit is reached only if the DB layer finished without throwing; any failure goes to
      // handleException instead.
      transaction.commit();

    } catch (Exception e) {
      throw handleException(e);
    }

    LOG.logInfoExiting(methodName);

    return result;
  }

  public DbProperties updatePropertyValues(DbProperties pProperties, Boolean pMaskEncryptedValues) {
    final String methodName = "updatePropertyValues";
    LOG.logInfoEntering(methodName, pMaskEncryptedValues);
    this.checkCreateUpdateAccess();

    DbProperties result = null;
    try(FlexCoreServicesTransaction transaction = this.initiateTransaction(methodName)) {

      DBPropertiesDBAccess dbAccess = new DBPropertiesDBAccess(transaction);
      result = dbAccess.updatePropertyValues(pProperties, pMaskEncryptedValues);

      transaction.commit();

    } catch (Exception e) {
      throw handleException(e);
    }

    LOG.logInfoExiting(methodName);

    return result;
  }

  /**
   * Every read check in this class uses the system-settings security object type, whatever the
   * property group name.
   */
  protected void checkReadAccess() {
    FlexAccessChecker.checkReadAccess(FlexCoreServicesConstants.SECURITY_OBJECT_TYPE_SYSTEMSETTINGS);
  }

  protected void checkCreateUpdateAccess() {
    FlexAccessChecker.checkCreateUpdateAccess(FlexCoreServicesConstants.SECURITY_OBJECT_TYPE_SYSTEMSETTINGS);
  }
}
