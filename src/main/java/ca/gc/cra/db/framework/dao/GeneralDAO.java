/*
 * Builds and runs SQL INSERT, UPDATE, DELETE and SELECT statements for one table, turning result
 * rows into Data value objects and SQL errors into the framework's data exceptions. Each public
 * operation gets a connection, runs a GeneralValidator check, prepares a statement and hands
 * connection and statement to closeConnection in a finally block. The SQL text and its bound
 * values are built by paired helpers that must skip the same columns in the same order, so that
 * each '?' receives the matching value. The batch methods createAll and removeAll run the full
 * concurrency path once per concurrency key and give the resulting concurrency data to later rows
 * that share that key.
 */
package ca.gc.cra.db.framework.dao;

import ca.gc.cra.db.framework.ConnectionFactory;
import ca.gc.cra.db.framework.concurrency.BlankConcurrencyData;
import ca.gc.cra.db.framework.concurrency.ConcurrencyData;
import ca.gc.cra.db.framework.concurrency.tableconcurrency.TableConcurrencyManager;
import ca.gc.cra.db.framework.exceptions.DataChangeException;
import ca.gc.cra.db.framework.exceptions.DataConcurrencyException;
import ca.gc.cra.db.framework.exceptions.DataConnectionException;
import ca.gc.cra.db.framework.exceptions.DataCreateException;
import ca.gc.cra.db.framework.exceptions.DataDeadlockException;
import ca.gc.cra.db.framework.exceptions.DataDuplicateKeyException;
import ca.gc.cra.db.framework.exceptions.DataException;
import ca.gc.cra.db.framework.exceptions.DataFinderException;
import ca.gc.cra.db.framework.exceptions.DataFinderSingletonException;
import ca.gc.cra.db.framework.exceptions.DataNotFoundException;
import ca.gc.cra.db.framework.exceptions.DataRemoveException;
import ca.gc.cra.db.framework.exceptions.DataUpdateConcurrencyException;
import ca.gc.cra.db.framework.valueobject.Data;
import ca.gc.cra.db.framework.valueobject.DataKey;
import ca.gc.cra.db.util.exception.EnvironmentException;
import ca.gc.cra.db.util.misc.SQLUtils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Abstract "general" DAO; can contain as much or little functionality as necessary to connect to
 * the database.
 *
 */
public abstract class GeneralDAO extends NormalizedDAO {
    /**
     * One validator per DAO instance; its public methods run concurrency checks, while its *Base
     * methods are empty, so createBase and removeBase write without any check.
     */
    private GeneralValidator validator = new GeneralValidator();

    public GeneralDAO() {
    }
    
    public GeneralDAO(ConnectionFactory connectionFactory) {
    	super(connectionFactory);
    }
    
    /**
     * Optimistic locking reuses the tracking timestamp column; with the default null name, updates
     * get no timestamp condition and no column is set to the current timestamp.
     */
    @Override
    public String getOptimisticLockingFieldName() {
        return getTrackingTimestampFieldName();
    }
    
    /**
     * A subclass returning a column name here turns on timestamp tracking: inserts and updates
     * then set that column to the database's current timestamp instead of a bound value, and
     * updates also require the old timestamp to match.
     */
    public String getTrackingTimestampFieldName() {
        return null;
    }
    
    /**
     * The expiry date is ignored; the call is the same as change(oldKey, newData).
     */
    public Data change(DataKey oldKey, Date expiryDate, Data newData)
            throws DataConnectionException,
                   DataDeadlockException,
                   DataConcurrencyException,
                   DataChangeException {
        return change(oldKey, newData);
    }

    /**
     * Updates the row identified by oldKey with newData's non-key columns and returns the row read
     * back, carrying the concurrency data returned by the manager's updateConcurrency. Without a
     * TableConcurrencyManager the concurrency check runs before the update; with one it runs only
     * after no row came back, so a concurrency conflict surfaces as DataConcurrencyException
     * instead of the generic DataChangeException.
     */
    public Data change(DataKey oldKey, Data newData)
            throws DataConnectionException,
                   DataDeadlockException,
                   DataConcurrencyException,
                   DataChangeException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Data data = null;

