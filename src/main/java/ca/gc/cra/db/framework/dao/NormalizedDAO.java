package ca.gc.cra.db.framework.dao;

import ca.gc.cra.db.framework.ConnectionFactory;
import ca.gc.cra.db.framework.concurrency.ConcurrencyData;
import ca.gc.cra.db.framework.exceptions.DataConcurrencyException;
import ca.gc.cra.db.framework.exceptions.DataConnectionException;
import ca.gc.cra.db.framework.exceptions.DataDeadlockException;
import ca.gc.cra.db.framework.exceptions.DataFinderException;
import ca.gc.cra.db.framework.exceptions.DataFinderSingletonException;
import ca.gc.cra.db.framework.valueobject.Data;
import ca.gc.cra.db.framework.valueobject.DataKey;
import ca.gc.cra.db.util.exception.EnvironmentException;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * The NormalizedDAO class is a base class for Data Access Objects (DAO) that correspond to a
 * single database table. Value objects (DataX) and their keys are expected to expose the mapped
 * database fields as public data members, which are read through reflection.
 */
public abstract class NormalizedDAO extends DAO
{
  protected Map<String,String> fieldToAttributeMapping;
  protected Map<String,Integer> dbmsFunctionMapping = new HashMap<String,Integer>();

  /**
   * Constructor sets member variables
   */
  public NormalizedDAO()
  {
    super();
  }

  /**
   * Main constructor which instantiated by the factory
   * 
   * @param aConnectionFactory The connection factory instance to use for obtaining connections to
   *          the database.
   */
  public NormalizedDAO(ConnectionFactory aConnectionFactory)
  {
    super(aConnectionFactory);
  }

  /**
   * Defaults to false. When true, getPhysicalKeyValues adds one trailing slot for the optimistic
   * locking field's value.
   */
  public boolean isPIT()
  {
    return false;
  }

  /**
   * Used for creation logic for optimistic locked entities.
   */
  public abstract String getOptimisticLockingFieldName();

  public abstract Data createValueObject(ResultSet resultSet) throws SQLException;

  /**
   * Returns the database field names that make up the primary key.
   */
  public abstract String[] getPrimaryKeyFieldNames();

  /**
   * Returns the database field names of the table.
   */
  public abstract String[] getDatabaseFieldNames();

  /**
   * Returns a Map that maps database field names (keys) to Java attribute (fields) (values).
   */
  public abstract Map<String,String> getFieldToAttributeMapping();

  /**
   * Returns the name of the table.
   */
  public abstract String getTableName();

  /**
   * Returns the qualified name for this table.
   */
  public String getLongTableName()
  {
    // For example, a qualifier of X and a table name of Y give "X.Y".
    return getTableQualifier() + "." + getTableName();
  }

  /**
   * Returns an array of Objects representing the primary key values of the specified key.
   */
  public Object[] getPrimaryKeyValues(DataKey aKey)
  {
    // The values follow the order of getPrimaryKeyFieldNames(). A key attribute that cannot be
    // read gives a null entry rather than an error.
    if ((getPrimaryKeyFieldNames() != null))
    {
      Object[] primaryKeyValues = new Object[getPrimaryKeyFieldNames().length];
      for (int i = 0; i < getPrimaryKeyFieldNames().length; i++)
      {
        String dbFieldName = getPrimaryKeyFieldNames()[i];
        primaryKeyValues[i] = getAttributeValue(dbFieldName, aKey);
      }
      return primaryKeyValues;
    }
    else
    {
      return null;
    }
  }

  /**
   * Returns the primary key values, plus the optimistic locking field's value when isPIT() is
   * true.
   */
  public Object[] getPhysicalKeyValues(DataKey aKey)
  {
    Object[] primaryKeyValues = null;
    if (isPIT())
    {
      primaryKeyValues = new Object[getPrimaryKeyFieldNames().length + 1];
    }
    else
    {
      primaryKeyValues = new Object[getPrimaryKeyFieldNames().length];
    }

    if ((getPrimaryKeyFieldNames() != null))
    {
      int i = 0;
      for (i = 0; i < getPrimaryKeyFieldNames().length; i++)
      {
        String dbFieldName = getPrimaryKeyFieldNames()[i];
        primaryKeyValues[i] = getAttributeValue(dbFieldName, aKey);
      }

      // After the loop, i equals the key count, so the lock value fills the extra last slot. With
      // two key fields the array has three slots and the lock value goes at index 2.
      if (isPIT())
      {
        primaryKeyValues[i] = getAttributeValue(getOptimisticLockingFieldName(), aKey);
      }
      return primaryKeyValues;
    }
    else
    {
      return null;
    }
  }

