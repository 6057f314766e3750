/*
 * Maintains tables whose rows carry an effective date and time, an expiry date and time, a
 * creation timestamp and a logical-delete timestamp, and changes no column of an existing row
 * except that delete timestamp. Each create, change, correction and expiry inserts a new row,
 * which gets the database's current timestamp as its creation value and the infinity timestamp as
 * its delete value; where a row is superseded, its delete field is then stamped. Finds select rows
 * valid at a target instant and not yet deleted at a view instant, and they build the SQL text and
 * bind its parameters in matching order. The inner validator checks period rules and overlaps
 * before each write, and the public write methods add a concurrency check and update. The batch
 * methods route repeated concurrency keys to private variants so that each key is checked and
 * updated once; every step of one call runs on the single connection that call obtained from
 * getConnection.
 */
package ca.gc.cra.db.framework.dao;

import ca.gc.cra.db.framework.ConnectionFactory;
import ca.gc.cra.db.framework.Constants;
import ca.gc.cra.db.framework.concurrency.BlankConcurrencyData;
import ca.gc.cra.db.framework.concurrency.ConcurrencyData;
import ca.gc.cra.db.framework.concurrency.tableconcurrency.TableConcurrencyManager;
import ca.gc.cra.db.framework.exceptions.DataChangeException;
import ca.gc.cra.db.framework.exceptions.DataConcurrencyException;
import ca.gc.cra.db.framework.exceptions.DataConnectionException;
import ca.gc.cra.db.framework.exceptions.DataCorrectException;
import ca.gc.cra.db.framework.exceptions.DataCreateException;
import ca.gc.cra.db.framework.exceptions.DataDeadlockException;
import ca.gc.cra.db.framework.exceptions.DataDuplicateKeyException;
import ca.gc.cra.db.framework.exceptions.DataException;
import ca.gc.cra.db.framework.exceptions.DataExpireException;
import ca.gc.cra.db.framework.exceptions.DataFinderException;
import ca.gc.cra.db.framework.exceptions.DataFinderSingletonException;
import ca.gc.cra.db.framework.exceptions.DataNotFoundException;
import ca.gc.cra.db.framework.exceptions.DataRemoveException;
import ca.gc.cra.db.framework.exceptions.DataUpdateConcurrencyException;
import ca.gc.cra.db.framework.valueobject.Data;
import ca.gc.cra.db.framework.valueobject.DataKey;
import ca.gc.cra.db.framework.valueobject.PointInTimeByTimeData;
import ca.gc.cra.db.framework.valueobject.PointInTimeByTimeKey;
import ca.gc.cra.db.util.exception.EnvironmentException;
import ca.gc.cra.db.util.misc.SQLUtils;
import ca.gc.cra.db.util.validation.DateUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * A DAO (Data Access Object) is meant to be an ancestor class for DAO data
 * classes which access tables that have a corresponding point-in-time attribute
 * to the table. The point-in-time attribute shows a certain data set for a
 * range of dates and times.
 */
public abstract class PointInTimeByTimeDAO extends NormalizedDAO {
  /**
   * Holds the period and overlap rules; each constructor creates one, so every write method can
   * rely on it being non-null.
   */
  private PointInTimeByTimeValidator validator;

  public PointInTimeByTimeDAO() {
    validator = new PointInTimeByTimeValidator();
  }

  /**
   * Passes the factory to the superclass, which the one-argument constructor uses for connections,
   * and builds the validator just as the no-argument constructor does.
   */
  public PointInTimeByTimeDAO(ConnectionFactory connectionFactory) {
    super(connectionFactory);
    validator = new PointInTimeByTimeValidator();
  }

  /**
   * Subclasses supply the column names; they are concatenated unquoted into the SQL text, mostly
   * with the table alias "A." in front.
   */
  public abstract String getCreateTimestampFieldName();
  public abstract String getEffectiveDateFieldName();
  public abstract String getEffectiveTimeFieldName();
  public abstract String getExpiryDateFieldName();
  public abstract String getExpiryTimeFieldName();
  public abstract String getLogicalDeleteFieldName();

  /**
   * The creation timestamp serves as the optimistic-locking column; because every write inserts a
   * fresh row with a new creation timestamp, a stale key no longer matches.
   */
  @Override
  public String getOptimisticLockingFieldName() {
    return getCreateTimestampFieldName();
  }

  /**
   * Marks this DAO as point-in-time for superclass or caller logic that branches on it.
   */
  @Override
  public boolean isPIT() {
    return true;
  }

  /**
   * Splits one version into two. It closes the current version at expiryDate/expiryTime by
   * inserting a truncated copy, stamps the old row as deleted with that copy's creation timestamp,
   * and then inserts newData. It returns the row as the insert read it back, carrying the updated
   * concurrency data.
   */
  public Data change(DataKey oldKey, Date expiryDate, Time expiryTime, Data newData)
      throws DataConnectionException, DataDeadlockException, DataConcurrencyException,
      DataChangeException {

    // The type checks come before any connection is opened, so a wrong key or data class fails
    // with EnvironmentException and no database work is done.
    validator.validateInstanceKey(oldKey);
    validator.validateInstance(newData);
    validator.validateKeys(oldKey, newData);

    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    PointInTimeByTimeKey key = (PointInTimeByTimeKey) oldKey;
    PointInTimeByTimeData data = (PointInTimeByTimeData) newData;
    PointInTimeByTimeData retrievedData = null;
    PointInTimeByTimeData someData = null;

    try {
      // Looks up the version valid at the expiry instant as currently seen (view at
      // INFINITY_DATE/INFINITY_TIME), matching on the physical key map of the old key.
      connection = getConnection();
      statement = createFindStatement(connection, expiryDate, expiryTime, INFINITY_DATE,
          INFINITY_TIME, getPhysicalKeyMap(key));
      resultSet = statement.executeQuery();

      // If several rows match, only the last one read is kept; the find orders by effective date,
      // then effective time, then creation timestamp, all descending.
      while (resultSet.next()) {
        retrievedData = (PointInTimeByTimeData) createValueObject(resultSet);
      }
      // Setting the variable to null after close means the finally block never receives a
      // statement that is already closed, only the one still open when something fails.
      statement.close();
      statement = null;

      // The version must be found before validateChange runs, because its rules compare the new
      // period with the retrieved row's effective and expiry values.
      if (retrievedData == null) {
        throw new DataChangeException(oldKey, "Could not find original Data to be updated");
      } else {
        validator.validateChange(connection, this, oldKey, retrievedData, data, expiryDate,
            expiryTime);
      }

      // Make the first insert
      retrievedData.setExpiryDate(expiryDate);
      // The retrieved row is reused as the truncated copy; for example, a version valid from 1 to
      // 10 and changed at 5 is reinserted as valid from 1 to 5 with a new creation timestamp.
      retrievedData.setExpiryTime(expiryTime);
      statement = createInsertStatement(connection, retrievedData);
      resultSet = statement.executeQuery();

      // The insert is run with executeQuery, and its first result row is the stored value object;
      // no row at all is reported as a change failure even though the database raised no error.
      if (!resultSet.next()) {
        throw new DataChangeException(retrievedData, "Did not update, no db exception thrown");
      } else {
        someData = (PointInTimeByTimeData) createValueObject(resultSet);
      }
      statement.close();
      statement = null;

      // Make the delete to logically delete
      statement = createLogicalDeleteStatement(connection, key,
          ((PointInTimeByTimeKey) someData.getDataKey()).getCreateDateTimestamp());

      // The delete stamp equals the copy's creation timestamp, so the old row disappears from
      // views exactly when the copy appears. Zero updated rows means the old row was not found as
      // still active under its creation timestamp and key.
      if (statement.executeUpdate() <= 0) {
        throw new DataChangeException(oldKey, "Did not update, no db exception thrown");
      }
      statement.close();
      statement = null;

      // Make the second insert
      statement = createInsertStatement(connection, data);
      // The second insert stores newData itself; the validator has already required that its
      // effective instant is not before the expiry instant.
      resultSet = statement.executeQuery();

      if (!resultSet.next()) {
        throw new DataChangeException(retrievedData, "Did not update, no db exception thrown");
      } else {
        newData = (PointInTimeByTimeData) createValueObject(resultSet);
        statement.close();
        statement = null;
      }

      // The concurrency update runs last, after all three writes succeed, and its result replaces
      // the concurrency data on the returned object.
      newData.setConcurrencyData(getConcurrencyManager().updateConcurrency(connection, this,
          oldKey.getConcurrencyData()));
      return newData;
    } catch (SQLException sqlException) {
      // SQL errors are sorted into deadlocks, which callers may retry, and any other failure,
      // which is wrapped as a change failure tied to the old key.
      if (isDeadlock(sqlException)) {
        throw new DataDeadlockException(sqlException);
      } else {
        throw new DataChangeException(sqlException, oldKey);
      }
    } catch (DataUpdateConcurrencyException ex) {
      // A concurrency update failure is reported as a change failure rather than as a concurrency
      // exception.
      throw new DataChangeException(ex, oldKey);
    } finally {
      // Runs on success and on failure, handing the connection and any statement still open to
      // closeConnection.
      closeConnection(connection, statement);
    }
  }

