package ca.gc.cra.db.framework.concurrency.externalconcurrency;

import ca.gc.cra.db.framework.Constants;
import ca.gc.cra.db.framework.concurrency.BlankConcurrencyData;
import ca.gc.cra.db.framework.concurrency.ConcurrencyData;
import ca.gc.cra.db.framework.concurrency.ConcurrencyManager;
import ca.gc.cra.db.framework.dao.NormalizedDAO;
import ca.gc.cra.db.framework.exceptions.DataConcurrencyException;
import ca.gc.cra.db.framework.exceptions.DataConnectionException;
import ca.gc.cra.db.framework.exceptions.DataDeadlockException;
import ca.gc.cra.db.framework.exceptions.DataException;
import ca.gc.cra.db.framework.exceptions.DataFinderException;
import ca.gc.cra.db.framework.exceptions.DataUpdateConcurrencyException;
import ca.gc.cra.db.framework.valueobject.Data;
import ca.gc.cra.db.framework.valueobject.DataKey;
import ca.gc.cra.db.util.exception.EnvironmentException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Manages concurrency for the External Concurrency implementation.
 *
 *
 */
public class ExternalConcurrencyManager implements ConcurrencyManager, Constants {

    /**
     * One DAO instance is reused for every call. getConcurrencyDAO rewrites its settings from
     * whichever NormalizedDAO is passed.
     */
    private ExternalConcurrencyDAO externalConcurrencyDAO;
    /**
     * This is only assigned by setConcurrency, so getConcurrency returns null before the first
     * set.
     */
    private ExternalConcurrencyData externalConcurrencyData;

    /**
     * Constructor that needs a concurrency DAO to be passed in
     *
     * @param newDao a <code>ExternalConcurrencyDAO</code> value
     */
    public ExternalConcurrencyManager(ExternalConcurrencyDAO newDao){
        externalConcurrencyDAO = newDao;
    }

    /**
     * This method gets the concurrency DAO, set up with the connection, database manager,
     * log and user data of the passed in NormalizedDAO
     *
     * @param ndao a <code>NormalizedDAO</code> value
     * @return a <code>ExternalConcurrencyDAO</code> value
     */
    protected ExternalConcurrencyDAO getConcurrencyDAO(NormalizedDAO ndao) {
        // Each call overwrites the connection factory, database manager, log and user data on the
        // shared DAO, so the DAO reflects the last ndao passed in. Methods that use
        // externalConcurrencyDAO directly skip this and keep the previous settings.
        externalConcurrencyDAO.setConnectionFactory(ndao.getConnectionFactory());
        externalConcurrencyDAO.setDatabaseManager(ndao.getDatabaseManager());
        externalConcurrencyDAO.setDataLog(ndao.getDataLog());
        externalConcurrencyDAO.setUserData(ndao.getUserData());
        return externalConcurrencyDAO;
    }

    /**
     * This method is overloaded so that it can be used for DataObjects instead of just
     * ExternalConcurrencyObjects
     *
     * @param connection a <code>Connection</code> value
     * @param ndao a <code>NormalizedDAO</code> value
     * @param data a <code>Data</code> value
     * @exception DataConcurrencyException if an error occurs
     * @exception DataConnectionException if an error occurs
     * @exception DataDeadlockException if an error occurs
     */
    @Override
    public void performConcurrencyCheck(Connection connection, NormalizedDAO ndao, Data data) throws DataConcurrencyException, DataConnectionException, DataDeadlockException {
        try {
            // Null concurrency data also fails the instanceof test and throws.
            // EnvironmentException is unchecked, since it is thrown without being declared.
            ConcurrencyData concurrencyData = data.getConcurrencyData();

            if (!(concurrencyData instanceof ExternalConcurrencyData)) {
                throw new EnvironmentException("Must use an instance of ExternalConcurrencyData");
            }

            // If the lookup throws DataFinderException, the catch below only logs it, and the
            // check passes without a concurrency exception.
            internalConcurrencyCheck(connection, ndao, (ExternalConcurrencyData) concurrencyData);
        } catch (DataFinderException ex) {
            // if exception loading record, it is only logged
            ndao.log("Got a FinderException in ExternalConcurrencyManager", INFO);
        }
    }

