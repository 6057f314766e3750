/*
 * Maps the external concurrency key onto a single REGION column. Each MasterKey holds one region
 * value, which goes into SQL either as a quoted literal or as a bound parameter. The clause
 * builders tie XC.REGION either to such a value or to the REGION column of another table alias.
 * That link is how finds join the concurrency row to master rows.
 */
package ca.gc.cra.db.framework.concurrency.externalconcurrency;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A caller's concurrency DAO: the table REGION_CONC, aliased XC, holds one concurrency row per
 * REGION, shared by every master table keyed on REGION (aliased A).
 */
public class RegionConcurrencyDAO extends ExternalConcurrencyDAO {

  public static final String DDL = "CREATE TABLE {schema}.REGION_CONC (REGION VARCHAR(10) PRIMARY KEY, "
      + "CONC_TSTMP TIMESTAMP NOT NULL, CONC_TRK_UID VARCHAR(20) NOT NULL)";

  private static final String COLUMN = "REGION";

  public static class MasterKey extends ExternalConcurrencyKey {
    public String value;

    public MasterKey(String value) {
      this.value = value;
    }
  }

  /**
   * Wraps the value in single quotes and doubles any quote inside it, so O'Brien becomes
   * 'O''Brien'.
   */
  private static String literal(ExternalConcurrencyKey key) {
    return "'" + ((MasterKey) key).value.replace("'", "''") + "'";
  }

  public String getTableName() {
    return "REGION_CONC";
  }

  public String getTableId() {
    return "XC";
  }

  public Collection<String> getKeyFieldNames() {
    // Returns a new list on each call, so a caller may change it without affecting later calls.
    return new ArrayList<String>(Arrays.asList(COLUMN));
  }

  public Map<String, String> getKeyAttributeMapping() {
    Map<String, String> mapping = new HashMap<String, String>();
    mapping.put(COLUMN, "value");
    return mapping;
  }

  public ExternalConcurrencyKey createKey(ResultSet resultSet) throws SQLException {
    return new MasterKey(resultSet.getString(COLUMN));
  }

  public String createKeyFieldString() {
    return COLUMN;
  }

  public String populateKeyFieldString(ExternalConcurrencyKey keyData) {
    return literal(keyData);
  }

  public String getWhereClause(ExternalConcurrencyKey keyData) {
    return " WHERE XC." + COLUMN + " = " + literal(keyData);
  }

  /**
   * Ignores keyNames and always joins on REGION under the given alias.
   */
  public String getWhereClause(String tableID, String[] keyNames) {
    return " WHERE XC." + COLUMN + " = " + tableID + "." + COLUMN;
  }

  public String getAndClause(ExternalConcurrencyKey keyData) {
    return " AND XC." + COLUMN + " = " + literal(keyData);
  }

  public String getAndClause(String tableID, String[] keyNames) {
    return " AND XC." + COLUMN + " = " + tableID + "." + COLUMN;
  }

  /**
   * Holds one placeholder, filled by populateConcurrencyForPrepared. It also joins the concurrency
   * row to the master table, which it assumes is aliased A.
   */
  public String getConcurrencyAndClauseForPrepared() {
    return " AND XC." + COLUMN + " = ? AND XC." + COLUMN + " = A." + COLUMN;
  }

  /**
   * Binds the region value at position rowNum, passing the SQL buffer on to setStatementValue
   * along with it.
   */
  public void populateConcurrencyForPrepared(PreparedStatement preparedStatement, int rowNum,
      ExternalConcurrencyKey aData, StringBuffer sqlStringBuffer) throws SQLException {
    setStatementValue(preparedStatement, rowNum, ((MasterKey) aData).value, sqlStringBuffer);
  }
}
