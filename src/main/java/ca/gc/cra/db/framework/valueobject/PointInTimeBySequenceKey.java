/*
 * Abstract key for sequence-numbered point-in-time data; subclasses supply its creation timestamp.
 */
package ca.gc.cra.db.framework.valueobject;

import java.sql.Timestamp;

public abstract class PointInTimeBySequenceKey extends DataKey
{
  private static final long serialVersionUID = -2238209941397339836L;

  public abstract Timestamp getCreateDateTimestamp();
}