    /**
     * This method is overloaded so that it can be used for DataObjects instead of just
     * ExternalConcurrencyObjects
     *
     * @param connection a <code>Connection</code> value
     * @param ndao a <code>NormalizedDAO</code> value
     * @param data a <code>Data</code> value
     * @exception DataConcurrencyException if an error occurs
     * @exception DataConnectionException if an error occurs
     * @exception DataDeadlockException if an error occurs
     */
    @Override
    public void performCreateConcurrencyCheck(Connection connection, NormalizedDAO ndao, Data data) throws DataConcurrencyException, DataConnectionException, DataDeadlockException {
        try {
            ConcurrencyData concurrencyData = data.getConcurrencyData();

            // blank concurrency data is not checked
            if (!(concurrencyData instanceof BlankConcurrencyData)) {
                // Any other type, including null, is rejected.
                if (!(concurrencyData instanceof ExternalConcurrencyData)) {
                    throw new EnvironmentException("Must use an instance of ExternalConcurrencyData");
                }

                internalConcurrencyCheck(connection, ndao, (ExternalConcurrencyData) concurrencyData);
            }
        } catch (DataFinderException ex) {
            // if exception loading record, it is only logged
            ndao.log("Got a FinderException in ExternalConcurrencyManager", INFO);
        }
    }

    /**
     * This method is overloaded so that it can be used for DataKey instead of just
     * ExternalConcurrencyKey
     *
     * @param connection a <code>Connection</code> value
     * @param ndao a <code>NormalizedDAO</code> value
     * @param key a <code>DataKey</code> value
     * @exception DataConcurrencyException if an error occurs
     * @exception DataConnectionException if an error occurs
     * @exception DataDeadlockException if an error occurs
     */
    @Override
    public void performConcurrencyCheck(Connection connection, NormalizedDAO ndao, DataKey key) throws DataConcurrencyException, DataConnectionException, DataDeadlockException {
        try {
            // The rules are the same as the Data overload, but the concurrency data comes from the
            // key.
            ConcurrencyData concurrencyData = key.getConcurrencyData();

            if (!(concurrencyData instanceof ExternalConcurrencyData)) {
                throw new EnvironmentException("Must use an instance of ExternalConcurrencyData");
            }

            internalConcurrencyCheck(connection, ndao, (ExternalConcurrencyData) concurrencyData);
        } catch (DataFinderException ex) {
            // if exception loading record, it is only logged
            ndao.log("Got a FinderException in ExternalConcurrencyManager", INFO);
        }
    }

    /**
     * This method is overloaded so that it can be used for DataKeys instead of just
     * ExternalConcurrencyKeys
     *
     * @param connection a <code>Connection</code> value
     * @param ndao a <code>NormalizedDAO</code> value
     * @param key a <code>DataKey</code> value
     * @exception DataConcurrencyException if an error occurs
     * @exception DataConnectionException if an error occurs
     * @exception DataDeadlockException if an error occurs
     */
    @Override
    public void performCreateConcurrencyCheck(Connection connection, NormalizedDAO ndao, DataKey key) throws DataConcurrencyException, DataConnectionException, DataDeadlockException {
        try {
            ConcurrencyData concurrencyData = key.getConcurrencyData();

            // BlankConcurrencyData is skipped, as in the Data overload. Null still reaches the
            // type check and throws.
            if (!(concurrencyData instanceof BlankConcurrencyData)) {
                if (!(concurrencyData instanceof ExternalConcurrencyData)) {
                    throw new EnvironmentException("Must use an instance of ExternalConcurrencyData");
                }

                internalConcurrencyCheck(connection, ndao, (ExternalConcurrencyData) concurrencyData);
            }
        } catch (DataFinderException ex) {
            // if exception loading record, it is only logged
            ndao.log("Got a FinderException in ExternalConcurrencyManager", INFO);
        }
    }