  /**
   * Corrects every entry of the map and returns the results in key-set iteration order. For each
   * concurrency key, only the first entry goes through correct, with its concurrency check and
   * update; later entries sharing that key use correctBase and receive the new concurrency data
   * from the first.
   */
  public Collection<? extends PointInTimeByTimeData> correctAll(
      Map<? extends PointInTimeByTimeKey, ? extends PointInTimeByTimeData> newDatas)
      throws DataCorrectException, DataConnectionException, DataConcurrencyException,
      DataDeadlockException {
    Collection<PointInTimeByTimeData> newCollection = new Vector<PointInTimeByTimeData>();
    Iterator<? extends PointInTimeByTimeKey> keysIt = newDatas.keySet().iterator();
    // oldConcys keeps the concurrency data each group started with, and newConcys keeps what the
    // first correction produced. Hashtable accepts no null keys, so every entry's concurrency data
    // needs a non-null getKey().
    Map<DataKey, ConcurrencyData> newConcys = new Hashtable<DataKey, ConcurrencyData>();
    Map<DataKey, ConcurrencyData> oldConcys = new Hashtable<DataKey, ConcurrencyData>();
    PointInTimeByTimeData data;
    ConcurrencyData oldConcyData;

    while (keysIt.hasNext()) {
      PointInTimeByTimeKey key = keysIt.next();
      oldConcyData = key.getConcurrencyData();
      // Blank concurrency data is not passed on to setConcurrencyData, but it still takes part in
      // the grouping below through its key.
      if (!(oldConcyData instanceof BlankConcurrencyData)) {
        setConcurrencyData(oldConcyData);
      }

      // Example: two keys both hold concurrency data with key X and value T. The first goes
      // through correct and records T and the new value T2, and the second gets T2 without a
      // check. If the second held some value other than T, EnvironmentException is thrown.
      if (newConcys.containsKey(oldConcyData.getKey())) {
        if (!oldConcys.get(oldConcyData.getKey()).equals(oldConcyData)) {
          throw new EnvironmentException("Concurrency timestamp is invalid: " + key);
        }
        data = this.correctBase(key, newDatas.get(key));
        data.setConcurrencyData(newConcys.get(oldConcyData.getKey()));
        newCollection.add(data);
      } else {
        // The first entry of a group takes the full path, so the concurrency check and update
        // happen once per group.
        data = (PointInTimeByTimeData) correct(key, newDatas.get(key));
        oldConcys.put(oldConcyData.getKey(), oldConcyData);
        newConcys.put(oldConcyData.getKey(), data.getConcurrencyData());
        newCollection.add(data);
      }
    }
    return newCollection;
  }

  /**
   * Replaces an active version with newData over a period that may only overlap the version being
   * corrected. It inserts newData, updates concurrency, and stamps the old row deleted with the
   * new row's creation timestamp.
   */
  public Data correct(DataKey oldKey, Data newData) throws DataConnectionException,
      DataDeadlockException, DataConcurrencyException, DataCorrectException {
    validator.validateInstanceKey(oldKey);
    validator.validateInstance(newData);
    validator.validateKeys(oldKey, newData);

    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    PointInTimeByTimeKey key = (PointInTimeByTimeKey) oldKey;
    PointInTimeByTimeData dataToReturn = null;

    try {
      connection = getConnection();
      // validateCorrect runs the period and overlap rules and then the concurrency check, both on
      // the connection the writes will use.
      validator.validateCorrect(connection, this, key, (PointInTimeByTimeData) newData);

      // Make the first insert
      statement = createInsertStatement(connection, (PointInTimeByTimeData) newData);
      // Unlike change, the new row is inserted first and the old one is stamped afterwards, so the
      // stamp can reuse the new row's creation timestamp.
      resultSet = statement.executeQuery();

      if (!resultSet.next()) {
        throw new DataCorrectException(newData, "Did not update, no db exception thrown");
      } else {
        dataToReturn = (PointInTimeByTimeData) createValueObject(resultSet);
      }
      statement.close();
      statement = null;

      // Concurrency is updated before the logical delete here, so a failed delete comes after the
      // concurrency data has already been updated.
      ConcurrencyData concy = getConcurrencyManager().updateConcurrency(connection, this, oldKey.getConcurrencyData());
      dataToReturn.setConcurrencyData(concy);
      
      // Make the delete to logically delete
      statement = createLogicalDeleteStatement(connection, key,
          ((PointInTimeByTimeKey) dataToReturn.getDataKey()).getCreateDateTimestamp());

      // Zero rows means the key's creation timestamp did not match a row that is still active.
      if (statement.executeUpdate() <= 0) {
        throw new DataCorrectException(key, "Did not update, no db exception thrown");
      } else {
        statement.close();
        statement = null;
      }

      // The returned object is the freshly inserted row, not the argument.
      return dataToReturn;
    } catch (SQLException sqlException) {
      if (isDeadlock(sqlException)) {
        throw new DataDeadlockException(sqlException);
      } else {
        throw new DataCorrectException(sqlException, oldKey);
      }
    } catch (DataDuplicateKeyException ex) {
      // Duplicate-key, concurrency and finder exceptions from validation are all reported as
      // correction failures tied to the old key.
      throw new DataCorrectException(ex, oldKey);
    } catch (DataUpdateConcurrencyException ex) {
      throw new DataCorrectException(ex, oldKey);
    } catch (DataFinderException ex) {
      throw new DataCorrectException(ex, oldKey);
    } finally {
      closeConnection(connection, statement);
    }
  }

  /**
   * Runs the same insert and logical delete as correct, but without the concurrency check or
   * update; correctAll calls it for later entries of a concurrency group.
   */
  private PointInTimeByTimeData correctBase(DataKey oldKey, Data newData)
      throws DataConnectionException, DataDeadlockException, DataCorrectException {
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    PointInTimeByTimeKey key = (PointInTimeByTimeKey) oldKey;
    PointInTimeByTimeData dataToReturn = null;

    try {
      connection = getConnection();
      // Only the base rules run: the delete stamp must be infinity, the overlap may involve only
      // the corrected row, and effective must come before expiry.
      validator.validateCorrectBase(connection, this, key, (PointInTimeByTimeData) newData);

      // Make the first insert
      statement = createInsertStatement(connection, (PointInTimeByTimeData) newData);
      resultSet = statement.executeQuery();

      if (!resultSet.next()) {
        throw new DataCorrectException(newData, "Did not update, no db exception thrown");
      } else {
        dataToReturn = (PointInTimeByTimeData) createValueObject(resultSet);
      }
      statement.close();
      statement = null;

      // Make the delete to logically delete
      statement = createLogicalDeleteStatement(connection, key,
          ((PointInTimeByTimeKey) dataToReturn.getDataKey()).getCreateDateTimestamp());

      // No explicit close here; the open statement is left for the finally block.
      if (statement.executeUpdate() <= 0) {
        throw new DataCorrectException(key, "Did not update, no db exception thrown");
      }

      return dataToReturn;
    } catch (SQLException sqlException) {
      if (isDeadlock(sqlException)) {
        throw new DataDeadlockException(sqlException);
      } else {
        throw new DataCorrectException(sqlException, oldKey);
      }
    } catch (DataDuplicateKeyException ex) {
      throw new DataCorrectException(ex, oldKey);
    } catch (DataFinderException ex) {
      throw new DataCorrectException(ex, oldKey);
    } finally {
      closeConnection(connection, statement);
    }
  }

