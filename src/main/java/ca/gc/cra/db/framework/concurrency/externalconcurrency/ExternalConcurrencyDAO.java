package ca.gc.cra.db.framework.concurrency.externalconcurrency;

import ca.gc.cra.db.framework.ConnectionFactory;
import ca.gc.cra.db.framework.concurrency.ConcurrencyData;
import ca.gc.cra.db.framework.dao.GeneralDAO;
import ca.gc.cra.db.framework.exceptions.DataConnectionException;
import ca.gc.cra.db.framework.exceptions.DataCreateException;
import ca.gc.cra.db.framework.exceptions.DataDeadlockException;
import ca.gc.cra.db.framework.exceptions.DataDuplicateKeyException;
import ca.gc.cra.db.framework.exceptions.DataFinderException;
import ca.gc.cra.db.framework.exceptions.DataUpdateConcurrencyException;
import ca.gc.cra.db.framework.valueobject.Data;
import ca.gc.cra.db.util.misc.SQLUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Map;

/**
 * This class represents a DAO that implements external concurrency. It has an ExternalConcurrencyData
 * data object, which contains just the 2 fields of concurrency data (concurrency timestamp
 * and tracking user id), plus a key which is a foreign key to another table and is not part of the primary
 * key of the table accessible to the user.<br><br>
 * This allows for one external concurrency table to handle the concurrency information for multiple tables.
 * Put the master table primary key field(s) on the concurrency table
 * by overriding the concurrency data key in the subclass.
 *
 */
public abstract class ExternalConcurrencyDAO extends GeneralDAO {
    /** The field name for the concurrency timestamp field */
    public static final String CONC_TSTMP    = "CONC_TSTMP";
    /** The field name for the concurrency tracking user id field */
    public static final String CONC_TRK_UID  = "CONC_TRK_UID";

    /**
     * No-Arg constructor
     *
     */
    public ExternalConcurrencyDAO(){
        super();
    }

    /**
     * Constructor
     *
     * @param aConnectionFactory a <code>ConnectionFactory</code> value
     */
    public ExternalConcurrencyDAO(ConnectionFactory aConnectionFactory){
        super(aConnectionFactory);
    }

    /**
     * Returns the table id for the external concurrency table
     *
     * @return the <code>String</code> table id.
     */
    public abstract String getTableId();

    /**
     * Returns the list of key field names for this external concurrency table, which are
     * the master table external primary keys.
     *
     * @return the key field names
     */
    public abstract Collection<String> getKeyFieldNames();

    /**
     * Returns a hash of the field name to attribute name for the key fields.<br><br>
     * (FIELDNAME1, fullFieldName1)<br>
     * (FIELDNAME2, fullFieldName2)<br>
     *
     * @return a <code>Map</code> value
     */
    public abstract Map<String, String> getKeyAttributeMapping();

    /**
     * Creates the ExternalConcurrencyKey from the ResultSet object.
     *
     * @param resultSet a <code>ResultSet</code> value
     * @return a <code>ExternalConcurrencyKey</code> value
     * @exception SQLException if an error occurs
     */
    public abstract ExternalConcurrencyKey createKey(ResultSet resultSet) throws SQLException;

    /**
     * Returns the comma separated list of key field names used in the insert statement
     *
     * @return a <code>String</code> value
     */
    public abstract String createKeyFieldString();

    /**
     * Returns the comma separated list of key values used in the insert statement
     *
     * @param keyData a <code>ExternalConcurrencyKey</code> value
     * @return a <code>String</code> value
     */
    public abstract String populateKeyFieldString(ExternalConcurrencyKey keyData);

    /**
     * Creates a where clause for a query - MUST include the where.
     *
     * @param keyData a <code>ExternalConcurrencyKey</code> value
     * @return a <code>String</code> value where clause
     */
    public abstract String getWhereClause(ExternalConcurrencyKey keyData);

    /**
     * Get the where clause for the concurrency table from the another table using the passed in
     * tableid and key names. This gets called for the update or delete where it getts joined to another tables
     *
     * @param tableID a <code>String</code> value
     * @param keyNames a <code>String[]</code> value
     * @return a <code>String</code> value
     */
    public abstract String getWhereClause(String tableID, String[] keyNames);

