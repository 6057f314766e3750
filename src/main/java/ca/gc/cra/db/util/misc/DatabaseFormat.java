package ca.gc.cra.db.util.misc;

/**
 * Renders dates, timestamps and current values as SQL text in the database's format. The date and
 * time helpers in SQLUtils delegate here.
 */
public interface DatabaseFormat  {
  public String getDayString();
  public String formatDate(java.sql.Date aDate);
  public String fullyFormatDate(java.sql.Date aDate);
  public String getCurrentTimestampString();
  public String formatTimestamp(java.sql.Timestamp aTimestamp);
  public String fullyFormatTimestamp(java.sql.Timestamp aTimestamp);
  /*
   * wraps sql with the format expected by the database.
   */
  public StringBuffer wrapSQL(StringBuffer sql, String[]format);
  /*
   * Get current time string formatted using the database time format
   */
  public String getCurrentTimeString();
  public String getCurrentDateString();
}
