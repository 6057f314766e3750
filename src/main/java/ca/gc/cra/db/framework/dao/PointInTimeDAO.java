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
import ca.gc.cra.db.framework.valueobject.PointInTimeData;
import ca.gc.cra.db.framework.valueobject.PointInTimeKey;
import ca.gc.cra.db.util.exception.EnvironmentException;
import ca.gc.cra.db.util.misc.SQLUtils;
import ca.gc.cra.db.util.validation.DateUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * This class implements PIT database functionality.
 *
 */
public abstract class PointInTimeDAO extends NormalizedDAO {
  //~ Instance fields =========================================================================

  private PointInTimeValidator mobjValidator = new PointInTimeValidator();
  //~ Constructors ==============================================================================

  /**
   * Calls the default constructor from NormalizedDAO.
   */
  public PointInTimeDAO() {
    super();
  }

  /**
   * Calls the superclass overloaded constructor--uses the connectionFactory parameter as its
   * database connection.
   *
   * @param connectionFactory the connection factory used to get the connection
   */
  public PointInTimeDAO(ConnectionFactory connectionFactory) {
    super(connectionFactory);
  }
  //~ Methods ===================================================================================

  /**
   * get the field name for the system creation timestamp.
   *
   * @return the field name for the system creation timestamp.
   */
  public abstract String getCreateTimestampFieldName();

  /**
   * get the field name for the effective date.
   *
   * @return the field name for the effective date.
   */
  public abstract String getEffectiveDateFieldName();

  /**
   * get the field name for the expiry date.
   *
   * @return the field name for the expiry date.
   */
  public abstract String getExpiryDateFieldName();

  /**
   * get the field name for the system logical delete timestamp.
   *
   * @return the field name for the system logical delete timestamp.
   */
  public abstract String getLogicalDeleteFieldName();

  /**
   * get the field name that is used for the optimistic locking pattern.
   *
   * @return the field name that is used for the optimistic locking pattern.
   */
  @Override
  public String getOptimisticLockingFieldName() {
    // Each change, correct and expire inserts a fresh row whose create timestamp is set by the
    // database. A modified record therefore never keeps its old create timestamp.
    return getCreateTimestampFieldName();
  }

  @Override
  public boolean isPIT() {
    return true;
  }

  //~ Inner Classes =============================================================================

  class PointInTimeValidator {
    private void validateInstance(Data newData) throws EnvironmentException {
      if (!(newData instanceof PointInTimeData))
        throw new EnvironmentException("Must use an instance of PointInTimeData");
    }

    /**
     * must be an instance of PointInTimeKey
     *
     * @param oldKey
     * @throws EnvironmentException
     */
    private void validateInstanceKey(DataKey oldKey) throws EnvironmentException {
      if (!(oldKey instanceof PointInTimeKey))
        throw new EnvironmentException("Must use an instance of PointInTimeKey");
    }

    //keys are the same
    private void validateKeys(DataKey oldKey, Data newData) throws EnvironmentException {
      // The logical key maps must be equal, so change and correct never move a record to another
      // logical key.
      if (!getLogicalKeyMap(oldKey).equals(getLogicalKeyMap(newData)))
        throw new EnvironmentException("Old key and new Data object must have the same key");
    }

    /**
     * Each validateX runs validateXBase and then the DAO concurrency check. The batch methods call
     * the Base variants alone for items whose concurrency group was already checked and advanced
     * by an earlier item.
     */
    public void validateChange(
          Connection connection,
          PointInTimeDAO dao,
          DataKey key,
          PointInTimeData retrievedData,
          PointInTimeData newData,
          Date expiryDate)
          throws DataConcurrencyException, DataConnectionException, DataDeadlockException {
      validateChangeBase(connection, dao, key, retrievedData, newData, expiryDate);
      dao.performConcurrencyCheck(connection, key);
    }

    public void validateChangeBase(
          Connection connection,
          PointInTimeDAO dao,
          DataKey key,
          PointInTimeData retrievedData,
          PointInTimeData newData,
          Date expiryDate) {
      // The new data must carry a logical delete timestamp of exactly infinity; null is rejected.
      if (newData.getLogicalDeleteTimestamp() == null
            || !DateUtil.areTimestampsEqual(
                  newData.getLogicalDeleteTimestamp(),
                  Constants.INFINITY_TIMESTAMP))
        throw new EnvironmentException(
              "New data effective date must earlier than the new data expiry date.");
      // Example with an original row [10,50). An expiry date of 30 and new data [30,50) pass. New
      // data starting at 25 fails, because the expiry date may not be later than the new effective
      // date. New data ending at 60 fails, because it may not outlast the original. New data
      // [35,50) passes and leaves a gap from 30 to 35.
      if (!DateUtil.lessThanOrEqualDate(expiryDate, newData.getEffectiveDate()))
        throw new EnvironmentException("Expiry date must be earlier or equal than new effective date.");
      if (!DateUtil.lessThanDate(retrievedData.getEffectiveDate(), expiryDate))
        throw new EnvironmentException("Expiry date must be later than original effective date.");
      if (!DateUtil.lessThanOrEqualDate(newData.getExpiryDate(), retrievedData.getExpiryDate()))
        throw new EnvironmentException("New data expiry date must be earlier or equal than original expiry date.");
      if (!DateUtil.lessThanDate(expiryDate, retrievedData.getExpiryDate()))
        throw new EnvironmentException("Expiry date must be earlier than original expiry date.");
      if (!DateUtil.lessThanDate(newData.getEffectiveDate(), newData.getExpiryDate()))
        throw new EnvironmentException(
              "New data effective date must be earlier than new data expiry date.");
    }

    public void validateCorrect(Connection connection, PointInTimeDAO dao, DataKey key, PointInTimeData newData)
        throws DataDuplicateKeyException,
               DataConcurrencyException,
               DataConnectionException,
               DataDeadlockException,
               DataFinderException {
      validateCorrectBase(connection, dao, key, newData);
      dao.performConcurrencyCheck(connection, key);
    }

    public void validateCorrectBase(Connection connection, PointInTimeDAO dao, DataKey key, PointInTimeData newData)
        throws DataDuplicateKeyException,
               DataConnectionException,
               DataDeadlockException,
               DataFinderException {
      if ((newData.getLogicalDeleteTimestamp() == null)
            || !DateUtil.areTimestampsEqual(
                  newData.getLogicalDeleteTimestamp(),
                  Constants.INFINITY_TIMESTAMP))
        throw new EnvironmentException(
              "New data effective date must earlier than the new data expiry date.");
      try {
        // Every live row overlapping the corrected range must be the row being corrected,
        // identified by its create timestamp; any other overlapping row makes the correction a
        // duplicate. Finding no overlap at all is accepted, so a correction may move the range
        // completely away from the original.
        Collection<? extends PointInTimeData> col = dao.findAllUnion(newData);
        PointInTimeKey existingKey = (PointInTimeKey)key;

        for (Iterator<? extends PointInTimeData> iterator = col.iterator(); iterator.hasNext();) {
          PointInTimeData data = iterator.next();
          PointInTimeKey dataKey = (PointInTimeKey)data.getDataKey();
          if (!dataKey.getCreateDateTimestamp().equals(existingKey.getCreateDateTimestamp()))
            throw new DataDuplicateKeyException(DataException.WARNING);
        }
      }
      catch (DataNotFoundException dataFinderException) {
        //this should not trigger a throw
      }
      if (!DateUtil.lessThanDate(newData.getEffectiveDate(), newData.getExpiryDate()))
        throw new EnvironmentException(
              "New data effective date must be earlier than new data expiry date.");

    }

