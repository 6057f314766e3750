/*
 * Supplies Oracle spellings of SQL fragments and leaves the table qualifier and connection
 * factories to subclasses. Dates and timestamps become to_date and to_timestamp calls with
 * explicit format masks, and wrapSQL adds a RETURNING clause.
 */
package ca.gc.cra.db.framework.database;

import ca.gc.cra.db.framework.Constants;
import ca.gc.cra.db.framework.exceptions.DataException;
import ca.gc.cra.db.util.exception.EnvironmentException;
import ca.gc.cra.db.util.misc.SqlHelper;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Vector;

public abstract class OracleDatabaseManager implements DatabaseManager, Constants
{
  private static final String CURRENT_TIMESTAMP = "CURRENT_TIMESTAMP";
  private static final String CURRENT_DATE = "CURRENT_DATE";
  private static final String CURRENT_TIME = "CURRENT_TIME";

  /**
   * DataException's error-code lists are set through static setters, so building this manager
   * resets both the critical and the warning codes to empty for every user of DataException.
   */
  protected OracleDatabaseManager()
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
   * Oracle timestamps are produced only as full to_timestamp expressions, so callers must use
   * fullyFormatTimestamp; this method always throws.
   */
  public String formatTimestamp(Timestamp aTimestamp)
  {
    throw new EnvironmentException("Invalid format, should use fullyFormatTimestamp");
  }

  public String fullyFormatTimestamp(Timestamp aTimestamp)
  {
    // Left-pad the nanoseconds to nine digits
    String nanos = "" + aTimestamp.getNanos();
    // Pads getNanos to nine digits. For 5000 nanos the length is 4, and the nine characters from
    // index 4 of the padded text are 000005000. For 0 the result is nine zeros.
    int zeros = nanos.length();
    nanos = "000000000" + nanos + "00000000";
    nanos = nanos.substring(zeros, zeros + 9);
    String start = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(aTimestamp);
    return "to_timestamp('" + start + "." + nanos + "','MM/DD/YYYY HH24:MI:SS.FF')";
  }

  public StringBuffer wrapSQL(StringBuffer sql, String[] databaseFieldNames)
  {
    if (sql != null)
    {
      sql.append(" RETURNING ");
      sql.append(SqlHelper.getExpandedFields(null, databaseFieldNames));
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
