package ca.gc.cra.db.framework.concurrency;

import ca.gc.cra.db.framework.valueobject.DataKey;

/**
 * Implemented by Data Objects which maintain
 * data specific for performing Concurrency Checks and
 * Updates.
 */
public interface ConcurrencyData {

  /**
   * Get key of Concurrency Table
   * for current Data Value Object
   * @return Key of Concurrency Table.
   */
  public DataKey getKey();
}
