package ca.gc.cra.db.framework.exceptions;

import ca.gc.cra.db.framework.valueobject.ValueObject;

import java.sql.SQLException;

/**
 * <p />
 * <p>Filename:    DataChangeException.java</p>
 * <p />
 * <p>Description: The general exception indicating data has changed.</p>
 * <p />
 * <p />
 */
public class DataChangeException extends DataException {
    /**
     * Holds the serial version UID
     */
    private static final long serialVersionUID = 4296429386437499674L;

    /**
     * Exception message key
     */
    private static final String MESSAGE_KEY = "message.error.dataaccess.change";


    /**
     * There should never be a call to the default constructor. <br/> <br />Description: Overrides
     * the inherited default constructor in the parent class.
     */
    private DataChangeException() {
        // Private, so every public constructor starts here and carries this class's key with ERROR
        // as the starting level.
        super(MESSAGE_KEY, ERROR);
    }

    /**
     * This constructor sets up the minimal exception information for this type of exception.
     * <br/>Description: This constructor sets the key exception handling indicators for this
     * exception.
     *
     * @param dataString   A String description of the data being changed. ie. the value object
     * @param messageString A detail exception message.
     */
    public DataChangeException(String dataString, String messageString) {
        // The level stays ERROR because no SQL state is available to map.
        this();
        this.setSubstitutionParms(
                new String[]{ dataString,
                        messageString
                });
    }

    /**
     * This constructor sets up the minimal exception information for this type of exception.
     * <br/>Description: This constructor sets the key exception handling indicators for this
     * exception.
     *
     * @param data            A ValueObject consisting of the data being changed.
     * @param messageString A detail exception message.
     */
    public DataChangeException(ValueObject data, String messageString) {
        this();
        // data must not be null, since its toString() fills the first message parameter.
        this.setSubstitutionParms(
                new String[]{ data.toString(),
                        messageString
                });
    }

    /**
     * This constructor sets up the minimal exception information for this type of exception.
     * <br/>Description: This constructor sets the key exception handling indicators for this
     * exception.
     *
     * @param ex   A SQLException.  The exception message is based on the SQLException message.
     * @param data A ValueObject consisting of the data being changed.
     */
    public DataChangeException(SQLException ex, ValueObject data) {
        // Delegates so the level is mapped from the SQL state. data must not be null.
        this(ex, data.toString());
    }

    /**
     * This constructor sets up the minimal exception information for this type of exception.
     * <br/>Description: This constructor sets the key exception handling indicators for this
     * exception.
     *
     * @param ex         A SQLException.  The exception message is based on the SQLException
     *                   message.
     * @param dataString A String description of the data being changed.
     */
    public DataChangeException(SQLException ex, String dataString) {
        // Sets the key and ERROR first; the next line then replaces ERROR with the level mapped
        // from ex's SQL state.
        this();
        // ex must not be null. Example: a state in the warning list gives WARNING, and a state in
        // neither list stays ERROR.
        this.setSeverityLevel(getErrorCode(ex));
        this.setCause(ex);
        this.setSubstitutionParms(
                new String[]{ dataString,
                        ex.getMessage()
                });
    }

    /**
     * This constructor sets up the minimal exception information for this type of exception.
     * <br/>Description: This constructor sets the key exception handling indicators for this
     * exception.
     *
     * @param ex   A DataException.  The exception level and message are based on the
     *             exception passed in.
     * @param data A ValueObject consisting of the data being changed.
     */
    public DataChangeException(DataException ex, ValueObject data) {
        // Takes the wrapped exception's level directly instead of starting at ERROR.
        super(MESSAGE_KEY, ex.getSeverityLevel());
        this.setCause(ex);
        // The wrapped exception's message becomes the second parameter, so the nested detail shows
        // in this message.
        this.setSubstitutionParms(
                new String[]{ data.toString(),
                        ex.getMessage()
                });
    }
}
