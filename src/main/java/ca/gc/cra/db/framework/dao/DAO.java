package ca.gc.cra.db.framework.dao;

import ca.gc.cra.db.framework.ConnectionFactory;
import ca.gc.cra.db.framework.Constants;
import ca.gc.cra.db.framework.concurrency.ConcurrencyData;
import ca.gc.cra.db.framework.concurrency.ConcurrencyManager;
import ca.gc.cra.db.framework.concurrency.tableconcurrency.TableConcurrencyManager;
import ca.gc.cra.db.framework.database.DatabaseManager;
import ca.gc.cra.db.framework.exceptions.DataConnectionException;
import ca.gc.cra.db.framework.logging.DataLog;
import ca.gc.cra.db.framework.logging.Log4JDataLog;
import ca.gc.cra.db.framework.usermanagement.valueobject.UserData;
import ca.gc.cra.db.framework.valueobject.Data;
import ca.gc.cra.db.util.exception.EnvironmentException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * The DAO abstract class defines the base object for data access objects.
 * This structure provides number of class methods that allow for: <ul> <li>Building
 * new DAO objects, <li>Logging debug, info, warning, and error messages, <li>Obtaining
 * JDBC connections. <li>Forming SQL appropriate to the configured database. <li>Adding values to
 * PreparedStatements. <li>Dynamically invoking DAO methods. <li>...and others. </ul>
 * 
 *
 * @see NormalizedDAO
 */
public abstract class DAO implements Constants {

  private ConnectionFactory connectionFactory;
  private UserData userData;
  private ConcurrencyManager concurrencyManager;
  private DatabaseManager databaseManager;
  private DataLog dataLog;

  /** Default constructor */
  public DAO() {
  }

  /** Allows the DAO to be constructed using a connection factory */
  public DAO(ConnectionFactory newConnectionFactory) {
    this.connectionFactory = newConnectionFactory;
  }

  /**
   * This is The factory method for creating the DAO classes Provides the appropriate DAO subclass
   * and database
   * 
   * @param className The name of the Class to be created
   */
  public static DAO buildDAOInstance(String className, ConnectionFactory aConnectionFactory,
	  UserData aUser, ConcurrencyData aConcurrency) {
	// setConcurrencyData goes through getConcurrencyManager. Unless a manager was already set, the
	// default TableConcurrencyManager is created here, and its setConcurrency keeps nothing.
	DAO newDAO = (DAO) buildInstance(className);
	newDAO.setConnectionFactory(aConnectionFactory);
	newDAO.setUserData(aUser);
	newDAO.setConcurrencyData(aConcurrency);
	return newDAO;
  }

  /**
   * This is The factory method for creating the DAO classes Provides the appropriate DAO subclass
   * and database
   * 
   * @param clazz The Class to be created
   */
  public static DAO buildDAOInstance(Class clazz, ConnectionFactory aConnectionFactory,
	  UserData aUser, ConcurrencyData aConcurrency) {
	DAO newDAO = (DAO) buildInstance(clazz);
	newDAO.setConnectionFactory(aConnectionFactory);
	newDAO.setUserData(aUser);
	newDAO.setConcurrencyData(aConcurrency);
	return newDAO;
  }

  /**
   * This method creates the DAO classes Provides the appropriate DAO subclass and database
   * 
   * @param aClassName The name of the Class to be created
   */
  protected static Object buildInstance(String aClassName) {
	Class aClass;
	try {
	  // A class that cannot be found becomes an unchecked EnvironmentException, so callers need no
	  // checked handling.
	  aClass = Class.forName(aClassName);
	}
	catch (ClassNotFoundException classNotFoundException) {
	  throw new EnvironmentException("The class " + aClassName + " cannot be found in the CLASSPATH");
	}
	return buildInstance(aClass);
  }

  /**
   * This method creates the DAO classes Provides the appropriate DAO subclass and database
   * 
   * @param clazz The Class to be created
   */
  protected static Object buildInstance(Class clazz) {
	Object newInstance;
	// Class.newInstance needs an accessible no-argument constructor. Any exception the constructor
	// throws, checked or not, passes straight through these catch blocks.
	try {
	  //creates a new instance of this object
	  newInstance = clazz.newInstance();
	}
	catch (IllegalAccessException exception) {
	  throw new EnvironmentException("The class " + clazz.getName()
	      + " does not define a public default constructor, this is required.");
	}
	catch (InstantiationException exception) {
	  throw new EnvironmentException("The class " + clazz.getName()
	      + "does not define a public default constructor, or the constructor raised an exception.");
	}
	catch (NoSuchMethodError exception) {
	  throw new EnvironmentException("Inaccessible constructor in " + clazz.getName());
	}
	return newInstance;
  }