  /**
   * Creates every item in iteration order, grouping them by concurrency key the same way
   * correctAll does. The first item of a group is created with create, and later items use
   * createBase and are given that first item's resulting concurrency data.
   */
  public Collection<? extends PointInTimeByTimeData> createAll(
      Collection<? extends PointInTimeByTimeData> newDatas) throws DataCreateException,
      DataDuplicateKeyException, DataConnectionException, DataDeadlockException {
    Collection<PointInTimeByTimeData> newCollection = new Vector<PointInTimeByTimeData>();
    Iterator<? extends PointInTimeByTimeData> dataIt = newDatas.iterator();
    Map<DataKey, ConcurrencyData> newConcys = new Hashtable<DataKey, ConcurrencyData>();
    Map<DataKey, ConcurrencyData> oldConcys = new Hashtable<DataKey, ConcurrencyData>();
    PointInTimeByTimeData data;
    ConcurrencyData oldConcyData;

    while (dataIt.hasNext()) {
      data = dataIt.next();
      oldConcyData = data.getConcurrencyData();
      if (!(oldConcyData instanceof BlankConcurrencyData)) {
        setConcurrencyData(oldConcyData);
      }
      // Later items must carry the same concurrency data as the first item of their group;
      // otherwise the batch stops with EnvironmentException, and items already created stay
      // written.
      if (newConcys.containsKey(oldConcyData.getKey())) {
        if (!oldConcys.get(oldConcyData.getKey()).equals(oldConcyData)) {
          throw new EnvironmentException("Concurrency timestamp is invalid: " + data);
        }
        // createBase skips the create-time concurrency check and the concurrency update.
        data = this.createBase(data);
        data.setConcurrencyData(newConcys.get(oldConcyData.getKey()));
        newCollection.add(data);
      } else {
        data = (PointInTimeByTimeData) create(data);
        oldConcys.put(oldConcyData.getKey(), oldConcyData);
        newConcys.put(oldConcyData.getKey(), data.getConcurrencyData());
        newCollection.add(data);
      }
    }
    return newCollection;
  }

  /**
   * Inserts a new version after checking that its delete stamp is infinity, that effective comes
   * before expiry, that no active row of the same logical key overlaps its period, and that the
   * create-time concurrency check passes.
   */
  public Data create(Data newData) throws DataCreateException, DataDuplicateKeyException,
      DataConnectionException, DataDeadlockException {
    validator.validateInstance(newData);
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    PointInTimeByTimeData pitData = (PointInTimeByTimeData) newData;

    try {
      connection = getConnection();
      // Validation needs the connection because the overlap test queries the table through
      // findAllUnion.
      validator.validateCreate(connection, this, pitData);

      statement = createInsertStatement(connection, pitData);
      // The inserted row comes back as a result set, so values filled in by the database, such as
      // the creation timestamp, are present in the returned object.
      resultSet = statement.executeQuery();

      // An empty result is turned into a create failure with a fixed message.
      if (!resultSet.next()) {
        throw new DataCreateException(pitData, "Did not insert, no db exception thrown");
      }

      // From here on, pitData is the stored row rather than the caller's object.
      pitData = (PointInTimeByTimeData) createValueObject(resultSet);
      statement.close();
      statement = null;

      // Concurrency managers other than the table one record the create
      // separately, after which the stored row is read back
      if (!(getConcurrencyManager() instanceof TableConcurrencyManager)) {
        getConcurrencyManager().updateCreateConcurrency(connection, this, newData.getConcurrencyData());

        // The re-read targets the new row's own effective date and time as currently seen. For a
        // period from 3 to 8, for example, target 3 lies in [3, 8), so the same version is found.
        pitData = (PointInTimeByTimeData) findByPrimaryKey(pitData.getDataKey(),
                      pitData.getEffectiveDate(), pitData.getEffectiveTime(),
                      INFINITY_DATE, INFINITY_TIME);
      }
      return pitData;
    } catch (SQLException sqlException) {
      // Duplicate keys are tested before deadlocks, so a duplicate-key error is reported as
      // DataDuplicateKeyException rather than as a generic create failure.
      if (isDuplicateKey(sqlException)) {
        throw new DataDuplicateKeyException(sqlException);
      } else if (isDeadlock(sqlException)) {
        throw new DataDeadlockException(sqlException);
      } else {
        throw new DataCreateException(sqlException, newData);
      }
    } catch (DataConcurrencyException ex) {
      throw new DataCreateException(ex, newData);
    } catch (DataFinderException ex) {
      throw new DataCreateException(ex, newData);
    } finally {
      closeConnection(connection, statement);
    }
  }

  /**
   * Creates the data without any concurrency check or concurrency update.
   */
  private PointInTimeByTimeData createBase(PointInTimeByTimeData newData)
      throws DataCreateException, DataConnectionException, DataDeadlockException {
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;

    try {
      connection = getConnection();
      // Applies only the base rules: the delete stamp is infinity, the period is ordered, and
      // nothing overlaps.
      validator.validateCreateBase(connection, this, newData);
      statement = createInsertStatement(connection, newData);
      resultSet = statement.executeQuery();

      // Returns the database's version of the row straight from the result set, with no
      // concurrency data attached here.
      if (!resultSet.next()) {
        throw new DataCreateException(newData, "Did not insert, no db exception thrown");
      } else {
        return (PointInTimeByTimeData) createValueObject(resultSet);
      }
    } catch (SQLException sqlException) {
      if (isDuplicateKey(sqlException)) {
        throw new DataDuplicateKeyException(sqlException);
      } else if (isDeadlock(sqlException)) {
        throw new DataDeadlockException(sqlException);
      } else {
        throw new DataCreateException(sqlException, newData);
      }
    } catch (DataFinderException ex) {
      throw new DataCreateException(ex, newData);
    } finally {
      closeConnection(connection, statement);
    }
  }

  /**
   * Expires each key at the same instant, grouping by concurrency key as createAll does. The first
   * key of a group goes through expire, and later ones go through expireBase and get the group's
   * new concurrency data.
   */
  public Collection<? extends PointInTimeByTimeKey> expireAll(
      Collection<? extends PointInTimeByTimeKey> oldKeys, Date expiryDate, Time expiryTime)
      throws DataExpireException, DataDeadlockException, DataConnectionException,
      DataConcurrencyException {
    Collection<PointInTimeByTimeKey> newCollection = new Vector<PointInTimeByTimeKey>();
    Iterator<? extends PointInTimeByTimeKey> dataIt = oldKeys.iterator();
    Map<DataKey, ConcurrencyData> newConcys = new Hashtable<DataKey, ConcurrencyData>();
    Map<DataKey, ConcurrencyData> oldConcys = new Hashtable<DataKey, ConcurrencyData>();
    PointInTimeByTimeKey dataKey;
    ConcurrencyData oldConcyData;

    while (dataIt.hasNext()) {
      dataKey = dataIt.next();
      oldConcyData = dataKey.getConcurrencyData();
      if (!(oldConcyData instanceof BlankConcurrencyData)) {
        setConcurrencyData(oldConcyData);
      }
      if (newConcys.containsKey(oldConcyData.getKey())) {
        if (!oldConcys.get(oldConcyData.getKey()).equals(oldConcyData)) {
          throw new EnvironmentException("Concurrency timestamp is invalid: " + dataKey);
        }
        // expireBase finds its row by logical key map, while expire uses the physical key map.
        dataKey = this.expireBase(dataKey, expiryDate, expiryTime);
        dataKey.setConcurrencyData(newConcys.get(oldConcyData.getKey()));
        newCollection.add(dataKey);
      } else {
        dataKey = expire(dataKey, expiryDate, expiryTime);
        oldConcys.put(oldConcyData.getKey(), oldConcyData);
        newConcys.put(oldConcyData.getKey(), dataKey.getConcurrencyData());
        newCollection.add(dataKey);
      }
    }
    return newCollection;
  }

  /**
   * Ends a version at expiryDate/expiryTime. It inserts a copy of the version valid at that
   * instant with its expiry truncated, updates concurrency, and stamps the old row deleted with
   * the copy's creation timestamp. It returns the copy's key.
   */
  public PointInTimeByTimeKey expire(DataKey oldKey, Date expiryDate, Time expiryTime)
      throws DataExpireException, DataDeadlockException, DataConnectionException,
      DataConcurrencyException {
    validator.validateInstanceKey(oldKey);
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    Data data = null;
    PointInTimeByTimeData retrievedData = null;
    PointInTimeByTimeKey keyToReturn = null;

    try {
      connection = getConnection();
      // The target is the expiry instant itself, so the version found satisfies effective ≤ expiry
      // instant < its own expiry.
      statement = createFindStatement(connection, expiryDate, expiryTime, INFINITY_DATE,
          INFINITY_TIME, getPhysicalKeyMap(oldKey));
      resultSet = statement.executeQuery();

      // Reads each row through statement.getResultSet(), which returns the current result of the
      // statement that just ran the query; the last row read is kept.
      while (resultSet.next()) {
        retrievedData = (PointInTimeByTimeData) createValueObject(statement.getResultSet());
      }
      statement.close();
      statement = null;

      if (retrievedData == null) {
        throw new DataExpireException(oldKey, "Could not find original Data to be expired");
      } else {
        validator.validateExpire(connection, this, oldKey, retrievedData, expiryDate, expiryTime);
      }

      // Make the first insert
      retrievedData.setExpiryDate(expiryDate);
      // For example, a version from 2 to infinity expired at 6 is stored again as the period from
      // 2 to 6.
      retrievedData.setExpiryTime(expiryTime);

      // The new row keeps every other attribute of the retrieved one; only the expiry fields and
      // the database-set timestamps differ.
      statement = createInsertStatement(connection, retrievedData);
      resultSet = statement.executeQuery();

      if (!resultSet.next()) {
        throw new DataExpireException(retrievedData, "Did not update, no db exception thrown");
      } else {
        data = createValueObject(resultSet);
      }
      statement.close();
      statement = null;

      // The concurrency data from the update is attached to the returned key.
      ConcurrencyData concy = getConcurrencyManager().updateConcurrency(connection, this, oldKey.getConcurrencyData());
      keyToReturn = (PointInTimeByTimeKey) ((PointInTimeByTimeData) data).getDataKey();
      keyToReturn.setConcurrencyData(concy);
      
      // Make the delete to logically delete
      statement = createLogicalDeleteStatement(connection, (PointInTimeByTimeKey) oldKey,
          keyToReturn.getCreateDateTimestamp());

      // The update matches on the old key's creation timestamp and logical key values, and only
      // rows whose delete stamp is still at or beyond infinity.
      if (statement.executeUpdate() <= 0) {
        throw new DataExpireException(oldKey, "Did not update, no db exception thrown");
      } else {
        statement.close();
        statement = null;
      }

      // The returned key identifies the truncated row, not the caller's key.
      return keyToReturn;
    } catch (SQLException sqlException) {
      sqlException.printStackTrace();
      if (isDeadlock(sqlException)) {
        throw new DataDeadlockException(sqlException);
      } else {
        throw new DataExpireException(sqlException, oldKey);
      }
    } catch (DataUpdateConcurrencyException ex) {
      throw new DataExpireException(ex, oldKey);
    } finally {
      closeConnection(connection, statement);
    }
  }

