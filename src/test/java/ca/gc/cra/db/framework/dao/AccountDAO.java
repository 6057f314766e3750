/*
 * Gives GeneralDAO everything it needs for ACCOUNT: the table name, the column list, the key
 * columns, a map from column to Account field, and the tracking column. It also turns each result
 * row into an Account. The AccountKey on each row read back holds region, account number and
 * TRK_TSTMP. That key is what change and remove take, so its timestamp has to match the stored
 * row.
 */
package ca.gc.cra.db.framework.dao;

import ca.gc.cra.db.framework.valueobject.Data;
import ca.gc.cra.db.framework.valueobject.DataKey;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * A caller's GeneralDAO for the table ACCOUNT, keyed on REGION and ACCT_NO, with the tracking
 * timestamp TRK_TSTMP set by the database.
 */
public class AccountDAO extends GeneralDAO {

  public static final String DDL = "CREATE TABLE {schema}.ACCOUNT (REGION VARCHAR(10) NOT NULL, "
      + "ACCT_NO INTEGER NOT NULL, ACCT_NAME VARCHAR(40), BALANCE NUMERIC(12,2), "
      + "TRK_TSTMP TIMESTAMP NOT NULL, PRIMARY KEY (REGION, ACCT_NO))";

  /**
   * Order matters: GeneralDAOTest sets index 3 of nullIndicators to write BALANCE as null.
   */
  private static final String[] FIELDS = { "REGION", "ACCT_NO", "ACCT_NAME", "BALANCE", "TRK_TSTMP" };
  private static final String[] KEYS = { "REGION", "ACCT_NO" };
  /**
   * Filled once in the static block below. The values are the names of Account's fields, one for
   * each entry in FIELDS.
   */
  private static final Map<String, String> MAPPING = new HashMap<String, String>();
  static {
    MAPPING.put("REGION", "region");
    MAPPING.put("ACCT_NO", "acctNo");
    MAPPING.put("ACCT_NAME", "name");
    MAPPING.put("BALANCE", "balance");
    MAPPING.put("TRK_TSTMP", "trkTstmp");
  }

  /**
   * A null field leaves that column out of a find. For example, AccountKey("EAST", null) finds
   * every EAST account, and a key built with the no-argument constructor finds all.
   */
  public static class AccountKey extends DataKey {
    public String region;
    public Integer acctNo;
    public Timestamp trkTstmp;

    public AccountKey() {
    }

    public AccountKey(String region, Integer acctNo) {
      this.region = region;
      this.acctNo = acctNo;
    }
  }

  public static class Account extends Data {
    public String region;
    public Integer acctNo;
    public String name;
    public BigDecimal balance;
    public Timestamp trkTstmp;
    public AccountKey dataKey;

    public Account() {
    }

    /**
     * Parses balance from text, so "10.50" keeps two decimal places. Text that is not a number
     * throws NumberFormatException. The key built here has no timestamp, which is enough for
     * create and finds.
     */
    public Account(String region, int acctNo, String name, String balance) {
      this.region = region;
      this.acctNo = acctNo;
      this.name = name;
      this.balance = new BigDecimal(balance);
      this.dataKey = new AccountKey(region, acctNo);
    }

    public boolean hasDataKey() {
      return dataKey != null;
    }

    public DataKey getDataKey() {
      return dataKey;
    }

    public String toString() {
      return region + "/" + acctNo + " " + name + " " + balance + " @" + trkTstmp;
    }
  }

  public String getTrackingTimestampFieldName() {
    return "TRK_TSTMP";
  }

  /**
   * Copies the key fields and TRK_TSTMP into a new AccountKey, so the row returned by create, find
   * or change can be passed straight to change or remove.
   */
  public Data createValueObject(ResultSet resultSet) throws SQLException {
    Account account = new Account();
    account.region = resultSet.getString("REGION");
    // getInt would give 0 for SQL NULL, but ACCT_NO is declared NOT NULL.
    account.acctNo = resultSet.getInt("ACCT_NO");
    account.name = resultSet.getString("ACCT_NAME");
    account.balance = resultSet.getBigDecimal("BALANCE");
    account.trkTstmp = resultSet.getTimestamp("TRK_TSTMP");
    account.dataKey = new AccountKey(account.region, account.acctNo);
    account.dataKey.trkTstmp = account.trkTstmp;
    return account;
  }

  public String[] getPrimaryKeyFieldNames() {
    return KEYS;
  }

  public String[] getDatabaseFieldNames() {
    return FIELDS;
  }

  public Map<String, String> getFieldToAttributeMapping() {
    return MAPPING;
  }

  public String getTableName() {
    return "ACCOUNT";
  }
}