    /**
     * This method does the internal check of concurrency between the current DAO and the passed in data
     *
     * @param connection a <code>Connection</code> value
     * @param ndao a <code>NormalizedDAO</code> value
     * @param oldData a <code>ExternalConcurrencyData</code> value
     * @exception DataFinderException if an error occurs
     * @exception DataConcurrencyException if an error occurs
     * @exception DataConnectionException if an error occurs
     * @exception DataDeadlockException if an error occurs
     */
    private void internalConcurrencyCheck(Connection connection, NormalizedDAO ndao, ExternalConcurrencyData oldData) throws DataFinderException, DataConcurrencyException, DataConnectionException, DataDeadlockException {
        // The current row is read by key through the DAO configured from ndao. Only the timestamp
        // is compared, not the user id.
        ExternalConcurrencyData newData = getConcurrencyDAO(ndao).findByPrimaryKey(oldData);

        // A missing row, or time stamps that are not equal, throw the concurrency exception
        if (newData == null || !oldData.getConcurrencyControlTimestamp().equals(newData.getConcurrencyControlTimestamp())){
            // The exception carries WARNING severity and the toString of the caller's copy.
            throw new DataConcurrencyException(DataException.WARNING, "Timestamp not equal for: " + oldData.toString());
        }
    }

    /**
     * This gets the external concurrency timestamp check and then does an update against the concurrency record
     *
     * @param connection a <code>Connection</code> value
     * @param ndao a <code>NormalizedDAO</code> value
     * @param data a <code>ConcurrencyData</code> value
     * @return a <code>ConcurrencyData</code> value
     * @exception DataConcurrencyException if an error occurs
     * @exception DataUpdateConcurrencyException if an error occurs
     * @exception DataConnectionException if an error occurs
     * @exception DataDeadlockException if an error occurs
     */
    @Override
    public ConcurrencyData updateConcurrency(Connection connection, NormalizedDAO ndao, ConcurrencyData data) throws DataConcurrencyException, DataUpdateConcurrencyException, DataConnectionException, DataDeadlockException {
        if (!(data instanceof ExternalConcurrencyData)){
            throw new EnvironmentException("Must use an instance of DateTimestampConcurrencyData");
        }
        // This writes a new database timestamp and the user id for the key. It does not compare
        // timestamps itself.
        return getConcurrencyDAO(ndao).update((ExternalConcurrencyData)data);
    }

    /**
     * This gets the external concurrency timestamp check and then does an update against the concurrency record if it is not a blank record
     *
     * @param connection a <code>Connection</code> value
     * @param ndao a <code>NormalizedDAO</code> value
     * @param data a <code>ConcurrencyData</code> value
     * @return a <code>ConcurrencyData</code> value
     * @exception DataConcurrencyException if an error occurs
     * @exception DataUpdateConcurrencyException if an error occurs
     * @exception DataConnectionException if an error occurs
     * @exception DataDeadlockException if an error occurs
     */
    @Override
    public ConcurrencyData updateCreateConcurrency(Connection connection, NormalizedDAO ndao, ConcurrencyData data) throws DataConcurrencyException, DataUpdateConcurrencyException, DataConnectionException, DataDeadlockException {
        // Blank concurrency data is neither type-checked nor updated, and null is returned in
        // place of refreshed data.
        if (!(data instanceof BlankConcurrencyData)){
            if (!(data instanceof ExternalConcurrencyData)){
                throw new EnvironmentException("Must use an instance of DateTimestampConcurrencyData");
            }
            return getConcurrencyDAO(ndao).update((ExternalConcurrencyData)data);
        }
        return null;
    }

    /**
     * This code creates the ConcurrencyObject from the DAOs value objects
     *
     * @param resultSet a <code>ResultSet</code> value
     * @return a <code>ConcurrencyData</code> value
     */
    @Override
    public ConcurrencyData createConcurrencyValueObject(ResultSet resultSet) throws SQLException {
        // This uses the DAO's last settings without reconfiguring it. A failed read reaches the
        // caller.
        return (ConcurrencyData)externalConcurrencyDAO.createValueObject(resultSet);
    }