  /**
   * Expires one key without the concurrency check or update; callers attach concurrency data
   * themselves.
   */
  private PointInTimeByTimeKey expireBase(PointInTimeByTimeKey oldKey, Date expiryDate,
      Time expiryTime) throws DataExpireException, DataDeadlockException, DataConnectionException {
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    Data data = null;
    PointInTimeByTimeData retrievedData = null;
    PointInTimeByTimeKey keyToReturn = null;

    try {
      connection = getConnection();
      // Matches on the logical key map of the key, as seen at INFINITY_DATE/INFINITY_TIME.
      statement = createFindStatement(connection, expiryDate, expiryTime, INFINITY_DATE,
          INFINITY_TIME, getLogicalKeyMap(oldKey));
      resultSet = statement.executeQuery();

      while (resultSet.next()) {
        retrievedData = (PointInTimeByTimeData) createValueObject(statement.getResultSet());
      }
      statement.close();
      statement = null;

      if (retrievedData == null) {
        throw new DataExpireException(oldKey, "Could not find original Data to be expired");
      }
      // Checks that the row is not deleted, that the expiry does not move past the row's own
      // expiry, and that the expiry falls after the row's effective instant.
      validator.validateExpireBase(connection, this, oldKey, retrievedData, expiryDate, expiryTime);
      // Make the first insert
      retrievedData.setExpiryDate(expiryDate);
      retrievedData.setExpiryTime(expiryTime);
      statement = createInsertStatement(connection, retrievedData);
      resultSet = statement.executeQuery();

      if (!resultSet.next()) {
        throw new DataExpireException(retrievedData, "Did not update, no db exception thrown");
      } else {
        data = createValueObject(resultSet);
      }
      statement.close();
      statement = null;
      keyToReturn = (PointInTimeByTimeKey) ((PointInTimeByTimeData) data).getDataKey();

      // Make the delete to logically delete
      statement = createLogicalDeleteStatement(connection, oldKey, keyToReturn
          .getCreateDateTimestamp());
      // Zero updated rows turns into an expire failure, and closing is left to the finally block.
      if (statement.executeUpdate() <= 0) {
        throw new DataExpireException(oldKey, "Did not update, no db exception thrown");
      }
      return keyToReturn;
    } catch (SQLException sqlException) {
      sqlException.printStackTrace();
      if (isDeadlock(sqlException)) {
        throw new DataDeadlockException(sqlException);
      } else {
        throw new DataExpireException(sqlException, oldKey);
      }
    } finally {
      closeConnection(connection, statement);
    }
  }

  /**
   * Find all the data valid at the target date and time, as seen at the view
   * date and time.
   */
  public Collection findAll(Date targetDate, Time targetTime, Date viewDate, Time viewTime)
      throws DataFinderException, DataDeadlockException, DataConnectionException {

    // A null partial key removes the key restriction, so the key map built inside covers the whole
    // table.
    return findAll(null, targetDate, targetTime, viewDate, viewTime);
  }