    public void validateCreate(Connection connection, PointInTimeDAO dao, PointInTimeData newData)
        throws DataDuplicateKeyException,
               DataConcurrencyException,
               DataConnectionException,
               DataDeadlockException ,
               DataFinderException {

      validateCreateBase(connection, dao, newData);
      dao.performCreateConcurrencyCheck(connection, newData);
    }

    public void validateCreateBase(Connection connection, PointInTimeDAO dao, PointInTimeData newData)
        throws DataDuplicateKeyException,
               DataConnectionException,
               DataDeadlockException ,
               DataFinderException {

      if (!DateUtil.areTimestampsEqual(
                  newData.getLogicalDeleteTimestamp(),
                  Constants.INFINITY_TIMESTAMP))
            throw new EnvironmentException("Cannot be logically deleted data.");
      
      if (!DateUtil.lessThanDate(newData.getEffectiveDate(), newData.getExpiryDate()))
        throw new EnvironmentException(
              "New data effective date must earlier than the new data expiry date.");
      // findAllUnion throws when nothing overlaps, so reaching the next line means an overlapping
      // live row exists.
      try {
        dao.findAllUnion(newData);
        //the union search found overlapping data
        throw new DataDuplicateKeyException(DataException.WARNING);
      }
      catch (DataFinderException dataFinderException) {
        // Only a finder exception of WARNING severity is taken as "nothing overlaps"; any other
        // finder failure is passed on.
        if (dataFinderException.getSeverityLevel() != DataException.WARNING)
          throw dataFinderException;

        return;
      }
    }

    public void validateExpire(
          Connection connection,
          PointInTimeDAO dao,
          DataKey oldKey,
          PointInTimeData retrievedData,
          Date expiryDate)
          throws DataConcurrencyException, DataConnectionException, DataDeadlockException {
      validateExpireBase(connection, dao, oldKey, retrievedData, expiryDate);
      dao.performConcurrencyCheck(connection, oldKey);
    }

    public void validateExpireBase(
          Connection connection,
          PointInTimeDAO dao,
          DataKey oldKey,
          PointInTimeData retrievedData,
          Date expiryDate) {
      if (retrievedData.getLogicalDeleteTimestamp() == null
            || !DateUtil.areTimestampsEqual(
                  retrievedData.getLogicalDeleteTimestamp(),
                  Constants.INFINITY_TIMESTAMP))
        throw new EnvironmentException(
              "New data effective date must earlier than the new data expiry date.");
      // Example with an original row [10,50): expiry dates 11 through 50 pass, while 10 and 51
      // fail. Unlike change, expiring exactly at the original expiry date is allowed.
      if (!DateUtil.lessThanOrEqualDate(expiryDate, retrievedData.getExpiryDate()))
        throw new EnvironmentException("Expiry date must be earlier or equal to the original expiry date.");
      if (!DateUtil.lessThanDate(retrievedData.getEffectiveDate(), expiryDate))
        throw new EnvironmentException("original effective date must be earlier than expiry date.");
    }

    public void validateFind(Connection connection, PointInTimeDAO dao, Date targetDate, Date viewDate) {

    }

    public void validateRemove(Connection connection, PointInTimeDAO dao, DataKey oldKey)
        throws DataConcurrencyException, DataConnectionException, DataDeadlockException {
      validateRemoveBase(connection, dao, oldKey);
      dao.performConcurrencyCheck(connection, oldKey);
    }

    public void validateRemoveBase(Connection connection, PointInTimeDAO dao, DataKey oldKey) {

    }
  }

  /**
   * Implementation of the DAO Pattern for change. The original record is expired at the given
   * expiry date and the new data is inserted; the old records are logically deleted.
   *
   * @param oldKey the key of the Data to be changed.
   * @return the updated Data object.
   * @throws DataConnectionException if there is a problem connecting with the database.
   * @throws DataDeadlockException if a deadlock occurs
   * @throws DataConcurrencyException if there is a concurrency conflict.
   * @throws DataChangeException if there is another problem.
   */
  public Data change(DataKey oldKey, Date expiryDate, Data newData)
    throws DataConnectionException, DataDeadlockException, DataConcurrencyException,
           DataChangeException {
    mobjValidator.validateInstanceKey(oldKey);
    mobjValidator.validateInstance(newData);
    mobjValidator.validateKeys(oldKey,newData);

    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    PointInTimeKey key = (PointInTimeKey) oldKey;
    PointInTimeData data = (PointInTimeData) newData;
    PointInTimeData retrievedData = null,someData = null;

    try {
      connection = getConnection();

      // find the original record
      statement =
        createFindStatement(
          connection,
          expiryDate,
          INFINITY_DATE,
          getPhysicalKeyMap(key));
      // Only rows in force on the expiry date are read, and only those not logically deleted by
      // the end of INFINITY_DATE.
      resultSet = statement.executeQuery();

      // Each row overwrites the previous one, so the row kept is the last in effective DESC,
      // create timestamp DESC order. That is the earliest effective date, and among equal dates
      // the oldest create timestamp.
      while(resultSet.next()){
        retrievedData = (PointInTimeData)createValueObject(resultSet);
      }
      statement.close();
      statement = null;

      // check the result
      if (retrievedData == null) {
        throw new DataChangeException(
          oldKey,
          "Could not find original Data to be updated");
      }
      mobjValidator.validateChange(connection,this,oldKey,retrievedData,data,expiryDate);
      // The original is not updated in place. A copy with the shortened expiry is inserted as a
      // new row, and the original is then logically deleted.
      retrievedData.setExpiryDate(expiryDate);
      statement = createInsertStatement(connection, retrievedData);
      resultSet = statement.executeQuery();

      if (!resultSet.next()) {
        throw new DataChangeException(
          retrievedData,
          "Did not update, no db exception thrown");
      }
      someData =
        (PointInTimeData) createValueObject(resultSet);

      statement.close();
      statement = null;
      // logically delete the original record
      statement =
                createLogicalDeleteStatement(
                  connection,
                  key,
                  ((PointInTimeKey)someData.getDataKey()).getCreateDateTimestamp());

      // The original is stamped with the create timestamp of the truncated copy just read back.
      // This is why the copy must be inserted and read before this delete.
      if (statement.executeUpdate() <= 0) {
        throw new DataChangeException(
          oldKey,
          "Did not update, no db exception thrown");
      }
      statement.close();
      statement = null;
      // The new data is inserted last. Afterwards the logical key holds the truncated copy
      // [original effective, expiryDate) and the new row.
      statement = createInsertStatement(connection, data);
      resultSet = statement.executeQuery();


      if (!resultSet.next()) {
        throw new DataChangeException(
          retrievedData,
          "Did not update, no db exception thrown");
      }
      newData = (PointInTimeData) createValueObject(resultSet);

      statement.close();
      statement = null;

      // Concurrency is advanced only after the copy insert, the logical delete and the new insert
      // have all succeeded.
      newData.setConcurrencyData(
            getConcurrencyManager().updateConcurrency(
                  connection,
                  this,
                  oldKey.getConcurrencyData()));

      return newData;
    }
    catch (SQLException sqlException) {
      if (isDeadlock(sqlException)) {
        throw new DataDeadlockException(sqlException);
      }
      throw new DataChangeException(sqlException, oldKey);
    }
    catch (DataUpdateConcurrencyException ex) {
      throw new DataChangeException(ex, oldKey);
    }
    finally {
      closeConnection(connection, statement);
    }
  }

