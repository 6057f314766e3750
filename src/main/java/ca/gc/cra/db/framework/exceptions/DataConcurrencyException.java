package ca.gc.cra.db.framework.exceptions;

import java.sql.SQLException;

/**
 * <p />
 * <p>Filename:    DataConcurrencyException.java</p>
 * <p />
 * <p>Description: Exception indicating data has changed since it was last read.</p>
 * <p />
 * <p />
 */
public class DataConcurrencyException extends DataException {
    /**
     * Holds the serial version UID
     */
    private static final long serialVersionUID = -4808367898927116622L;

    /**
     * Exception message key
     */
    private static final String MESSAGE_KEY = "message.error.dataaccess.concurrency";


    /**
     * There should be no call to the default constructor. <br/> <br />Description: Overrides the
     * inherited default constructor in the parent class.
     */
    protected DataConcurrencyException() {
        // Protected so subclasses can start from this key at ERROR.
        super(MESSAGE_KEY, ERROR);
    }

    /**
     * This constructor exists to be called by extending classes.
     *
     * @param newMessageKey    Proper UFMP message key.
     * @param newSeverityLevel Severity level for the exception condition to be handled by the
     *                         appropriate strategy.
     */
    protected DataConcurrencyException(String newMessageKey, int newSeverityLevel) {
        // For subclasses that need their own message key. Substitution parameters stay unset until
        // the subclass sets them.
        super(newMessageKey, newSeverityLevel);
    }

    /**
     * <p />
     * <p> <br/>Description: This constructor sets the key exception handling indicators for this
     * exception. </p>
     *
     * @param ex A SQLException.  The exception level and message are based on the exception passed
     *           in.
     */
    public DataConcurrencyException(SQLException ex) {
        this();
        // Replaces the default ERROR with the level mapped from ex's SQL state. ex must not be
        // null.
        this.setSeverityLevel(getErrorCode(ex));
        this.setCause(ex);
        // One parameter only, the SQL message, unlike the two-parameter data exceptions.
        this.setSubstitutionParms(new String[]{ ex.getMessage() });
    }

    /**
     * Wraps a DataException, taking over its severity level and message.
     *
     * @param ex The DataException which caused this exception condition.
     */
    public DataConcurrencyException(DataException ex) {
        this();
        // Copies the wrapped level over the default ERROR.
        this.setSeverityLevel(ex.getSeverityLevel());
        this.setCause(ex);
        this.setSubstitutionParms(new String[]{ ex.getMessage() });
    }

    /**
     * A generic constructor
     *
     * @param severityLevel
     * @param exceptionMessage
     */
    public DataConcurrencyException(int severityLevel, String exceptionMessage) {
        // No cause is recorded here; only the given level and message are kept.
        super(MESSAGE_KEY, severityLevel);
        this.setSubstitutionParms(new String[]{ exceptionMessage });
    }
} // DataConcurrencyException
