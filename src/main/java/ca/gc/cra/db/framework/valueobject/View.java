package ca.gc.cra.db.framework.valueobject;

/**
 * Abstract base for views: read-only rows that a DAO reads.
 */
public abstract class View extends Data
{
  private static final long serialVersionUID = -4388624727104313460L;
}