   public Collection<? extends PointInTimeData> correctAll(Map<? extends PointInTimeKey, ? extends PointInTimeData> newDatas)
        throws DataCorrectException,DataConnectionException , DataConcurrencyException , DataDeadlockException   {
     Collection<PointInTimeData> newCollection = new Vector<PointInTimeData> ();
     Iterator<? extends PointInTimeKey>  keysIt =  newDatas.keySet().iterator();
     Map<DataKey,ConcurrencyData> newConcys = new Hashtable<DataKey,ConcurrencyData>();
     Map<DataKey,ConcurrencyData> oldConcys = new Hashtable<DataKey,ConcurrencyData>();
     PointInTimeKey key;

     // push down concurrency data
     while(keysIt.hasNext()) {
       // Iteration follows the map's key set order, and that order decides which item of a group
       // performs the concurrency check.
       key = keysIt.next();
       ConcurrencyData oldConcyData = key.getConcurrencyData();
       PointInTimeData data = null;

       //if blank leave it alone
       if(!(oldConcyData instanceof BlankConcurrencyData)) {
         setConcurrencyData(oldConcyData);
       }

       // Items are grouped by the key of their concurrency data. The first item of a group goes
       // through correct, which checks and advances concurrency. Later items must carry
       // concurrency data equal to the first item's original, run correctBase without any
       // concurrency check, and take the first item's new concurrency data. Hashtable rejects null
       // keys, so concurrency data whose key is null throws NullPointerException here.
       if(newConcys.containsKey(oldConcyData.getKey())){
         //already set concurrency for this record so DAO is no longer a free agent
         if(!oldConcys.get(oldConcyData.getKey()).equals(oldConcyData)){
           throw new EnvironmentException("Concurrency timestamp is invalid: " + key);//if concy is wrong bomb
         }

         data = correctBase(key,newDatas.get(key));
         data.setConcurrencyData(newConcys.get(oldConcyData.getKey()));
         newCollection.add(data);
       } else {
         data = (PointInTimeData) correct(key,newDatas.get(key));
         oldConcys.put(oldConcyData.getKey(),oldConcyData);
         newConcys.put(oldConcyData.getKey(),data.getConcurrencyData());
         newCollection.add(data);
       }

     }


     return newCollection;
   }

  /**
   * Implementation of the DAO Pattern for correct. The corrected data is inserted and the
   * original record is logically deleted.
   *
   * @param oldKey the key of the Data to be corrected.
   * @return the updated Data object.
   * @throws DataConnectionException if there is a problem connecting with the database.
   * @throws DataDeadlockException if a deadlock occurs
   * @throws DataConcurrencyException if there is a concurrency conflict.
   * @throws DataCorrectException if there is another problem.
   */
  public Data correct(PointInTimeKey oldKey, Data newData)
    throws DataConnectionException, DataDeadlockException, DataConcurrencyException,
           DataCorrectException {
    mobjValidator.validateInstanceKey(oldKey);
    mobjValidator.validateInstance(newData);
    mobjValidator.validateKeys(oldKey,newData);

    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    PointInTimeKey key = oldKey;
    PointInTimeData dataToReturn = null;

    try {
      // Validation runs before the insert. Once the corrected row exists, the overlap check would
      // find it with a different create timestamp and report a duplicate.
      connection = getConnection();
      //validate
      mobjValidator.validateCorrect(connection,this,key,(PointInTimeData)newData);
      // insert the corrected record
      statement = createInsertStatement(connection, (PointInTimeData)newData);
      resultSet = statement.executeQuery();

      if (!resultSet.next()) {
        throw new DataCorrectException(
          newData,
          "Did not update, no db exception thrown");
      }
      dataToReturn =
        (PointInTimeData) createValueObject(resultSet);

      statement.close();
      statement = null;
      // Concurrency is advanced after the corrected row is inserted and before the original is
      // logically deleted.
      ConcurrencyData concy = getConcurrencyManager().updateConcurrency(connection,this,oldKey.getConcurrencyData());
      dataToReturn.setConcurrencyData(concy);
      // logically delete the original record
      statement =
        createLogicalDeleteStatement(connection, key, ((PointInTimeKey)dataToReturn.getDataKey()).getCreateDateTimestamp());

      // The original is stamped with the corrected row's create timestamp, so every view moment
      // sees exactly one of the two.
      if (statement.executeUpdate() <= 0) {
        throw new DataCorrectException(
        key,
          "Did not update, no db exception thrown");
      }
      statement.close();
      statement = null;

      return dataToReturn;
    }
    catch (SQLException sqlException) {
      if (isDeadlock(sqlException)) {
        throw new DataDeadlockException(sqlException);
      }
      throw new DataCorrectException(sqlException, oldKey);
    }
    catch (DataDuplicateKeyException ex){
      throw new DataCorrectException(ex,oldKey);
    }
    catch (DataUpdateConcurrencyException ex) {
      throw new DataCorrectException(ex, oldKey);
    }
    catch (DataFinderException ex) {
      throw new DataCorrectException(ex, oldKey);
    }
    finally {
      closeConnection(connection, statement);
    }
  }

  private PointInTimeData correctBase(DataKey oldKey, Data newData)
    throws DataConnectionException, DataDeadlockException, DataCorrectException {
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    PointInTimeKey key = (PointInTimeKey)oldKey;
    PointInTimeData dataToReturn = null;

    try {
      // Same steps as correct, but without any concurrency check or update; used only for later
      // items of a concurrency group.
      connection = getConnection();
      //validate
      mobjValidator.validateCorrectBase(connection,this,key,(PointInTimeData)newData);
      // insert the corrected record
      statement = createInsertStatement(connection, (PointInTimeData)newData);
      resultSet = statement.executeQuery();

      if (!resultSet.next()) {
        throw new DataCorrectException(
          newData,
          "Did not update, no db exception thrown");
      }
      dataToReturn =
        (PointInTimeData) createValueObject(resultSet);

      statement.close();
      statement = null;
      // logically delete the original record
      statement =
        createLogicalDeleteStatement(
          connection,
          key,
          ((PointInTimeKey)dataToReturn.getDataKey()).getCreateDateTimestamp());

      if (statement.executeUpdate() <= 0) {
        throw new DataCorrectException(
          key,
          "Did not update, no db exception thrown");
      }
      return dataToReturn;
    }
    catch (SQLException sqlException) {
      if (isDeadlock(sqlException)) {
        throw new DataDeadlockException(sqlException);
      }
      throw new DataCorrectException(sqlException, oldKey);
    }
    catch (DataDuplicateKeyException ex) {
      throw new DataCorrectException(ex, oldKey);
    }
    catch (DataFinderException ex){
      throw new DataCorrectException(ex,oldKey);
    }
    finally{
      closeConnection(connection,statement);
    }
  }

  public Collection<? extends PointInTimeData> createAll(Collection<? extends Data> newDatas)
        throws DataCreateException,DataDuplicateKeyException,DataConnectionException, DataDeadlockException {


    Collection<PointInTimeData> newCollection = new Vector<PointInTimeData> ();
    Iterator<? extends Data>  dataIt =  newDatas.iterator();
    Map<DataKey,ConcurrencyData> newConcys = new Hashtable<DataKey,ConcurrencyData>();
    Map<DataKey,ConcurrencyData> oldConcys = new Hashtable<DataKey,ConcurrencyData>();

    // push down concurrency data
    while(dataIt.hasNext()) {
      PointInTimeData data = (PointInTimeData)dataIt.next();
      ConcurrencyData oldConcyData = data.getConcurrencyData();

      //if blank leave it alone
      if(!(oldConcyData instanceof BlankConcurrencyData)) {
        setConcurrencyData(oldConcyData);
      }

      // Same grouping rule as correctAll: the first item per concurrency key runs create, and
      // later ones run createBase and reuse its result.
      if(newConcys.containsKey(oldConcyData.getKey())){
        //already set concurrency for this record so DAO is no longer a free agent
        if(!oldConcys.get(oldConcyData.getKey()).equals(oldConcyData)){
          throw new EnvironmentException("Concurrency timestamp is invalid: " + data);//if concy is wrong bomb
        }
        data = createBase(data);
        data.setConcurrencyData(newConcys.get(oldConcyData.getKey()));
        newCollection.add(data);
      } else {
        data = (PointInTimeData) create(data);
        oldConcys.put(oldConcyData.getKey(),oldConcyData);
        newConcys.put(oldConcyData.getKey(),data.getConcurrencyData());
        newCollection.add(data);
      }
    }
    return newCollection;
  }

