package ca.gc.cra.db.framework.concurrency;

import ca.gc.cra.db.framework.dao.NormalizedDAO;
import ca.gc.cra.db.framework.exceptions.DataConcurrencyException;
import ca.gc.cra.db.framework.exceptions.DataConnectionException;
import ca.gc.cra.db.framework.exceptions.DataDeadlockException;
import ca.gc.cra.db.framework.exceptions.DataFinderException;
import ca.gc.cra.db.framework.exceptions.DataUpdateConcurrencyException;
import ca.gc.cra.db.framework.valueobject.Data;
import ca.gc.cra.db.framework.valueobject.DataKey;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Defines all of the necessary methods required to implement
 * a class that is capable of managing Concurrency Operations
 */
public interface ConcurrencyManager {

  /**
   * Verify Concurrency of Normalized DAO
   * @param currentConnection Current Connection
   * @param dao Normalized Data Access Object
   * @param aData Data
   * @throws DataConcurrencyException When Concurrency
   * occurs.
   * @throws DataConnectionException Failure to Connect to DB.
   * @throws DataDeadlockException DB Deadlock Occurs.
   */
  public void performConcurrencyCheck(Connection currentConnection, NormalizedDAO dao, Data aData)
      throws DataConcurrencyException,
         DataConnectionException,
         DataDeadlockException;


  /**
   * Verify Concurrency of Single Table DAO
   * @param currentConnection Current Connection
   * @param dao Normalized Data Access Object
   * @param aData Data
   * @throws DataConcurrencyException When Concurrency
   * occurs.
   * @throws DataConnectionException Failure to Connect to DB.
   * @throws DataDeadlockException DB Deadlock Occurs.
   */
  public void performCreateConcurrencyCheck(Connection currentConnection, NormalizedDAO dao, Data aData)
      throws DataConcurrencyException,
         DataConnectionException,
         DataDeadlockException;


  /**
   * Verify Concurrency of Normalized DAO
   * @param currentConnection Current Connection
   * @param dao Normalized Data Access Object
   * @param aDataKey Data Key
   * @throws DataConcurrencyException When Concurrency
   * occurs.
   * @throws DataConnectionException Failure to Connect to DB.
   * @throws DataDeadlockException DB Deadlock Occurs.
   */
  public void performConcurrencyCheck(Connection currentConnection, NormalizedDAO dao, DataKey aDataKey)
      throws DataConcurrencyException,
         DataConnectionException,
         DataDeadlockException;


  /**
   * Verify Concurrency of Single Table DAO
   * @param currentConnection Current Connection
   * @param dao Normalized Data Access Object
   * @param aDataKey Data Key
   * @throws DataConcurrencyException When Concurrency
   * occurs.
   * @throws DataConnectionException Failure to Connect to DB.
   * @throws DataDeadlockException DB Deadlock Occurs.
   */
  public void performCreateConcurrencyCheck(Connection currentConnection, NormalizedDAO dao, DataKey aDataKey)
      throws DataConcurrencyException,
         DataConnectionException,
         DataDeadlockException;


  /**
   * Update Concurrency of Normalized DAO
   * @param currentConnection Current Connection
   * @param dao Normalized Data Access Object
   * @param concurrencyData Concurrency Data
   * @throws DataConcurrencyException When Concurrency
   * occurs.
   * @throws DataConnectionException Failure to Connect to DB.
   * @throws DataDeadlockException DB Deadlock Occurs.
   * @throws DataUpdateConcurrencyException Failure to update concurrency.
   */
  public ConcurrencyData  updateConcurrency
                        ( Connection currentConnection,
                        NormalizedDAO dao,
                        ConcurrencyData concurrencyData)

   throws DataConcurrencyException,
          DataUpdateConcurrencyException,
          DataConnectionException,
          DataDeadlockException;



  /**
   * Update Concurrency of Normalized DAO.
   * @param currentConnection Current Connection
   * @param dao Normalized Data Access Object
   * @param concurrencyData Concurrency Data
   * @throws DataConcurrencyException When Concurrency
   * occurs.
   * @throws DataConnectionException Failure to Connect to DB.
   * @throws DataDeadlockException DB Deadlock Occurs.
   * @throws DataUpdateConcurrencyException Failure to update concurrency.
   */
  public ConcurrencyData  updateCreateConcurrency
                        ( Connection currentConnection,
                        NormalizedDAO dao,
                        ConcurrencyData concurrencyData)

   throws DataConcurrencyException,
          DataUpdateConcurrencyException,
          DataConnectionException,
          DataDeadlockException;