        try {
            connection = getConnection();

            if (!(getConcurrencyManager() instanceof TableConcurrencyManager)) {
                validator.validateChange(connection, this, oldKey);
            }

            statement = createChangeStatement(connection, oldKey, newData);
            // The UPDATE text is read as a result set; an empty result is treated as no row
            // updated, for example when the old timestamp no longer matches.
            resultSet = statement.executeQuery();

            if (resultSet.next()) {
                data = createValueObject(resultSet);
                data.setConcurrencyData(getConcurrencyManager().updateConcurrency(connection, this, oldKey.getConcurrencyData()));
            } else {
                if (getConcurrencyManager() instanceof TableConcurrencyManager) {
                    validator.validateChange(connection, this, oldKey);
                }

                throw new DataChangeException(newData, "Did not update, no db exception thrown");
            }
        } catch (SQLException sqlException) {
            // Deadlocks get their own exception type so callers can tell them apart from other SQL
            // failures.
            if (isDeadlock(sqlException)) {
                throw new DataDeadlockException(sqlException);
            } else {
                throw new DataChangeException(sqlException, oldKey);
            }
        } catch (DataUpdateConcurrencyException ex) {
            // A failure while updating the concurrency data is reported as a failed change for
            // oldKey.
            throw new DataChangeException(ex, oldKey);
        } finally {
            closeConnection(connection, statement);
        }

