/*
 * Abstract View kind that adds only a serialization version of its own.
 */
package ca.gc.cra.db.framework.valueobject;

public abstract class SimpleView extends View
{
  private static final long serialVersionUID = 8475642188855626319L;
}
