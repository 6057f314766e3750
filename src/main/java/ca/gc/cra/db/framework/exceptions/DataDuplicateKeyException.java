package ca.gc.cra.db.framework.exceptions;

import java.sql.SQLException;

/**
 * <p />
 * <p>Filename:    DataDuplicateKeyException.java</p>
 * <p />
 * <p>Description: The general exception indicating constraint violation on a data change.  This
 * exception covers the case where a duplicate key will be generated.</p>
 * <p />
 * <p />
 */
public class DataDuplicateKeyException
        extends DataCreateException {

    /**
     * Holds the serial version UID
     */
    private static final long serialVersionUID = -4213716861143338814L;

    /**
     * Exception message key
     */
    private static final String MESSAGE_KEY = "message.error.dataaccess.duplicateKey";


    /**
     * There should be no call to the default constructor. <br/> <br />Description: Overrides the
     * inherited default constructor in the parent class.
     */
    private DataDuplicateKeyException() {
        // Calls DataCreateException's key constructor, so this key replaces the create key.
        super(MESSAGE_KEY, ERROR);
    }

    /**
     * <p />
     * <p> <br/>Description: This constructor sets the key exception handling indicators for this
     * exception. </p>
     *
     * @param ex An SQLException (or extension) object containing the specific exception thrown.
     */
    public DataDuplicateKeyException(SQLException ex) {
        this();
        // ex must not be null, and its SQL state replaces the ERROR default. No message parameters
        // are set.
        this.setSeverityLevel(getErrorCode(ex));
        this.setCause(ex);
    }

    /**
     * <p />
     * <p> <br/>Description: This constructor sets the key exception handling indicators for this
     * exception. </p>
     *
     * @param ex A DataFinderException object containing the specific exception thrown.
     */
    public DataDuplicateKeyException(DataFinderException ex) {
        // Copies the finder exception's level. The parameters stay null.
        super(MESSAGE_KEY, ex.getSeverityLevel());
        this.setCause(ex);
    }

    /**
     * <p />
     * <p> <br/>Description: This constructor sets the key exception handling indicators for this
     * exception. </p>
     *
     * @param severityLevel Level of severity to associate with the exception.
     */
    public DataDuplicateKeyException(int severityLevel) {
        // The level is stored as given, with no cause and no parameters.
        super(MESSAGE_KEY, severityLevel);
    }
} // DataDuplicateKeyException
