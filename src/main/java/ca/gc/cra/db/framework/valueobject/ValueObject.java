/*
 * Base for value objects whose equals, hashCode and compareTo are computed from their public bean
 * getters. The getters are found by introspection between the runtime class and getBaseClass, and
 * the results are cached per class name. Getters registered as transient are skipped, both for the
 * registering class and for every subclass. That registry is static and shared, and it is written
 * and read under the class lock. Each object also carries concurrency data and a modified flag,
 * both registered as transient so they never affect equality.
 */
package ca.gc.cra.db.framework.valueobject;

import ca.gc.cra.db.framework.concurrency.BlankConcurrencyData;
import ca.gc.cra.db.framework.concurrency.ConcurrencyData;
import ca.gc.cra.db.util.misc.DateNoTime;
import ca.gc.cra.db.util.validation.DateUtil;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public abstract class ValueObject
  implements Serializable, Cloneable, Comparable
{
  private static final long serialVersionUID = -3412681709631925846L;
  /**
   * Maps a class name to its introspected descriptors and is filled on first use for each class;
   * Hashtable synchronizes each get and put.
   */
  private static Map<String, PropertyDescriptor[]> propertyDescriptorMap = new Hashtable();

  /**
   * Maps a getter name to the classes for which it is excluded; a class counts as registered if it
   * or any supertype is listed.
   */
  private static HashMap<String, ArrayList<Class<ValueObject>>> transientMethods = new HashMap();
  private ConcurrencyData concurrencyData;
  private boolean modified = false;

  static
  {
    addTransientMethod(ValueObject.class, "getConcurrencyData");
    addTransientMethod(ValueObject.class, "getModified");
  }

  /**
   * getMethod with a null argument list requires a public no-argument method; if there is none,
   * the stack trace is printed and nothing is registered. Registering a class already covered does
   * nothing: with ValueObject listed for getModified, registering Data returns in the loop below.
   */
  protected static synchronized void addTransientMethod(Class clazz, String methodName)
  {
    try
    {
      clazz.getMethod(methodName, null);

      if (transientMethods.containsKey(methodName)) {
        ArrayList<Class<ValueObject>> classes = transientMethods.get(methodName);
        if (!classes.contains(clazz)) {
          // a superclass already registered covers this class too
          for (Class clazz2 : classes) {
            if (clazz2.isAssignableFrom(clazz)) return;
          }
          classes.add(clazz);
          transientMethods.put(methodName, classes);

          return;
        }
      }
      else {
        ArrayList classes = new ArrayList();
        classes.add(clazz);
        transientMethods.put(methodName, classes);
      }
    }
    catch (NoSuchMethodException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Registers each name from getTransientMethods for the runtime class. This runs before subclass
   * field initializers, so an override must not depend on instance fields. Later constructions of
   * the same class add nothing.
   */
  public ValueObject()
  {
    Iterator i = getTransientMethods().iterator();
    while (i.hasNext())
      addTransientMethod(getClass(), (String)i.next());
  }

  protected PropertyDescriptor[] getPropertyDescriptors()
  {
    try
    {
      String className = getClass().getName();
      PropertyDescriptor[] descriptors = propertyDescriptorMap.get(className);

      if (descriptors == null) {
        // Properties declared by the stop class or its ancestors are left out.
        BeanInfo info = Introspector.getBeanInfo(getClass(), getBaseClass());
        descriptors = info.getPropertyDescriptors();
        propertyDescriptorMap.put(className, descriptors);
      }

      return descriptors;
    }
    catch (IntrospectionException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Folds each included getter's value as h = 31 * h + hash, starting at 1, and walks arrays
   * element by element. For values hashing to 5 and then 7, that gives 31*1+5 = 36, then 31*36+7 =
   * 1123. Returns 1 if a getter throws or can't be accessed.
   */
  public int hashCode()
  {
    try
    {
      int hashCode = 1;

      PropertyDescriptor[] properties = getPropertyDescriptors();
      for (int i = 0; i < properties.length; i++)
      {
        Method readMethod = properties[i].getReadMethod();
        // A property counts only if it has a public getter that isn't transient; equals applies
        // the same test.
        if ((readMethod == null) || (!Modifier.isPublic(readMethod.getModifiers())) || (isMethodTransient(readMethod.getName())))
        {
          continue;
        }
        Object value = readMethod.invoke(this, null);
        if ((value != null) && (value.getClass().isArray()))
          for (int j = 0; j < Array.getLength(value); j++) {
            Object element = Array.get(value, j);
            hashCode = 31 * hashCode + (element == null ? 0 : element.hashCode());
          }
        else
        {
          // Decimals and dates are hashed in the form equals compares them in: 1.0 and 1.00 alike,
          // and a date without its time of day.
          if (value instanceof BigDecimal) value = ((BigDecimal)value).stripTrailingZeros();
          if (value instanceof Date) value = DateNoTime.removeTime((Date)value);
          hashCode = 31 * hashCode + (value == null ? 0 : value.hashCode());
        }
      }
      return hashCode;
    }
    catch (InvocationTargetException e)
    {
      e.printStackTrace();
      return 1;
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
      return 1;
    }
  }

  public int compareTo(Object obj)
  {
    // Unequal objects are ordered by descending hash code, and objects whose hash codes tie by
    // their identity hash codes, so that each order is the reverse of the other.
    if (equals(obj)) {
      return 0;
    }
    // For example, if this object hashes to 10 and obj to 4, this object sorts first.
    if (obj.hashCode() < hashCode()) {
      return -1;
    }
    if (obj.hashCode() > hashCode()) {
      return 1;
    }
    return Integer.compare(System.identityHashCode(obj), System.identityHashCode(this));
  }

  /**
   * Shallow copy: the copy's fields refer to the same objects as the original's.
   */
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }

  /**
   * Stop class for introspection; subclasses return their own base to leave out inherited
   * properties.
   */
  protected Class getBaseClass()
  {
    return ValueObject.class;
  }

  public boolean equals(Object obj)
  {
    // Requires the exact same runtime class, so a subclass instance never equals a superclass
    // instance.
    if ((obj == null) || (!obj.getClass().equals(getClass())))
      return false;
    try
    {
      PropertyDescriptor[] properties = getPropertyDescriptors();
      for (int i = 0; i < properties.length; i++)
      {
        Method readMethod = properties[i].getReadMethod();
        if ((readMethod == null) || (!Modifier.isPublic(readMethod.getModifiers())) || (isMethodTransient(readMethod.getName())))
        {
          continue;
        }
        Object val1 = readMethod.invoke(this, null);
        Object val2 = readMethod.invoke(obj, null);

        // The type of this object's value picks the comparison, and for dates, decimals and arrays
        // val2 must be of the same kind.
        if (val1 == null)
        {
          if (val2 != null)
            return false;
        }
        else if ((val1 instanceof Date)) {
          if ((val2 == null) || (!(val2 instanceof Date)))
            return false;
          if (!DateUtil.areDatesEqual((Date)val1, (Date)val2))
            return false;
        }
        else if ((val1 instanceof BigDecimal)) {
          if ((val2 == null) || (!(val2 instanceof BigDecimal)))
            return false;
          // compareTo ignores scale, so 1.0 and 1.00 match.
          if (((BigDecimal)val1).compareTo((BigDecimal)val2) != 0)
            return false;
        }
        else if (val1.getClass().isArray()) {
          if ((val2 == null) || (!val2.getClass().isArray()))
            return false;
          if (Array.getLength(val1) != Array.getLength(val2))
            return false;
          // Elements are compared with equals, so nested arrays match only when they are the same
          // object.
          for (int j = 0; j < Array.getLength(val1); j++) {
            if (Array.get(val1, j) == null)
            {
              if (Array.get(val2, j) != null) return false;
            }
            else if (!Array.get(val1, j).equals(Array.get(val2, j))) return false; 
          }
        }
        else {
          if (!val1.equals(val2)) {
            return false;
          }
        }
      }
      return true;
    }
    catch (InvocationTargetException e)
    {
      // If a getter throws or can't be accessed, falls back to identity equality.
      e.printStackTrace();
      return super.equals(obj);
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
      return super.equals(obj);
    }
  }

  public void setConcurrencyData(ConcurrencyData aConcurrencyData)
  {
    this.concurrencyData = aConcurrencyData;
  }

  /**
   * Never null: when none is set, a new BlankConcurrencyData is returned on every call.
   */
  public ConcurrencyData getConcurrencyData()
  {
    if (this.concurrencyData != null) {
      return this.concurrencyData;
    }
    return new BlankConcurrencyData();
  }

  public void setModified(boolean modfd) {
    this.modified = modfd;
  }

  public boolean getModified() {
    return this.modified;
  }

  /**
   * True if the runtime class, or any class or interface it extends or implements, is registered
   * for this name.
   */
  protected boolean isMethodTransient(String methodName) {
    // Read under the lock that addTransientMethod writes under.
    synchronized (ValueObject.class) {
      ArrayList<Class<ValueObject>> classes = transientMethods.get(methodName);
      if (classes != null) {
        if (classes.contains(getClass())) {
          return true;
        }
        for (Class clazz : classes) {
          if (clazz.isAssignableFrom(getClass())) {
            return true;
          }
        }
      }
      return false;
    }
  }

  /**
   * Adds no transient names by default; subclasses override it to return getter names that the
   * constructor then registers.
   */
  protected Collection getTransientMethods() {
    return new Vector(0);
  }
}
