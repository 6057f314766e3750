/*
 * Supplies DB2 spellings of SQL fragments for the DatabaseManager contract and leaves the table
 * qualifier and connection factories to subclasses. Plain date and timestamp text comes from
 * DateUtil. The fully formatted variants wrap that text in single quotes to make SQL literals.
 */
package ca.gc.cra.db.framework.database;

import ca.gc.cra.db.framework.Constants;
import ca.gc.cra.db.util.validation.DateUtil;

import java.sql.Date;
import java.sql.Timestamp;

public abstract class DB2DatabaseManager implements DatabaseManager, Constants
{
  private static final String CURRENT_TIMESTAMP = "CURRENT TIMESTAMP";
  private static final String CURRENT_DATE = "CURRENT DATE";
  private static final String CURRENT_TIME = "CURRENT TIME";

  public String getDayString()
  {
    return " DAY ";
  }

  public String formatDate(Date aDate)
  {
    return DateUtil.formatDate(aDate);
  }

  public String fullyFormatDate(Date aDate)
  {
    return "'" + formatDate(aDate) + "'";
  }

  public String formatTimestamp(Timestamp aTimestamp)
  {
    return DateUtil.formatTimestamp(aTimestamp);
  }

  public String fullyFormatTimestamp(Timestamp aTimestamp)
  {
    return "'" + formatTimestamp(aTimestamp) + "'";
  }

  /**
   * Wraps a statement in FINAL TABLE so the rows it changes can be read back with a query. The
   * field names are not used, and a null buffer is returned unchanged.
   */
  public StringBuffer wrapSQL(StringBuffer sql, String[] databaseFieldNames)
  {
    if (sql != null)
    {
      sql.insert(0, "SELECT * FROM FINAL TABLE (");
      sql.append(")");
    }
    return sql;
  }

  public String getCurrentTimestampString()
  {
    return CURRENT_TIMESTAMP;
  }

  public String getCurrentDateString()
  {
    return CURRENT_DATE;
  }

  public String getCurrentTimeString()
  {
    return CURRENT_TIME;
  }
}