  /**
   * Returns the primary key fields plus the optimistic locking field. Hashtable rejects null
   * values, so a null value ends filling early. Any exception is swallowed, and the entries added
   * before it are returned.
   */
  public Map<String,Object> getPhysicalKeyMap(DataKey aKey)
  {
    Map<String,Object> keyFields = new Hashtable<String,Object>();
    try
    {
      int size = getPrimaryKeyFieldNames().length;
      for (int i = 0; i < size; i++)
      {
        String dbFieldName = getPrimaryKeyFieldNames()[i];
        Object value = getAttributeValue(dbFieldName, aKey);
        keyFields.put(dbFieldName, value);
      }

      keyFields.put(getOptimisticLockingFieldName(),
                    getAttributeValue(getOptimisticLockingFieldName(), aKey));
      ;
    }
    catch (Exception ex)
    {

    }

    return keyFields;
  }

  /**
   * Every key attribute must read as non-null, because Hashtable.put throws NullPointerException
   * for a null value.
   */
  public Map<String,Object> getLogicalKeyMap(Data aData)
  {
    Map<String,Object> keyFields = new Hashtable<String,Object>();
    for (int i = 0; i < getPrimaryKeyFieldNames().length; i++)
    {
      String dbFieldName = getPrimaryKeyFieldNames()[i];
      keyFields.put(dbFieldName, getAttributeValue(dbFieldName, aData));
    }
    return keyFields;
  }

  /**
   * A null key gives an empty map.
   */
  public Map<String,Object> getLogicalKeyMap(DataKey aKey)
  {
    Map<String,Object> keyFields = new Hashtable<String,Object>();
    if (aKey == null)
    {
      return keyFields;
    }

    for (int i = 0; i < getPrimaryKeyFieldNames().length; i++)
    {
      String dbFieldName = getPrimaryKeyFieldNames()[i];
      Object value = getAttributeValue(dbFieldName, aKey);
      // Null values are stored as "" because Hashtable cannot hold null. The SQL builders and
      // addStatementValues skip "" values, so these fields drop out of the condition.
      if (value == null)
      {
        keyFields.put(dbFieldName, "");
      }
      else
      {
        keyFields.put(dbFieldName, value);
      }
    }
    return keyFields;
  }

  /**
   * The map must hold a non-null value for every key field, or Hashtable.put throws
   * NullPointerException. Entries for other fields are ignored.
   */
  public Map<String,Object> getLogicalKeyMap(Map<String,Object> values)
  {
    Map<String,Object> keyFields = new Hashtable<String,Object>();
    for (int i = 0; i < getPrimaryKeyFieldNames().length; i++)
    {
      String dbFieldName = getPrimaryKeyFieldNames()[i];
      keyFields.put(dbFieldName, values.get(dbFieldName));
    }
    return keyFields;
  }

  public Data findByPrimaryKey(Data aData) throws DataFinderException, DataDeadlockException,
                                          DataConnectionException, DataFinderSingletonException
  {
    Map<String,Object> primaryKeyMap = getLogicalKeyMap(aData);
    Collection<? extends Data> collection = privateFind(primaryKeyMap);

    // At most one row may match. More than one raises DataFinderSingletonException.
    if (collection.size() > 1)
    {
      throw new DataFinderSingletonException();
    }

    return collection.iterator().next();
  }

  public Data findByPrimaryKey(DataKey aKey) throws DataFinderException, DataDeadlockException,
                                            DataConnectionException, DataFinderSingletonException
  {
    Map<String,Object> primaryKeyMap = getLogicalKeyMap(aKey);
    Collection<? extends Data> collection = privateFind(primaryKeyMap);

    if (collection.size() > 1)
    {
      throw new DataFinderSingletonException();
    }

    return collection.iterator().next();
  }

  public Data findByPhysicalKey(DataKey aKey) throws DataFinderException, DataDeadlockException,
                                             DataConnectionException, DataFinderSingletonException
  {
    // The lookup uses the primary key fields and also the optimistic locking field.
    Map<String,Object> primaryKeyMap = getPhysicalKeyMap(aKey);
    Collection<? extends Data> collection = privateFind(primaryKeyMap);

    if (collection.size() > 1)
    {
      throw new DataFinderSingletonException();
    }

    return collection.iterator().next();
  }

  /**
   * Used by any of the find methods to find entities by a well defined set of keys.
   */
  protected abstract Collection<? extends Data> privateFind(Map<String,Object> aKeyMap)
      throws DataFinderException, DataDeadlockException, DataConnectionException;

