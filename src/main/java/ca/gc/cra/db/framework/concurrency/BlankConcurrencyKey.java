package ca.gc.cra.db.framework.concurrency;

import ca.gc.cra.db.framework.valueobject.DataKey;

/**
 * Used when no Concurrency key exists.
 * Data will be used to perform concurrency
 * against databases.
 */
public class BlankConcurrencyKey extends DataKey {

	private static final long serialVersionUID = 6313548236377605519L;

	/**
   *
   * Implements a 'Null', no restriction, equals Method.
   * @param obj The object to be compared against.
   */
  @Override
  public boolean equals( Object obj)
  {
    // Always false, even for the same instance, so a blank key never matches any key.
    return false;
  }

  /**
   * Implements a "Null" and blank hashCode() method, returning 0 as the hashcode values for
   * all of the objects of this class.
   * @return hash code value
   */
  @Override
  public int hashCode()
  {
    // Constant 0 for all instances; this is allowed because equals never returns true.
    return 0;
  }

}