  /**
   * Implementation of the DAO Pattern for create.
   *
   * @param newData the Data object to be created.
   * @return the created data object.
   * @throws DataCreateException if a data constraint is violated.
   * @throws DataDuplicateKeyException if another Data exists with the same primary key.
   * @throws DataConnectionException if there is a problem connecting with the database.
   * @throws DataDeadlockException if a deadlock occurs
   */
  public Data create(Data newData)
    throws DataCreateException, DataDuplicateKeyException, DataConnectionException, DataDeadlockException {
    mobjValidator.validateInstance(newData);
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    PointInTimeData pitData = (PointInTimeData) newData;

    try {
      // The overlap and concurrency checks run before the insert, because the new row would
      // otherwise overlap itself.
      connection = getConnection();
      //validate
      mobjValidator.validateCreate(connection,this,pitData);
      // write the INSERT statement
      statement = createInsertStatement(connection, pitData);
      resultSet = statement.executeQuery();

      if (!resultSet.next()) {
        throw new DataCreateException(
          pitData,
          "Did not insert, no db exception thrown");
      }
      pitData = (PointInTimeData) createValueObject(resultSet);

      statement.close();
      statement = null;

      // Except under a TableConcurrencyManager, create concurrency is updated and the record is
      // re-read at its effective date with an infinite view, so the returned object reflects that
      // update. Under a TableConcurrencyManager the row read back from the insert is returned as
      // it is.
      if (!(getConcurrencyManager() instanceof TableConcurrencyManager)) {
        getConcurrencyManager().updateCreateConcurrency(
          connection,
          this,
          newData.getConcurrencyData());
        pitData = (PointInTimeData) findByPrimaryKey(pitData.getDataKey(),pitData.getEffectiveDate(),PointInTimeDAO.INFINITY_DATE);
      }

      return pitData;
    }
    catch (SQLException sqlException) {
      // A duplicate key is checked before a deadlock, so a constraint violation is reported as
      // DataDuplicateKeyException.
      if (isDuplicateKey(sqlException)) {
        throw new DataDuplicateKeyException(sqlException);
      }
      if (isDeadlock(sqlException)) {
        throw new DataDeadlockException(sqlException);
      }
      throw new DataCreateException(sqlException, newData);
    }
    catch (DataConcurrencyException ex) {
      throw new DataCreateException(ex, newData);
    }
    catch (DataFinderException ex) {
      throw new DataCreateException(ex, newData);
    }
    finally {
      closeConnection(connection, statement);
    }
  }

  private PointInTimeData createBase(PointInTimeData newData) 
  throws DataCreateException,DataConnectionException, DataDeadlockException {
    
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;

    try {
      // No concurrency check or update happens here; used only for later items of a concurrency
      // group.
      connection = getConnection();
      //validate
      mobjValidator.validateCreateBase(connection,this,newData);
      // write the INSERT statement
      statement = createInsertStatement(connection, newData);
      resultSet = statement.executeQuery();

      if (!resultSet.next()) {
        throw new DataCreateException(
          newData,
          "Did not insert, no db exception thrown");
      }
      return(PointInTimeData) createValueObject(resultSet);

    }
    catch (SQLException sqlException) {
      if (isDuplicateKey(sqlException)) {
        throw new DataDuplicateKeyException(sqlException);
      }
      if (isDeadlock(sqlException)) {
        throw new DataDeadlockException(sqlException);
      }
      throw new DataCreateException(sqlException, newData);
    }
    catch (DataFinderException ex) {
      throw new DataCreateException(ex, newData);
    }
    finally {
      closeConnection(connection, statement);
    }
  }

  public Collection<? extends PointInTimeKey> expireAll(Collection<? extends PointInTimeKey> oldKeys, Date expiryDate)
      throws DataExpireException,DataDeadlockException,DataConnectionException, DataConcurrencyException {
    
    Collection<PointInTimeKey> newCollection = new Vector<PointInTimeKey> ();
    Iterator<? extends PointInTimeKey>  dataIt =  oldKeys.iterator();
    Map<DataKey,ConcurrencyData> newConcys = new Hashtable<DataKey,ConcurrencyData>();
    Map<DataKey,ConcurrencyData> oldConcys = new Hashtable<DataKey,ConcurrencyData>();

    while(dataIt.hasNext()) {
      PointInTimeKey dataKey = dataIt.next();
      ConcurrencyData oldConcyData = dataKey.getConcurrencyData();

      //if blank leave it alone
      if(!(oldConcyData instanceof BlankConcurrencyData)) {
        setConcurrencyData(oldConcyData);
      }

      // Same grouping rule as correctAll: the first item per concurrency key runs expire, and
      // later ones run expireBase and reuse its result.
      if(newConcys.containsKey(oldConcyData.getKey())){
        //already set concurrency for this record so DAO is no longer a free agent
        if(!oldConcys.get(oldConcyData.getKey()).equals(oldConcyData)){
          throw new EnvironmentException("Concurrency timestamp is invalid: " + dataKey);//if concy is wrong bomb
        }
        dataKey = expireBase(dataKey,expiryDate);
        dataKey.setConcurrencyData(newConcys.get(oldConcyData.getKey()));
        newCollection.add(dataKey);
      } else {
        dataKey = expire(dataKey,expiryDate);
        oldConcys.put(oldConcyData.getKey(),oldConcyData);
        newConcys.put(oldConcyData.getKey(),dataKey.getConcurrencyData());
        newCollection.add(dataKey);
      }
    }


    return newCollection;
  }
  /**
   * Implementation of the DAO Pattern for expire.
   *
   * @param oldKey     the Key of the Data object to expire.
   * @param expiryDate the date to expire the object with
   * @return the key of the expired data object.
   * @throws DataExpireException
   * @throws DataConnectionException   if there is a problem connecting with the database.
   */
  public PointInTimeKey expire(DataKey oldKey, Date expiryDate)
    throws DataExpireException, DataDeadlockException, DataConnectionException, DataConcurrencyException {
    mobjValidator.validateInstanceKey(oldKey);
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    PointInTimeData retrievedData = null;
    Data data = null;
    PointInTimeKey keyToReturn = null;

    try {
      connection = getConnection();

      // find the original record
      statement =
        createFindStatement(
          connection,
          expiryDate,
          INFINITY_DATE,
          getPhysicalKeyMap(oldKey));
      resultSet = statement.executeQuery();

      while(resultSet.next()){
          // Each row overwrites the previous one, so the row kept is the earliest effective date
          // in the find order.
          retrievedData = (PointInTimeData)createValueObject(statement.getResultSet());
      }
      statement.close();
      statement = null;

      // check the result
      if (retrievedData == null) {
        throw new DataExpireException(
          oldKey,
          "Could not find original Data to be expired");
      }
      mobjValidator.validateExpire(connection,this,oldKey,retrievedData,expiryDate);
      // The original is re-inserted with the new expiry date and then logically deleted, rather
      // than updated in place.
      retrievedData.setExpiryDate(expiryDate);
      statement = createInsertStatement(connection, retrievedData);
      resultSet = statement.executeQuery();

      //have to make a ref or test to see if we got it back.
      if (!resultSet.next()) {
        throw new DataExpireException(
          retrievedData,
          "Did not update, no db exception thrown");
      }

      data =  createValueObject(resultSet);
      statement.close();
      statement = null;

      // Concurrency is advanced after the shortened copy is inserted and before the original is
      // logically deleted.
      ConcurrencyData concy = getConcurrencyManager().updateConcurrency(connection,this,oldKey.getConcurrencyData());

      keyToReturn = (PointInTimeKey)((PointInTimeData)data).getDataKey();
      keyToReturn.setConcurrencyData(concy);

      statement =
        createLogicalDeleteStatement(connection, (PointInTimeKey)oldKey, keyToReturn.getCreateDateTimestamp());

      // The original is stamped with the copy's create timestamp; zero rows means it was already
      // logically deleted.
      if (statement.executeUpdate() <= 0) {
        throw new DataExpireException(
          oldKey,
          "Did not update, no db exception thrown");
      }
      statement.close();
      statement = null;
      return keyToReturn;
    }
    catch (SQLException sqlException) {
      sqlException.printStackTrace();
      if (isDeadlock(sqlException)) {
        throw new DataDeadlockException(sqlException);
      }
      throw new DataExpireException(sqlException, oldKey);
    }
    catch (DataUpdateConcurrencyException ex) {
      throw new DataExpireException(ex, oldKey);
    }
    finally {
      closeConnection(connection, statement);
    }
  }

