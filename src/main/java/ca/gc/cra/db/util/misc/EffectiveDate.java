/*
 * Lets callers read and replace an object's effective date as a java.sql.Date.
 */
package ca.gc.cra.db.util.misc;

import java.sql.Date;

public interface EffectiveDate {
  public void setEffectiveDate(Date anEffectiveDate);
  public Date getEffectiveDate();
}
