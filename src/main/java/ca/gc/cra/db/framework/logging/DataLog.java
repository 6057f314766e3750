package ca.gc.cra.db.framework.logging;

import ca.gc.cra.db.framework.Constants;
import ca.gc.cra.db.framework.dao.DAO;

/**
 * Logging contract used by the file and Log4J logs. The DAO and int arguments are optional context
 * for an entry.
 */
public abstract interface DataLog extends Constants
{
  public abstract void log(String logString);
  public abstract void log(StringBuffer logStringBuffer);

  public abstract void log(DAO dao, String logString);
  public abstract void log(DAO dao, String logString, int logLevel);
  public abstract void log(DAO dao, StringBuffer logStringBuffer);
  public abstract void log(DAO dao, StringBuffer logStringBuffer, int logLevel);

  public abstract boolean isShouldLog();
}