    /**
     * This method sets the local instance of the concurrency data to the passed in object
     * for concurrency checking. This is used in conjuntion with the NDAO class.
     *
     * @param aData a <code>ConcurrencyData</code> value
     */
    @Override
    public void setConcurrency(ConcurrencyData aData){
        if (!(aData instanceof ExternalConcurrencyData)){
            throw new EnvironmentException("Must use an instance of ExternalConcurrencyData");
        }
        // Null fails the instanceof test, so the stored value can never be cleared through this
        // method.
        externalConcurrencyData = (ExternalConcurrencyData)aData;
    }

    /**
     * This method gets the current concurrency object
     *
     * @return a <code>ConcurrencyData</code> value
     */
    @Override
    public ConcurrencyData getConcurrency(){
        return externalConcurrencyData;
    }

    /**
     * This method allows the finding of the concurrency fields given the primary key of the object
     *
     * @param connection a <code>Connection</code> value
     * @param ndao a <code>NormalizedDAO</code> value
     * @param data a <code>ConcurrencyData</code> value holding the key
     * @return a <code>ConcurrencyData</code> value
     * @exception DataFinderException if an error occurs
     * @exception DataConnectionException if an error occurs
     * @exception DataDeadlockException if an error occurs
     */
    @Override
    public ConcurrencyData findConcurrency(Connection connection, NormalizedDAO ndao, ConcurrencyData data) throws DataFinderException, DataConnectionException, DataDeadlockException {
        if (!(data instanceof ExternalConcurrencyData)){
            throw new EnvironmentException("Must use an instance of DateTimestampConcurrencyData");
        }
        // This returns null when no concurrency row matches the key.
        return getConcurrencyDAO(ndao).findByPrimaryKey((ExternalConcurrencyData)data);
    }

    /**
     * This method returns the partial select statement used to get the select and the first from clause
     *
     * @param ndao a <code>NormalizedDAO</code> value
     * @return a <code>String</code> value
     */
    @Override
    public String getPartialSelectString(NormalizedDAO ndao){
        ExternalConcurrencyDAO cdao = getConcurrencyDAO(ndao);
        // With concurrency table id XC this gives SELECT A.*, XC.* FROM <master long name> A,
        // <concurrency long name> XC followed by a space. The master table is always aliased A,
        // and the trailing space lets a where clause follow.
        return "SELECT A.*, " + getConcurrencyTableId(ndao) + ".* FROM " + ndao.getLongTableName() + " A, " + cdao.getLongTableName() + " " + getConcurrencyTableId(ndao) + " ";
    }

    /**
     * This method gets the Long table name for the concurrency table
     *
     * @param ndao a <code>NormalizedDAO</code> value
     * @return a <code>String</code> value
     */
    @Override
    public String getConcurrencyLongTableName(NormalizedDAO ndao){
        return getConcurrencyDAO(ndao).getLongTableName();
    }

    /**
     * This method returns the table id of the concurrency table
     *
     * @param ndao a <code>NormalizedDAO</code> value
     * @return a <code>String</code> value
     */
    @Override
    public String getConcurrencyTableId(NormalizedDAO ndao){
        return getConcurrencyDAO(ndao).getTableId();
    }

    /**
     * This method returns the partial from clause that follows the first from clause
     *
     * @param ndao a <code>NormalizedDAO</code> value
     * @return a <code>String</code> value
     */
    @Override
    public String getConcurrencyFromClause(NormalizedDAO ndao){
        // This gives , XC.* FROM <concurrency long name> XC, and the trailing comma expects
        // another table to be appended after it.
        return ", " + getConcurrencyTableId(ndao) + ".* FROM " + getConcurrencyDAO(ndao).getLongTableName() + " " + getConcurrencyTableId(ndao) + ", ";
    }

