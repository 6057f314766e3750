/*
 * Abstract value object that DataKey extends; it declares only a serialization version.
 */
package ca.gc.cra.db.framework.valueobject;

public abstract class Key extends ValueObject
{
  private static final long serialVersionUID = 5798119627531625628L;
}
