/*
 * Abstract record whose validity runs from an effective date and time to an expiry date and time,
 * with a logical delete timestamp, keyed by a PointInTimeByTimeKey. Subclasses supply every
 * accessor except the key getter, and this class owns only the key field.
 */
package ca.gc.cra.db.framework.valueobject;

import ca.gc.cra.db.util.misc.EffectiveDate;
import ca.gc.cra.db.util.misc.ExpiryDate;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public abstract class PointInTimeByTimeData extends Data
  implements EffectiveDate, ExpiryDate
{
  private static final long serialVersionUID = 2151023360808854980L;
  /**
   * Protected; Data.clone still gives a clone its own copy of this key.
   */
  protected PointInTimeByTimeKey dataKey;

  static
  {
    addTransientMethod(PointInTimeData.class, "getNullIndicators");
  }

  public abstract void setEffectiveDate(Date anEffectiveDate);

  public abstract void setEffectiveTime(Time anEffectiveTime);

  public abstract void setExpiryDate(Date anExpiryDate);

  public abstract void setExpiryTime(Time anExpiryTime);

  public abstract void setLogicalDeleteTimestamp(Timestamp aLogicalDeleteTimestamp);

  /**
   * Overrides Data's null default, so Data.clone copies this key whenever it is set.
   */
  public DataKey getDataKey()
  {
    return this.dataKey;
  }

  public abstract Date getEffectiveDate();

  public abstract Time getEffectiveTime();

  public abstract Date getExpiryDate();

  public abstract Time getExpiryTime();

  public abstract Timestamp getLogicalDeleteTimestamp();
}