  /**
   * Get the DatabaseManager for the DAO
   * 
   * @return DatabaseManager The DatabaseManager
   */
  public DatabaseManager getDatabaseManager() {
	// This throws instead of returning null. getTableQualifier, and getConnection when no factory
	// is set, both depend on it, so a DatabaseManager must be set before they are used.
	if (this.databaseManager == null) {
	  throw new EnvironmentException("No DatabaseManager set!");
	}
	return this.databaseManager;
  }

  /**
   * Set the DatabaseManager for this object
   * 
   * @param aDatabaseManager The DatabaseManager
   */
  public void setDatabaseManager(DatabaseManager aDatabaseManager) {
	this.databaseManager = aDatabaseManager;
  }

  /**
   * Gets the DataLog object for this DAO
   * 
   * @return DataLog The DataLog
   */
  public DataLog getDataLog() {
	// If no log was set, the shared Log4J log is used.
	if (this.dataLog == null) {
	  this.dataLog = Log4JDataLog.getLog();
	}
	return this.dataLog;
  }

  /**
   * Sets the DataLog for this DAO
   * 
   * @param newDataLog The DataLog
   */
  public void setDataLog(DataLog newDataLog) {
	this.dataLog = newDataLog;
  }

  /**
   * Gets the ConcurrencyManager that can be used for checking a dao. Provides SQL for
   * Concurrency timestamp checking
   * 
   * @return ConcurrencyManager The ConcurrencyManager
   */
  public ConcurrencyManager getConcurrencyManager() {
	if (this.concurrencyManager == null) {
	  this.concurrencyManager = new TableConcurrencyManager();
	}
	return this.concurrencyManager;
  }

  /**
   * Set the ConcurrencyManager for this DAO
   * 
   * @param newConcurrencyManager The ConcurrencyManager
   */
  public void setConcurrencyManager(ConcurrencyManager newConcurrencyManager) {
	this.concurrencyManager = newConcurrencyManager;
  }

  /** Get the ConnectionFactory for the DAO */
  public ConnectionFactory getConnectionFactory() {
	return this.connectionFactory;
  }

  /** Set the ConnectionFactory for the DAO */
  public void setConnectionFactory(ConnectionFactory connectionFactory) {
	this.connectionFactory = connectionFactory;
  }

  /** Get the User Data for this DAO */
  public UserData getUserData() {
	return this.userData;
  }

  /** Set the User Data for this DAO */
  public void setUserData(UserData newUserData) {
	this.userData = newUserData;
  }

  /** Set the Concurrency Data for this DAO */
  public void setConcurrencyData(ConcurrencyData data) {
	this.getConcurrencyManager().setConcurrency(data);
  }

  /** Gets the table qualifier for the DAO */
  public String getTableQualifier() {
	return this.getDatabaseManager().getTableQualifier();
  }

  /**
   * Write a log message
   * 
   * @param logString The message to be logged
   */
  public void log(String logString) {
	this.getDataLog().log(this, logString);
  }

  /**
   * Write a log message
   * 
   * @param logString The message to be logged
   * @param logLevel The level of the log
   */
  public void log(String logString, int logLevel) {
	this.getDataLog().log(this, logString, logLevel);
  }

  /**
   * Write a log message
   * 
   * @param logStringBuffer The buffer to be logged
   */
  public void log(StringBuffer logStringBuffer) {
	this.getDataLog().log(this, logStringBuffer);
  }

  /**
   * Write a log message
   * 
   * @param logStringBuffer The buffer to be logged
   * @param logLevel The level of the log
   */
  public void log(StringBuffer logStringBuffer, int logLevel) {
	this.getDataLog().log(this, logStringBuffer, logLevel);
  }

  /** Get a Database connection */
  protected Connection getConnection() throws DataConnectionException {
	// The factory is chosen from Constants.JDBC only on first use and then cached. A factory
	// passed to the constructor or setter is never replaced.
	if (this.connectionFactory == null) {
	  if (Constants.JDBC == false) {
		this.connectionFactory = this.getDatabaseManager().getWeblogicConnectionFactory();
	  }
	  else {
		this.connectionFactory = this.getDatabaseManager().getJDBCConnectionFactory();
	  }
	}
	return this.connectionFactory.getConnection();
  }

