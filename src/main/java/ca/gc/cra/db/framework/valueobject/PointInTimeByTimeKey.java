/*
 * Abstract key for time-bounded point-in-time data; subclasses supply its creation timestamp.
 */
package ca.gc.cra.db.framework.valueobject;

import java.sql.Timestamp;

public abstract class PointInTimeByTimeKey extends DataKey
{
  private static final long serialVersionUID = -14241970719458683L;

  public abstract Timestamp getCreateDateTimestamp();
}
