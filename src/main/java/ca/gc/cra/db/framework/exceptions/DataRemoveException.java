package ca.gc.cra.db.framework.exceptions;

import ca.gc.cra.db.framework.valueobject.ValueObject;

import java.sql.SQLException;

/**
 * <p />
 * <p>Filename:    DataRemoveException.java</p>
 * <p />
 * <p>Description: Generic exception thrown whenever a delete to the database fails.  Database
 * failures include, but are not limited to, Runtime SQLExceptions, and all other "criminal"
 * expressions of database damage potential.  This exception contains a description of the
 * ValueObject being deleted. </p>
 * <p />
 * <p />
 */
public class DataRemoveException
        extends DataException {
    /**
     * Holds the serial version UID
     */
    private static final long serialVersionUID = -8860619810683477262L;

    /**
     * Exception message key
     */
    private static final String MESSAGE_KEY = "message.error.dataaccess.remove";


    /**
     * Default Constructor Simply calls the default super constructor and provides the exception
     * message key referenced.
     * <br/>Description: Standard DataRemovalException default constructor.
     */
    public DataRemoveException() {
        // The level is ERROR, with no cause and no message parameters.
        super(MESSAGE_KEY, ERROR);
    }

    /**
     * SQLException Constructor for the RecordDeleteException object.
     * <br/>Description:
     *
     * @param ex (SQLException|SQLException Extension) Caught exception that prompted the
     *           RecordDeleteException creation.
     */
    private DataRemoveException(SQLException ex) {
        // Private helper that sets the level from the SQL state and records the cause; the public
        // caller adds the parameters.
        this();
        // ex must not be null.
        this.setSeverityLevel(getErrorCode(ex));
        this.setCause(ex);
    }

    /**
     * SQLException Constructor for the RecordDeleteException object.
     * <br/>Description:
     *
     * @param dataString (String) String containing the data being deleted, string being a good
     *                   String representation of the value object.
     * @param ex         (SQLException|SQLException Extension) Caught exception that prompted the
     *                   RecordDeleteException creation.
     */
    public DataRemoveException(SQLException ex, String dataString) {
        // Parameters go data description first, SQL message second, matching the other
        // constructors here.
        this(ex);
        this.setSubstitutionParms(
                new String[]{ dataString,
                        ex.getMessage()
                });
    }

    /**
     * Parameter Constructor for the RecordDeleteException object.
     * <br/>Description:
     *
     * @param data             (Data) A ValueObject consisting of the data being deleted.
     * @param exceptionMessage A detail exception message.
     */
    public DataRemoveException(ValueObject data, String exceptionMessage) {
        // The level stays ERROR. data must not be null.
        this();
        this.setSubstitutionParms(
                new String[]{ data.toString(),
                        exceptionMessage
                });
    }

    /**
     * Parameter Constructor for the RecordDeleteException object.
     * <br/>Description:
     *
     * @param ex   (DataFinderException|DataFinderException Extension) Caught exception that
     *             prompted the RecordDeleteException creation.
     * @param data (Data) A ValueObject consisting of the data being deleted.
     */
    public DataRemoveException(DataFinderException ex, ValueObject data) {
        // Same body as the DataException overload; chosen when the argument's static type is
        // DataFinderException.
        super(MESSAGE_KEY, ex.getSeverityLevel());
        this.setCause(ex);
        this.setSubstitutionParms(
                new String[]{ data.toString(),
                        ex.getMessage()
                });
    }

    /**
     * Parameter Constructor for the RecordDeleteException object.
     * <br/>Description:
     *
     * @param ex   (DataException|DataException Extension) Caught exception that prompted the
     *             RecordDeleteException creation.
     * @param data (Data) A ValueObject consisting of the data being deleted.
     */
    public DataRemoveException(DataException ex, ValueObject data) {
        // Copies the wrapped level. The key stays this class's whatever ex's type.
        super(MESSAGE_KEY, ex.getSeverityLevel());
        this.setCause(ex);
        this.setSubstitutionParms(
                new String[]{ data.toString(),
                        ex.getMessage()
                });
    }

    /**
     * Parameter Constructor for the RecordDeleteException object.
     * <br/>Description:
     *
     * @param ex   (DataConcurrencyException|DataConcurrencyException ) Caught exception that
     *             prompted the RecordDeleteException creation.
     * @param data (Data) A ValueObject consisting of the data being deleted.
     */
    public DataRemoveException(DataConcurrencyException ex, ValueObject data) {
        // Picked for a DataConcurrencyException argument, including
        // DataUpdateConcurrencyException. The result matches the DataException overload.
        super(MESSAGE_KEY, ex.getSeverityLevel());
        this.setCause(ex);
        this.setSubstitutionParms(
                new String[]{ data.toString(),
                        ex.getMessage()
                });
    }

    /**
     * Parameter Constructor for the RecordDeleteException object.
     * <br/>Description:
     *
     * @param severityLevel (int) Level of severity associated with the exception as defined in the
     *                      parent DataException class.
     */
    protected DataRemoveException(int severityLevel) {
        // For subclasses. No cause or parameters are set.
        super(MESSAGE_KEY, severityLevel);
    }
} // DataRemoveException
