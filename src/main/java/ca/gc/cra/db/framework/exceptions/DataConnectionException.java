package ca.gc.cra.db.framework.exceptions;

/**
 * <p>Filename:    DataConnectionException.java<p> <p>Description: Generic exception thrown when
 * the system is unable to connect to an external resource.In this case, the database.<br/>A
 * connection may be associated either with the Database, an Enterprise Java Bean, or another
 * resource.
 * </p>
 * <p>
 */
public class DataConnectionException
        extends DataException {
    /**
     * Holds the serial version UID
     */
    private static final long serialVersionUID = 1386447545106175352L;

    /**
     * Exception message key
     */
    private static final String MESSAGE_KEY = "message.error.dataaccess.connection";


    /**
     * There should be no call to the default constructor.
     * <br />Description: Overrides the inherited default constructor in the parent class.
     */
    protected DataConnectionException() {
        // Connection failures start at CRITICAL, above the ERROR default of the other data
        // exceptions.
        super(MESSAGE_KEY, CRITICAL);
    }

    /**
     * This constructor sets up the minimal exception information for this type of exception.
     * <br/>Description: This constructor sets the key exception handling indicators for this
     * exception.
     *
     * @param exceptionMessage A detailed message of the cause of the exception.
     */
    public DataConnectionException(String exceptionMessage) {
        // The level stays CRITICAL and no cause is attached.
        this();
        this.setSubstitutionParms(new String[]{
                exceptionMessage
        });
    }

    /**
     * <p />
     * <p> <br/>Description: This constructor sets the key exception handling indicators for this
     * exception. </p>
     *
     * @param ex An Exception object containing the specific exception thrown.
     */
    public DataConnectionException(Exception ex) {
        // No SQL state mapping happens here, so even a SQLException cause leaves the level at
        // CRITICAL.
        this();
        this.setCause(ex);
        this.setSubstitutionParms(new String[]{ ex.getMessage()
        });
    }

    /**
     * <p />
     * <p> <br/>Description: This constructor sets the key exception handling indicators for this
     * exception. </p>
     *
     * @param messageKey    Proper UFMP message key.
     * @param severityLevel Severity level for the exception condition to be handled by the
     *                      appropriate strategy.
     */
    protected DataConnectionException(String messageKey, int severityLevel) {
        // Lets subclasses use their own key and level. Substitution parameters stay unset.
        super(messageKey, severityLevel);
    }
} // DataConnectionException
