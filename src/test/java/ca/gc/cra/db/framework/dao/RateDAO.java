/*
 * Maps the RATE table onto the point-in-time DAO for the tests. The getters tell the DAO the table
 * name, the column lists, the column-to-field mapping, and which columns hold the effective and
 * expiry dates, the create timestamp and the logical delete timestamp. createValueObject rebuilds
 * each row as a Rate. Its created step attaches a RateKey built from region and code plus the
 * create timestamp, which names one stored version.
 */
package ca.gc.cra.db.framework.dao;

import ca.gc.cra.db.framework.Constants;
import ca.gc.cra.db.framework.valueobject.Data;
import ca.gc.cra.db.framework.valueobject.PointInTimeData;
import ca.gc.cra.db.framework.valueobject.PointInTimeKey;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * A caller's PointInTimeDAO for the table RATE: versions of (REGION, CODE) valid from EFF_DT to
 * EXP_DT.
 */
public class RateDAO extends PointInTimeDAO {

  /**
   * TestDatabase.execute replaces {schema} with its own schema name before the statement runs.
   */
  public static final String DDL = "CREATE TABLE {schema}.RATE (REGION VARCHAR(10) NOT NULL, "
      + "CODE VARCHAR(10) NOT NULL, AMOUNT NUMERIC(12,2), EFF_DT DATE NOT NULL, EXP_DT DATE NOT NULL, "
      + "CRT_TSTMP TIMESTAMP NOT NULL, LDEL_TSTMP TIMESTAMP NOT NULL)";

  private static final String[] FIELDS = { "REGION", "CODE", "AMOUNT", "EFF_DT", "EXP_DT", "CRT_TSTMP", "LDEL_TSTMP" };
  private static final String[] KEYS = { "REGION", "CODE" };
  /**
   * Maps each column in FIELDS to the Rate field holding the same data; it is filled once in the
   * static block and shared by every DAO instance.
   */
  private static final Map<String, String> MAPPING = new HashMap<String, String>();
  static {
    MAPPING.put("REGION", "region");
    MAPPING.put("CODE", "code");
    MAPPING.put("AMOUNT", "amount");
    MAPPING.put("EFF_DT", "effDt");
    MAPPING.put("EXP_DT", "expDt");
    MAPPING.put("CRT_TSTMP", "crtTstmp");
    MAPPING.put("LDEL_TSTMP", "ldelTstmp");
  }

  public static class RateKey extends PointInTimeKey {
    public String region;
    public String code;
    /**
     * Set only by Rate.created, from the row's CRT_TSTMP; getCreateDateTimestamp exposes it to the
     * framework.
     */
    public Timestamp crtTstmp;

    public RateKey(String region, String code) {
      this.region = region;
      this.code = code;
    }

    public Timestamp getCreateDateTimestamp() {
      return crtTstmp;
    }
  }

  public static class Rate extends PointInTimeData {
    public String region;
    public String code;
    public BigDecimal amount;
    public Date effDt;
    public Date expDt;
    public Timestamp crtTstmp;
    /**
     * A new version starts with the infinity timestamp, which the first test checks a fresh create
     * keeps; rows read back overwrite it with LDEL_TSTMP.
     */
    public Timestamp ldelTstmp = Constants.INFINITY_TIMESTAMP;

    /**
     * Every value arrives as a string: the amount must parse as a BigDecimal and the dates as
     * yyyy-mm-dd, or the parsers throw.
     */
    public Rate(String region, String code, String amount, String effective, String expiry) {
      this.region = region;
      this.code = code;
      this.amount = new BigDecimal(amount);
      this.effDt = Date.valueOf(effective);
      this.expDt = Date.valueOf(expiry);
    }

    public RateKey key() {
      // dataKey is inherited, and in this file only created assigns it; before that, the cast
      // returns whatever the base class holds.
      return (RateKey) dataKey;
    }

    /** Sets the create timestamp, and the key that names this version. */
    Rate created(Timestamp timestamp) {
      crtTstmp = timestamp;
      dataKey = new RateKey(region, code);
      key().crtTstmp = timestamp;
      return this;
    }

    public void setEffectiveDate(Date date) {
      effDt = date;
    }

    public void setExpiryDate(Date date) {
      expDt = date;
    }

    public void setLogicalDeleteTimestamp(Timestamp timestamp) {
      ldelTstmp = timestamp;
    }

    public Date getEffectiveDate() {
      return effDt;
    }

    public Date getExpiryDate() {
      return expDt;
    }

    public Timestamp getLogicalDeleteTimestamp() {
      return ldelTstmp;
    }
  }

  public Data createValueObject(ResultSet resultSet) throws SQLException {
    // Round-trips through strings: Date.toString gives yyyy-mm-dd and BigDecimal.toString a form
    // new BigDecimal accepts, so the constructor rebuilds the stored values.
    Rate rate = new Rate(resultSet.getString("REGION"), resultSet.getString("CODE"),
        resultSet.getBigDecimal("AMOUNT").toString(), resultSet.getDate("EFF_DT").toString(),
        resultSet.getDate("EXP_DT").toString());
    // Replaces the constructor's infinity default with the stored logical delete timestamp.
    rate.ldelTstmp = resultSet.getTimestamp("LDEL_TSTMP");
    // Comes last so the key is built from the region and code already set.
    return rate.created(resultSet.getTimestamp("CRT_TSTMP"));
  }

  public String getCreateTimestampFieldName() {
    return "CRT_TSTMP";
  }

  public String getEffectiveDateFieldName() {
    return "EFF_DT";
  }

  public String getExpiryDateFieldName() {
    return "EXP_DT";
  }

  public String getLogicalDeleteFieldName() {
    return "LDEL_TSTMP";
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
    return "RATE";
  }
}
