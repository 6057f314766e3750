package ca.gc.cra.db.framework.exceptions;

/**
 * <p />
 * <p>Filename:    DataValidateSizeException.java</p>
 * <p />
 * <p>Description: Data Validation exception indicating data the system is expecting is not the
 * right size of being stored in the database.</p>
 * <p />
 * <p />
 */
public class DataValidateSizeException
        extends DataValidateException {
    /**
     * Holds the serial version UID
     */
    static final long serialVersionUID = 6804060405571888680L;

    /**
     * Exception message key
     */
    private static final String MESSAGE_KEY = "message.error.dataaccess.validate.size";


    /**
     * Default Constructor for the DataValidateSizeException object.
     * <br/>Description:
     */
    protected DataValidateSizeException() {
        // Protected, so outside callers supply the field through the public constructor.
        super(MESSAGE_KEY, ERROR);
    }

    /**
     * Parameter Constructor for the DataValidateSizeException object.
     * <br/>Description:
     *
     * @param fieldName (String) Field name or description of field whose size is not valid.
     */
    public DataValidateSizeException(String fieldName) {
        this();
        // One parameter: the field name or description, stored as given.
        this.setSubstitutionParms(new String[]{ fieldName });
    }
}