  private PointInTimeKey expireBase(DataKey oldKey, Date expiryDate)
    throws DataExpireException, DataDeadlockException, DataConnectionException {
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    PointInTimeData retrievedData = null;
    PointInTimeData data = null;
    PointInTimeKey keyToReturn = null;

    try {
      connection = getConnection();

      // find the original record
      statement =
        createFindStatement(
                connection,
                expiryDate,
                INFINITY_DATE,
                getPhysicalKeyMap(oldKey));
      resultSet = statement.executeQuery();

      while(resultSet.next()){
        retrievedData = (PointInTimeData)createValueObject(statement.getResultSet());
      }
      statement.close();
      statement = null;

      // Same steps as expire, but without the concurrency check or update.
      if (retrievedData == null) {
        throw new DataExpireException(
          oldKey,
          "Could not find original Data to be expired");
      }
      mobjValidator.validateExpireBase(connection,this,oldKey,retrievedData,expiryDate);
      retrievedData.setExpiryDate(expiryDate);
      statement = createInsertStatement(connection, retrievedData);
      resultSet = statement.executeQuery();

      //have to make a ref or test to see if we got it back.
      if (!resultSet.next()) {
        throw new DataExpireException(
          retrievedData,
          "Did not update, no db exception thrown");
      }

      data =  (PointInTimeData)createValueObject(resultSet);
      statement.close();
      statement = null;

      keyToReturn = (PointInTimeKey)data.getDataKey();

      statement =
        createLogicalDeleteStatement(connection, (PointInTimeKey)oldKey, keyToReturn.getCreateDateTimestamp());

      if (statement.executeUpdate() <= 0) {
        throw new DataExpireException(
          oldKey,
          "Did not update, no db exception thrown");
      }
      return keyToReturn;
    }
    catch (SQLException sqlException) {
      sqlException.printStackTrace();
      if (isDeadlock(sqlException)) {
        throw new DataDeadlockException(sqlException);
      }
      throw new DataExpireException(sqlException, oldKey);
    }
    finally {
      closeConnection(connection, statement);
    }
  }

  /**
    * Implements the finder functionality to retrieve all Data for a given PointInTimeKey.
    * This implementation will provide full PIT functionality - the results returned will be
    * the valid PIT object as well as any logically deleted objects.
    *
    * This is just a convenience method that calls findAll(null, targetDate, viewDate).
    * @param targetDate - The target effective date to use in the select.
    * @param viewDate - The view date to use in the select.  The PIT system would return all objects that have a
    * CreateTimestamp earlier than or equal to the end date of the view date.
    * @throws DataFinderException - Any finder exception
    * @throws DataDeadlockException
    * @throws DataConnectionException
    * @return Collection - The results of the find.  When using PIT more than one object can be returned to support
    * viewing logically deleted data.
  */

  public Collection findAll(Date targetDate, Date viewDate)
      throws DataFinderException, DataDeadlockException, DataConnectionException {
    // Passing a null key searches every logical key at the given target and view dates.
    return findAll(null, targetDate, viewDate);
  }


  /**
    * Implements the finder functionality to retrieve all Data for a given PointInTimeKey.
    * This implementation will provide full PIT functionality - the results returned will be
    * the valid PIT object as well as any logically deleted objects.
    *
    * @param partialKey - The non-PIT aware partial key to use in the select.
    * @param targetDate - The target effective date to use in the select.
    * @param viewDate - The view date to use in the select.  The PIT system would return all objects that have a
    * CreateTimestamp earlier than or equal to the end date of the view date.
    * @throws DataFinderException - Any finder exception
    * @throws DataDeadlockException
    * @throws DataConnectionException
    * @return Collection - The results of the find.  When using PIT more than one object can be returned to support
    * viewing logically deleted data.
  */

  public Collection<? extends PointInTimeData> findAll(DataKey partialKey, Date targetDate, Date viewDate)
      throws DataFinderException, DataDeadlockException, DataConnectionException {
    Connection conn = null;
    PreparedStatement stmnt = null;
    // A null partial key is allowed and searches without key values; any other key that is not a
    // PointInTimeKey is rejected.
    if (!(partialKey instanceof PointInTimeKey)){
      if(partialKey != null) {
        throw new EnvironmentException("Must use an instance of PointInTimeKey");
      }
    }
    PointInTimeKey key = (PointInTimeKey)partialKey;

    try {
      conn = getConnection();
      mobjValidator.validateFind(conn,this,targetDate,viewDate);
      stmnt = createFindStatement(conn,  targetDate, viewDate, getLogicalKeyMap(key));

      ResultSet rs = stmnt.executeQuery();
      Collection<PointInTimeData> vos = new Vector<PointInTimeData>();

      while (rs.next()) {
        PointInTimeData data =(PointInTimeData)  createValueObject(rs);
        vos.add(data);

      }
      // An empty result is never returned: no rows always raises DataNotFoundException.
      if (vos.isEmpty()) {
        throw new DataNotFoundException();
      }
      return vos;
    }
    catch (SQLException sqlException) {
      if (isDeadlock(sqlException)) {
        throw new DataDeadlockException(sqlException);
      }
      throw new DataFinderException(sqlException);
    }
    finally {
      closeConnection(conn, stmnt);
    }
  }

  /**
    * Implements the union functionality to compare a PIT object against the records in the system
    * and returning any records that contain the same keys and have an effective date range
    * that is not mutually exclusive of the supplied data object.
    *
    * @param data the PIT object to compare against
    * @throws DataFinderException
    * @throws DataDeadlockException
    * @throws DataConnectionException
    * @return Collection - The results of the find.
  */

  public Collection findAllUnion(PointInTimeData data)
      throws DataFinderException, DataDeadlockException, DataConnectionException {
    Connection conn = null;
    PreparedStatement stmnt = null;
    log("PitUnion", INFO);

    try {
      conn = getConnection();
      stmnt = createFindStatementUnion(conn,  data);

      ResultSet rs = stmnt.executeQuery();
      Collection<PointInTimeData> vos = new Vector<PointInTimeData>();

      while (rs.next()) {
        PointInTimeData d =(PointInTimeData)  createValueObject(rs);
        vos.add(d);
      }
      // No overlapping row is reported by throwing DataNotFoundException, which the create and
      // correct validators rely on.
      if (vos.isEmpty()) {
        throw new DataNotFoundException();
      }
      return vos;
    }
    catch (SQLException sqlException) {
      if (isDeadlock(sqlException)) {
        throw new DataDeadlockException(sqlException);
      }
      throw new DataFinderException(sqlException);
    }
    finally {
      closeConnection(conn, stmnt);
    }
  }