  /** Closes the provided connection and statement */
  protected void closeConnection(Connection connection, Statement aStatement) {
	// The statement is closed before its connection. The finally block still attempts the
	// connection close if the statement close fails. Failures are only logged at ERROR level and
	// never thrown.
	try {
	  if (aStatement != null) {
		aStatement.close();
	  }
	}
	catch (SQLException e) {
	  log(e.getMessage(), ERROR);
	}
	finally {
	  try {
		if (connection != null) {
		  connection.close();
		}
	  }
	  catch (SQLException e) {
		log(e.getMessage(), ERROR);
	  }
	}
  }

  /** Creates a new java Collection */
  protected Collection newCollection() {
	return (new Vector());
  }

  /** Checks if a DataDeadlockException has occured */
  protected boolean isDeadlock(SQLException ex) {
	// 40001 is the standard SQLSTATE for a transaction rolled back on a serialization failure or
	// deadlock. With no SQLState the answer is always false.
	if (ex.getSQLState() != null) {
	  return ex.getSQLState().equals("40001")
		  || ex.getSQLState().equals("57033");
	}
	else {
	  ex.printStackTrace();
	  return false;
	}
  }

  /** Checks if a DataDuplicateKeyException has occured */
  protected boolean isDuplicateKey(SQLException ex) {
	// With no SQLState the answer is always false.
	if (ex.getSQLState() != null) {
	  return ex.getSQLState().equals("23505") // unique constraint violation
		  || ex.getSQLState().equals("99999");
	}
	else {
	  ex.printStackTrace();
	  return false;
	}
  }

  /**
   * Appends the table qualifier to a StringBuffer so it can be used in generating SQL
   * 
   * @param sqlStringBuffer The StringBuffer which contains the SQL
   */
  protected void appendTableQualifier(StringBuffer sqlStringBuffer) {
	// With qualifier "PROD" and table "ACCT" the caller builds "PROD.ACCT". A null qualifier
	// leaves the name unqualified.
	if (this.getTableQualifier() != null) {
	  sqlStringBuffer.append(this.getTableQualifier());
	  sqlStringBuffer.append(".");
	}
  }

  protected String getTrackingUseridFieldName() {
	return null;
  }

  /**
   * Sets the specified attribute to the value specified.  This only works for POJOs that set their 
   * fields to public.
   * 
   * @param attributeName The name of the attribute to have its value set
   * @param data The data object containing that attribute 
   * @param attributeValue The value to be set 
   */
  protected void setObjectAttributeValue(String attributeName, Data data, Object attributeValue) {
	try {
	  // getField sees public fields, inherited ones included, as getAttributeValue reads them. A
	  // field that cannot be set is reported, not left unchanged without notice.
	  Field field = data.getClass().getField(attributeName);
	  field.set(data, attributeValue);
	}
	catch (Exception e) {
	  throw new EnvironmentException("Cannot set attribute " + attributeName + " on the class "
		  + data.getClass().getName() + ": " + e);
	}
  }

  /**
   * Add the values to a Prepared Statement
   * 
   * @param statement The PreparedStatement to which the values should be added
   * @param values The values to add
   * @param startIndex The index at which to start adding the values
   * @param sqlStringBuffer The buffer containing the SQL, only for logging
   */
  protected void addStatementValues(PreparedStatement statement, Collection<? extends Object> values, int startIndex,
	  StringBuffer sqlStringBuffer) throws SQLException {
	if (values == null) {
	  throw new EnvironmentException("No values provided for prepared statement: " + sqlStringBuffer.toString());
	}

	Iterator<? extends Object> it = values.iterator();
	// JDBC parameter indexes start at 1. With startIndex 3 and values [a, b], a is bound at 3 and
	// b at 4.
	int i = 0;
	while (it.hasNext()) {
	  // Values must be bound in the order of their placeholders. Each binding also fills the next
	  // "?" in the logged SQL text.
	  setStatementValue(statement, startIndex + i, it.next(), sqlStringBuffer);
	  i++;
	}
  }

