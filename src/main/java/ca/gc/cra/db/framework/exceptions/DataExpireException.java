package ca.gc.cra.db.framework.exceptions;

import ca.gc.cra.db.framework.valueobject.ValueObject;

import java.sql.SQLException;

/**
 * <p />
 * <p>Filename:    DataExpireException.java</p>
 * <p />
 * <p>Description: Change data After-Date Expire Exception.</p>
 * <p />
 * <p />
 */
public class DataExpireException
        extends DataException {
    /**
     * Holds the serial version UID
     */
    private static final long serialVersionUID = -7357944139025762951L;

    /**
     * Exception message key
     */
    private static final String MESSAGE_KEY = "message.error.dataaccess.expire";


    /**
     * Default Constructor Simply calls the default super constructor and provides the exception
     * message key referenced.
     * <br/>Description: Constructor for the DataExpiredException object.
     */
    public DataExpireException() {
        // Leaves the level at ERROR with no cause and no message parameters.
        super(MESSAGE_KEY, ERROR);
    }

    /**
     * Parameter Constructor for the DataExpiredException object.
     * <br/>Description:
     *
     * @param ex         (SQLException|SQLException Extension) Caught exception that prompted the
     *                   DataExpiredException creation.
     */
    private DataExpireException(SQLException ex) {
        // Private helper that maps the SQL state and records the cause; the public constructor
        // that calls it sets the parameters.
        this();
        // ex must not be null. Its SQL state replaces ERROR.
        this.setSeverityLevel(getErrorCode(ex));
        this.setCause(ex);
    }

    /**
     * Parameter Constructor for the DataExpiredException object.
     * <br/>Description:
     *
     * @param ex         (SQLException|SQLException Extension) Caught exception that prompted the
     *                   DataExpiredException creation.
     * @param dataString (String) A summary of the data starting to expire.
     */
    public DataExpireException(SQLException ex, String dataString) {
        // Level and cause are set before the parameters. Parameter order is the data description,
        // then the SQL message.
        this(ex);
        this.setSubstitutionParms(
                new String[]{ dataString,
                        ex.getMessage()
                });
    }

    /**
     * Parameter Constructor for the DataExpiredException object.
     * <br/>Description:
     *
     * @param data             (Data) A ValueObject consisting of the data being changed.
     * @param exceptionMessage A detail exception message.
     */
    public DataExpireException(ValueObject data, String exceptionMessage) {
        // No SQL state is given here, so the level stays ERROR. data must not be null.
        this();
        this.setSubstitutionParms(
                new String[]{ data.toString(),
                        exceptionMessage
                });
    }

    /**
     * Parameter Constructor for the DataExpiredException object.
     * <br/>Description:
     *
     * @param ex   (SQLException|SQLException Extension) Caught exception that prompted the
     *             DataExpiredException creation.
     * @param data (Data) A ValueObject consisting of the data being changed.
     */
    public DataExpireException(SQLException ex, ValueObject data) {
        // Delegates so the SQL state sets the level.
        this(ex, data.toString());
    }

    /**
     * Parameter Constructor for the DataExpiredException object.
     * <br/>Description:
     *
     * @param ex   (DataFinderException|DataFinderException Extension) Caught exception that
     *             prompted the DataExpiredException creation.
     * @param data (Data) A ValueObject consisting of the data being changed.
     */
    public DataExpireException(DataFinderException ex, ValueObject data) {
        // Same body as the DataException overload; the compiler picks this one when the argument's
        // static type is DataFinderException.
        super(MESSAGE_KEY, ex.getSeverityLevel());
        this.setCause(ex);
        this.setSubstitutionParms(
                new String[]{ data.toString(),
                        ex.getMessage()
                });
    }

    /**
     * Parameter Constructor for the DataExpiredException object.
     * <br/>Description:
     *
     * @param ex   (DataException|DataException Extension) Caught exception that prompted the
     *             DataExpiredException creation.
     * @param data (Data) A ValueObject consisting of the data being changed.
     */
    public DataExpireException(DataException ex, ValueObject data) {
        // Copies the wrapped level. The key stays this class's whatever ex's type.
        super(MESSAGE_KEY, ex.getSeverityLevel());
        this.setCause(ex);
        this.setSubstitutionParms(
                new String[]{ data.toString(),
                        ex.getMessage()
                });
    }

    /**
     * Parameter Constructor for the DataExpiredException object.
     * <br/>Description:
     *
     * @param ex   (DataUpdateConcurrencyException|DataUpdateConcurrencyException Extension) Caught
     *             exception that prompted the DataExpiredException creation.
     * @param data (Data) A ValueObject consisting of the data being changed.
     */
    public DataExpireException(DataUpdateConcurrencyException ex, ValueObject data) {
        // Chosen over the DataException overload for a DataUpdateConcurrencyException argument,
        // with the same result.
        super(MESSAGE_KEY, ex.getSeverityLevel());
        this.setCause(ex);
        this.setSubstitutionParms(
                new String[]{ data.toString(),
                        ex.getMessage()
                });
    }

    /**
     * Parameter Constructor for the DataExpiredException object.
     * <br/>Description:
     *
     * @param severityLevel (int) Level of severity associated with the exception as defined in the
     *                      parent DataException class.
     */
    protected DataExpireException(int severityLevel) {
        // Protected so subclasses can set a level without parameters or a cause.
        super(MESSAGE_KEY, severityLevel);
    }
} // DataExpireException
