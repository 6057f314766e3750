package ca.gc.cra.db.framework.exceptions;

import java.sql.SQLException;

/**
 * <p />
 * <p>Filename:    DataFinderException.java</p>
 * <p />
 * <p>Description: The general Exception for use with all Finders.  All finders will throw this
 * type of an Exception (or extensions of this type) if there are problems associated with the find.
 * The default criticality of this exception is effected by the level of criticality associated with
 * the parent DataException class, as well as character of this error as being an ERROR, if a row is
 * NOT FOUND as a result of this exception CRITICAL if the return production results in an
 * exception.</p>
 * <p />
 * <p />
 */
public class DataFinderException
        extends DataException {

    /**
     * Holds the serial version UID
     */
    private static final long serialVersionUID = 6753489796091938228L;

    /**
     * Exception message key
     */
    private static final String MESSAGE_KEY = "message.error.dataaccess.finder";

    /**
     * Default detaile exception message to be used with this type of call.
     */
    private static final String[] DEFAULT_PARAMS =
            new String[]{
                    "No data matched your criteria"
            };


    /**
     * Default Constructor Simply calls the default super constructor and provides the exception
     * message key referenced.
     * <br/>Description: Constructor for the DataFinderException.
     */
    public DataFinderException() {
        // Every instance starts with the one shared default parameter array until a constructor
        // replaces it.
        super(MESSAGE_KEY, ERROR);
        // The array is shared, not copied, so a caller that edits getSubstitutionParms() changes
        // the default text for all finder exceptions.
        this.setSubstitutionParms(DataFinderException.DEFAULT_PARAMS);
    }

    /**
     * SQLException Constructor for the DataFinderException object.
     * <br/>Description:
     *
     * @param ex (SQLException|SQLException Extension) Caught exception that prompted the
     *           DataFinderException creation.
     */
    public DataFinderException(SQLException ex) {
        this();
        // Replaces ERROR with the level mapped from ex's SQL state. ex must not be null.
        this.setSeverityLevel(getErrorCode(ex));
        this.setCause(ex);
        // The SQL message replaces the default text.
        this.setSubstitutionParms(new String[]{ ex.getMessage() });
    }

    /**
     * Parameter Constructor for the DataFinderException object.
     * <br/>Description:
     *
     * @param severityLevel (int) Level of severity associated with the exception as defined in the
     *                      parent DataException class.
     */
    public DataFinderException(int severityLevel) {
        super(MESSAGE_KEY, severityLevel);
        this.setSubstitutionParms(DataFinderException.DEFAULT_PARAMS);
    }

    /**
     * <p>Constructor for the DataFinderException object.</p>
     * <br/>
     *
     * @param messageKey    (String) Key associated with the message for this
     *                      exception.
     * @param severityLevel (severityLevel) Level of severity associated with the exception as
     *                      defined in the parent DataException class.
     */
    public DataFinderException(String messageKey, int severityLevel) {
        // Used by subclasses with their own key, which still get the default text here.
        super(messageKey, severityLevel);
        this.setSubstitutionParms(DataFinderException.DEFAULT_PARAMS);
    }
} // DataFinderException