  /**
   * Implements the finder functionality to return one Data value object for a given PIT key. If more than
   * one value object is found, an exception is thrown
   *
   * @throws DataFinderException Any finder exception
   * @throws DataDeadlockException
   * @throws DataConnectionException
   * @throws DataFinderSingletonException
   * @return Data
   */
  public Data findByPrimaryKey(DataKey key, Date targetDate, Date viewDate)
    throws DataFinderException, DataDeadlockException, DataConnectionException, DataFinderSingletonException {
    Collection<? extends PointInTimeData> vos = findAll(key, targetDate, viewDate);

    // No rows already raised DataNotFoundException in findAll, so next() below always has a row.
    if (vos.size() > 1) {
      throw new DataFinderSingletonException(DataException.ERROR);
    }
    return vos.iterator().next();
  }

  /**
   *
   * Implementation of the DAO Pattern for Removes a collection of objects.
   * PointInTimeObjects will be logically deleted.
   *
   * @throws DataRemoveException if a data constraint is violated.
   * @throws DataDeadlockException if a deadlock occurs
   * @throws DataConcurrencyException if a concurrency conflict occurs
   * @throws DataConnectionException if there is a problem connecting with the database.
   * @return the removed key objects.
   *
   */
  
  public Collection<? extends PointInTimeKey> removeAll(Collection<? extends PointInTimeKey> oldKeys)
      throws DataRemoveException,DataDeadlockException,DataConnectionException, DataConcurrencyException {
    Collection<PointInTimeKey> newCollection = new Vector<PointInTimeKey>();
    Iterator<? extends PointInTimeKey> dataIt = oldKeys.iterator();
    Map<DataKey, ConcurrencyData> newConcys = new Hashtable<DataKey, ConcurrencyData>();
    Map<DataKey, ConcurrencyData> oldConcys = new Hashtable<DataKey, ConcurrencyData>();

    while (dataIt.hasNext()) {
      PointInTimeKey dataKey = dataIt.next();
      ConcurrencyData oldConcyData = dataKey.getConcurrencyData();

      //if blank leave it alone
      if (!(oldConcyData instanceof BlankConcurrencyData)) {
        setConcurrencyData(oldConcyData);
      }

      // Same grouping rule as correctAll: the first item per concurrency key runs remove, and
      // later ones run removeBase and reuse its result.
      if (newConcys.containsKey(oldConcyData.getKey())) {
        //already set concurrency for this record so DAO is no longer a free agent
        if (!oldConcys.get(oldConcyData.getKey()).equals(oldConcyData)) {
       throw new EnvironmentException("Concurrency timestamp is invalid: " + dataKey);//if concy is wrong bomb
        }
        dataKey = removeBase(dataKey);
        dataKey.setConcurrencyData( newConcys.get(
            oldConcyData.getKey()));
        newCollection.add(dataKey);
      }
      else {
        dataKey = remove(dataKey);
        oldConcys.put(oldConcyData.getKey(), oldConcyData);
        newConcys.put(oldConcyData.getKey(), dataKey.getConcurrencyData());
        newCollection.add(dataKey);
      }
    }
    return newCollection;
  }


  /**
   * Implementation of the DAO Pattern for Removes a PointInTimeObject. The record is logically deleted.
   *
   * @param oldKey the key of the Data to be deleted.
   * @throws DataRemoveException if a data constraint is violated.
   * @throws DataDeadlockException if a deadlock occurs
   * @throws DataConcurrencyException if a concurrency conflict occurs
   * @throws DataConnectionException if there is a problem connecting with the database.
   * @return the removed key object.
   *
   */
  public PointInTimeKey remove(PointInTimeKey oldKey)
      throws DataRemoveException,DataDeadlockException,DataConnectionException, DataConcurrencyException {

    Connection connection = null;
    PreparedStatement statement = null;
    mobjValidator.validateInstanceKey(oldKey);
    try {
      connection = getConnection();
      mobjValidator.validateRemove(connection,this,oldKey);
      // A null logical delete timestamp stamps the row with the database's current timestamp.
      statement = createLogicalDeleteStatement(connection, oldKey,null);

      // Zero rows means the key has no live row, either because it is unknown or because it was
      // already logically deleted.
      if (statement.executeUpdate() <= 0) {
        throw new DataRemoveException(
            oldKey,"Did not update, no db exception thrown");
      }

      // The same key instance is returned, carrying the advanced concurrency data.
      oldKey.setConcurrencyData(
      getConcurrencyManager().updateConcurrency(
          connection,
          this,
          oldKey.getConcurrencyData()));

      return oldKey;
    }
    catch (SQLException sqlException) {
      if (isDeadlock(sqlException)) {
        throw new DataDeadlockException(sqlException);
      }
      throw new DataRemoveException(sqlException, oldKey.toString());

    }
    catch (DataUpdateConcurrencyException ex) {
      throw new DataRemoveException(ex, oldKey);
    }
    finally {
      closeConnection(connection, statement);
    }
  }

  private PointInTimeKey removeBase(PointInTimeKey oldKey)
      throws DataRemoveException,DataDeadlockException,DataConnectionException{

    Connection connection = null;
    PreparedStatement statement = null;

    try {
      connection = getConnection();
      mobjValidator.validateRemoveBase(connection,this,oldKey);
      // Same logical delete as remove, but without any concurrency check or update.
      statement = createLogicalDeleteStatement(connection, oldKey,null);

      if (statement.executeUpdate() <= 0) {
        throw new DataRemoveException(
            oldKey,"Did not update, no db exception thrown");
      }
      return oldKey;
    }
    catch (SQLException sqlException) {
      if (isDeadlock(sqlException)) {
        throw new DataDeadlockException(sqlException);
      }
      throw new DataRemoveException(sqlException, oldKey.toString());
    }
    finally {
      closeConnection(connection, statement);
    }
  }


  /**
   * Creates the find statement for PIT records. The given key field names and values are added to the
   * find statement, restricted by the target date (if any) and the view date.
   *
   * @param  targetDate of Data
   * @param  viewDate
   * @throws SQLException if a data access problem occurs getting the dao objects
   * @return a find PreparedStatement object.
   *
   */
  protected PreparedStatement createFindStatement(Connection connection,
    Date targetDate,
    Date viewDate,
    Map<String, Object> values) 
  throws SQLException{
    PreparedStatement statement = null;
  
    StringBuffer sqlStringBuffer = new StringBuffer();
  
    sqlStringBuffer.append(getConcurrencyManager().getPartialSelectString(this));
    sqlStringBuffer.append(" WHERE ");
    // The SQL text is built first and values are bound after preparing. The binding order must
    // follow the clause order written by appendFindStatement.
    appendFindStatement(sqlStringBuffer, targetDate,values);
    log(sqlStringBuffer);
  
    statement =
      connection.prepareStatement(sqlStringBuffer.toString());
    appendFindStatementValues(sqlStringBuffer, statement, targetDate, viewDate, values);
    log(sqlStringBuffer, INFO);
    return statement;
  }
  
