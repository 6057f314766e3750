/*
 * Contract for the framework's logging: write a plain or buffered message, optionally tied to a
 * DAO and an integer level, and ask whether logging is on.
 */
package ca.gc.cra.db.framework.logging;

import ca.gc.cra.db.framework.Constants;
import ca.gc.cra.db.framework.dao.DAO;

public interface DataLog extends Constants
{
  public void log(String logString);
  public void log(StringBuffer logStringBuffer);

  public void log(DAO dao, String logString);
  public void log(DAO dao, String logString, int logLevel);
  public void log(DAO dao, StringBuffer logStringBuffer);
  public void log(DAO dao, StringBuffer logStringBuffer, int logLevel);

  public boolean isShouldLog();
}