    /**
     * Creates the and clause for the concurrency key
     *
     * @param keyData a <code>ExternalConcurrencyKey</code> value
     * @return a <code>String</code> value
     */
    public abstract String getAndClause(ExternalConcurrencyKey keyData);

    /**
     * Creates the and clause for the concurrency table using the passed in tableid and key names
     *
     * @param tableID a <code>String</code> value
     * @param keyNames a <code>String[]</code> value
     * @return a <code>String</code> value
     */
    public abstract String getAndClause(String tableID, String[] keyNames);

    /**
     * Returns the and clause used with prepared statements
     *
     * @return a <code>String</code> value
     */
    public abstract String getConcurrencyAndClauseForPrepared();

    /**
     * Sets the concurrency key values on the prepared statement
     *
     * @param preparedStatement a <code>PreparedStatement</code> value
     * @param rowNum an <code>int</code> value
     * @param aData a <code>ExternalConcurrencyKey</code> value
     * @param sqlStringBuffer a <code>StringBuffer</code> value
     * @exception SQLException if an error occurs
     */
    public abstract void populateConcurrencyForPrepared(PreparedStatement preparedStatement, int rowNum, ExternalConcurrencyKey aData, StringBuffer sqlStringBuffer) throws SQLException;

    /**
     * This method returns a String containing the name of the concurrency timestamp field
     *
     * @return a String value
     */
    @Override
    public String getTrackingTimestampFieldName() { return CONC_TSTMP; }

    /**
     * This method returns a String containing the name of the tracking user id field
     *
     * @return a String value
     */
    @Override
    public String getTrackingUseridFieldName() { return CONC_TRK_UID; }

    /**
     * This method returns an array of field names specified for the primary key fields
     *
     * @return String[] value
     */
    @Override
    public String[] getPrimaryKeyFieldNames() {
        // The array follows the iteration order of the collection from getKeyFieldNames, so a list
        // there gives a stable key order.
        return getKeyFieldNames().toArray(new String[0]);
    }

    /**
     * This method returns an array of field names that are database specific
     *
     * @return String[] value
     */
    @Override
    public String[] getDatabaseFieldNames() {
        // The two concurrency field names are added straight onto the collection getKeyFieldNames
        // returns. That collection has to accept add, and a new one per call keeps the names from
        // piling up across calls.
        Collection<String> aList = getKeyFieldNames();
        aList.add(CONC_TSTMP);
        aList.add(CONC_TRK_UID);
        return aList.toArray(new String[0]);
    }

    /**
     * This method returns a mapping of field names to attribute names
     *
     * @return Map value
     */
    @Override
    public Map<String, String> getFieldToAttributeMapping() {
        // put is called on the map getKeyAttributeMapping returns, so that map has to be
        // modifiable, for example a new HashMap per call.
        Map<String, String> mapping = getKeyAttributeMapping();
        // These attribute names are the property names of ExternalConcurrencyData.
        mapping.put(CONC_TSTMP, "concurrencyControlTimestamp");
        mapping.put(CONC_TRK_UID, "concurrencyTrackingUserId");
        return mapping;
    }

    /**
     * This method creates a value object from a Result Set
     *
     * @param resultSet <code>ResultSet</code> value
     * @return aDataObject <code>Data</code> value
     * @exception SQLException if an error occurs
     */
    @Override
    public Data createValueObject(ResultSet resultSet) throws SQLException{
        return this.staticCreateValueObject(resultSet);
    }

    /**
     * This method creates a value object from a Result Set, it is used by outside classes
     *
     * @param resultSet <code>ResultSet</code> value
     * @return aDataObject <code>Data</code> value
     * @exception SQLException if an error occurs
     */
    public Data staticCreateValueObject(ResultSet resultSet) throws SQLException{
        // createKey reads the key columns from this same row. Which columns they are is decided by
        // the subclass.
        ExternalConcurrencyData data = new ExternalConcurrencyData(createKey(resultSet));

        data.setConcurrencyControlTimestamp(resultSet.getTimestamp(CONC_TSTMP));
        // Blanks around the stored id are removed; a null CONC_TRK_UID column stays null.
        String trackingUserId = resultSet.getString(CONC_TRK_UID);
        data.setConcurrencyTrackingUserId(trackingUserId == null ? null : trackingUserId.trim());

        return data;
    }

