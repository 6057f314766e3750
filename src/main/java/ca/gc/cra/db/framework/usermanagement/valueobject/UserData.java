/*
 * Exposes a user's ID and a timestamp returned as the controller ID.
 */
package ca.gc.cra.db.framework.usermanagement.valueobject;

import java.sql.Timestamp;

public interface UserData
{
  public String getUserID();
  public Timestamp getControllerId();
}