    /**
     * This method gives you the where clause for the concurrency data
     *
     * @param aData a <code>ConcurrencyData</code> value
     * @return a <code>String</code> value
     */
    @Override
    public String getConcurrencyWhereClause(ConcurrencyData aData){
        if (!(aData instanceof ExternalConcurrencyData)){
            throw new EnvironmentException("Must use an instance of ExternalConcurrencyData");
        }

        ExternalConcurrencyData data = (ExternalConcurrencyData)aData;
        // The clause is built by the shared DAO as last configured, since no ndao is taken here.
        return externalConcurrencyDAO.getWhereClause(data.getExternalConcurrencyKey());
    }

    /**
     * This method gets the where clause for a delete update statement
     *
     * @param aTableId a <code>String</code> value
     * @param keyNames a <code>String[]</code> value
     * @return a <code>String</code> value
     */
    @Override
    public String getConcurrencyWhereClause(String aTableId, String[] keyNames){
        return externalConcurrencyDAO.getWhereClause(aTableId, keyNames);
    }

    /**
     * This method gets just the and clause to be used
     *
     * @param aData a <code>ConcurrencyData</code> value
     * @return a <code>String</code> value
     */
    @Override
    public String getConcurrencyAndClause(ConcurrencyData aData){
        if (!(aData instanceof ExternalConcurrencyData)){
            throw new EnvironmentException("Must use an instance of ClientControllerConcurrencyData");
        }

        ExternalConcurrencyData data = (ExternalConcurrencyData)aData;
        return externalConcurrencyDAO.getAndClause(data.getExternalConcurrencyKey());
    }

    /**
     * This method gets the and clause for the concurrency on an update or delete on another table
     *
     * @param aTableId a <code>String</code> value
     * @param keyNames a <code>String[]</code> value
     * @return a <code>String</code> value
     */
    @Override
    public String getConcurrencyAndClause(String aTableId, String[] keyNames){
        return externalConcurrencyDAO.getAndClause(aTableId, keyNames);
    }

    /**
     * This method simply returns the prepared and clause
     *
     * @return a <code>String</code> value
     */
    @Override
    public String getConcurrencyAndClauseForPrepared(){
        return externalConcurrencyDAO.getConcurrencyAndClauseForPrepared();
    }

    /**
     * This method sets the prepared statement using DataObject data
     *
     * @param preparedStatement a <code>PreparedStatement</code> value
     * @param rowNum an <code>int</code> value
     * @param aData a <code>ConcurrencyData</code> value
     * @param sqlStringBuffer a <code>StringBuffer</code> value
     * @param ndao a <code>NormalizedDAO</code> value
     * @exception SQLException if an error occurs
     */
    @Override
    public void populateConcurrencyForPrepared(PreparedStatement preparedStatement, int rowNum, ConcurrencyData aData, StringBuffer sqlStringBuffer, NormalizedDAO ndao) throws SQLException {
        if (!(aData instanceof ExternalConcurrencyData)){
            throw new EnvironmentException("Must use an instance of ExternalConcurrencyData");
        }
        // Only the key is passed to the DAO. The timestamp and user id are not bound here.
        getConcurrencyDAO(ndao).populateConcurrencyForPrepared(preparedStatement, rowNum, ((ExternalConcurrencyData)aData).getExternalConcurrencyKey(), sqlStringBuffer);
    }

    /**
     * This method gets the join clause for the concurrency for hierarchical queries
     *
     * @param ndao a <code>NormalizedDAO</code> value
     * @return a <code>String</code> value
     */
    @Override
    public String getConcurrencyJOINClause(NormalizedDAO ndao){
        // nothing else to do here
        return " ";
    }

    /**
     * This method gets the ON clause for the concurrency for hierarchical queries
     *
     * @param aTableId a <code>String</code> value
     * @param keyNames a <code>String[]</code> value
     * @return a <code>String</code> value
     */
    @Override
    public String getConcurrencyONClause(String aTableId, String[] keyNames){
        // The ON condition is the same text as the and clause for the given table id and key
        // names.
        return externalConcurrencyDAO.getAndClause(aTableId, keyNames);
    }
}
