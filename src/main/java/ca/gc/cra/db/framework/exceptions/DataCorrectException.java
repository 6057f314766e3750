package ca.gc.cra.db.framework.exceptions;

import ca.gc.cra.db.framework.valueobject.ValueObject;

import java.sql.SQLException;

/**
 * <p />
 * <p>Filename:    DataCorrectException.java</p>
 * <p />
 * <p>Description: The general exception indicating and incorrect data exception.</p>
 * <p />
 * <p />
 */
public class DataCorrectException
        extends DataException {

    /**
     * Hold the serial version UID
     */
    private static final long serialVersionUID = -653595709022420894L;

    /**
     * Exception message key
     */
    private static final String MESSAGE_KEY = "message.error.dataaccess.correct";


    /**
     * There should never be a call to the default constructor. <br/> <br />Description: Overrides
     * the inherited default constructor in the parent class.
     */
    private DataCorrectException() {
        // Private, so every public constructor begins with this key at ERROR.
        super(MESSAGE_KEY, ERROR);
    }

    /**
     * <p />
     * <p> <br/>Description: This constructor sets the key exception handling indicators for this
     * exception. </p>
     *
     * @param dataString   A String description of the data being changed. ie. the value object
     * @param messageString A detail exception message.
     */
    public DataCorrectException(String dataString, String messageString) {
        // No SQL state is given here, so the level stays ERROR.
        this();
        this.setSubstitutionParms(new String[]{
                dataString,
                messageString
        });
    }

    /**
     * <p />
     * <p> <br/>Description: This constructor sets the key exception handling indicators for this
     * exception. </p>
     *
     * @param data            A ValueObject consisting of the data being changed.
     * @param messageString A detail exception message.
     */
    public DataCorrectException(ValueObject data, String messageString) {
        // data must not be null, since its toString() becomes the first parameter.
        this();
        this.setSubstitutionParms(new String[]{
                data.toString(),
                messageString
        });
    }

    /**
     * <p />
     * <p> <br/>Description: This constructor sets the key exception handling indicators for this
     * exception. </p>
     *
     * @param ex   An SQLException.  The exception message is based on the SQLException message.
     * @param data A ValueObject consisting of the data being changed.
     */
    public DataCorrectException(SQLException ex, ValueObject data) {
        // Delegates so the SQL state decides the level. data must not be null.
        this(ex, data.toString());
    }

    /**
     * <p />
     * <p> <br/>Description: This constructor sets the key exception handling indicators for this
     * exception. </p>
     *
     * @param ex         An SQLException.  The exception message is based on the SQLException
     *                   message.
     * @param dataString A String description of the data being changed.
     */
    public DataCorrectException(SQLException ex, String dataString) {
        this();
        // Overwrites the ERROR set by this() with the level mapped from ex's SQL state. ex must
        // not be null.
        this.setSeverityLevel(getErrorCode(ex));
        this.setCause(ex);
        // Parameter order is the data description first, then the SQL message.
        this.setSubstitutionParms(new String[]{
                dataString,
                ex.getMessage()
        });
    }

    /**
     * <p />
     * <p> <br/>Description: This constructor sets the key exception handling indicators for this
     * exception. </p>
     *
     * @param ex   A DataException.  The exception level and message are based on the exception
     *             passed in.
     * @param data A ValueObject consisting of the data being changed.
     */
    public DataCorrectException(DataException ex, ValueObject data) {
        // Uses the wrapped exception's level rather than ERROR.
        super(MESSAGE_KEY, ex.getSeverityLevel());
        this.setCause(ex);
        // The wrapped message becomes the second parameter, keeping the nested detail.
        this.setSubstitutionParms(new String[]{
                data.toString(),
                ex.getMessage()
        });
    }
} // DataCorrectException
