package ca.gc.cra.db.framework.database;

import ca.gc.cra.db.framework.ConnectionFactory;
import ca.gc.cra.db.framework.Constants;
import ca.gc.cra.db.util.misc.DatabaseFormat;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Supplies the SQL spelling that differs between database products: date and timestamp literals,
 * current-time registers and result wrapping.
 */
public interface DatabaseManager extends DatabaseFormat, Constants
{
  public String getTableQualifier();

  public String getTargetDatabase();

  public ConnectionFactory getJDBCConnectionFactory();

  public ConnectionFactory getWeblogicConnectionFactory();

  public abstract String getDayString();

  public abstract String formatDate(Date aDate);

  public abstract String fullyFormatDate(Date aDate);

  public abstract String formatTimestamp(Timestamp aTimestamp);

  public abstract String fullyFormatTimestamp(Timestamp aTimestamp);

  /**
   * Turns a data-changing statement into one that returns the affected row. The implementations
   * return null when sql is null.
   */
  public abstract StringBuffer wrapSQL(StringBuffer sql, String[] dbFieldNames);

  public abstract String getCurrentTimestampString();

  public abstract String getCurrentDateString();

  public abstract String getCurrentTimeString();
}