  /**
   * Creates the find statement for records with the same logical key whose effective date range
   * overlaps that of the given data object.
   *
   * @param data
   * @throws SQLException if a data access problem occurs getting the dao objects
   * @return a find PreparedStatement object.
   *
   */
  protected PreparedStatement createFindStatementUnion(Connection connection,PointInTimeData data)
      throws SQLException{
    PreparedStatement statement = null;
    StringBuffer sqlStringBuffer = new StringBuffer();
    Map<String,Object> keyValues = getLogicalKeyMap(data);
    sqlStringBuffer.append(getConcurrencyManager().getPartialSelectString(this));
    sqlStringBuffer.append(" WHERE ");
    // Two ranges overlap when each starts before the other ends, with both ends exclusive:
    // existing effective < new expiry and existing expiry > new effective. A new range [10,20)
    // against an existing [20,30) gives 20 < 20, which is false, so ranges that only touch are not
    // duplicates; a new range [10,21) would match.
    sqlStringBuffer.append("A." + getEffectiveDateFieldName());
    sqlStringBuffer.append(" < ? AND ");
    sqlStringBuffer.append("A." + getExpiryDateFieldName());
    sqlStringBuffer.append(" > ? AND ");
    // Only live rows, whose logical delete timestamp is exactly infinity, take part in the overlap
    // test.
    sqlStringBuffer.append("A." + getLogicalDeleteFieldName());
    sqlStringBuffer.append(" = "+SQLUtils.fullyFormattedInfinityTimestamp(this.getDatabaseManager()) +" ");
    sqlStringBuffer.append(" AND ");
    appendQualifiedFieldNames(sqlStringBuffer,keyValues.size());

    if (getConcurrencyManager().getConcurrency() != null){
      sqlStringBuffer.append(getConcurrencyManager().getConcurrencyAndClauseForPrepared());
    } else {
      sqlStringBuffer.append(getConcurrencyManager().getConcurrencyAndClause("A",this.getPrimaryKeyFieldNames()));
    }
    sqlStringBuffer.append(" ORDER BY ");
    sqlStringBuffer.append(getEffectiveDateFieldName());
    sqlStringBuffer.append(" DESC, ");
    sqlStringBuffer.append(getCreateTimestampFieldName());
    sqlStringBuffer.append(" DESC ");

    log(sqlStringBuffer);
    statement =
      connection.prepareStatement(sqlStringBuffer.toString());

    //expire date
    Date expiryDate = data.getExpiryDate();
    // Parameter 1 pairs with "effective < ?", so the new expiry date is bound first. A null expiry
    // is open-ended and is compared as INFINITY_DATE.
    if(expiryDate==null){
      setStatementValue(statement,1,INFINITY_DATE,sqlStringBuffer);
    } else {
      setStatementValue(statement,1,expiryDate,sqlStringBuffer);
    }
    //ed
    Date effectiveDate = data.getEffectiveDate();
    // A null effective date is compared as MINIMUM_DATE, so a missing bound overlaps every
    // existing range on that side.
    if(effectiveDate==null){
      setStatementValue(statement,2,MINIMUM_DATE,sqlStringBuffer);
    } else {
      setStatementValue(statement,2,effectiveDate,sqlStringBuffer);
    }
    //normal key values
    addStatementValues(statement, keyValues, 3, sqlStringBuffer);
    //concurrency
    if(getConcurrencyManager().getConcurrency() != null){
      // Concurrency placeholders here start after all key values, counting every one of them,
      // unlike the count used by the plain find statement.
      getConcurrencyManager().populateConcurrencyForPrepared(statement,keyValues.size()+3,getConcurrencyManager().getConcurrency(),sqlStringBuffer,this);
    }
    log(sqlStringBuffer, INFO);
    return statement;
  }

  /**
   * Creates the insert statement for a PIT record. The create timestamp is set to the current
   * timestamp and the logical delete timestamp to infinity.
   *
   * @param data the data to insert
   * @throws SQLException
   * @return a statement
   */
  protected PreparedStatement createInsertStatement(Connection connection, PointInTimeData data) throws SQLException{
    checkTrackingUserId(data);
    StringBuffer sqlStringBuffer = new StringBuffer();
    PreparedStatement statement = null;
    sqlStringBuffer = appendInsertStatement(sqlStringBuffer);
    sqlStringBuffer.append(") VALUES (");
    // Placeholders and bound values must agree. Both skip the create and logical delete columns
    // and every column flagged in the null indicators, otherwise the parameter indexes shift.
    sqlStringBuffer = appendInsertStatementHolders(sqlStringBuffer,data.getNullIndicators());
    // The create timestamp always comes from the database's current timestamp and the logical
    // delete timestamp is always infinity. Values held in the data object for those two columns
    // are ignored.
    sqlStringBuffer.append(SQLUtils.getCurrentTimestampString(this.getDatabaseManager()) + ", "
          + SQLUtils.fullyFormattedInfinityTimestamp(this.getDatabaseManager()) + ")");
    this.getDatabaseManager().wrapSQL(sqlStringBuffer,getDatabaseFieldNames());

    log(sqlStringBuffer);

    statement =
        connection.prepareStatement(sqlStringBuffer.toString());
    appendInsertStatementValues(sqlStringBuffer, statement, data);
    log(sqlStringBuffer, INFO);

    return statement;
  }


  /**
   * This method creates a statement that updates the LogicalDeleteTimestamp for a record.
   * It is used when creating PIT records to maintain the PIT integrity.
   *
   * @param key the key of the record to logically delete
   * @param logicalDelete the logical delete timestamp, or null for the current timestamp
   * @throws SQLException
   * @return a statement
   */
  protected PreparedStatement createLogicalDeleteStatement(Connection connection, PointInTimeKey key, Timestamp logicalDelete) throws SQLException{
    StringBuffer sqlStringBuffer = new StringBuffer();
    Timestamp createTimestamp = (Timestamp)this.getAttributeValue(this.getCreateTimestampFieldName(),key);

    sqlStringBuffer.append("UPDATE ");
    appendFullTableName(sqlStringBuffer);
    sqlStringBuffer.append(" SET ");
    sqlStringBuffer.append(getLogicalDeleteFieldName());
    sqlStringBuffer.append(" = ");
    if(logicalDelete == null){
      sqlStringBuffer.append(SQLUtils.getCurrentTimestampString(this.getDatabaseManager()));
    } else {
      // The old row is stamped with the create timestamp of its replacement, so for any view
      // moment T the find statement sees exactly one of the two. It sees the old row while T is at
      // or before that timestamp, and the new row once the timestamp is earlier than T. For a
      // replacement created at instant 100, a view at 100 still sees the old row and a view at 101
      // sees only the new one.
      sqlStringBuffer.append(SQLUtils.fullyFormatTimestamp(this.getDatabaseManager(),logicalDelete));
    }
    sqlStringBuffer.append(" WHERE ");
    sqlStringBuffer.append(getCreateTimestampFieldName());
    sqlStringBuffer.append(" = ? AND ");
    // Only a row whose logical delete timestamp is still at or above infinity matches. A row
    // already logically deleted therefore updates nothing, every caller turns a count of zero into
    // an exception, and repeating the same change or expire fails the second time.
    sqlStringBuffer.append(getLogicalDeleteFieldName());
    sqlStringBuffer.append(" >= "+SQLUtils.fullyFormattedInfinityTimestamp(this.getDatabaseManager()) +" ");
    if (getPrimaryKeyFieldNames() != null){
      sqlStringBuffer.append(" AND ");
      appendKeyFieldNames(sqlStringBuffer);
    }



    log(sqlStringBuffer);

    PreparedStatement statement =
      connection.prepareStatement(sqlStringBuffer.toString());
    // Parameter 1 is the create timestamp read from the key; the logical key values are bound from
    // parameter 2 onward.
    setStatementValue(statement,1,createTimestamp,sqlStringBuffer);
    addStatementValues(statement,getLogicalKeyMap(key),2,sqlStringBuffer);

    log(sqlStringBuffer, INFO);

    return statement;
  }


