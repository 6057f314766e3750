package ca.gc.cra.db.framework.exceptions;

import ca.gc.cra.db.framework.valueobject.ValueObject;

import java.sql.SQLException;

/**
 * <p />
 * <p>Filename:    DataUpdateConcurrencyException.java</p>
 * <p />
 * <p>Description: Exception thrown to end the transaction if data has changed since last the user
 * had become aware of the state of that information.</p>
 * <p />
 * <p />
 */
public class DataUpdateConcurrencyException
        extends DataConcurrencyException {
    /**
     * Holds the serial version UID
     */
    private static final long serialVersionUID = -3862720707603574696L;

    /**
     * Exception message key
     */
    private static final String MESSAGE_KEY = "message.error.dataaccess.updateconcurrency";


    /**
     * Default Constructor.
     * <br/>Description: Constructor for the DataUpdateConcurrencyException object.
     */
    private DataUpdateConcurrencyException() {
        // Uses the parent's key constructor, so this key replaces the concurrency key and the
        // level starts at ERROR.
        super(MESSAGE_KEY, ERROR);
    }

    /**
     * Constructor for the DataUpdateConcurrencyException object.
     * <br/>Description:
     *
     * @param dataString   (String) String containing some description of the critical data which
     *                     would be changing during the persist call.
     * @param messageString A detail exception message.
     */
    public DataUpdateConcurrencyException(String dataString,
            String messageString) {
        // The level stays ERROR. This sets two parameters, unlike the parent's one.
        this();
        this.setSubstitutionParms(
                new String[]{ dataString,
                        messageString
                });
    }

    /**
     * Constructor for the DataUpdateConcurrencyException object.
     * <br/>Description:
     *
     * @param data            (ValueObject) ValueObject containing the data being updated.
     * @param messageString A detail exception message.
     */
    public DataUpdateConcurrencyException(ValueObject data, String messageString) {
        // data must not be null, since its toString() is the first parameter.
        this();
        this.setSubstitutionParms(
                new String[]{ data.toString(),
                        messageString
                });
    }

    /**
     * Constructor for the DataUpdateConcurrencyException object.
     * <br/>Description:
     *
     * @param ex   (SQLException|SQLException Extension) Caught exception that prompted the
     *             DataUpdateConcurrencyException.
     * @param data (ValueObject) ValueObject containing the data being updated.
     */
    public DataUpdateConcurrencyException(SQLException ex, ValueObject data) {
        // Delegates so the SQL state sets the level.
        this(ex, data.toString());
    }

    /**
     * Constructor for the DataUpdateConcurrencyException object.
     * <br/>Description:
     *
     * @param ex         (SQLException|SQLException Extension) Caught exception that prompted the
     *                   DataUpdateConcurrencyException.
     * @param dataString (String) String containing some description of the critical data which
     *                   would be changing during the persist call.
     */
    public DataUpdateConcurrencyException(SQLException ex, String dataString) {
        this();
        // Replaces ERROR with the level mapped from ex's SQL state. ex must not be null.
        this.setSeverityLevel(getErrorCode(ex));
        this.setCause(ex);
        this.setSubstitutionParms(
                new String[]{ dataString,
                        ex.getMessage()
                });
    }

    /**
     * Constructor for the DataUpdateConcurrencyException object.
     * <br/>Description:
     *
     * @param ex   (DataException|DataException Extension) Caught exception that prompted the
     *             DataUpdateConcurrencyException.
     * @param data (ValueObject) Data containing the value object whose state has potentially
     *             changed.
     */
    public DataUpdateConcurrencyException(DataException ex, ValueObject data) {
        // Copies the wrapped level. The key stays this class's whatever ex's type.
        super(MESSAGE_KEY, ex.getSeverityLevel());
        this.setCause(ex);
        this.setSubstitutionParms(
                new String[]{ data.toString(),
                        ex.getMessage()
                });
    }
} // DataUpdateConcurrencyException
