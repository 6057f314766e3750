/*
 * Maps the SHIFT table onto the point-in-time-by-time DAO, where each bound of the validity range
 * is split into a DATE column and a TIME column. The getters name the table, the columns, the
 * column-to-field mapping and the column holding each part of the range. createValueObject
 * rebuilds a row by joining each date and time back into the text the Shift constructor parses.
 * created then stamps the create timestamp and builds the ShiftKey that names the stored version.
 */
package ca.gc.cra.db.framework.dao;

import ca.gc.cra.db.framework.Constants;
import ca.gc.cra.db.framework.valueobject.Data;
import ca.gc.cra.db.framework.valueobject.PointInTimeByTimeData;
import ca.gc.cra.db.framework.valueobject.PointInTimeByTimeKey;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * A caller's PointInTimeByTimeDAO for the table SHIFT: versions of (REGION, CODE) valid from
 * EFF_DT EFF_TM to EXP_DT EXP_TM.
 */
public class ShiftDAO extends PointInTimeByTimeDAO {

  /**
   * TestDatabase.execute replaces {schema} with its own schema name before the statement runs.
   */
  public static final String DDL = "CREATE TABLE {schema}.SHIFT (REGION VARCHAR(10) NOT NULL, "
      + "CODE VARCHAR(10) NOT NULL, AMOUNT NUMERIC(12,2), EFF_DT DATE NOT NULL, EFF_TM TIME NOT NULL, "
      + "EXP_DT DATE NOT NULL, EXP_TM TIME NOT NULL, "
      + "CRT_TSTMP TIMESTAMP NOT NULL, LDEL_TSTMP TIMESTAMP NOT NULL)";

  /**
   * Lists the nine columns; each appears in MAPPING, and KEYS names the two that identify a shift
   * apart from its versions.
   */
  private static final String[] FIELDS = { "REGION", "CODE", "AMOUNT", "EFF_DT", "EFF_TM", "EXP_DT", "EXP_TM", "CRT_TSTMP", "LDEL_TSTMP" };
  private static final String[] KEYS = { "REGION", "CODE" };
  private static final Map<String, String> MAPPING = new HashMap<String, String>();
  static {
    MAPPING.put("REGION", "region");
    MAPPING.put("CODE", "code");
    MAPPING.put("AMOUNT", "amount");
    MAPPING.put("EFF_DT", "effDt");
    MAPPING.put("EFF_TM", "effTm");
    MAPPING.put("EXP_DT", "expDt");
    MAPPING.put("EXP_TM", "expTm");
    MAPPING.put("CRT_TSTMP", "crtTstmp");
    MAPPING.put("LDEL_TSTMP", "ldelTstmp");
  }

  public static class ShiftKey extends PointInTimeByTimeKey {
    public String region;
    public String code;
    /**
     * Set only by Shift.created from CRT_TSTMP, and exposed through getCreateDateTimestamp.
     */
    public Timestamp crtTstmp;

    public ShiftKey(String region, String code) {
      this.region = region;
      this.code = code;
    }

    public Timestamp getCreateDateTimestamp() {
      return crtTstmp;
    }
  }

  public static class Shift extends PointInTimeByTimeData {
    public String region;
    public String code;
    public BigDecimal amount;
    public Date effDt;
    public Time effTm;
    public Date expDt;
    public Time expTm;
    public Timestamp crtTstmp;
    /**
     * Starts at infinity for a new version; createValueObject overwrites it with the stored value.
     */
    public Timestamp ldelTstmp = Constants.INFINITY_TIMESTAMP;

    /** effective and expiry are written "yyyy-mm-dd hh:mm:ss". */
    public Shift(String region, String code, String amount, String effective, String expiry) {
      this.region = region;
      this.code = code;
      this.amount = new BigDecimal(amount);
      // Characters 0 to 9 hold the date and everything after index 10 holds the time, so
      // "2024-03-05 07:08:09" gives 2024-03-05 and 07:08:09. Time.valueOf takes only hh:mm:ss, so
      // a fractional second in the text makes it throw.
      this.effDt = Date.valueOf(effective.substring(0, 10));
      this.effTm = Time.valueOf(effective.substring(11));
      this.expDt = Date.valueOf(expiry.substring(0, 10));
      this.expTm = Time.valueOf(expiry.substring(11));
    }

    public ShiftKey key() {
      // dataKey is inherited, and in this file only created assigns it.
      return (ShiftKey) dataKey;
    }

    /** Sets the create timestamp, and the key that names this version. */
    Shift created(Timestamp timestamp) {
      crtTstmp = timestamp;
      dataKey = new ShiftKey(region, code);
      // Copies the timestamp into the new key so the key and the Shift name the same version.
      key().crtTstmp = timestamp;
      return this;
    }

    public void setEffectiveDate(Date date) {
      effDt = date;
    }

    public void setEffectiveTime(Time time) {
      effTm = time;
    }

    public void setExpiryDate(Date date) {
      expDt = date;
    }

    public void setExpiryTime(Time time) {
      expTm = time;
    }

    public void setLogicalDeleteTimestamp(Timestamp timestamp) {
      ldelTstmp = timestamp;
    }

    public Date getEffectiveDate() {
      return effDt;
    }

    public Time getEffectiveTime() {
      return effTm;
    }

    public Date getExpiryDate() {
      return expDt;
    }

    public Time getExpiryTime() {
      return expTm;
    }

    public Timestamp getLogicalDeleteTimestamp() {
      return ldelTstmp;
    }
  }

  public Data createValueObject(ResultSet resultSet) throws SQLException {
    // Date.toString and Time.toString give yyyy-mm-dd and hh:mm:ss, so joining them with a space
    // rebuilds the constructor's format, e.g. 2024-03-05 07:08:09. Any fraction of a second in a
    // TIME column is lost here.
    Shift shift = new Shift(resultSet.getString("REGION"), resultSet.getString("CODE"),
        resultSet.getBigDecimal("AMOUNT").toString(), resultSet.getDate("EFF_DT") + " " + resultSet.getTime("EFF_TM"),
        resultSet.getDate("EXP_DT") + " " + resultSet.getTime("EXP_TM"));
    shift.ldelTstmp = resultSet.getTimestamp("LDEL_TSTMP");
    // Comes last so the key is built from the region and code already set.
    return shift.created(resultSet.getTimestamp("CRT_TSTMP"));
  }

  public String getCreateTimestampFieldName() {
    return "CRT_TSTMP";
  }

  public String getEffectiveDateFieldName() {
    return "EFF_DT";
  }

  /**
   * These two columns hold the time halves of the bounds, alongside the date columns named by the
   * date getters.
   */
  public String getEffectiveTimeFieldName() {
    return "EFF_TM";
  }

  public String getExpiryDateFieldName() {
    return "EXP_DT";
  }

  public String getExpiryTimeFieldName() {
    return "EXP_TM";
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
    return "SHIFT";
  }
}
