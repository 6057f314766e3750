package ca.gc.cra.db.framework.exceptions;

/**
 * <p />
 * <p>Filename:    DataValidateMissingDataException.java</p>
 * <p />
 * <p>Description: Data Validation exception indicating data the system was expecting is missing.</p>
 * <p />
 * <p />
 */
public class DataValidateMissingDataException
        extends DataValidateException {
    /**
     * Holds the serial version UID
     */
    static final long serialVersionUID = -1482820127615575983L;

    /**
     * Exception message key
     */
    private static final String MESSAGE_KEY = "message.error.dataaccess.validate.missing";


    /**
     * Default Constructor for the DataValidateMissingDataException object.
     * <br/>Description:
     */
    protected DataValidateMissingDataException() {
        // Protected, so outside code must name the missing field through the public constructor.
        super(MESSAGE_KEY, ERROR);
    }

    /**
     * Parameter Constructor for the DataValidateMissingDataException object.
     * <br/>Description:
     *
     * @param fieldName (String) Field name or description of field that is expected but missing.
     */
    public DataValidateMissingDataException(String fieldName) {
        this();
        // One parameter: the field name or description, stored as given.
        this.setSubstitutionParms(new String[]{ fieldName });
    }
}