  /**
   * Add a value to a Prepared Statement converts certain values so they can be inserted into the db
   * 
   * @param statement The PreparedStatement to which the value should be added
   * @param index The index at which to start adding the value
   * @param value The value to add
   * @param sqlStringBuffer The buffer containing the SQL, only for logging
   */
  public void setStatementValue(PreparedStatement statement, int index, Object value,
	  StringBuffer sqlStringBuffer) throws SQLException {
	if (value != null) {
	  // BigDecimal and Short values are set explicitly, everything else as an object
	  if (value instanceof java.math.BigDecimal) {
		statement.setBigDecimal(index, (BigDecimal) value);
	  }
	  else if (value instanceof java.lang.Short) {
		statement.setShort(index, ((Short) value).shortValue());
	  }
	  else {
		statement.setObject(index, value);
	  }

	}
	else {
	  // A null is always bound with type CHAR, whatever the column's type.
	  statement.setNull(index, java.sql.Types.CHAR);
	}
	this.updateSQLString(sqlStringBuffer, value);
  }

  /**
   * Replaces the question mark in the SQL String with the correct value for logging purposes
   * 
   * @param sqlStringBuffer
   * @param value The value to add
   */
  protected void updateSQLString(StringBuffer sqlStringBuffer, Object value) {
	if (this.getDataLog().isShouldLog()) {
	  String valueToInsert;

	  if (value == null) {
		valueToInsert = "NULL";
	  }
	  else {
		valueToInsert = value.toString();
		// Strings and date and time values are quoted. Numbers and all other values appear as
		// their toString text.
		if ((value instanceof String) ||
			(value instanceof Date) || (value instanceof Time)
			|| (value instanceof Timestamp)) {
		  valueToInsert = "'" + valueToInsert + "'";
		}
	  }
	  // This replaces the first remaining "?" and runs only when logging is on. Binding 5 then "X"
	  // into "WHERE ID = ? AND NM = ?" gives "WHERE ID = 5 AND NM = 'X'". The buffer is changed in
	  // place and serves only for logging.
	  int i = sqlStringBuffer.indexOf("?");
	  sqlStringBuffer.replace(i, i + 1, valueToInsert);
	}
  }

  /**
   * Invokes a new method on a DAO And returns the result Use when the method called has
   * parameters
   * 
   * @param dao The DAO on which to call the method
   * @param methodName the name of the method to call
   * @param declarationParameters The argument types which define the method definition
   * @param methodArguments The argument values
   */
  protected Object invokeDAOMethod(DAO dao, String methodName, Class[] declarationParameters,
	  Object[] methodArguments) throws Exception {
	// Find the method on the provided DAO.  
	Method daoMethod = findMethod(dao.getClass(), methodName, declarationParameters);
	try {
	  return daoMethod.invoke(dao, methodArguments);
	}
	catch (IllegalAccessException illegalAccessException) {
	  throw new EnvironmentException("Cannot invoke method " + daoMethod.getName() + " on the class "
		  + dao.getClass().getName());
	}
	catch (IllegalArgumentException illegalArgumentException) {
	  throw new EnvironmentException("Illegal argument provided when invoking method " + daoMethod.getName()
		  + " on the class " + dao.getClass().getName());
	}
	catch (InvocationTargetException invocationTargetException) {
	  // The reflection wrapper is removed so callers see the exception thrown by the invoked
	  // method itself.
	  Throwable targetException = invocationTargetException.getTargetException();
	  if (targetException instanceof Error) {
		throw (Error) targetException;
	  }
	  throw (Exception) targetException;
	}
  }

  /**
   * Finds a method using the specified constructed method call
   * 
   * @param clazz The class from which to get the method
   * @param methodName the name of the method to call
   * @param declarationParameters The argument types which define the method definition
   */
  protected Method findMethod(Class clazz, String methodName, Class[] declarationParameters) {
	try {
	  // getMethod finds only public methods, including inherited ones. The parameter types must
	  // match the declared ones exactly.
	  return clazz.getMethod(methodName, declarationParameters);
	}
	catch (NoSuchMethodException exception) {
	  throw new EnvironmentException("The method '" + methodName + "' cannot be found on the class "
		  + clazz.getName() + ": " + exception.getMessage());
	}
	catch (SecurityException exception) {
	  throw new EnvironmentException("The method '" + methodName + "' is not acessible on the class "
		  + clazz.getName() + ": " + exception.getMessage());
	}
  }

}