  /**
   * Find Concurrency of Normalized DAO
   * @param currentConnection Connection
   * @param dao Normalized Data Access Object
   * @param concurrencyData Concurrency Data.
   * @return Concurrency Data of Normalized DAO
   * @throws DataConcurrencyException Concurrency Errors.
   * @throws DataFinderException Failure to execute SQL.
   * @throws DataConnectionException Failure to connect to Database.
   * @throws DataDeadlockException Database deadlock encountered.
   */
  public ConcurrencyData findConcurrency(Connection currentConnection,
                                          NormalizedDAO dao,
                                          ConcurrencyData concurrencyData)
    throws DataConcurrencyException,
           DataFinderException,
           DataConnectionException,
           DataDeadlockException;

  /**
   * Get Partial Select String Containing Concurrency Information.
   *
   * @param normalizedDAO
   * @return String containing all concurrency information to be used in a
   * partial select.
   */
  public String getPartialSelectString(NormalizedDAO normalizedDAO);


  /**
   * Get Long ( normal case ) Concurrency Table Name.
   *
   * @param normalizedDAO
   * @return Long version of  Concurrency Table Name.
   */
  public String getConcurrencyLongTableName(NormalizedDAO normalizedDAO);


  /**
   * Get Short ( transient case ) Concurrency TableId.
   * @param normalizedDAO
   * @return Short ConcurrencyTableId.
   */
  public String getConcurrencyTableId(NormalizedDAO normalizedDAO);

  /**
   * Get Concurrency From Clause
   * @param normalizedDAO
   * @return Concurrency From Clause.
   */
  public String getConcurrencyFromClause(NormalizedDAO normalizedDAO);


  /**
   * Get Normal Concurrency Where Clause.
   * @param concurrencyData Concurrency Data.
   * @return Normal Concurrency Where Clause.
   */
  public String getConcurrencyWhereClause(ConcurrencyData concurrencyData);

  /**
   * Get Concurrency Where Clause without ' Where '
   * and doesn't include any columns with a null value
   * @param tableId Table Id.
   * @param keyColumns Key Columns.
   * @return Concurrency Where Clause.
   */
  public String getConcurrencyWhereClause(String tableId, String[] keyColumns);

  /**
   * Get Concurrency And Clause.
   * @param concurrencyData Concurrency Data.
   * @return Concurrency And Clause.
   */
  public String getConcurrencyAndClause(ConcurrencyData concurrencyData);

  /**
   *  Get Concurrency Table ON Clause for the
   *  concurrency keys
   * @param tableId Table Id.
   * @param keyColumns Key Columns.
   */
  public String getConcurrencyONClause(String tableId, String[] keyColumns);

  /**
   *  Get Concurrency Table JOIN Clause for the DAO
   * @param normalizedDAO
   */
   public String getConcurrencyJOINClause(NormalizedDAO normalizedDAO);


 /**
   * Get Concurrency And Clause without ' And  '
   * and doesn't include any columns with a null value
   * @param tableId Table Id.
   * @param keyColumns Key Columns.
   * @return Concurrency And Clause.
   */
  public String getConcurrencyAndClause(String tableId, String[] keyColumns);


  /**
   * Get Concurrency And Clause to Execute as a Prepared Statement.
   * @return Concurrency And Clause.
   */
  public String getConcurrencyAndClauseForPrepared();


  /**
   *  Take data contained within a Concurrency
   *  ValueObject and populated a Concurrency
   *  PreparedStatment at an index with a buffer.
   *
   *
   * @param aStatement  Prepared Statement
   * @param index Index within prepared statement
   * @param concurrencyData Concurrency Data to Populate
   * @param aBuffer SQL Debug Buffer.
   * @param normalizedDAO
   * @throws SQLException If population fails
   */
  public void populateConcurrencyForPrepared(PreparedStatement aStatement,
                                               int index,
                                               ConcurrencyData concurrencyData,
                                               StringBuffer aBuffer,
                                               NormalizedDAO normalizedDAO)
   throws SQLException ;


  /**
   * Take current row of Resultset to Populate
   * Concurrency Information
   * @param resultSet ResultSet
   * @return Concurrency Data
   * @throws SQLException
   */
  public ConcurrencyData createConcurrencyValueObject(ResultSet resultSet)
                                                         throws SQLException;


  /**
   * Set Concurrency
   * @param concurrencyData
   */
  public void setConcurrency(ConcurrencyData concurrencyData);


  /**
   * @return Concurrency Data.
   */
  public ConcurrencyData  getConcurrency();
}