  /**
   * Find all the data matching the partial key that is valid at the target
   * date and time, as seen at the view date and time.
   */
  public Collection<? extends PointInTimeByTimeData> findAll(DataKey partialKey, Date targetDate,
      Time targetTime, Date viewDate, Time viewTime) throws DataFinderException,
      DataDeadlockException, DataConnectionException {
    Connection connection = null;
    PreparedStatement statement = null;

    // The type check is applied only to a non-null key.
    if (partialKey != null) {
      validator.validateInstanceKey(partialKey);
    }
    PointInTimeByTimeKey key = (PointInTimeByTimeKey) partialKey;

    try {
      connection = getConnection();
      // validateFind adds no rule; it runs before the statement is built.
      validator.validateFind(connection, this, targetDate, targetTime, viewDate, viewTime);
      // The target instant selects versions whose period contains it, and the view instant
      // excludes rows created after it or already stamped deleted by then.
      statement = createFindStatement(connection, targetDate, targetTime, viewDate, viewTime,
          getLogicalKeyMap(key));

      ResultSet resultSet = statement.executeQuery();
      Collection<PointInTimeByTimeData> valueObjects = new Vector<PointInTimeByTimeData>();
      PointInTimeByTimeData data;
      // Results come in the statement's order: effective date, effective time and creation
      // timestamp, all descending.
      while (resultSet.next()) {
        data = (PointInTimeByTimeData) createValueObject(resultSet);
        valueObjects.add(data);
      }

      // An empty result is signalled by exception and never as an empty collection, so callers
      // always get at least one element.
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
   * Get the active records about the same entity whose validity period
   * overlaps that of the given data.
   */
  public Collection findAllUnion(PointInTimeByTimeData data)
      throws DataFinderException, DataDeadlockException, DataConnectionException {
    Connection connection = null;
    PreparedStatement statement = null;

    // Writes a fixed marker at INFO before each overlap query.
    log("PitUnion", INFO);
    try {
      connection = getConnection();
      // Matches rows with the same logical key, an infinity delete stamp, and a period overlapping
      // the period of data.
      statement = createFindStatementUnion(connection, data);

      ResultSet resultSet = statement.executeQuery();
      Collection<PointInTimeByTimeData> valueObjects = new Vector<PointInTimeByTimeData>();
      PointInTimeByTimeData newData;
      while (resultSet.next()) {
        newData = (PointInTimeByTimeData) createValueObject(resultSet);
        valueObjects.add(newData);
      }

      // Throwing on empty is what the validator relies on: catching DataNotFoundException means no
      // overlap was found.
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
   * Returns the single version matching the key at the target instant. More than one match raises
   * DataFinderSingletonException.
   */
  public Data findByPrimaryKey(DataKey key, Date targetDate, Time targetTime, Date viewDate, Time viewTime)
      throws DataFinderException, DataDeadlockException, DataConnectionException,
      DataFinderSingletonException {

    Collection<? extends PointInTimeByTimeData> collection = findAll(key, targetDate, targetTime,
        viewDate, viewTime);

    // Ensure that only one entry got selected
    if (collection.size() > 1) {
      throw new DataFinderSingletonException(DataException.ERROR);
    } else {
      // This never sees an empty collection, because findAll throws DataNotFoundException instead
      // of returning one.
      return collection.iterator().next();
    }
  }

  /**
   * Removes each key in iteration order, grouping by concurrency key; only the first key of a
   * group is checked and has its concurrency updated through remove.
   */
  public Collection<? extends PointInTimeByTimeKey> removeAll(
      Collection<? extends PointInTimeByTimeKey> oldKeys) throws DataRemoveException,
      DataDeadlockException, DataConnectionException, DataConcurrencyException {
    Collection<PointInTimeByTimeKey> newCollection = new Vector<PointInTimeByTimeKey>();
    Iterator<? extends PointInTimeByTimeKey> dataIt = oldKeys.iterator();
    Map<DataKey, ConcurrencyData> newConcys = new Hashtable<DataKey, ConcurrencyData>();
    Map<DataKey, ConcurrencyData> oldConcys = new Hashtable<DataKey, ConcurrencyData>();
    PointInTimeByTimeKey dataKey;
    ConcurrencyData oldConcyData;

    while (dataIt.hasNext()) {
      dataKey = dataIt.next();
      oldConcyData = dataKey.getConcurrencyData();
      if (!(oldConcyData instanceof BlankConcurrencyData)) {
        setConcurrencyData(oldConcyData);
      }
      if (newConcys.containsKey(oldConcyData.getKey())) {
        if (!oldConcys.get(oldConcyData.getKey()).equals(oldConcyData)) {
          throw new EnvironmentException("Concurrency timestamp is invalid: " + dataKey);
        }
        // removeBase returns the same key object it was given, which is then tagged with the
        // group's new concurrency data.
        dataKey = this.removeBase(dataKey);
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
   * Stamps the row matching the key with the current database timestamp and inserts nothing, so
   * the version disappears from views taken after that moment.
   */
  public PointInTimeByTimeKey remove(PointInTimeByTimeKey oldKey) throws DataRemoveException,
      DataDeadlockException, DataConnectionException, DataConcurrencyException {
    Connection connection = null;
    PreparedStatement statement = null;
    validator.validateInstanceKey(oldKey);

    try {
      connection = getConnection();
      validator.validateRemove(connection, this, oldKey);
      // A null stamp makes the statement use the database's current timestamp instead of a
      // creation timestamp from another row.
      statement = createLogicalDeleteStatement(connection, oldKey, null);

      if (statement.executeUpdate() <= 0) {
        throw new DataRemoveException(oldKey, "Did not update, no db exception thrown");
      }
      // The caller's key object is updated with the new concurrency data and returned.
      oldKey.setConcurrencyData(getConcurrencyManager()
          .updateConcurrency(connection, this, oldKey.getConcurrencyData()));
      return oldKey;
    } catch (SQLException sqlException) {
      if (isDeadlock(sqlException)) {
        throw new DataDeadlockException(sqlException);
      } else {
        throw new DataRemoveException(sqlException, oldKey.toString());
      }
    } catch (DataUpdateConcurrencyException ex) {
      throw new DataRemoveException(ex, oldKey);
    } finally {
      closeConnection(connection, statement);
    }
  }

  /**
   * Performs the same logical delete as remove, with neither the concurrency check nor the
   * concurrency update.
   */
  private PointInTimeByTimeKey removeBase(PointInTimeByTimeKey oldKey) throws DataRemoveException,
      DataDeadlockException, DataConnectionException {
    Connection connection = null;
    PreparedStatement statement = null;

    try {
      connection = getConnection();
      validator.validateRemoveBase(connection, this, oldKey);
      // Zero updated rows means no active row matched the key's creation timestamp and logical
      // key.
      statement = createLogicalDeleteStatement(connection, oldKey, null);

      if (statement.executeUpdate() <= 0) {
        throw new DataRemoveException(oldKey, "Did not update, no db exception thrown");
      }
      return oldKey;
    } catch (SQLException sqlException) {
      if (isDeadlock(sqlException)) {
        throw new DataDeadlockException(sqlException);
      } else {
        throw new DataRemoveException(sqlException, oldKey.toString());
      }
    } finally {
      closeConnection(connection, statement);
    }
  }

  /**
   * Builds the version query: it starts with the select text from the concurrency manager and adds
   * the period, view, key and concurrency conditions. The values are bound in the same order as
   * their placeholders.
   */
  protected PreparedStatement createFindStatement(Connection connection, Date targetDate,
      Time targetTime, Date viewDate, Time viewTime, Map<String, Object> values) throws SQLException {
    PreparedStatement statement = null;
    StringBuffer sqlStringBuffer = new StringBuffer();

    // The select text comes from the concurrency manager, so the columns and joins can differ
    // between managers; the conditions use the alias A.
    sqlStringBuffer.append(getConcurrencyManager().getPartialSelectString(this));
    sqlStringBuffer.append(" WHERE ");
    appendFindStatement(sqlStringBuffer, targetDate, targetTime, values);
    log(sqlStringBuffer);
    // The statement is prepared before binding, and the buffer is passed to the binding helpers
    // and logged again at INFO afterwards.
    statement = connection.prepareStatement(sqlStringBuffer.toString());
    appendFindStatementValues(sqlStringBuffer, statement, targetDate, targetTime, viewDate, viewTime,values);
    log(sqlStringBuffer, INFO);

    return statement;
  }

  /**
   * Builds the overlap query for data's logical key and period, filling in open bounds before the
   * SQL is built.
   */
  protected PreparedStatement createFindStatementUnion(Connection connection,
      PointInTimeByTimeData data) throws SQLException {
    PreparedStatement statement = null;
    StringBuffer sqlStringBuffer = new StringBuffer();
    Map<String, Object> keyValues = getLogicalKeyMap(data);
    Date effectiveDate = data.getEffectiveDate();
    Time effectiveTime = data.getEffectiveTime();
    Date expiryDate = data.getExpiryDate();
    Time expiryTime = data.getExpiryTime();

    // Missing bounds are widened: a null effective instant starts at the minimum, and a null
    // expiry instant runs to infinity, so an open period overlaps every active version with that
    // key.
    if (effectiveDate == null) {
      effectiveDate = MINIMUM_DATE;
    }
    if (effectiveTime == null) {
      effectiveTime = MINIMUM_TIME;
    }
    if (expiryDate == null) {
      expiryDate = INFINITY_DATE;
    }
    if (expiryTime == null) {
      expiryTime = INFINITY_TIME;
    }

    sqlStringBuffer.append(getConcurrencyManager().getPartialSelectString(this));
    sqlStringBuffer.append(" WHERE ");
    this.appendFindStatementUnion(sqlStringBuffer, effectiveDate, effectiveTime, expiryDate,
        expiryTime, keyValues);
    log(sqlStringBuffer);
    statement = connection.prepareStatement(sqlStringBuffer.toString());
    this.appendFindStatementUnionValues(sqlStringBuffer, statement, effectiveDate, effectiveTime,
        expiryDate, expiryTime, keyValues);
    log(sqlStringBuffer, INFO);

    return statement;
  }

  /**
   * Builds an INSERT that lists the ordinary columns first and then the creation and delete
   * columns. The creation column gets the database's current timestamp and the delete column the
   * infinity timestamp, written into the SQL text rather than bound.
   */
  protected PreparedStatement createInsertStatement(Connection connection,
      PointInTimeByTimeData data) throws SQLException {
    // checkTrackingUserId runs on the data before any SQL is built.
    checkTrackingUserId(data);
    StringBuffer sqlStringBuffer = new StringBuffer();
    PreparedStatement statement = null;

    // The column list and the placeholder list are built with the same loop and skip test, so both
    // have the same length and order.
    sqlStringBuffer = appendInsertStatement(sqlStringBuffer);
    sqlStringBuffer.append(") VALUES (");
    // Null indicators decide for each column whether a placeholder or a literal NULL is written.
    sqlStringBuffer = appendInsertStatementHolders(sqlStringBuffer, data.getNullIndicators());
    // These two values line up with the creation and delete columns that appendInsertStatement
    // places last.
    sqlStringBuffer.append(SQLUtils.getCurrentTimestampString(getDatabaseManager()) + ", "
        + SQLUtils.fullyFormattedInfinityTimestamp(getDatabaseManager()) + ")");
    // The database manager receives the finished SQL and the field names before the statement is
    // prepared.
    getDatabaseManager().wrapSQL(sqlStringBuffer, getDatabaseFieldNames());
    
    log(sqlStringBuffer);
    statement = connection.prepareStatement(sqlStringBuffer.toString());
    // Only columns that got a placeholder are bound, keeping parameter numbers in step with the
    // placeholders.
    appendInsertStatementValues(sqlStringBuffer, statement, data);
    log(sqlStringBuffer, INFO);
    return statement;
  }

  /**
   * return a prepared statement for a logical delete. The key search is on
   * partial key.
   */
  protected PreparedStatement createLogicalDeleteStatement(Connection connection,
      PointInTimeByTimeKey key, Timestamp logicalDelete) throws SQLException {
    StringBuffer sqlStringBuffer = new StringBuffer();
    // The creation timestamp is read from the key's own attribute and bound as parameter 1, which
    // identifies the exact row version to stamp.
    Timestamp createTimestamp = (Timestamp) getAttributeValue(getCreateTimestampFieldName(), key);

    sqlStringBuffer.append("UPDATE ");
    appendFullTableName(sqlStringBuffer);
    sqlStringBuffer.append(" SET ");
    sqlStringBuffer.append(getLogicalDeleteFieldName());
    sqlStringBuffer.append(" = ");
    // A null argument stamps the current database time, as remove does; otherwise the given
    // timestamp, usually the replacing row's creation timestamp, is written into the SQL text.
    if (logicalDelete == null) {
      sqlStringBuffer.append(SQLUtils.getCurrentTimestampString(getDatabaseManager()));
    } else {
      sqlStringBuffer.append(SQLUtils.fullyFormatTimestamp(getDatabaseManager(), logicalDelete));
    }
    sqlStringBuffer.append(" WHERE ");

    // Only a row with this creation timestamp whose delete stamp is still at or beyond infinity is
    // updated, so stamping the same version twice updates zero rows.
    sqlStringBuffer.append(getCreateTimestampFieldName());
    sqlStringBuffer.append(" = ? AND ");
    sqlStringBuffer.append(getLogicalDeleteFieldName());
    // The infinity timestamp is formatted into the SQL text rather than bound, which leaves
    // parameter 2 onward for the key values.
    sqlStringBuffer.append(
      " >= "+ SQLUtils.fullyFormattedInfinityTimestamp(getDatabaseManager()) + " ");
    if (getPrimaryKeyFieldNames() != null) {
      sqlStringBuffer.append(" AND ");
      appendKeyFieldNames(sqlStringBuffer);
    }

    log(sqlStringBuffer);
    PreparedStatement statement = connection.prepareStatement(sqlStringBuffer.toString());
    setStatementValue(statement, 1, createTimestamp, sqlStringBuffer);
    // Key values are bound from position 2, after the creation timestamp.
    addStatementValues(statement, getLogicalKeyMap(key), 2, sqlStringBuffer);
    log(sqlStringBuffer, INFO);

    return statement;
  }

  /**
   * Find all the data matching the given values that is valid as of now.
   */
  @Override
  protected Collection<Data> privateFind(Map<String, Object> values) throws DataFinderException,
      DataDeadlockException, DataConnectionException {
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;

    try {
      connection = getConnection();

      // Runs without a target instant, so no period condition applies, and views at
      // INFINITY_DATE/INFINITY_TIME. Rows are kept by creation and delete stamps alone, whatever
      // their validity period.
      statement = createFindStatement(connection, null, null, INFINITY_DATE, INFINITY_TIME, values);
      resultSet = statement.executeQuery();

      Collection<Data> valueObjects = new Vector<Data>();
      Data data;

      while (resultSet.next()) {
        data = createValueObject(resultSet);
        valueObjects.add(data);
      }

      // As with findAll, no match is reported by exception and never as an empty collection.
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
   * Writes the WHERE body for version finds; appendFindStatementValues must bind in exactly this
   * order. The period condition appears only when a target is given, so the placeholder count is 8
   * or 2, plus the key and concurrency values.
   */
  private String appendFindStatement(StringBuffer sqlStringBuffer, Date targetDate, Time targetTime, Map<String, Object> values) {
    // With a target T, the row must start at or before T (earlier date, or same date with time ≤
    // T) and end after T (later date, or same date with time > T). A row from 5 to 9 matches T = 5
    // but not T = 9.
    if (targetDate != null || targetTime != null) {
      sqlStringBuffer.append("(A." + getEffectiveDateFieldName() + "  < ? ");
      sqlStringBuffer.append("OR ");
      sqlStringBuffer.append("(A." + getEffectiveDateFieldName() + " = ? AND A."
          + getEffectiveTimeFieldName() + " <= ?)) ");
      sqlStringBuffer.append("AND ");
      sqlStringBuffer.append("(A." + getExpiryDateFieldName() + "  > ? ");
      sqlStringBuffer.append("OR ");
      sqlStringBuffer.append("(A." + getExpiryDateFieldName() + " = ? AND A."
          + getExpiryTimeFieldName() + " > ?)) ");
      sqlStringBuffer.append("AND ");
    }
    // The view conditions: created before the view timestamp, and delete stamp at or after it,
    // meaning not yet deleted as of the view.
    sqlStringBuffer.append("A." + getCreateTimestampFieldName());
    sqlStringBuffer.append(" < ? AND ");
    sqlStringBuffer.append("A." + getLogicalDeleteFieldName());
    sqlStringBuffer.append(" >= ?");

    // Only a value other than "" writes a condition.
    if (Collections.frequency(values.values(), "") < values.size()) {
      // When the check above holds, qualified key conditions for the map are appended.
      sqlStringBuffer.append(" AND ");
      appendQualifiedFieldNames(sqlStringBuffer, values);
    }

    // With a concurrency object set, the manager supplies a clause with placeholders that are
    // bound later; otherwise it builds one from the alias and primary key names.
    if (getConcurrencyManager().getConcurrency() != null) {
      sqlStringBuffer.append(getConcurrencyManager().getConcurrencyAndClauseForPrepared());
    } else {
      sqlStringBuffer.append(getConcurrencyManager().getConcurrencyAndClause("A", getPrimaryKeyFieldNames()));
    }

    // Newest effective instant first, and newest creation first within the same instant; callers
    // that keep the last row read end up with the oldest match.
    sqlStringBuffer.append(" ORDER BY A." + getEffectiveDateFieldName()
        + " DESC, ");
    sqlStringBuffer.append("A." + getEffectiveTimeFieldName() + " DESC, ");
    sqlStringBuffer.append("A." + getCreateTimestampFieldName() + " DESC ");
    
    return sqlStringBuffer.toString();
  }

  /**
   * Writes the WHERE body for the overlap query: a row overlaps when it starts before the new
   * expiry instant and ends after the new effective instant, and only rows with an infinity delete
   * stamp count.
   */
  private String appendFindStatementUnion(StringBuffer sqlStringBuffer, Date effectiveDate,
      Time effectiveTime, Date expiryDate, Time expiryTime, Map<String, Object> values) {
    sqlStringBuffer.append("(A." + getEffectiveDateFieldName() + "  < ? ");
    sqlStringBuffer.append("OR ");
    sqlStringBuffer.append("(A." + getEffectiveDateFieldName() + " = ? AND "
        + getEffectiveTimeFieldName() + " < ?)) ");
    sqlStringBuffer.append("AND ");
    sqlStringBuffer.append("(A." + getExpiryDateFieldName() + "  > ? ");
    sqlStringBuffer.append("OR ");
    sqlStringBuffer.append("(A." + getExpiryDateFieldName() + " = ? AND " + getExpiryTimeFieldName()
        + " > ?)) ");
    sqlStringBuffer.append("AND ");
    sqlStringBuffer.append("A." + getLogicalDeleteFieldName());
    // The infinity timestamp is inlined here, so only the six period values and the key values are
    // placeholders.
    sqlStringBuffer.append(" = " + SQLUtils.fullyFormattedInfinityTimestamp(getDatabaseManager()) + " ");

    // Unlike appendFindStatement, this test is on map emptiness and passes only the count of
    // values.
    if (!values.isEmpty()) {
      sqlStringBuffer.append(" AND ");
      appendQualifiedFieldNames(sqlStringBuffer, values.size());
    }

    if (getConcurrencyManager().getConcurrency() != null) {
      sqlStringBuffer.append(getConcurrencyManager().getConcurrencyAndClauseForPrepared());
    } else {
      sqlStringBuffer.append(getConcurrencyManager().getConcurrencyAndClause("A", getPrimaryKeyFieldNames()));
    }

    // Sorted the same way as the version query, but with column names written without the alias.
    sqlStringBuffer.append(" ORDER BY ");
    sqlStringBuffer.append(getEffectiveDateFieldName());
    sqlStringBuffer.append(" DESC, ");
    sqlStringBuffer.append(getEffectiveTimeFieldName());
    sqlStringBuffer.append(" DESC, ");
    sqlStringBuffer.append(getCreateTimestampFieldName());
    sqlStringBuffer.append(" DESC ");
    return sqlStringBuffer.toString();
  }

  // Overlap test: existing effective before the new expiry, existing expiry
  // after the new effective
  private void appendFindStatementUnionValues(StringBuffer sqlStringBuffer,
      PreparedStatement statement, Date effectiveDate, Time effectiveTime, Date expiryDate, Time expiryTime,
      Map<String, Object> valueMap) throws SQLException {
    Iterator<Object> it = valueMap.values().iterator();
    int realSize = 0;

    // Positions 1–3 hold the new expiry instant for the start comparison, and positions 4–6 hold
    // the new effective instant for the end comparison. For a new period from 4 to 7, an existing
    // one from 6 to 10 overlaps (6 < 7 and 10 > 4).
    setStatementValue(statement, 1, expiryDate, sqlStringBuffer);
    setStatementValue(statement, 2, expiryDate, sqlStringBuffer);
    setStatementValue(statement, 3, expiryTime, sqlStringBuffer);
    setStatementValue(statement, 4, effectiveDate, sqlStringBuffer);
    setStatementValue(statement, 5, effectiveDate, sqlStringBuffer);
    setStatementValue(statement, 6, effectiveTime, sqlStringBuffer);
    // Key values start at 7, right after the six period values.
    this.addStatementValues(statement, valueMap, 7, sqlStringBuffer);

    // Counts the non-empty key values to find where the concurrency parameters start.
    while (it.hasNext()) {
      if (!it.next().equals("")) {
        realSize++;
      }
    }

    if (getConcurrencyManager().getConcurrency() != null) {
      // The concurrency parameters start at 7 plus the counted values; with two non-empty keys,
      // they start at 9.
      getConcurrencyManager().populateConcurrencyForPrepared(statement, 7 + realSize,
          getConcurrencyManager().getConcurrency(), sqlStringBuffer, this);
    }
  }

  /**
   * Binds what appendFindStatement wrote: six target values when a target is given, then the view
   * timestamp twice, then the key values and the concurrency parameters.
   */
  private void appendFindStatementValues(StringBuffer sqlStringBuffer, PreparedStatement statement,
      Date targetDate, Time targetTime, Date viewDate, Time viewTime, Map<String, Object> valueMap) throws SQLException {
    // The view date and time are merged into one timestamp that is compared with both the creation
    // and delete columns.
    Timestamp timestamp = DateUtil.getTimestamp(viewDate, viewTime);
    // Extends the view to the end of its second, so a row created at 10:15:30.5 counts as created
    // before a view of 10:15:30 (the comparison uses 10:15:30.999999).
    timestamp.setNanos(999999000);

    // The starting index depends on whether the target block was written: without one, the view
    // timestamps take 1 and 2; with one, they take 7 and 8.
    int i = 1;
    if (targetDate != null || targetTime != null) {
      setStatementValue(statement, 1, targetDate, sqlStringBuffer);
      setStatementValue(statement, 2, targetDate, sqlStringBuffer);
      setStatementValue(statement, 3, targetTime, sqlStringBuffer);
      setStatementValue(statement, 4, targetDate, sqlStringBuffer);
      setStatementValue(statement, 5, targetDate, sqlStringBuffer);
      setStatementValue(statement, 6, targetTime, sqlStringBuffer);
      i = 7;
    }
    // The same timestamp serves as the upper bound on creation and the lower bound on deletion.
    setStatementValue(statement, i, timestamp, sqlStringBuffer);
    setStatementValue(statement, i + 1, timestamp, sqlStringBuffer);

    if (!valueMap.isEmpty()) {
      // Key values follow the two view parameters.
      addStatementValues(statement, valueMap, i + 2, sqlStringBuffer);
    }

    // Concurrency parameters follow the key values that were bound, so only values not equal to
    // the empty string are counted.
    int realSize = 0;
    for (Object value : valueMap.values()) {
      if (!value.equals("")) {
        realSize++;
      }
    }

    if (getConcurrencyManager().getConcurrency() != null) {
      // Concurrency parameters come after all bound key values; for example, with a target and
      // three non-empty keys they start at 7 + 2 + 3 = 12.
      getConcurrencyManager().populateConcurrencyForPrepared(statement, i + 2 + realSize,
          getConcurrencyManager().getConcurrency(), sqlStringBuffer, this);
    }
  }

  /**
   * Writes the INSERT header and column list. The ordinary columns come first in field-name order,
   * and the creation and delete columns are moved to the end so they match the two values added
   * last.
   */
  private StringBuffer appendInsertStatement(StringBuffer sqlStringBuffer) {
    sqlStringBuffer.append("INSERT INTO ");
    appendFullTableName(sqlStringBuffer);
    sqlStringBuffer.append(" (");

    // Any field that matches the creation or delete column name is skipped here and added once
    // after the loop.
    for (int i = 0; i < getDatabaseFieldNames().length; i++) {
      String fieldName = getDatabaseFieldNames()[i];

      if (!fieldName.equals(getCreateTimestampFieldName())
          && !fieldName.equals(getLogicalDeleteFieldName())) {
        sqlStringBuffer.append(fieldName);
        sqlStringBuffer.append(", ");
      }
    }

    // No trailing comma follows the delete column; createInsertStatement closes the list with ")
    // VALUES (".
    sqlStringBuffer.append(getCreateTimestampFieldName());
    sqlStringBuffer.append(", ");
    sqlStringBuffer.append(getLogicalDeleteFieldName());
    return sqlStringBuffer;
  }

  /**
   * Writes one entry per ordinary column: a placeholder, or a literal NULL when that field's
   * indicator is set. An empty indicator array means every column gets a placeholder.
   */
  private StringBuffer appendInsertStatementHolders(StringBuffer sqlStringBuffer, boolean[] nullInd){
    for (int i = 0; i < getDatabaseFieldNames().length; i++) {
      String fieldName = getDatabaseFieldNames()[i];

      if (!fieldName.equals(getCreateTimestampFieldName())
          && !fieldName.equals(getLogicalDeleteFieldName())) {
        // Indicators are indexed by position among all field names, skipped ones included. With
        // three ordinary fields and only the second flagged, this writes " ?,  NULL,  ?, ".
        if (nullInd.length==0 || !nullInd[i]) {
          sqlStringBuffer.append(" ?, ");
        }
        else {
          sqlStringBuffer.append(" NULL, ");  
        }
      }
    }

    return sqlStringBuffer;
  }

  /**
   * Binds the ordinary columns in the same order and with the same skip and null tests as the
   * placeholder loop.
   */
  private void appendInsertStatementValues(StringBuffer sqlStringBuffer, PreparedStatement statement,
      PointInTimeByTimeData data) throws SQLException {
    int index = 1;
    boolean[] nullInd = data.getNullIndicators();

    for (int i = 0; i < getDatabaseFieldNames().length; i++) {
      String fieldName = getDatabaseFieldNames()[i];

      if (!fieldName.equals(getCreateTimestampFieldName())
          && !fieldName.equals(getLogicalDeleteFieldName())) {
        // Columns written as NULL get no value bound.
        if (nullInd.length == 0 || !nullInd[i]) {
          Object value = getAttributeValue(fieldName, data);
          setStatementValue(statement, index, value, sqlStringBuffer);
          // The index moves only after a bind, so in the example with the second field flagged,
          // the first and third fields bind to 1 and 2.
          index++;
        }
      }
    }
  }

  /**
   * Each check comes in a full form, which runs the base form and then the DAO's concurrency
   * check, and a base form with only the data rules; the batch methods use the base forms for
   * later members of a concurrency group.
   */
  class PointInTimeByTimeValidator {

    /**
     * Guards the casts to PointInTimeByTimeData in the write methods.
     */
    private void validateInstance(Data newData) throws EnvironmentException {
      if (!(newData instanceof PointInTimeByTimeData)) {
        throw new EnvironmentException("Must use an instance of PointInTimeByTimeData");
      }
    }

    /**
     * Guards the casts to PointInTimeByTimeKey.
     */
    private void validateInstanceKey(DataKey oldKey) throws EnvironmentException {
      if (!(oldKey instanceof PointInTimeByTimeKey)) {
        throw new EnvironmentException("Must use an instance of PointInTimeByTimeKey");
      }
    }

    /**
     * The old key and the new data must produce equal logical key maps, so a change or correction
     * cannot move a version to another entity.
     */
    private void validateKeys(DataKey oldKey, Data newData) throws EnvironmentException {
      if (!getLogicalKeyMap(oldKey).equals(getLogicalKeyMap(newData))) {
        throw new EnvironmentException("Old key and new Data object must have the same key");
      }
    }

    public void validateChange(Connection connection, PointInTimeByTimeDAO dao, DataKey key,
        PointInTimeByTimeData retrievedData, PointInTimeByTimeData newData, Date expiryDate,
        Time expiryTime) throws DataConcurrencyException, DataConnectionException,
        DataDeadlockException {
      this.validateChangeBase(connection, dao, key, retrievedData, newData, expiryDate, expiryTime);
      // The concurrency check runs only after all period rules have passed.
      dao.performConcurrencyCheck(connection, key);
    }

    /**
     * Enforces the change rules, where E0 and X0 are the original's effective and expiry instants
     * and X is the split point. E0 < X < X0 must hold, newData must start at or after X, end no
     * later than X0, and start before it ends. Original 1–10 split at 5 with new data 5–10 passes,
     * but new data 4–10 fails.
     */
    public void validateChangeBase(Connection connection, PointInTimeByTimeDAO dao, DataKey key,
        PointInTimeByTimeData retrievedData, PointInTimeByTimeData newData, Date expiryDate,
        Time expiryTime) {

      // The new data must have the infinity delete stamp; a null stamp fails too.
      if (newData.getLogicalDeleteTimestamp() == null
          || !DateUtil.areTimestampsEqual(newData.getLogicalDeleteTimestamp(),
              Constants.INFINITY_TIMESTAMP)) {
        throw new EnvironmentException("New data effective date must earlier than the new data expiry date.");
      }
      // The split point must not be later than the new data's start.
      if (!DateUtil.lessThanOrEqualDateTime(expiryDate, expiryTime, newData.getEffectiveDate(),
          newData.getEffectiveTime())) {
        throw new EnvironmentException("Expiry date must be earlier or equal than new effective date.");
      }
      // A split at or before the original's start would leave an empty truncated version.
      if (!DateUtil.lessThanDateTime(retrievedData.getEffectiveDate(),
          retrievedData.getEffectiveTime(), expiryDate, expiryTime)) {
        throw new EnvironmentException("Expiry date must be later than original effective date.");
      }
      // The new data may not extend past the original's end.
      if (!DateUtil.lessThanOrEqualDateTime(newData.getExpiryDate(),
          newData.getExpiryTime(), retrievedData.getExpiryDate(),
          retrievedData.getExpiryTime())) {
        throw new EnvironmentException("New data expiry date and time must be earlier or equal than original expiry date and time.");
      }
      // A split at or after the original's end would leave nothing to change.
      if (!DateUtil.lessThanDateTime(expiryDate, expiryTime,
          retrievedData.getExpiryDate(), retrievedData.getExpiryTime())) {
        throw new EnvironmentException("Expiry date and time must be earlier than original expiry date and time.");
      }
      // The new data's own period must be non-empty.
      if (!DateUtil.lessThanDateTime(newData.getEffectiveDate(),
          newData.getEffectiveTime(), newData.getExpiryDate(), 
          newData.getExpiryTime())) {
        throw new EnvironmentException("New data effective date and time must be earlier than new data expiry date and time.");
      }
    }

    /**
     * Runs the base correction rules and then the concurrency check on the same connection.
     */
    public void validateCorrect(Connection connection, PointInTimeByTimeDAO dao, DataKey key,
        PointInTimeByTimeData newData) throws DataDuplicateKeyException,
        DataConcurrencyException, DataConnectionException, DataDeadlockException,
        DataFinderException {
      this.validateCorrectBase(connection, dao, key, newData);
      dao.performConcurrencyCheck(connection, key);
    }
    /**
     * Allows a correction only if every active row overlapping the new period has the same
     * creation timestamp as the key being corrected, that is, the row being replaced. Any other
     * overlapping row raises DataDuplicateKeyException.
     */
    public void validateCorrectBase(Connection connection, PointInTimeByTimeDAO dao, DataKey key,
        PointInTimeByTimeData newData) throws DataDuplicateKeyException,
        DataConnectionException, DataDeadlockException,
        DataFinderException {

      // The new data must carry the infinity delete stamp.
      if (newData.getLogicalDeleteTimestamp() == null
          || !DateUtil.areTimestampsEqual(newData.getLogicalDeleteTimestamp(),
              Constants.INFINITY_TIMESTAMP)) {
        throw new EnvironmentException("New data effective date and time must earlier than the new data expiry date and time.");
      }
      try {
        // findAllUnion throws DataNotFoundException when nothing overlaps, which is caught below
        // as the passing case.
        Collection<? extends PointInTimeByTimeData> col = dao.findAllUnion(newData);
        PointInTimeByTimeKey existingKey = (PointInTimeByTimeKey) key;
        Iterator<? extends PointInTimeByTimeData> iterator = col.iterator();

        while (iterator.hasNext()) {
          PointInTimeByTimeData data = iterator.next();
          PointInTimeByTimeKey dataKey = (PointInTimeByTimeKey) data.getDataKey();
          // Example: correcting the row created at C, if the overlap query returns only C, the
          // correction passes; if it also returns a row created at D, it fails.
          if (!dataKey.getCreateDateTimestamp()
              .equals(existingKey.getCreateDateTimestamp())) {
            throw new DataDuplicateKeyException(DataException.WARNING);
          }
        }
      } catch (DataNotFoundException dataFinderException) {
      } // good

      // This ordering check runs after the overlap query, so an unordered period fails only once
      // the query has run.
      if (!DateUtil.lessThanDateTime(newData.getEffectiveDate(),
          newData.getEffectiveTime(), newData.getExpiryDate(), 
          newData.getExpiryTime())) {
        throw new EnvironmentException("New data effective date and time must be earlier than new data expiry date and time.");
      }      
    }

    /**
     * Runs the base create rules and then the create-time concurrency check.
     */
    public void validateCreate(Connection connection, PointInTimeByTimeDAO dao,
        PointInTimeByTimeData newData) throws DataDuplicateKeyException,
        DataConcurrencyException, DataConnectionException, DataDeadlockException,
        DataFinderException {
      this.validateCreateBase(connection, dao, newData);
      // performCreateConcurrencyCheck receives the new data itself rather than a key.
      dao.performCreateConcurrencyCheck(connection, newData);
    }

    /**
     * A new version must carry the infinity delete stamp, have a non-empty period, and overlap no
     * active row with the same logical key.
     */
    public void validateCreateBase(Connection connection, PointInTimeByTimeDAO dao,
        PointInTimeByTimeData newData) throws DataDuplicateKeyException, DataConnectionException,
            DataDeadlockException, DataFinderException {
      // Unlike the other checks, no separate null test comes first; the timestamp goes straight to
      // DateUtil.
      if (!DateUtil.areTimestampsEqual(newData.getLogicalDeleteTimestamp(), 
                                       Constants.INFINITY_TIMESTAMP)) {
        throw new EnvironmentException("Cannot be logically deleted data.");
      }
      if (!DateUtil.lessThanDateTime(newData.getEffectiveDate(),
          newData.getEffectiveTime(), newData.getExpiryDate(), 
          newData.getExpiryTime())) {
        throw new EnvironmentException("New data effective date must earlier than the new data expiry date.");
      }
      
      // Any overlapping row makes findAllUnion return normally, which leads to the duplicate
      // exception; only DataNotFoundException lets the create continue.
      try {
        dao.findAllUnion(newData);
        throw new DataDuplicateKeyException(DataException.WARNING);
      } catch (DataNotFoundException dataFinderException) {
      } // good
    }

    /**
     * Runs the base expiry rules and then the concurrency check on the old key.
     */
    public void validateExpire(Connection connection, PointInTimeByTimeDAO dao, DataKey oldKey,
        PointInTimeByTimeData retrievedData, Date expiryDate, Time expiryTime)
        throws DataConcurrencyException, DataConnectionException, DataDeadlockException {
      this.validateExpireBase(connection, dao, oldKey, retrievedData, expiryDate, expiryTime);
      dao.performConcurrencyCheck(connection, oldKey);
    }

    /**
     * Requires the retrieved row to be undeleted and the expiry to satisfy E0 < X ≤ X0. A version
     * from 2 to 9 can be expired at 9 but not at 2 or 10.
     */
    public void validateExpireBase(Connection connection, PointInTimeByTimeDAO dao, DataKey oldKey,
        PointInTimeByTimeData retrievedData, Date expiryDate, Time expiryTime) {

      // The retrieved row must still carry the infinity delete stamp.
      if (retrievedData.getLogicalDeleteTimestamp() == null
          || !DateUtil.areTimestampsEqual(retrievedData.getLogicalDeleteTimestamp(),
              Constants.INFINITY_TIMESTAMP)) {
        throw new EnvironmentException("New data effective date must earlier than the new data expiry date and time.");
      }
      // Expiring exactly at the current end is allowed here, whereas validateChangeBase requires a
      // split strictly before the end.
      if (!DateUtil.lessThanOrEqualDateTime(expiryDate, expiryTime, retrievedData.getExpiryDate(),
          retrievedData.getExpiryTime())) {
        throw new EnvironmentException("Expiry date and time must be earlier or equal to the original expiry date.");
      }
      if (!DateUtil.lessThanDateTime(retrievedData.getEffectiveDate(),
          retrievedData.getEffectiveTime(), expiryDate, expiryTime)) {
        throw new EnvironmentException("original effective date and time must be earlier than expiry date and time.");
      }
    }

    /**
     * Adds no rule, so any target and view values reach the query unchecked.
     */
    public void validateFind(Connection connection, PointInTimeByTimeDAO dao, Date targetDate,
        Time targetTime, Date viewDate, Time viewTime) {
    // nothing there
    }

    /**
     * Only the concurrency check applies to a full removal.
     */
    public void validateRemove(Connection connection, PointInTimeByTimeDAO dao, DataKey oldKey)
        throws DataConcurrencyException, DataConnectionException, DataDeadlockException {
      this.validateRemoveBase(connection, dao, oldKey);
      dao.performConcurrencyCheck(connection, oldKey);
    }
    /**
     * Adds no data rule for removal; removeBase relies on the update matching an active row.
     */
    public void validateRemoveBase(Connection connection, PointInTimeByTimeDAO dao, DataKey oldKey) {
    // nothing there
    }
  }

}
