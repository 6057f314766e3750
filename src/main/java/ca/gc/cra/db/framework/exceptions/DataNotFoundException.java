package ca.gc.cra.db.framework.exceptions;

import java.sql.SQLException;

/**
 * <p />
 * <p>Filename:    DataNotFoundException.java</p>
 * <p />
 * <p>Description: Exception indicating an empty resultset. </p>
 * <p />
 * <p />
 */
public class DataNotFoundException
        extends DataFinderException {
    /**
     * Holds the serial version UID
     */
    private static final long serialVersionUID = 20110615L;

    /**
     * Exception message key
     */
    private static final String MESSAGE_KEY = "message.error.dataaccess.finderNotFound";


    /**
     * Default Constructor Simply calls the default super constructor and provides the exception
     * message key referenced.
     * <br/>Description: Constructor for the DataNotFoundException.
     */
    public DataNotFoundException() {
        // Starts at WARNING, unlike the ERROR default of the other finder exceptions.
        super(MESSAGE_KEY, WARNING);
    }

    /**
     * SQLException Constructor for the DataNotFoundException object.
     * <br/>Description:
     *
     * @param ex (SQLException|SQLException Extension) Caught exception that prompted the
     *           DataNotFoundException creation.
     */
    public DataNotFoundException(SQLException ex) {
        this();
        // The SQL state now decides. Only a state in the warning list keeps WARNING; a critical
        // state gives CRITICAL, and a state in neither list gives ERROR.
        this.setSeverityLevel(getErrorCode(ex));
        this.setCause(ex);
    }

    /**
     * Parameter Constructor for the DataNotFoundException object.
     * <br/>Description:
     *
     * @param severityLevel (int) Level of severity associated with the exception as defined in the
     *                      parent DataException class.
     */
    public DataNotFoundException(int severityLevel) {
        this();
        // Overwrites WARNING. The value is not range checked.
        this.setSeverityLevel(severityLevel);
    }
} // DataNotFoundException
