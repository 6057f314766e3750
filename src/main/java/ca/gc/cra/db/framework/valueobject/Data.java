/*
 * Base for record value objects that adds a boolean array of null indicators and an optional key
 * to ValueObject's getter-based equality. Clone gives the copy its own indicator array and, when
 * getDataKey returns a key, its own key copy, stored by reflection. Introspection for equals and
 * hashCode stops at this class.
 */
package ca.gc.cra.db.framework.valueobject;

import ca.gc.cra.db.framework.exceptions.DataValidateException;

import java.lang.reflect.Field;

public abstract class Data extends ValueObject
  implements Cloneable
{
  private static final long serialVersionUID = 7017584914983983533L;

  /**
   * Starts as an empty array; clone copies it so the two objects' flags can change independently.
   */
  public boolean[] nullIndicators = new boolean[0];

  static
  {
    // Keeps the indicator array out of equals and hashCode.
    addTransientMethod(Data.class, "getNullIndicators");
  }

  public boolean[] getNullIndicators()
  {
    return this.nullIndicators;
  }

  protected Data()
  {
  }

  public Object clone()
  {
    Data obj = null;
    try {
      obj = (Data)super.clone();
      obj.nullIndicators = getNullIndicators().clone();
      if (getDataKey() != null) {
        DataKey objKey = (DataKey)getDataKey().clone();
        Class<? extends Data> objClass = obj.getClass();
        // the key copy goes into the "dataKey" field nearest the subclass, if it has one; the
        // point-in-time bases declare theirs protected
        try {
          Field dataKey = getDataKeyField(objClass);
          dataKey.setAccessible(true);
          dataKey.set(obj, objKey);
        } catch (SecurityException e) {
        }
        catch (NoSuchFieldException e) {
        }
        catch (IllegalArgumentException e)
        {
        }
        catch (IllegalAccessException e)
        {
        }
      }
    }
    catch (CloneNotSupportedException e)
    {
    }
    return obj;
  }

  /**
   * Searches the class, then each superclass in turn, for a field named dataKey. For example, a
   * subclass of PointInTimeData with no such field of its own gets PointInTimeData's. It throws
   * only after Object has been checked.
   */
  private static Field getDataKeyField(Class clazz) throws NoSuchFieldException
  {
    try {
      return clazz.getDeclaredField("dataKey");
    } catch (NoSuchFieldException e) {
      if (clazz.getSuperclass() == null) {
        throw e;
      }
      return getDataKeyField(clazz.getSuperclass());
    }
  }

  protected Class getBaseClass()
  {
    return Data.class;
  }

  public void validateAttributes() throws DataValidateException
  {
  }

  public boolean hasDataKey()
  {
    return false;
  }

  public DataKey getDataKey()
  {
    return null;
  }
}