  /**
   * Returns the value of the attribute mapped to the given database field, falling back to the
   * data key of the value object when the attribute cannot be read.
   */
  public Object getAttributeValue(String dbFieldName, Data aData)
  {
    // Only public fields are found, inherited ones included, because Class.getField is used. Any
    // failure, such as an unmapped field or no public field of that name, falls back to the data
    // key, and then to null.
    String attributeName = getFieldToAttributeMapping().get(dbFieldName);

    Class clazz = aData.getClass();
    try
    {
      Field classAttribute = clazz.getField(attributeName);
      return classAttribute.get(aData);
    }
    catch (Exception ex)
    {
      if (aData.hasDataKey())
      {
        return this.getAttributeValue(dbFieldName, aData.getDataKey());
      }
      else
      {
        return null;
      }
    }
  }

  public Object getAttributeValue(String dbFieldName, DataKey aDataKey)
  {
    String attributeName = getFieldToAttributeMapping().get(dbFieldName);

    // A null key throws NullPointerException here, outside the try. Inside the try, every failure
    // returns null.
    Class<? extends DataKey> clazz = aDataKey.getClass();
    try
    {
      Field classAttribute = clazz.getField(attributeName);
      return classAttribute.get(aDataKey);
    }
    catch (Exception anyException)
    {
      return null;
    }
  }

  /**
   * Sets the value of the attribute mapped to the given database field.
   */
  public void setAttributeValue(String dbFieldName, Data aData, Object newValue)
  {
    String attributeName = getFieldToAttributeMapping().get(dbFieldName);
    super.setObjectAttributeValue(attributeName, aData, newValue);
  }

  /**
   * @throws EnvironmentException If the value object has no tracking userid.
   */
  protected void checkTrackingUserId(Data aData)
  {
    // Only need to check tracking userid if there is one
    if (getTrackingUseridFieldName() != null)
    {
      // The mapped attribute must hold a String. Any other type throws ClassCastException.
      String trackingUserid = (String)getAttributeValue(getTrackingUseridFieldName(), aData);
      if (trackingUserid == null)
      {
        throw new EnvironmentException("No tracking userid provided in value object.");
      }
    }
  }

  /**
   * Performs the concurrency check for the row identified by the specified key.
   */
  public void performConcurrencyCheck(Connection conn, DataKey key)
      throws DataConcurrencyException, DataDeadlockException, DataConnectionException
  {
    getConcurrencyManager().performConcurrencyCheck(conn, this, key);
  }

  /**
   * Performs the concurrency check using the data key of the specified data object, or the data
   * object itself when it has no key.
   */
  protected void performConcurrencyCheck(Connection connection, Data data)
      throws DataConcurrencyException, DataDeadlockException, DataConnectionException
  {
    // The data key is preferred whenever one is present.
    if (data.hasDataKey())
    {
      getConcurrencyManager().performConcurrencyCheck(connection, this, data.getDataKey());
    }
    else
    {
      getConcurrencyManager().performConcurrencyCheck(connection, this, data);
    }
  }

  /**
   * Performs the create concurrency check for the row identified by the given data key.
   * @param connection The database connection to use for this query.
   * @param key The key for the row we will query, and validate concurrency
   * against.
   */
  protected void performCreateConcurrencyCheck(Connection connection, DataKey key)
      throws DataConcurrencyException, DataDeadlockException, DataConnectionException
  {
    getConcurrencyManager().performCreateConcurrencyCheck(connection, this, key);
  }

  /**
   * Performs the create concurrency check using the given data object.
   */
  public void performCreateConcurrencyCheck(Connection connection, Data data)
      throws DataConcurrencyException, DataDeadlockException, DataConnectionException
  {
    getConcurrencyManager().performCreateConcurrencyCheck(connection, this, data);
  }

  /**
   * Creates a value object as requested from a result set.
   * 
   * @param results The results of a query from which to populate the value object.
   * @return The value object populated from the results.
   * @throws SQLException If a SQL exception occurs when extracting data from the result set.
   */
  protected ConcurrencyData createConcurrencyValueObject(ResultSet results) throws SQLException
  {
    return getConcurrencyManager().createConcurrencyValueObject(results);
  }

  /**
   * Append 'QUALIFIER.TABLE_NAME' to the sqlStringBuffer given
   */
  protected void appendFullTableName(StringBuffer sqlStringBuffer)
  {
    sqlStringBuffer.append(getTableQualifier());
    sqlStringBuffer.append(".");
    sqlStringBuffer.append(getTableName());
  }

