/*
 * Lets callers read and replace an object's expiry date as a java.sql.Date.
 */
package ca.gc.cra.db.util.misc;

import java.sql.Date;

public interface ExpiryDate {
  
  

  
  public void setExpiryDate(Date anExpiryDate);
  public Date getExpiryDate();
}
