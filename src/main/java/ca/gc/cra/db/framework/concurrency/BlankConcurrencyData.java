package ca.gc.cra.db.framework.concurrency;

import ca.gc.cra.db.framework.valueobject.Data;
import ca.gc.cra.db.framework.valueobject.DataKey;

/**
 *  Used for represent no Concurrency data.
 */
public class BlankConcurrencyData extends Data implements ConcurrencyData {

	private static final long serialVersionUID = 6791276587479201418L;

/**
   *
   * Implements a 'Null', no restriction, equals Method.
   * @param obj The object to be compared against.
   */
  @Override
  public boolean equals( Object obj)
  {
    // Always false, even when compared with itself, so no instance is ever found by equals-based
    // lookup.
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
    // Every instance shares hash 0, which stays consistent with equals never matching.
    return 0;
  }


  @Override
  public DataKey getKey() {
    // A new blank key is returned on each call.
    return new BlankConcurrencyKey();
  }

  /**
   * Display Concurrency Data as a string
   * @return Concurrency Data as a String.
   */
  @Override
  public String toString  (){

    StringBuffer buffer = new StringBuffer();

    buffer.append( "BlankTableConcurrencyData");
    return buffer.toString();
  }

}
