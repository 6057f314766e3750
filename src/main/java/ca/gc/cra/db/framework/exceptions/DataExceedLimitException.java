package ca.gc.cra.db.framework.exceptions;

import java.sql.SQLException;

/**
 * <p>Filename:    DataExceedLimitException.java<p> <p>Description: Exception indicating the number
 * of rows found is more than the requested amount.</p>
 * <p> </p>
 */
public class DataExceedLimitException
        extends DataFinderException {
    /**
     * Holds the serial version UID
     */
    private static final long serialVersionUID = 3507575991959349275L;

    /**
     * Exception message key
     */
    private static final String MESSAGE_KEY = "message.error.dataaccess.exceedLimit";


    /**
     * Default Constructor for the DataExcedLimitException.
     * <br/>Description: Constructor which assigns the class specific message key and severity.
     */
    public DataExceedLimitException() {
        // The finder key constructor also installs the finder's default parameter text, which
        // stays in place for every constructor here.
        super(MESSAGE_KEY, ERROR);
    }

    /**
     * Constructor for the DataExcedLimitException.
     * <br/>Description: Special constructor to handle and process SQLExceptions.
     *
     * @param ex The SQLException (or extension) exception which was thrown.
     */
    public DataExceedLimitException(SQLException ex) {
        this();
        // Replaces ERROR with the level mapped from ex's SQL state. ex must not be null.
        this.setSeverityLevel(getErrorCode(ex));
        this.setCause(ex);
    }

    /**
     * Constructor for the DataExcedLimitException.
     * <br/>Description: Sets the given severity level.
     *
     * @param severityLevel Level of severity associated with the exception as defined in the parent
     *                      DataException class.
     */
    public DataExceedLimitException(int severityLevel) {
        this();
        // Overwrites the ERROR set by this(). The value is not range checked.
        this.setSeverityLevel(severityLevel);
    }
}
