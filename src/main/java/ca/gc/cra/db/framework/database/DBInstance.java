/*
 * An abstract database instance handle; the static getDatabaseManager simply delegates to the
 * given instance's getManager.
 */
package ca.gc.cra.db.framework.database;

import java.util.Collection;

public abstract class DBInstance
{
  public static DatabaseManager getDatabaseManager(DBInstance anInstance)
  {
    return anInstance.getManager();
  }

  public abstract DatabaseManager getManager();

  public abstract Collection getInstances();

  public abstract String getString();
}