        return data;
    }

    /**
     * Inserts each Data in iteration order and returns the written rows in that order. The first
     * row for a concurrency key goes through create, with its check and concurrency update; later
     * rows with the same key go through createBase and reuse the concurrency data the first row
     * received.
     */
    public Collection<? extends Data> createAll(Collection<? extends Data> newDatas)
    	throws DataCreateException, DataDuplicateKeyException, DataConnectionException, DataDeadlockException {
    	/*
    	 * Create the actual rows, storing only those with unique concurrency keys for concurrency updating later.
    	 */
    	Collection<Data> newCollection = new Vector<Data>();
    	Iterator<? extends Data> dataIt = newDatas.iterator();
    	Map<DataKey, ConcurrencyData> newConcys = new Hashtable<DataKey, ConcurrencyData>();
    	Map<DataKey, ConcurrencyData> oldConcys = new Hashtable<DataKey, ConcurrencyData>();
    	
    	while (dataIt.hasNext()) {
    		Data data = dataIt.next();
    		
    		ConcurrencyData oldConcyData = data.getConcurrencyData();
    		
    		// Blank concurrency data is not passed to setConcurrencyData, but its key is still
    		// used for the grouping below.
    		if (!(oldConcyData instanceof BlankConcurrencyData)) {
    			setConcurrencyData(oldConcyData);
    		}
    		// Example: rows R1 and R2 both carry key K with timestamp T. R1 is created normally,
    		// storing T as old and its new value T2 as new; R2 is then written by createBase and
    		// gets T2. Had R2 carried a timestamp other than T, the equality test fails and
    		// EnvironmentException is thrown.
    		if (newConcys.containsKey(oldConcyData.getKey())) {
    			if (!oldConcys.get(oldConcyData.getKey()).equals(oldConcyData)) {
    				throw new EnvironmentException("Concurrency timestamp is invalid: " + data);
    			}
    			data = createBase(data);
    			data.setConcurrencyData(newConcys.get(oldConcyData.getKey()));
    			newCollection.add(data);
    		} else {
    			data = create(data);
    			oldConcys.put(oldConcyData.getKey(), oldConcyData);
    			newConcys.put(oldConcyData.getKey(), data.getConcurrencyData());
    			newCollection.add(data);
    		}
    	}
    	
    	return newCollection;
    }
    
    /**
     * Validates with validateCreate, inserts via executeQuery and builds the value object from the
     * returned row; no returned row means DataCreateException.
     */
    public Data create(Data newData)
            throws DataCreateException,
                   DataDuplicateKeyException,
                   DataConnectionException,
                   DataDeadlockException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;

        try {
            connection = getConnection();
            validator.validateCreate(connection, this, newData);
            statement = createInsertStatement(connection, newData);
            resultSet = statement.executeQuery();

            Data data;

            if(resultSet.next())
            {
                data = createValueObject(resultSet);
                
                // The statement is closed now and nulled so the finally block does not close it a
                // second time; findByPrimaryKey below uses its own connection and statement.
                statement.close();
                statement = null;

                // Outside table concurrency the concurrency record is updated after the insert and
                // the row is read again, so the returned object is the stored row rather than the
                // insert's result.
                if(!(getConcurrencyManager() instanceof TableConcurrencyManager))
                {
                    getConcurrencyManager().updateCreateConcurrency(connection, this, newData.getConcurrencyData());
                    data = findByPrimaryKey(newData.getDataKey());
                }

            } else {
                throw new DataCreateException(newData, "Did not insert, no db exception thrown");
            }

            return data;
        } catch (SQLException sqlException) {
            if (isDuplicateKey(sqlException)) {
                throw new DataDuplicateKeyException(sqlException);
            } else if (isDeadlock(sqlException)) {
                throw new DataDeadlockException(sqlException);
            } else {
                throw new DataCreateException(sqlException, newData);
            }
        } catch (DataConcurrencyException ex) {
            // Concurrency failures and failures of the re-read are both reported as a failed
            // create of newData.
            throw new DataCreateException(ex, newData);
        
        } catch (DataFinderException ex) {
            throw new DataCreateException(ex, newData);

        } finally {
            closeConnection(connection, statement);
        }
    }

    /**
     * Same insert as create, but validateCreateBase checks nothing and there is no concurrency
     * update or re-read; createAll uses it for rows whose concurrency key was already handled.
     */
    private Data createBase(Data newData)
		throws DataCreateException, DataDuplicateKeyException, DataConnectionException, DataDeadlockException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try {
			connection = getConnection();
			validator.validateCreateBase(connection, this, newData);
			statement = createInsertStatement(connection, newData);
			resultSet = statement.executeQuery();
			
			if(resultSet.next())
			{
				return createValueObject(resultSet);
			}
			throw new DataCreateException(newData, "Did not insert, no db exception thrown");			
		} catch (SQLException sqlException) {
			if (isDuplicateKey(sqlException)) {
				throw new DataDuplicateKeyException(sqlException);
			} else if (isDeadlock(sqlException)) {
				throw new DataDeadlockException(sqlException);
			} else {
				throw new DataCreateException(sqlException, newData);
			}
		} finally {
			closeConnection(connection, statement);
		}
	}

    /**
     * Both dates are ignored; the call delegates to findAll with a null partial key.
     */
    public Collection findAll(Date targetDate, Date viewDate)
            throws DataFinderException,
                   DataDeadlockException,
                   DataConnectionException {
        return findAll((DataKey) null);
    }

    /**
     * Both dates are ignored; only the partial key filters the rows.
     */
    public Collection<? extends Data> findAll(DataKey partialKey, Date targetDate, Date viewDate)
            throws DataFinderException,
                   DataDeadlockException,
                   DataConnectionException {
        return findAll(partialKey);
    }

    /**
     * Builds a SELECT from the logical key map of partialKey and collects one value object per row
     * in result order. An empty result throws DataNotFoundException, so a returned collection is
     * never empty.
     */
    public Collection findAll(DataKey partialKey)
            throws DataFinderException,
                   DataDeadlockException,
                   DataConnectionException {
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            connection = getConnection();
            statement = createFindStatement(connection, getLogicalKeyMap(partialKey));

            ResultSet resultSet = statement.executeQuery();
            Collection<Data> valueObjects = new Vector<Data>();

            // Iterate thru all the retrieved rows, and add to our
            // collection.
            while (resultSet.next()) {
                Data data = createValueObject(resultSet);

                valueObjects.add(data);
            }

            if (valueObjects.isEmpty()) {
                throw new DataNotFoundException();
            }

            return valueObjects;
        } catch (SQLException sqlException) {
            if (isDeadlock(sqlException)) {
                throw new DataDeadlockException(sqlException);
            } else {
                throw new DataFinderException(sqlException);
            }
        } finally {
            closeConnection(connection, statement);
        }
    }

    /**
     * Both dates are ignored, and this overload goes through findByPhysicalKey rather than the
     * single-argument findByPrimaryKey.
     */
    public Data findByPrimaryKey(DataKey key, Date targetDate, Date viewDate)
            throws DataFinderException,
                   DataDeadlockException,
                   DataConnectionException,
                   DataFinderSingletonException {
        return findByPhysicalKey(key);
    }

    @Override
    public Data findByPrimaryKey(DataKey key)
            throws DataFinderException,
                   DataDeadlockException,
                   DataConnectionException,
                   DataFinderSingletonException {
        // No match makes findAll throw DataNotFoundException, so the iterator below always has a
        // first element; more than one match throws DataFinderSingletonException.
        Collection<? extends Data> collection = findAll(key);

        if (collection.size() > 1) {
            throw new DataFinderSingletonException(DataException.ERROR);
        }

        return collection.iterator().next();
    }
    
    /**
     * Deletes each key in iteration order, using the same grouping as createAll: the first key for
     * a concurrency key goes through remove, later ones through removeBase, and they take the
     * first one's new concurrency data; a differing incoming value throws EnvironmentException.
     */
    public Collection<? extends DataKey> removeAll(Collection<? extends DataKey> oldKeys) 
    	throws DataRemoveException, DataDeadlockException, DataConnectionException, DataConcurrencyException {
    	/*
    	 * Remove the actual rows, storing only those with unique concurrency keys for concurrency updating later.
    	 */
    	Collection<DataKey> newCollection = new Vector<DataKey>();
    	Iterator<? extends DataKey> dataIt = oldKeys.iterator();
    	Map<DataKey, ConcurrencyData> newConcys = new Hashtable<DataKey, ConcurrencyData>();
    	Map<DataKey, ConcurrencyData> oldConcys = new Hashtable<DataKey, ConcurrencyData>();
    	
    	while (dataIt.hasNext()) {
    		DataKey dataKey = dataIt.next();
    		
    		ConcurrencyData oldConcyData = dataKey.getConcurrencyData();
    		
    		if (!(oldConcyData instanceof BlankConcurrencyData)) {
    			setConcurrencyData(oldConcyData);
    		}
    		if (newConcys.containsKey(oldConcyData.getKey())) {
    			if (!oldConcys.get(oldConcyData.getKey()).equals(oldConcyData)) {
    				throw new EnvironmentException("Concurrency timestamp is invalid: " + dataKey);
    			}
    			dataKey = removeBase(dataKey);
    			dataKey.setConcurrencyData(newConcys.get(oldConcyData.getKey()));
    			newCollection.add(dataKey);
    		} else {
    			dataKey = remove(dataKey);
    			oldConcys.put(oldConcyData.getKey(), oldConcyData);
    			newConcys.put(oldConcyData.getKey(), dataKey.getConcurrencyData());
    			newCollection.add(dataKey);
    		}
    	}
    	
    	return newCollection;
    }

    /**
     * Checks with validateRemove, deletes with executeUpdate and, when at least one row went, sets
     * the manager's updated concurrency data on oldKey itself and returns that same object; zero
     * deleted rows throws DataRemoveException.
     */
    public DataKey remove(DataKey oldKey)
    	throws DataRemoveException, DataDeadlockException, DataConnectionException, DataConcurrencyException {
        
    	Connection connection = null;
        PreparedStatement statement = null;

        try {
            connection = getConnection();
            validator.validateRemove(connection, this, oldKey);
            statement = createRemoveStatement(connection, oldKey);

            int rowCount = statement.executeUpdate();

            if (rowCount > 0) {
                oldKey.setConcurrencyData(getConcurrencyManager().updateConcurrency(connection, this, oldKey.getConcurrencyData()));
            } else {
                throw new DataRemoveException(oldKey, "Did not update, no db exception thrown");
            }
        } catch (SQLException sqlException) {
            if (isDeadlock(sqlException)) {
                throw new DataDeadlockException(sqlException);
            } else {
                throw new DataRemoveException(sqlException, oldKey.toString());
            }
        } catch (DataUpdateConcurrencyException ex) {
        	// A failure while updating the concurrency data is reported as a failed remove of
        	// oldKey.
        	throw new DataRemoveException(ex, oldKey);
        }
        finally {
            closeConnection(connection, statement);
        }
        return oldKey;
    }

    /**
     * Same DELETE as remove but with no concurrency check and no concurrency update; oldKey is
     * returned unchanged.
     */
    private DataKey removeBase(DataKey oldKey)
    	throws DataRemoveException, DataDeadlockException, DataConnectionException {

	    Connection connection = null;
	    PreparedStatement statement = null;
	
	    try {
	        connection = getConnection();
	        validator.validateRemoveBase(connection, this, oldKey);
	        statement = createRemoveStatement(connection, oldKey);
	
	        int rowCount = statement.executeUpdate();
	
	        if (rowCount <= 0) {
	            throw new DataRemoveException(oldKey, "Did not update, no db exception thrown");
	        }
	    } catch (SQLException sqlException) {
	        if (isDeadlock(sqlException)) {
	            throw new DataDeadlockException(sqlException);
	        } else {
	            throw new DataRemoveException(sqlException, oldKey.toString());
	        }
	    }
	    finally {
	        closeConnection(connection, statement);
	    }
	    return oldKey;
	}
    
    /**
     * Example with columns ID (key), NAME and UPD_TS (tracking timestamp): "UPDATE table SET NAME
     * = ?, UPD_TS = current timestamp WHERE key conditions AND UPD_TS = ?", with NAME bound first
     * and the key and old timestamp after it.
     */
    protected PreparedStatement createChangeStatement(Connection connection, DataKey oldKey, Data newData)
            throws SQLException {
        StringBuffer sqlStringBuffer = new StringBuffer();
        
        sqlStringBuffer.append("UPDATE ");
        appendFullTableName(sqlStringBuffer);
        sqlStringBuffer.append(" SET ");
        appendChangeStatementHolders(sqlStringBuffer, newData);
        sqlStringBuffer.append(" WHERE ");
        appendKeyFieldNames(sqlStringBuffer);
        if (getTrackingTimestampFieldName() != null)
        {
        	sqlStringBuffer.append(" AND " + getTrackingTimestampFieldName() + " = ?");
        }
                
        getDatabaseManager().wrapSQL(sqlStringBuffer, getDatabaseFieldNames());
        
        log(sqlStringBuffer);

        // The SQL is logged once before binding and again at INFO after the values are bound.
        PreparedStatement statement = connection.prepareStatement(sqlStringBuffer.toString());

        appendChangeStatementValues(sqlStringBuffer, statement, oldKey, newData);
        log(sqlStringBuffer, INFO);

        return statement;
    }

    /**
     * The SELECT starts with the concurrency manager's partial select string; the condition values
     * bind from parameter 1 and any concurrency parameters follow them.
     */
    protected PreparedStatement createFindStatement(Connection connection, Map values)
            throws SQLException {
        PreparedStatement statement = null;
        StringBuffer sqlStringBuffer = new StringBuffer();
        sqlStringBuffer.append(getConcurrencyManager().getPartialSelectString(this));
        appendFindStatement(sqlStringBuffer, values);

        log(sqlStringBuffer);

        statement = connection.prepareStatement(sqlStringBuffer.toString());

        appendFindStatementValues(sqlStringBuffer, statement, values);

        log(sqlStringBuffer, INFO);

        return statement;
    }

    /**
     * Example with columns A and B, B the tracking timestamp: "INSERT INTO table (A ,B ) VALUES (
     * ?,current timestamp ) " with only A bound, at parameter 1.
     */
    protected PreparedStatement createInsertStatement(Connection connection, Data data)
            throws SQLException {
        // checkTrackingUserId runs on the data before any SQL is built.
        checkTrackingUserId(data);
        StringBuffer sqlStringBuffer = new StringBuffer();        
        PreparedStatement statement = null;

        sqlStringBuffer = appendInsertStatement(sqlStringBuffer);
        sqlStringBuffer.append(") VALUES (");
        sqlStringBuffer = appendInsertStatementHolders(sqlStringBuffer, data.getNullIndicators());

        getDatabaseManager().wrapSQL(sqlStringBuffer, getDatabaseFieldNames());
        
        log(sqlStringBuffer);

        statement = connection.prepareStatement(sqlStringBuffer.toString());

        appendInsertStatementValues(sqlStringBuffer, statement, data);
        log(sqlStringBuffer, INFO);

        return statement;
    }

    /**
     * The DELETE has no timestamp condition and does not pass through wrapSQL; key values bind
     * from parameter 1.
     */
    protected PreparedStatement createRemoveStatement(Connection connection, DataKey key)
            throws SQLException {
        StringBuffer sqlStringBuffer = new StringBuffer();
        PreparedStatement statement = null;

        sqlStringBuffer.append("DELETE FROM ");
        appendFullTableName(sqlStringBuffer);
        sqlStringBuffer.append(" WHERE ");
        appendKeyFieldNames(sqlStringBuffer);

        statement = connection.prepareStatement(sqlStringBuffer.toString());
        
        addStatementValues(statement, getLogicalKeyMap(key), 1, sqlStringBuffer);
        log(sqlStringBuffer, INFO);

        return statement;
    }

    /**
     * Same SELECT loop as findAll, but the filter is a name-to-value map run through
     * getLogicalKeyMap; no rows throws DataNotFoundException.
     */
    @Override
    protected Collection<? extends Data> privateFind(Map<String, Object> values)
            throws DataFinderException,
                   DataDeadlockException,
                   DataConnectionException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;

        try {
            connection = getConnection();
            statement = createFindStatement(connection, getLogicalKeyMap(values));
            
            resultSet = statement.executeQuery();
            Collection<Data> valueObjects = new Vector<Data>();

            // Iterate thru all the retrieved rows, and add to our
            // collection.
            while (resultSet.next()) {
                Data data = createValueObject(resultSet);

                valueObjects.add(data);
            }

            if (valueObjects.isEmpty()) {
                throw new DataNotFoundException();
            }

            return valueObjects;
        } catch (SQLException sqlException) {
            if (isDeadlock(sqlException)) {
                throw new DataDeadlockException(sqlException);
            } else {
                throw new DataFinderException(sqlException);
            }
        } finally {
            closeConnection(connection, statement);
        }
    }

    /**
     * Writes the SET list: primary key columns are left out, the tracking timestamp column gets
     * the database's current timestamp, null-indicated columns get NULL and the rest get '?'.
     */
    private StringBuffer appendChangeStatementHolders(StringBuffer sqlStringBuffer, Data data) {
        boolean[] nullInd = data.getNullIndicators();
        Collection<String> pkCol = Arrays.asList(getPrimaryKeyFieldNames());
        
        // The index i addresses both the column names and the null indicators, so the indicators
        // must follow getDatabaseFieldNames order; an empty indicator array forces no column to
        // NULL.
        for (int i = 0; i < getDatabaseFieldNames().length; i++) {
            String fieldName = getDatabaseFieldNames()[i];
            if (pkCol.contains(fieldName)) {
                continue;
            }
            
            sqlStringBuffer.append(fieldName);

            if (fieldName.equals(getTrackingTimestampFieldName())) {
                sqlStringBuffer.append(" = " + SQLUtils.getCurrentTimestampString(getDatabaseManager()) + ", ");
            } else if ((nullInd.length != 0) && nullInd[i]) {
                sqlStringBuffer.append(" = NULL, ");
            } else {
                sqlStringBuffer.append(" = ?, ");
            }
        }
        // Each entry ends with ", "; deleting the character at length minus 2 removes the last
        // comma and keeps the space before WHERE.
        sqlStringBuffer.deleteCharAt(sqlStringBuffer.length() - 2);
        return sqlStringBuffer;
    }

    /**
     * Binds values in the order of the SET list, skipping the tracking timestamp, null-indicated
     * and primary key columns because their entries hold no '?'. The key values and the old
     * timestamp, read from oldKey, then continue at the next index to fill the WHERE conditions;
     * with one bound column, NAME is parameter 1 and the WHERE values start at 2.
     */
    private void appendChangeStatementValues(StringBuffer sqlStringBuffer, PreparedStatement statement, DataKey oldKey, Data data)
            throws SQLException {
        
    	int index = 1;
        boolean[] nullInd = data.getNullIndicators();
        Collection<String> pkCol = Arrays.asList(getPrimaryKeyFieldNames());
        
        for (int i = 0; i < getDatabaseFieldNames().length; i++) {
            String fieldName = getDatabaseFieldNames()[i];
            
            if (fieldName.equals(getTrackingTimestampFieldName()) ||
                (nullInd.length != 0) && nullInd[i] ||
                pkCol.contains(fieldName)) {
            	
                continue;
            }
            
            Object value = getAttributeValue(fieldName, data);
            setStatementValue(statement, index, value, sqlStringBuffer);
            ++index;
        }
        
        Map<String, Object> keyMap = getLogicalKeyMap(oldKey);
        if (getTrackingTimestampFieldName() != null) {
        	Object value = getAttributeValue(getTrackingTimestampFieldName(), oldKey);
        	keyMap.put(getTrackingTimestampFieldName(), value);
        }
        addStatementValues(statement, keyMap, index, sqlStringBuffer);
    }

    private void appendFindStatement(StringBuffer sqlStringBuffer, Map values) {
        // Only a value other than "" writes a condition.
        boolean hasValues = Collections.frequency(values.values(), "") < values.size();
        boolean hasConcurrency = (getConcurrencyManager().getConcurrency() != null);
        
        // WHERE is written with the key conditions; without them the concurrency WHERE clause
        // opens the condition. A set concurrency then adds its bound clause, which begins with
        // AND; otherwise key conditions are followed by the concurrency AND clause.
        if (hasValues) {
        	sqlStringBuffer.append(" WHERE ");
        	appendQualifiedFieldNames(sqlStringBuffer, values);
        } else {
            sqlStringBuffer.append(getConcurrencyManager().getConcurrencyWhereClause("A", getPrimaryKeyFieldNames()));
        }
        if (hasConcurrency) {
            sqlStringBuffer.append(getConcurrencyManager().getConcurrencyAndClauseForPrepared());
        } else if (hasValues) {
            sqlStringBuffer.append(getConcurrencyManager().getConcurrencyAndClause("A", getPrimaryKeyFieldNames()));
        }
    }

    /**
     * Binds the condition values from parameter 1, then counts the values other than "" because
     * only those wrote a '?'; the concurrency parameters start right after them. Example: {A:"",
     * B:"x"} gives realSize 1, so concurrency values start at parameter 2.
     */
    private void appendFindStatementValues(StringBuffer sqlStringBuffer, PreparedStatement statement, Map valueMap)
            throws SQLException {
    	Iterator it = valueMap.values().iterator();
    	int realSize = 0;
    	if (!valueMap.isEmpty()) {
    		addStatementValues(statement, valueMap, 1, sqlStringBuffer);
    	}
    	while (it.hasNext()) {
    		if (!it.next().equals("")) {
    			++realSize;
    		}
    	}
        if (getConcurrencyManager().getConcurrency() != null) {
            getConcurrencyManager().populateConcurrencyForPrepared(statement,
                                                                   realSize + 1,
                                                                   getConcurrencyManager().getConcurrency(),
                                                                   sqlStringBuffer, this);
        }
    }

    /**
     * Writes "INSERT INTO table (" and each column followed by " ,"; dropping the last character
     * removes only the final comma, leaving e.g. "(A ,B " for createInsertStatement to close with
     * ") VALUES (".
     */
    private StringBuffer appendInsertStatement(StringBuffer sqlStringBuffer) {
        sqlStringBuffer.append("INSERT INTO ");

        appendFullTableName(sqlStringBuffer);
        sqlStringBuffer.append(" (");

        for (int i = 0; i < getDatabaseFieldNames().length; i++) {
            String fieldName = getDatabaseFieldNames()[i];

            sqlStringBuffer.append(fieldName);
            sqlStringBuffer.append(" ,");
        }

        // Remove the last comma
        sqlStringBuffer.deleteCharAt(sqlStringBuffer.length() - 1);

        return sqlStringBuffer;
    }

    /**
     * Writes one VALUES entry per column, tested in this order: tracking timestamp, null
     * indicator, a database function mapping for the column, and otherwise '?'.
     * appendInsertStatementValues skips the same three cases, keeping the parameter numbers
     * aligned.
     */
    private StringBuffer appendInsertStatementHolders(StringBuffer sqlStringBuffer, boolean[] nullInd) {
        for (int i = 0; i < getDatabaseFieldNames().length; i++) {
            String fieldName = getDatabaseFieldNames()[i];

            if (fieldName.equals(getTrackingTimestampFieldName())) {
                sqlStringBuffer.append(SQLUtils.getCurrentTimestampString(getDatabaseManager()) + " ,");
            } else if ((nullInd.length != 0) && nullInd[i]) {
                sqlStringBuffer.append(" NULL,");
            } else if (dbmsFunctionMapping.containsKey(fieldName)) {
            	// The mapping code selects which current date or time expression the database
            	// computes for the column.
            	switch (dbmsFunctionMapping.get(fieldName).intValue()) {
            	case CURRENT_TIMESTAMP_FUNCTION:
            		sqlStringBuffer.append(SQLUtils.getCurrentTimestampString(getDatabaseManager()) + " ,");
            		break;
            	case CURRENT_DATE_FUNCTION:
            		sqlStringBuffer.append(SQLUtils.getCurrentDateString(getDatabaseManager()) + " ,");
            		break;
            	case CURRENT_TIME_FUNCTION:
            		sqlStringBuffer.append(SQLUtils.getCurrentTimeString(getDatabaseManager()) + " ,");
            		break;
            	// Any other mapping code falls back to the current timestamp.
            	default:
            		sqlStringBuffer.append(SQLUtils.getCurrentTimestampString(getDatabaseManager()) + " ,");
            		break;
            	}
            } else {
                sqlStringBuffer.append(" ?,");
            }
        }

        // Drops the trailing comma of the last entry before closing the list with " ) ".
        sqlStringBuffer.deleteCharAt(sqlStringBuffer.length() - 1);
        sqlStringBuffer.append(" ) ");

        return sqlStringBuffer;
    }

    /**
     * Binds one value per '?' written by appendInsertStatementHolders, numbering parameters from 1
     * and skipping the same columns.
     */
    private void appendInsertStatementValues(StringBuffer sqlStringBuffer, PreparedStatement statement, Data data)
            throws SQLException {
    	int index = 1;
        boolean[] nullInd = data.getNullIndicators();
        
        for (int i = 0; i < getDatabaseFieldNames().length; i++) {
            String fieldName = getDatabaseFieldNames()[i];
            
            if (fieldName.equals(getTrackingTimestampFieldName()) ||
                (nullInd.length != 0) && nullInd[i] ||
                dbmsFunctionMapping.containsKey(fieldName)) {
              
                continue;
            }

            Object value = getAttributeValue(fieldName, data);

            setStatementValue(statement, index, value, sqlStringBuffer);
            index++;
        }
    }    

    /**
     * Groups the pre-write checks: each public method calls an empty *Base method and then a
     * concurrency check, so only the concurrency check has any effect.
     */
    class GeneralValidator {
    	/**
    	 * The check for a change goes straight to the concurrency manager's
    	 * performConcurrencyCheck with the old key.
    	 */
    	public void validateChange(Connection connection, NormalizedDAO dao, DataKey key)
            throws DataConcurrencyException, DataConnectionException, DataDeadlockException {
    		validateChangeBase(connection, dao, key);
        	dao.getConcurrencyManager().performConcurrencyCheck(connection, dao, key);
        }
        
        /**
         * Empty, and private to this file, so the *Base paths in the outer class run no check at
         * all.
         */
        private void validateChangeBase(Connection connection, NormalizedDAO dao, DataKey key) {}
        
        /**
         * The create check is delegated to the DAO's performCreateConcurrencyCheck with the new
         * data.
         */
        public void validateCreate(Connection connection, NormalizedDAO dao, Data newData)
        	throws DataConcurrencyException, DataConnectionException, DataDeadlockException {
        		validateCreateBase(connection, dao, newData);
        		dao.performCreateConcurrencyCheck(connection, newData);
        }
        
        private void validateCreateBase(Connection connection, NormalizedDAO dao, Data newData) {}
        
        /**
         * The remove check is delegated to the DAO's performConcurrencyCheck with the old key, not
         * directly to the concurrency manager as in validateChange.
         */
        public void validateRemove(Connection connection, NormalizedDAO dao, DataKey oldKey)
            throws DataConcurrencyException, DataConnectionException, DataDeadlockException {
        		validateRemoveBase(connection, dao, oldKey);
        		dao.performConcurrencyCheck(connection, oldKey);
        }
        
        private void validateRemoveBase(Connection connection, NormalizedDAO dao, DataKey oldKey) {}
    }    
}