  /**
   * Finds the data base on the key values
   *
   * @throws DataFinderException if a data access problem occurs getting the DAO object
   * @throws DataDeadlockException if a deadlock occurs
   * @throws DataConnectionException if a data access problem occurs getting a data connection
   * @returns a Collection
   */
  @Override
  protected Collection<Data> privateFind(Map<String, Object> values)
      throws DataFinderException,DataDeadlockException , DataConnectionException {
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    try{
      connection = getConnection();
      //no target date
      statement = createFindStatement(connection, null, INFINITY_DATE,values);
      resultSet =  statement.executeQuery();

      Collection<Data> valueObjects = new Vector<Data>();

      while(resultSet.next()){
        Data data = createValueObject(resultSet);
        valueObjects.add(data);

      }

      // An empty result raises DataNotFoundException instead of returning an empty collection.
      if(valueObjects.isEmpty()){
        throw new DataNotFoundException();
      }
      return valueObjects;
    } catch (SQLException sqlException){
      if (isDeadlock(sqlException)) {
        throw new DataDeadlockException(sqlException);
      }
      throw new DataFinderException(sqlException);
    }
    finally {
      closeConnection(connection, statement);
    }

  }


  private String appendFindStatement(StringBuffer sqlStringBuffer,
    Date targetDate,
    Map<String, Object> values) {
    if(targetDate!=null){
      // Validity is half-open: a row with effective 10 and expiry 20 matches target dates 10
      // through 19 but not 20.
      sqlStringBuffer.append("A."+getEffectiveDateFieldName());
      sqlStringBuffer.append(" <= ? AND ");
      sqlStringBuffer.append("A."+getExpiryDateFieldName());
      sqlStringBuffer.append(" > ? AND ");
    }
    sqlStringBuffer.append("A."+getCreateTimestampFieldName());
    sqlStringBuffer.append(" < ? AND ");
    sqlStringBuffer.append("A."+getLogicalDeleteFieldName());
    sqlStringBuffer.append(" >= ?");

    // Only a value other than "" writes a condition.
    if(Collections.frequency(values.values(), "") < values.size()){
      sqlStringBuffer.append(" AND ");
      appendQualifiedFieldNames(sqlStringBuffer,values);
    }

    if (getConcurrencyManager().getConcurrency() != null){
      sqlStringBuffer.append(getConcurrencyManager().getConcurrencyAndClauseForPrepared());
    } else {
      sqlStringBuffer.append(getConcurrencyManager().getConcurrencyAndClause("A",this.getPrimaryKeyFieldNames()));

    }
    // Results come newest effective date first, then newest create timestamp first. change and
    // expire rely on this order when they keep the last row read.
    sqlStringBuffer.append(" ORDER BY " + getEffectiveDateFieldName()+" DESC, ");
    sqlStringBuffer.append(getCreateTimestampFieldName()+" DESC ");
    return sqlStringBuffer.toString();
  }

  private void appendFindStatementValues(StringBuffer sqlStringBuffer,
      PreparedStatement statement,
      Date targetDate,
      Date viewDate,
      Map<String, Object> valueMap
      )
    throws SQLException {
    Iterator<Object> it = valueMap.values().iterator();
    int realSize = 0;
    int i = 1;

    // The target date is bound twice, matching "effective <= ?" and "expiry > ?" in the order
    // appendFindStatement wrote them.
    if(targetDate!=null){
      setStatementValue(statement,i++,targetDate,sqlStringBuffer);
      setStatementValue(statement,i++,targetDate,sqlStringBuffer);
    }

    Timestamp timestamp = null;

    if(viewDate == null){
      timestamp = INFINITY_TIMESTAMP;
    } else {
      // The view date covers its whole day: a view date D becomes the timestamp D 23:59:59.999999,
      // so rows created at any time on D are visible. The same timestamp is bound to the create
      // timestamp clause (strictly earlier) and to the logical delete clause (at or after).
      // Together they select rows that existed and were not yet logically deleted at that moment.
      // A null view date uses INFINITY_TIMESTAMP instead.
      timestamp = Timestamp.valueOf(viewDate.toString() + " 23:59:59.999999000");
    }

    setStatementValue(statement,i++,timestamp,sqlStringBuffer);
    setStatementValue(statement,i++,timestamp,sqlStringBuffer);

    if (!valueMap.isEmpty()) {
      addStatementValues(statement,valueMap,i,sqlStringBuffer);
    }
    //get count of actual concurrency objects in case
    //a thin or wide concurrency method is set.

    while(it.hasNext()){
      if( !(it.next().equals("")) ){
        realSize++;
      }
    }
    
    if (getConcurrencyManager().getConcurrency() != null){

      // Concurrency placeholders start right after the key values, counting only values not equal
      // to the empty string. With a target date and two key values, one of them empty, i is 5
      // after the date and view bindings, and concurrency starts at 6.
      getConcurrencyManager().populateConcurrencyForPrepared(
        statement,
        realSize + i,
        getConcurrencyManager().getConcurrency(),
        sqlStringBuffer,
        this);
    }
  }
  
  private StringBuffer appendInsertStatement(StringBuffer sqlStringBuffer){
    sqlStringBuffer.append("INSERT INTO ");
    appendFullTableName(sqlStringBuffer);
    sqlStringBuffer.append(" (");
    // The create and logical delete columns are skipped in the loop and appended last, matching
    // the two literal values written last.
    for (int i = 0; i < getDatabaseFieldNames().length; i++) {
        String fieldName = getDatabaseFieldNames()[i];
        //createTimestamp and logical delete are reserved fields required by PIT
        if (!fieldName.equals(getCreateTimestampFieldName()) && !fieldName.equals(getLogicalDeleteFieldName())){
          sqlStringBuffer.append(fieldName);
          sqlStringBuffer.append(", ");
        }
      }
      sqlStringBuffer.append(getCreateTimestampFieldName());
      sqlStringBuffer.append(", ");
      sqlStringBuffer.append(getLogicalDeleteFieldName());
      return sqlStringBuffer;
  }

  private StringBuffer appendInsertStatementHolders(StringBuffer sqlStringBuffer,boolean [] nullInd) {
     for (int i = 0; i < getDatabaseFieldNames().length; i++) {
       String fieldName = getDatabaseFieldNames()[i];
       //createTimestamp and logical delete are reserved fields required by PIT
       if (!fieldName.equals(getCreateTimestampFieldName()) && !fieldName.equals(getLogicalDeleteFieldName())){
         // Null indicators are indexed by position in getDatabaseFieldNames. An empty array means
         // no column is written as NULL.
         if(nullInd.length != 0 && nullInd[i]){
           sqlStringBuffer.append(" NULL, ");
         } else {
           // Every holder keeps a trailing ", " because the two timestamp literals follow
           // directly.
           sqlStringBuffer.append(" ?, ");
         }
       }

     }
     return sqlStringBuffer;
   }

  private void appendInsertStatementValues(
        StringBuffer sqlStringBuffer,
        PreparedStatement statement,
        PointInTimeData data)
      throws SQLException {
      int index = 1;
      boolean [] nullInd = data.getNullIndicators();
      for (int i = 0; i < getDatabaseFieldNames().length; i++) {
        String fieldName = getDatabaseFieldNames()[i];
        // This skip rule must match appendInsertStatementHolders exactly, so that each "?"
        // receives the value of its own column.
        if (!fieldName.equals(getCreateTimestampFieldName()) && !fieldName.equals(getLogicalDeleteFieldName())
              && (nullInd.length == 0 || !nullInd[i])) {
           Object value = getAttributeValue(fieldName, data);
           setStatementValue(statement, index, value, sqlStringBuffer);
           index++;
        }
      }
  }
}