    /**
     * This method selects the tracking information for the record based on the key.
     *
     * @param exDataObject the exDataObject
     * @return the selected tracking fields and key
     * @exception ca.gc.cra.db.framework.exceptions.DataFinderException if an error occurs
     * @exception DataDeadlockException if an error occurs
     * @exception DataConnectionException if an error occurs
     */
    public ExternalConcurrencyData findByPrimaryKey(ExternalConcurrencyData exDataObject) throws DataFinderException, DataDeadlockException, DataConnectionException {

        String sql;
        Connection connection     = null;
        ExternalConcurrencyData   newDataObject = null;
        Statement currentStatement= null;

        log("ExternalConcurrencyData:findByPrimaryKey()", INFO);

        try {
            connection = getConnection();
            // With table id XC this gives SELECT XC.* FROM <long table name> XC followed by the
            // where clause, which has to supply its own WHERE keyword.
            sql = "SELECT " + getTableId() + ".*" + " FROM " + getLongTableName() + " " + getTableId() + " " + getWhereClause(exDataObject.getExternalConcurrencyKey());
            log(sql, INFO);

            currentStatement = connection.createStatement();
            // rs is not closed on its own. The statement is handed to closeConnection in finally,
            // and under JDBC rules closing a statement closes its result set.
            ResultSet rs = currentStatement.executeQuery(sql);

            // Only the first matching row is read. With no match the method returns null.
            if (rs.next()) {
                newDataObject = (ExternalConcurrencyData) createValueObject(rs);
            }

        }catch(java.sql.SQLException sqlException){
            // Deadlocks get their own exception so callers can tell them apart from ordinary
            // lookup failures.
            if (isDeadlock(sqlException)) {
                throw new DataDeadlockException(sqlException);
            } else {
                throw new DataFinderException(sqlException);
            }
        }finally{
            closeConnection(connection, currentStatement);
        }

        return newDataObject;

    }

    /**
     * This method inserts the data into the database
     *
     * @param exDataObject the exDataObject
     * @return The object inserted ( with any additional information )
     * @exception ca.gc.cra.db.framework.exceptions.DataCreateException if an error occurs
     * @exception DataDeadlockException if an error occurs
     * @exception DataConnectionException if an error occurs
     * @exception DataDuplicateKeyException if an error occurs
     */
    public ExternalConcurrencyData insert(ExternalConcurrencyData exDataObject) throws DataCreateException, DataDeadlockException, DataConnectionException, DataDuplicateKeyException {
        ExternalConcurrencyData newDataObject;
        int returnValue;
        Statement currentStatement  = null;
        Connection connection       = null;

        log("ExternalConcurrencyDAO:insert()", INFO);

        try{
            connection = getConnection();

            // The column list and the VALUES list must line up: keys, then CONC_TRK_UID, then
            // CONC_TSTMP. createKeyFieldString and populateKeyFieldString must give the keys in
            // the same order.
            StringBuilder sql = new StringBuilder("INSERT INTO ").append(getLongTableName()).append(" (");
            sql.append(createKeyFieldString()).append(", ");
            sql.append(CONC_TRK_UID).append(", ");
            sql.append(CONC_TSTMP).append(")");
            sql.append(" VALUES (");
            sql.append(populateKeyFieldString(exDataObject.getExternalConcurrencyKey())).append(", ");
            // The user id is written as a quoted literal. escapeQuotes turns O'Brien into
            // O''Brien, and a null id becomes the text null.
            sql.append("'").append(escapeQuotes(exDataObject.getConcurrencyTrackingUserId())).append("', ");
            // The timestamp comes from the database's current-timestamp expression, never from
            // exDataObject.
            sql.append(SQLUtils.getCurrentTimestampString(getDatabaseManager())).append(")");

            // log the sql string
            String sqlQuery = sql.toString();
            log(sqlQuery, INFO);

            currentStatement = connection.createStatement();
            returnValue = currentStatement.executeUpdate(sqlQuery);

            // A count of zero with no SQLException is still treated as a failed insert.
            if (returnValue <= 0) {
                throw new DataCreateException(exDataObject,"Did not insert, no db exception thrown");
            } else {
                // The row is re-read so the returned object carries the timestamp the database
                // assigned.
                newDataObject = findByPrimaryKey(exDataObject);
            }

            return newDataObject;
        }catch(SQLException sqlException){
            // Deadlock is tested before duplicate key, so an error matching both is reported as a
            // deadlock.
            if (isDeadlock(sqlException)) {
                throw new DataDeadlockException(sqlException);
            }
            if (isDuplicateKey(sqlException)) {
                throw new DataDuplicateKeyException(sqlException);
            }
            throw new DataCreateException(sqlException,exDataObject);
        }catch(DataFinderException ex){
            // A failed re-read is reported as a create failure, even though the row may already be
            // inserted.
            throw new DataCreateException(ex,exDataObject);
        }finally{
            closeConnection(connection, currentStatement);
        }
    }

