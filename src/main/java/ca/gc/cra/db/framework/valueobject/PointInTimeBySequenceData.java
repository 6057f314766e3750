/*
 * Abstract record valid between an effective and an expiry date, with a sequence number and a
 * logical delete timestamp, keyed by a PointInTimeBySequenceKey. Subclasses supply every accessor
 * except the key getter, and this class owns only the key field.
 */
package ca.gc.cra.db.framework.valueobject;

import ca.gc.cra.db.util.misc.EffectiveDate;
import ca.gc.cra.db.util.misc.ExpiryDate;

import java.sql.Date;
import java.sql.Timestamp;

public abstract class PointInTimeBySequenceData extends Data
  implements EffectiveDate, ExpiryDate
{
  private static final long serialVersionUID = -7028745003130525472L;
  /**
   * Protected; Data.clone still gives a clone its own copy of this key.
   */
  protected PointInTimeBySequenceKey dataKey;

  static
  {
    addTransientMethod(PointInTimeData.class, "getNullIndicators");
  }

  public abstract void setEffectiveDate(Date anEffectiveDate);

  public abstract void setExpiryDate(Date anExpiryDate);

  public abstract void setSequenceNumber(int aSequenceNumber);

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

  public abstract int getSequenceNumber();
}
