package ca.gc.cra.db.framework.exceptions;

import java.sql.SQLException;

/**
 * <p />
 * <p>Filename:    DataFinderSingletonException.java</p>
 * <p />
 * <p>Description: Exception indicating the data the user is trying to view cannot be fetched for
 * some reason, as indicated by the details contained within the properties resource object. The
 * criticality of this exception is effected by the level of criticality associated with the parent
 * DataException class, as well as this error as being an ERROR, if a row is NOT FOUND as a result
 * of this exception CRITICAL if the return production results in an exception.</p>
 * <p />
 * <p />
 */
public class DataFinderSingletonException
        extends DataFinderException {
    /**
     * Holds the serial version UID
     */
    private static final long serialVersionUID = -5909694896516621729L;

    /**
     * Exception message key
     */
    private static final String MESSAGE_KEY = "message.error.dataaccess.finderSingleton";


    /**
     * Default Constructor.
     * <br/>Description: Constructor for the DataFinderSingletonException object.
     */
    public DataFinderSingletonException() {
        // Goes through the finder key constructor, so the default finder text is set, and no
        // constructor here replaces it.
        super(MESSAGE_KEY, ERROR);
    }

    /**
     * SQLException Constructor.
     * <br/>Description:
     *
     * @param ex (SQLException|SQLException Extension) Caught exception that prompted the
     *           DataFinderSingletonException creation.
     */
    public DataFinderSingletonException(SQLException ex) {
        this();
        // ex must not be null. Its SQL state replaces ERROR while the default text stays.
        this.setSeverityLevel(getErrorCode(ex));
        this.setCause(ex);
    }

    /**
     * Parameter Constructor.
     * <br/>Description:
     *
     * @param severityLevel (int) Level of severity associated with the exception as defined in the
     *                      parent DataException class.
     */
    public DataFinderSingletonException(int severityLevel) {
        this();
        // Overwrites the ERROR from this(). The value is not range checked.
        this.setSeverityLevel(severityLevel);
    }
} // DataFinderSingletonException
