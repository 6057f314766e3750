/*
 * Abstract record valid from an effective to an expiry date, with a logical delete timestamp and a
 * PointInTimeKey; subclasses supply all accessors but the key getter.
 */
package ca.gc.cra.db.framework.valueobject;

import ca.gc.cra.db.util.misc.EffectiveDate;
import ca.gc.cra.db.util.misc.ExpiryDate;

import java.sql.Date;
import java.sql.Timestamp;

public abstract class PointInTimeData extends Data
  implements EffectiveDate, ExpiryDate
{
  private static final long serialVersionUID = -4179337125968589356L;
  /**
   * Protected; Data.clone still gives a clone its own copy of this key.
   */
  protected PointInTimeKey dataKey;

  static
  {
    addTransientMethod(PointInTimeData.class, "getNullIndicators");
  }

  public abstract void setEffectiveDate(Date anEffectiveDate);

  public abstract void setExpiryDate(Date anExpiryDate);

  public abstract void setLogicalDeleteTimestamp(Timestamp aLogicalDeleteTimestamp);

  /**
   * Overrides Data's null default, so Data.clone copies this key whenever it is set.
   */
  public DataKey getDataKey()
  {
    return this.dataKey;
  }

  public abstract Date getEffectiveDate();

  public abstract Date getExpiryDate();

  public abstract Timestamp getLogicalDeleteTimestamp();
}