    /**
     * This method updates the database with the new data values.
     *
     * @param exDataObject the exDataObject
     * @return Concurrency Data Object that has been updated
     * @exception DataConnectionException if an error occurs
     * @exception DataDeadlockException if an error occurs
     * @exception ca.gc.cra.db.framework.exceptions.DataUpdateConcurrencyException if an error occurs
     */
    public ConcurrencyData update(ExternalConcurrencyData exDataObject) throws DataConnectionException, DataDeadlockException, DataUpdateConcurrencyException {
        String updateString;
        StringBuilder updateQuery;
        int returnValue;
        Connection connection = null;
        ExternalConcurrencyData newDataObject = null;
        Statement currentStatement = null;

        log("ConcurrencyDAO:update()", INFO);

        try {
            connection = getConnection();

            // This builds UPDATE <long table name> XC SET CONC_TSTMP = <current timestamp>,
            // CONC_TRK_UID = 'id' followed by the where clause.
            updateQuery = new StringBuilder("UPDATE ").append(getLongTableName()).append(" ").append(getTableId()).append(" SET ");
            updateQuery.append(CONC_TSTMP).append(" = ").append(SQLUtils.getCurrentTimestampString(getDatabaseManager())).append(", ");
            updateQuery.append(CONC_TRK_UID).append(" = '").append(escapeQuotes(exDataObject.getConcurrencyTrackingUserId())).append("'");
            // The where clause is appended right after the closing quote with no separator, so it
            // must begin with its own space. It matches on the key only: this statement does not
            // compare timestamps, which is done in
            // ExternalConcurrencyManager.internalConcurrencyCheck.
            updateQuery.append(getWhereClause(exDataObject.getExternalConcurrencyKey()));

            updateString = updateQuery.toString();
            log(updateString, INFO);

            currentStatement = connection.createStatement();
            returnValue = currentStatement.executeUpdate(updateString);

            // Zero rows updated means no concurrency row matched the key.
            if (returnValue <= 0) {
                throw new DataUpdateConcurrencyException( newDataObject, "Did not update, no db exception thrown" );
            } else {
                // The row is re-read so the returned object carries the new database timestamp.
                newDataObject = findByPrimaryKey(exDataObject);
            }
        } catch(java.sql.SQLException sqlException) {
            if (isDeadlock(sqlException)) {
                throw new DataDeadlockException(sqlException);
            }

            // Everything else is turned into an update concurrency exception
            throw new DataUpdateConcurrencyException(sqlException, exDataObject);
        } catch(DataFinderException ex) {
            // A failed re-read after a successful update is still reported as an update
            // concurrency failure.
            throw new DataUpdateConcurrencyException(ex, exDataObject);
        } finally {
            closeConnection(connection, currentStatement);
        }

        return newDataObject;
    }

    /**
     * Doubles single quotes so the value can be placed inside an SQL string literal.
     * A null value is written as the text null.
     *
     * @param value a <code>String</code> value
     * @return the escaped <code>String</code>
     */
    private static String escapeQuotes(String value) {
        // For example, it's becomes it''s, and null becomes the four letters null.
        return String.valueOf(value).replace("'", "''");
    }

}
