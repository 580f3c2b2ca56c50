/*
 * Reads and writes rows of the DB properties table, where each row holds one key of a named
 * property group. Every method works on the FlexTransaction given to the constructor, and none of
 * them commits. readDBRows filters rows by group name, optionally keeps only active ones, and
 * sorts them by sequence number; getByName and updatePropertyValues use it, and toDbProperties
 * wraps the resulting rows into a DbProperties. loadDBProperties returns a flat key-to-value map
 * and fetches encrypted values from the secret manager. createOrUpdateDBPropertiesData syncs one
 * group from a CSV file by inserting, updating and deactivating rows.
 */
package jaltenix.core.services.jdbc;

import jaltenix.core.dataaccess.exceptions.FlexRowNotFoundException;
import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.services.jdbc.entities.DbPropertiesDBRow;
import jaltenix.core.services.pojo.CSVFile;
import jaltenix.core.services.pojo.CSVRow;
import jaltenix.core.services.pojo.DbProperties;
import jaltenix.core.services.pojo.DbPropertiesDataObject;
import jaltenix.core.services.secret.FlexSecretManagerFactory;
import jaltenix.fd.model.integration.credstore.CredentialValue;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBPropertiesDBAccess extends FlexDBAccess {

  private static final String CLZ_NAM = DBPropertiesDBAccess.class.getName();
  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

  public DBPropertiesDBAccess(FlexTransaction pFlexTransaction) {
    super(pFlexTransaction);
  }

  /**
   * Only rows with ISACTIVE "Y" are read. A row counts as secret only when IsEncrypted is "Y" and
   * it has a credential id; an encrypted row without an id keeps its stored column value. No sort
   * order is requested, so if two active rows share a key, this code does not fix which value the
   * HashMap keeps.
   */
  public Map<String, String> loadDBProperties(String pDBPropertiesName)
      throws SQLException, FlexCheckedException {
    String methodName = "loadDBProperties";
    LOG.logFinestEntering(methodName, pDBPropertiesName);

    Map<String, String> result = new HashMap<>();
    FlexDBQueryCriteria criteria = DbPropertiesDBRow.getTableDef().createQueryCriteria();
    criteria.andEqual(DbPropertiesDBRow.DBPROPERTIESNAME_INDEX, pDBPropertiesName);

    // Read only active values
    criteria.andEqual(DbPropertiesDBRow.ISACTIVE_INDEX, "Y");

    List<DbPropertiesDBRow> rows =
        DbPropertiesDBRow.getTableDef().selectAll(this.getTransaction(), criteria);
    for (DbPropertiesDBRow row : rows) {
      String key = row.getDbPropertiesKey();
      String value = row.getDbPropertiesValue();
      if ("Y".equals(row.getIsEncrypted())
          && row.getCredentialId() != null) {
        // Only the first value returned for the credential is used.
        CredentialValue credValue =
            FlexSecretManagerFactory.getInstance().getSecret(row.getCredentialId()).getValues().get(0);
        value = credValue.getValue();
      }
      result.put(key, value);
    }

    LOG.logFinestExiting(methodName);
    return result;
  }

  /**
   * Reads the group's active rows in sequence order and returns null when there are none.
   */
  public DbProperties getByName(String pName, Boolean pMaskEncryptedValues)
      throws SQLException {
    String methodName = "getByName";
    LOG.logFinestEntering(methodName, pName, pMaskEncryptedValues);

    List<DbPropertiesDBRow> propertyRows = readDBRows(pName, true);

    // Convert to DbProperties
    DbProperties result = toDbProperties(pName, propertyRows);

    LOG.logFinestExiting(methodName);
    return result;
  }

  /**
   * Returns null for an empty list. Otherwise the data objects keep the list order, so the
   * sequence ordering from readDBRows carries over into the properties list.
   */
  private DbProperties toDbProperties(String pName, List<DbPropertiesDBRow> propertyRows) {
    DbProperties result = null;
    if (FlexCommonUtils.isNotEmpty(propertyRows)) {
      result = new DbProperties();
      result.setDbPropertiesName(pName);
      for (DbPropertiesDBRow propertyRow : propertyRows) {
        DbPropertiesDataObject dobj = propertyRow.toDataObject();
        result.getProperties().add(dobj);
      }
    }
    return result;
  }

  /**
   * pCheckForIsActive is unboxed, so it must not be null. For example, ("FD_DISPLAY_SETTINGS",
   * true) returns that group's rows with ISACTIVE "Y", sorted ascending by SEQUENCENUMBER.
   */
  public List<DbPropertiesDBRow> readDBRows(String pName, Boolean pCheckForIsActive)
      throws SQLException {
    FlexDBQueryCriteria criteria = DbPropertiesDBRow.getTableDef().createQueryCriteria();
    criteria.andEqual(DbPropertiesDBRow.DBPROPERTIESNAME_INDEX, pName);
    if (pCheckForIsActive) {
      // Read only active values
      criteria.andEqual(DbPropertiesDBRow.ISACTIVE_INDEX, "Y");
    }

    FlexDBOrderByCriteria orderCriteria = DbPropertiesDBRow.getTableDef().createOrderByCriteria();
    orderCriteria.ascending(DbPropertiesDBRow.SEQUENCENUMBER_INDEX);

    return DbPropertiesDBRow.getTableDef().selectAll(this.getTransaction(), criteria, orderCriteria);
  }

  /**
   * Inserts one new row per data object. The group name set on the row always comes from
   * pProperties and overrides the data object's own name. An empty properties list inserts nothing
   * and returns null. If an insert fails, the SQLException stops the loop, and rows inserted
   * before it stay in the uncommitted transaction.
   */
  public DbProperties create(DbProperties pProperties, Boolean pMaskEncryptedValues)
      throws SQLException {
    String methodName = "create";
    LOG.logFinestEntering(methodName, pMaskEncryptedValues);

    String name = pProperties.getDbPropertiesName();
    List<DbPropertiesDBRow> propertyRows = new ArrayList<>();
    for (DbPropertiesDataObject dobj : pProperties.getProperties()) {
      DbPropertiesDBRow newRow =
          DbPropertiesDBRow.getTableDef().createNewRow(getTransaction());
      newRow.fromDataObject(dobj);
      // Every row takes its name from the parent DbProperties
      newRow.setDbPropertiesName(name);
      newRow.insert(this.getTransaction());

      propertyRows.add(newRow);
    }

    // Return the created rows
    DbProperties result = toDbProperties(name, propertyRows);

    LOG.logFinestExiting(methodName);
    return result;
  }

  /**
   * Inactive rows are included, so values of inactive keys can also be changed. Input is matched
   * by primary key id. A null or unknown id throws FlexRowNotFoundException naming the key, which
   * ends the loop. Only the value column is written. The result lists every row of the group,
   * active or not, not just the ones submitted.
   */
  public DbProperties updatePropertyValues(DbProperties pProperties, Boolean pMaskEncryptedValues)
      throws SQLException {
    String methodName = "updatePropertyValues";
    LOG.logFinestEntering(methodName, pMaskEncryptedValues);

    // Create a map of rows in current table for easy lookup in the loop
    String name = pProperties.getDbPropertiesName();
    List<DbPropertiesDBRow> propertyRows = readDBRows(name, false);
    Map<Long, DbPropertiesDBRow> existingRowsMap = toLongPrimaryKeyMap(propertyRows);

    for (DbPropertiesDataObject dobj : pProperties.getProperties()) {
      DbPropertiesDBRow existingRow = null;
      if (dobj.getDbPropertiesId() != null) {
        existingRow = existingRowsMap.get(dobj.getDbPropertiesId());
      }
      if (existingRow == null) {
        throw new FlexRowNotFoundException(dobj.getDbPropertiesKey(), "DbProperties");
      }
      existingRow.setDbPropertiesValue(dobj.getDbPropertiesValue());
      existingRow.update(this.getTransaction());
    }

    // Return the updated rows
    DbProperties result = toDbProperties(name, propertyRows);

    LOG.logFinestExiting(methodName);
    return result;
  }

  /**
   * The group name comes from the first CSV row only, and every row is applied under that name, so
   * the CSV must not be empty. The returned list holds at most that one name.
   */
  public List<String> createOrUpdateDBPropertiesData(CSVFile pCSVFile) throws SQLException {
    String methodName = "createOrUpdateDBPropertiesData";
    LOG.logFinestEntering(methodName, pCSVFile);

    List<String> propertyNames = new ArrayList<>();

    // get DB properties name
    String dbPropertiesName =
        pCSVFile.getRows().get(0).getString("DB_PROPERTIES_NAME");

    Map<String, DbPropertiesDBRow> existingRowsMap = new HashMap<>();
    FlexDBQueryCriteria criteria = DbPropertiesDBRow.getTableDef().createQueryCriteria();
    criteria.andEqual(DbPropertiesDBRow.DBPROPERTIESNAME_INDEX, dbPropertiesName);
    // The lookup includes inactive rows, so a key that was deactivated earlier is found and reused
    // rather than inserted again. If two rows share a key, only the last one put into the map is
    // touched.
    List<DbPropertiesDBRow> allRows = DbPropertiesDBRow.getTableDef().selectAll(getTransaction(), criteria);
    for(DbPropertiesDBRow row : allRows) {
      existingRowsMap.put(row.getDbPropertiesKey(), row);
    }

    // Loop through the CSV file for processing
    for (CSVRow csvRow : pCSVFile.getRows()) {
      LOG.logFiner(methodName, "Processing row {0}", csvRow);

      if (!propertyNames.contains(dbPropertiesName)) {
        propertyNames.add(dbPropertiesName);
      }

      // if a db properties exists then update the defaults and values
      // The key will exist even if inactive
      String propertyKey = csvRow.getString("DB_PROPERTIES_KEY");
      boolean createOnly = csvRow.getBoolean("CREATE_ONLY");

      // Removing each matched key leaves in the map exactly the keys missing from the CSV. For
      // example, with existing keys A, B and C and a CSV of A and D, A is updated, D is inserted,
      // and B and C are deactivated. A key repeated in the CSV finds nothing on its second pass
      // and is inserted as a new row.
      DbPropertiesDBRow dbRow = existingRowsMap.remove(propertyKey);
      if (dbRow == null) {
        LOG.logInfo(methodName, "DB Property row does not exist for {0}- {1}, create it.",
            dbPropertiesName, propertyKey);

        dbRow = DbPropertiesDBRow.getTableDef().createNewRow(this.getTransaction());
        dbRow.setDbPropertiesName(dbPropertiesName);
        dbRow.setDbPropertiesKey(propertyKey);
      }

      LOG.logInfo(methodName, "Setting other values for DB Properties row {0}- {1}.",
          dbPropertiesName, propertyKey);
      dbRow.setSequenceNumber(csvRow.getInteger("SEQUENCE_NUMBER"));
      dbRow.setDescription(csvRow.getString("DESCRIPTION"));
      dbRow.setIsActive(csvRow.getString("IS_ACTIVE"));
      dbRow.setIsRequired(csvRow.getString("IS_REQUIRED"));
      dbRow.setIsEncrypted(csvRow.getString("IS_ENCRYPTED"));
      dbRow.setDataType(csvRow.getString("DATA_TYPE"));
      dbRow.setValidationScript(csvRow.getString("VALIDATION_SCRIPT"));
      dbRow.setValidationMessage(csvRow.getString("VALIDATION_MESSAGE"));
      dbRow.setMinValue(csvRow.getLong("MIN_VALUE"));
      dbRow.setMaxValue(csvRow.getLong("MAX_VALUE"));
      dbRow.setDisplayRows(csvRow.getInteger("DISPLAY_ROWS"));
      dbRow.setDisplayColumns(csvRow.getInteger("DISPLAY_COLUMNS"));
      dbRow.setListData(csvRow.getString("LIST_DATA"));
      dbRow.setDisplayName(csvRow.getString("DISPLAY_NAME"));

      // process property value as well
      String value = csvRow.getString("PROPERTY_VALUE");
      // The IsEncrypted value tested here was just set from the CSV, so the CSV flag decides
      // whether PROPERTY_VALUE is used. For an existing row with CREATE_ONLY set, the value is
      // kept, but every other column is still overwritten from the CSV and saved.
      if (dbRow.isNew()) {
        LOG.logFiner(methodName, "Setting property value {0} for DB Properties row {1}- {2}.", value, dbPropertiesName, propertyKey);
        if (!"Y".equals(dbRow.getIsEncrypted())) {
          // encrypted values are not taken from the CSV file
          dbRow.setDbPropertiesValue(value);
        }
        dbRow.insert(this.getTransaction());
      } else {
        if (!createOnly) {
          LOG.logFiner(methodName, "Setting property value {0} for DB Properties row {1}- {2}.", value, dbPropertiesName, propertyKey);
          // since it already exists, we can update the value
          if (!"Y".equals(dbRow.getIsEncrypted())) {
            // encrypted values are not taken from the CSV file
            dbRow.setDbPropertiesValue(value);
          }
        } else {
          // create-only rows keep their existing value
          LOG.logFiner(methodName, "Skipping update for DB Properties value {0}- {1}, as this is CreateOnly row.",
              dbPropertiesName, propertyKey);
        }
        dbRow.update(this.getTransaction());
        LOG.logFiner(methodName, "DB Properties row already exists for {0}- {1}, check if we can update it.", dbPropertiesName, propertyKey);
      }

      LOG.logFiner(methodName, "Processed CSV row for {0}- {1}.", dbPropertiesName, propertyKey);
    }

    // Finally inactivate any properties that were not part of the CSV file
    for(DbPropertiesDBRow dbRow : existingRowsMap.values()) {
      LOG.logInfo(methodName, "Inactivate property key {0} - {1} as it is not part of input CSV file",
          dbRow.getDbPropertiesName(), dbRow.getDbPropertiesKey());

      dbRow.setIsActive("N");
      dbRow.update(getTransaction());
    }

    LOG.logFinestExiting(methodName, propertyNames);

    return propertyNames;
  }
}
