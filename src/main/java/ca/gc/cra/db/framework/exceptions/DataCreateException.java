package ca.gc.cra.db.framework.exceptions;

import ca.gc.cra.db.framework.valueobject.Data;

import java.sql.SQLException;

/**
 * <p />
 * <p>Filename:    DataCreateException.java</p>
 * <p />
 * <p>Description: Creation Exception.  If there are any failures caused by a call to the create
 * method of the data access layer (creating new data within the database), this exception (or an
 * extension of it) is expected to be thrown.</p>
 * <p />
 * <p />
 */
public class DataCreateException
        extends DataException {
    /**
     * Holds the serial version UID
     */
    private static final long serialVersionUID = -2919976877577367786L;

    /**
     * Exception message key
     */
    private static final String MESSAGE_KEY = "message.error.dataaccess.create";

    /**
     * There should be no call to the default constructor. <br/> <br />Description: Inherit the
     * parent classes default Constructor. Extended constructor should always be used.
     */
    protected DataCreateException() {
        // Routed through the protected key constructor, the same one DataDuplicateKeyException
        // uses to keep its own key.
        this(MESSAGE_KEY, ERROR);
    }

    /**
     * <p />
     * <p> <br/>Description: Special constructor to handle processing SQLExceptions.
     * </p>
     *
     * @param ex The SQLException (or extension) exception which was thrown.
     */
    protected DataCreateException(SQLException ex) {
        // Sets no substitution parameters. They stay null unless the caller sets them, as the
        // public SQLException constructor does.
        this();
        // ex must not be null. Its SQL state replaces the default ERROR.
        this.setSeverityLevel(getErrorCode(ex));
        this.setCause(ex);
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
    protected DataCreateException(String messageKey, int severityLevel) {
        // Lets subclasses supply their own key. No parameters are set here.
        super(messageKey, severityLevel);
    }

    /**
     * <p />
     * <p> <br/>Description: This constructor sets the key exception handling indicators for this
     * exception. </p>
     *
     * @param ex    The SQLException caught upon the record create.
     * @param aData A data object whose data is to be created.
     */
    public DataCreateException(SQLException ex, Data aData) {
        // Runs the SQL mapping first, then adds the parameters. aData must not be null.
        this(ex);
        this.setSubstitutionParms(new String[]{
                aData.toString(),
                ex.getMessage()
        });
    }

    /**
     * <p />
     * <p> <br/>Description: Creates a DataCreateException with a detail message for the given
     * data object. </p>
     *
     * @param aData            A data object whose data is to be saved.
     * @param exceptionMessage Message supplied upon exception creation.
     */
    public DataCreateException(Data aData, String exceptionMessage) {
        // The level stays ERROR. aData must not be null.
        this();
        this.setSubstitutionParms(new String[]{
                aData.toString(),
                exceptionMessage
        });
    }

    /**
     * <p />
     * <p> <br/>Description: This constructor sets the key exception handling indicators for this
     * exception. </p>
     *
     * @param ex    The DataException which caused this exception condition.
     * @param aData Data object being added to the database.
     */
    public DataCreateException(DataException ex, Data aData) {
        // The wrapped level is copied as is. The key is always this class's, even if ex is a
        // subclass with its own key.
        super(MESSAGE_KEY, ex.getSeverityLevel());
        this.setCause(ex);
        this.setSubstitutionParms(new String[]{
                aData.toString(),
                ex.getMessage()
        });
    }

    /**
     * <p />
     * <p> <br/>Description: Constructor for Create Exception. </p>
     *
     * @param severityLevel    A known severity level between 1 and 4 representing WARNING through
     *                         INFORMATION severity levels.
     * @param aData            A data object whose data is to be saved.
     * @param exceptionMessage Message supplied upon exception creation.
     */
    public DataCreateException(int severityLevel, Data aData, String exceptionMessage) {
        // severityLevel is stored without a range check, so a value outside WARNING through
        // INFORMATION is kept as given.
        super(MESSAGE_KEY, severityLevel);
        this.setSubstitutionParms(new String[]{
                aData.toString(),
                exceptionMessage
        });
    }
} // DataCreateException
