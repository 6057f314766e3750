/*
 * The contract each database dialect implements so callers can build SQL without knowing the
 * vendor. It covers the table qualifier, connection factories, date and timestamp literals,
 * keywords for the current date and time, and rewriting a statement so it returns rows.
 */
package ca.gc.cra.db.framework.database;

import ca.gc.cra.db.framework.ConnectionFactory;
import ca.gc.cra.db.framework.Constants;
import ca.gc.cra.db.util.misc.DatabaseFormat;

import java.sql.Date;
import java.sql.Timestamp;

public interface DatabaseManager extends DatabaseFormat, Constants
{
  public String getTableQualifier();

  public String getTargetDatabase();

  public ConnectionFactory getJDBCConnectionFactory();

  public ConnectionFactory getWeblogicConnectionFactory();

  public String getDayString();

  public String formatDate(Date aDate);

  public String fullyFormatDate(Date aDate);

  public String formatTimestamp(Timestamp aTimestamp);

  public String fullyFormatTimestamp(Timestamp aTimestamp);

  public StringBuffer wrapSQL(StringBuffer sql, String[] dbFieldNames);

  public String getCurrentTimestampString();

  public String getCurrentDateString();

  public String getCurrentTimeString();
}
