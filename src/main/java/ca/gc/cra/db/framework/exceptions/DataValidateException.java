package ca.gc.cra.db.framework.exceptions;

/**
 * <p />
 * <p>Filename:    DataValidateException.java</p>
 * <p />
 * <p>Description: Parent data validation exception.</p>
 * <p />
 * <p />
 */
public abstract class DataValidateException
        extends DataException {
    /**
     * Holds the serial version UID
     */
    static final long serialVersionUID = -4639324197014486709L;

    /**
     * Exception message key
     */
    private static final String MESSAGE_KEY = "message.error.dataaccess.validate";


    /**
     * Constructor which provides the exception message key referenced.
     * <br/>Description:
     *
     * @param severityLevel (int) Level of severity associated with the exception as defined in the
     *                      parent DataException class.
     */
    public DataValidateException(int severityLevel) {
        // Public, but the class is abstract, so only subclasses reach it. It fixes the general
        // validate key.
        super(MESSAGE_KEY, severityLevel);
    }

    /**
     * Parameter Constructor for the DataValidateException object.
     * <br/>Description:
     *
     * @param messageKey    (String) Key associated with the message for this exception.
     * @param severityLevel (int) Level of severity associated with the exception as defined in the
     *                      parent DataException class.
     */
    protected DataValidateException(String messageKey, int severityLevel) {
        // Lets subclasses supply a more specific key. No parameters are set.
        super(messageKey, severityLevel);
    }
}
