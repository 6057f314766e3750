package ca.gc.cra.db.framework.concurrency.tableconcurrency;

import ca.gc.cra.db.framework.Constants;
import ca.gc.cra.db.framework.concurrency.ConcurrencyData;
import ca.gc.cra.db.framework.concurrency.ConcurrencyManager;
import ca.gc.cra.db.framework.dao.NormalizedDAO;
import ca.gc.cra.db.framework.exceptions.DataConcurrencyException;
import ca.gc.cra.db.framework.exceptions.DataConnectionException;
import ca.gc.cra.db.framework.exceptions.DataDeadlockException;
import ca.gc.cra.db.framework.exceptions.DataException;
import ca.gc.cra.db.framework.exceptions.DataFinderException;
import ca.gc.cra.db.framework.valueobject.Data;
import ca.gc.cra.db.framework.valueobject.DataKey;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

/**
 * The TableConcurrencyManager performs concurrency checking
 * at the table level code
 *
 */
public class TableConcurrencyManager implements ConcurrencyManager, Constants {

  /**
   * This manager holds no state: setConcurrency keeps nothing and getConcurrency always returns
   * null.
   */
  public TableConcurrencyManager() {
  }
  
  /**
   * Performs the concurrency checking for strategies of 
   * VALUE and TIMESTAMP
   *
   * @param aConnection     The connection under which the check will be performed
   * @param aDAO            The dao object for the table being checked
   * @param aData           The Data object whose values are to be compared to the database  
   * @throws DataConcurrencyException Occurs when the provided Data object is not current
   * @throws DataConnectionException  Occurs when the system cannot create a connection for the query
   * @throws DataDeadlockException    Occurs when the query has timed-out
   */
  public void performConcurrencyCheck(Connection aConnection, NormalizedDAO aDAO, Data aData) 
    throws DataConcurrencyException, DataConnectionException, DataDeadlockException {
    Data curData = null;
    Timestamp origTstmp = null;
    Timestamp currentTstmp = null;
    // The check runs only when the DAO names an optimistic locking field. Otherwise the operation
    // goes ahead unchecked, and only an INFO log entry records it.
    if (aDAO.getOptimisticLockingFieldName() != null) {
      origTstmp = (Timestamp) aDAO.getAttributeValue(aDAO.getOptimisticLockingFieldName(), aData);
      try {
        // The row is re-read by primary key so that its stored timestamp can be compared with the
        // one aData carried when it was read. Any finder failure is reported as a concurrency
        // failure with the same severity and message.
        curData = aDAO.findByPrimaryKey(aData);
      }
      catch (DataFinderException ex) {
        throw new DataConcurrencyException(ex.getSeverityLevel(), ex.getMessage());
      }
      currentTstmp = (Timestamp) aDAO.getAttributeValue(aDAO.getOptimisticLockingFieldName(), curData);
      // Timestamp.equals includes nanoseconds, so the two values must match exactly. Any write
      // since aData was read makes them differ.
      if (!origTstmp.equals(currentTstmp)) {
        throw new DataConcurrencyException(DataException.WARNING, "Timestamp not equal for: " + aData.toString());
      }
    }
    else {  // There is no tracking timestamp so no check can be performed
      aDAO.log("No tracking timestamp", INFO);
    }
  }
  
  /**
   * No check is made on create, because an insert has no prior row to compare against.
   */
  public void performCreateConcurrencyCheck(Connection aConnection, NormalizedDAO aDAO, Data aData) {
    // No specific concurrency action is taken because there are no WHERE clauses
  }
  
  public void performConcurrencyCheck(Connection aConnection, NormalizedDAO aDAO, DataKey aKey) 
    throws DataConcurrencyException, DataConnectionException, DataDeadlockException {
    Data curData = null;
    Timestamp origTstmp = null;
    if (aDAO.getOptimisticLockingFieldName() != null) {
      origTstmp = (Timestamp) aDAO.getAttributeValue(aDAO.getOptimisticLockingFieldName(), aKey);
      try {
        // This is the same check as the Data overload, but the row is read by physical key and the
        // finder exception is wrapped whole.
        curData = aDAO.findByPhysicalKey(aKey);
      }
      catch (DataFinderException ex) {
        throw new DataConcurrencyException(ex);
      }
      Timestamp currentTstmp = (Timestamp) aDAO.getAttributeValue(aDAO.getOptimisticLockingFieldName(), curData);
      if (!origTstmp.equals(currentTstmp)) {
        throw new DataConcurrencyException(DataException.WARNING, "Timestamp not equal for: " + aKey.toString());
      }
    }
    else {  // There is no tracking timestamp so no check can be performed
      aDAO.log("No tracking timestamp", INFO);
    }
  }
    
  public void performCreateConcurrencyCheck(Connection aConnection, NormalizedDAO aDAO, DataKey aKey) {
    // By default, do nothing
  }
  
  /**
   * There is no concurrency record to update, so callers always get null.
   */
  public ConcurrencyData updateConcurrency(Connection aConnection, NormalizedDAO aDAO, ConcurrencyData aData) {
    return null;
  }

  public ConcurrencyData updateCreateConcurrency(Connection aConnection, NormalizedDAO aDAO, ConcurrencyData aData) {
    return null;
  }

  public ConcurrencyData createConcurrencyValueObject(ResultSet aResultSet) {
    return null;
  }
  
  public void setConcurrency(ConcurrencyData aData) {
  }
  
  public ConcurrencyData getConcurrency() {
    return null;
  }
  
  public String getConcurrencyLongTableName(NormalizedDAO aDAO) {
    return "";
  }
  
  public String getConcurrencyTableId(NormalizedDAO aDAO) {
    return "";
  }
  
  public ConcurrencyData findConcurrency(Connection aConnection, NormalizedDAO aDAO, ConcurrencyData aData) {
    // There is no separate concurrency record, so the given data is returned unchanged.
    return aData;
  }
  
  public String getPartialSelectString(NormalizedDAO aDAO) {
    // Alias A is the table itself and no concurrency table is joined. The clause methods below
    // therefore return empty strings, bare spacing or a plain FROM, and add no conditions to the
    // caller's SQL.
    return "SELECT A.* FROM " + aDAO.getLongTableName() + " A ";
  }
  
  public String getConcurrencyFromClause(NormalizedDAO aDAO) {
    return " FROM ";
  }
  
  public String getConcurrencyWhereClause(ConcurrencyData aData) {
    return "";
  }

  public String getConcurrencyWhereClause (String aTableId, String[] aKeyNames) {
    return "";
  }
  
  public String getConcurrencyAndClause(ConcurrencyData aData) {
    return "";
  }
  
  public String getConcurrencyAndClause (String aTableId, String[] aKeyNames) {
    return "";
  }
  
  public String getConcurrencyAndClauseForPrepared() {
    return "";
  }
  
  public void populateConcurrencyForPrepared(PreparedStatement aStatement, int aStartColumnNumber, ConcurrencyData aData,
      StringBuffer aSQLStringBuffer, NormalizedDAO aDAO) {
  }
  
  public String getConcurrencyJOINClause(NormalizedDAO aDAO) {
    return " ";
  }
  
  public String getConcurrencyONClause (String aTableId, String[] aKeyNames) {
    return "";
  }
  
}
