/*
 * Concrete key type for Data records; it adds only a serialization version.
 */
package ca.gc.cra.db.framework.valueobject;

public class DataKey extends Key
{
  private static final long serialVersionUID = -1866567697283998207L;
}
