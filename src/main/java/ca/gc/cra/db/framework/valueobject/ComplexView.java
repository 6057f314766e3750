/*
 * Abstract View kind with no members beyond its serialization version.
 */
package ca.gc.cra.db.framework.valueobject;

public abstract class ComplexView extends View
{
  private static final long serialVersionUID = 5717567852861491282L;
}