  /**
   * Append 'A.KEY1 = ? AND A.KEY2 = ? etc' to the sqlStringBuffer given
   */
  protected void appendQualifiedKeyFieldNames(StringBuffer sqlStringBuffer)
  {
    // Appends nothing when there are no key names. This assumes the key fields come first in
    // getDatabaseFieldNames(), because the conditions take the first n database field names.
    if ((getPrimaryKeyFieldNames() != null))
    {
      appendQualifiedFieldNames(sqlStringBuffer, getPrimaryKeyFieldNames().length);
    }
  }

  /**
   * Append 'KEY1 = ? AND KEY2 = ? etc' to the sqlStringBuffer given
   */
  protected void appendKeyFieldNames(StringBuffer sqlStringBuffer)
  {
    if ((getPrimaryKeyFieldNames() != null))
    {
      appendFieldNames(sqlStringBuffer, getPrimaryKeyFieldNames().length);
    }
  }

  /**
   * Append 'A.FIELD1 = ? AND A.FIELD2 = ? etc' for the first numberOfKeys database fields
   */
  protected void appendQualifiedFieldNames(StringBuffer sqlStringBuffer, int numberOfKeys)
  {
    // For two keys K1 and K2 this appends "A.K1 = ?  AND A.K2 = ? ". A count larger than the
    // database field list throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < numberOfKeys; i++)
    {
      if (i > 0)
      {
        sqlStringBuffer.append(" AND ");
      }
      sqlStringBuffer.append("A." + getDatabaseFieldNames()[i]);
      sqlStringBuffer.append(" = ? ");
    }
  }

  /**
   * Append 'A.FIELD = ?' conditions joined by AND for each database field with a non-empty value
   */
  protected void appendQualifiedFieldNames(StringBuffer sqlStringBuffer, Map<String,Object> values)
  {
    // The fields are walked in getDatabaseFieldNames() order, and null or "" values are skipped.
    // This is the same order and filter as addStatementValues, so each placeholder lines up with
    // its bound value. When every value is empty, nothing is appended.
    boolean first = true;
    for (int i = 0; i < getDatabaseFieldNames().length; i++)
    {
      String fieldName = getDatabaseFieldNames()[i];
      Object value = values.get(fieldName);
      if ((value != null) && (!value.equals("")))
      {
        if (!first)
        {
          sqlStringBuffer.append(" AND ");
        }
        first = false;

        sqlStringBuffer.append("A." + fieldName);
        sqlStringBuffer.append(" = ? ");
      }
    }
  }

  /**
   * Return the database field name corresponding to the attribute name given
   */
  protected String getFieldNameForAttribute(String attributeName)
  {
    // This is a linear scan. If several fields map to the same attribute, the first in map
    // iteration order wins. Returns null when none match, and a null attributeName throws
    // NullPointerException.
    Iterator<String> enu = getFieldToAttributeMapping().keySet().iterator();
    while (enu.hasNext())
    {
      String key = enu.next();
      if (attributeName.equals(getFieldToAttributeMapping().get(key)))
      {
        return key;
      }
    }
    return null;
  }

  /**
   * Append 'FIELD1 = ? AND FIELD2 = ? etc' for the first numberOfKeys database fields
   */
  protected void appendFieldNames(StringBuffer sqlStringBuffer, int numberOfKeys)
  {
    // Same as appendQualifiedFieldNames(StringBuffer, int), but without the "A." prefix.
    for (int i = 0; i < numberOfKeys; i++)
    {
      if (i > 0)
      {
        sqlStringBuffer.append(" AND ");
      }
      sqlStringBuffer.append(getDatabaseFieldNames()[i]);
      sqlStringBuffer.append(" = ? ");
    }
  }

  /**
   * Adds the non-empty values of the database fields in the map to the PreparedStatement
   */
  protected void addStatementValues(PreparedStatement statement, Map<String,Object> values,
                                    int initialIndex, StringBuffer forPrinting)
      throws SQLException
  {

    // Collects the values in getDatabaseFieldNames() order, skipping null and "", to match the
    // placeholders from appendQualifiedFieldNames(StringBuffer, Map).
    Vector<Object> elements = new Vector<Object>(values.size());

    String[] dbNames = getDatabaseFieldNames();
    for (int i = 0; i < dbNames.length; i++)
    {
      Object value = values.get(dbNames[i]);
      if ((value != null) && (!value.equals("")))
      {
        elements.add(values.get(dbNames[i]));
      }
    }

    addStatementValues(statement, elements, initialIndex, forPrinting);
  }
}
