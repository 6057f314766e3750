/*
 * Supplies PostgreSQL spellings of SQL fragments and leaves the table qualifier and connection
 * factories to subclasses. Dates become to_date calls and timestamps become quoted text cut to
 * microseconds. wrapSQL appends RETURNING * so the changed rows come back.
 */
package ca.gc.cra.db.framework.database;

import ca.gc.cra.db.framework.Constants;
import ca.gc.cra.db.framework.exceptions.DataException;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Vector;

public abstract class PostgreSQLDatabaseManager implements DatabaseManager, Constants
{
  private static final String CURRENT_TIMESTAMP = "CURRENT_TIMESTAMP";
  private static final String CURRENT_DATE = "CURRENT_DATE";
  private static final String CURRENT_TIME = "CURRENT_TIME";

  /**
   * As in the Oracle manager, construction resets DataException's static critical and warning
   * error-code lists to empty.
   */
  protected PostgreSQLDatabaseManager()
  {
    DataException.setCriticalErrorCodes(new Vector<>());
    DataException.setWarningErrorCodes(new Vector<>());
  }

  public String getDayString()
  {
    return " ";
  }

  public String formatDate(Date aDate)
  {
    String start = new SimpleDateFormat("MM/dd/yyyy").format(aDate);
    return "to_date('" + start + "','MM/DD/YYYY')";
  }

  public String fullyFormatDate(Date aDate)
  {
    String start = new SimpleDateFormat("MM/dd/yyyy").format(aDate);
    return "to_date('" + start + "','MM/DD/YYYY')";
  }

  /**
   * Timestamp.toString ends with at least one fraction digit, so six zeros are appended and the
   * text is cut to 26 characters. A fraction of .5 becomes .500000, and .123456789 becomes
   * .123456.
   */
  public String formatTimestamp(Timestamp aTimestamp)
  {
    // only up to microseconds
    return (aTimestamp.toString() + "000000").substring(0, 26);
  }

  public String fullyFormatTimestamp(Timestamp aTimestamp)
  {
    return "'" + formatTimestamp(aTimestamp) + "'";
  }

  public StringBuffer wrapSQL(StringBuffer sql, String[] databaseFieldNames)
  {
    if (sql != null)
    {
      sql.append(" RETURNING *");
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
