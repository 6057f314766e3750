package ca.gc.cra.db.framework.logging;

import ca.gc.cra.db.framework.Constants;
import ca.gc.cra.db.framework.dao.DAO;

/**
 * Logging contract used by the file and Log4J logs. The DAO and int arguments are optional context
 * for an entry.
 */
public abstract interface DataLog extends Constants
{
  public abstract void log(String paramString);
  public abstract void log(StringBuffer paramStringBuffer);

  public abstract void log(DAO paramDAO, String paramString);
  public abstract void log(DAO paramDAO, String paramString, int paramInt);
  public abstract void log(DAO paramDAO, StringBuffer paramStringBuffer);
  public abstract void log(DAO paramDAO, StringBuffer paramStringBuffer, int paramInt);

  public abstract boolean isShouldLog();
}
