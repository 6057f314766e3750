/*
 * Abstract key for PointInTimeData records; subclasses supply its creation timestamp.
 */
package ca.gc.cra.db.framework.valueobject;

import java.sql.Timestamp;

public abstract class PointInTimeKey extends DataKey
{
  private static final long serialVersionUID = -8011932783363704568L;

  public abstract Timestamp getCreateDateTimestamp();
}
