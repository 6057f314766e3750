package ca.gc.cra.db.framework.exceptions;

import ca.gc.cra.db.util.exception.ChainedException;

import java.sql.SQLException;
import java.util.Vector;

/**
 * <p />
 * <p>Filename:    DataException.java</p>
 * <p />
 * <p>Description: Main Data Access exception handling object. </p>
 * <p />
 * <p />
 */
public abstract class DataException
        extends ChainedException {
    /**
     * Holds the serial version UID
     */
    private static final long serialVersionUID = -9103802135980145236L;

    /**
     * Essentially... a log only condition. Use to indicate a persistence layer detect problem that
     * may still allow the user to continue with their present operation.
     */
    public static final int WARNING = 1;

    /**
     * A persistence transaction error (but not a critical one). Used when an unexpected event has
     * occurred and local recovery is not possible.
     */
    public static final int ERROR = 2;

    /**
     * A persistence layer critical error which does not have any recovery strategies. Could result
     * in a full system outage and requires system administrative attention.
     */
    public static final int CRITICAL = 3;

    /**
     * An informational only message.
     */
    public static final int INFORMATION = 4;

    /**
     * Hold the local Message Key class attribute reference.
     */
    protected String messageKey;

    /**
     * Severity level class attribute reference.
     */
    protected int severityLevel;

    /**
     * Class attribute array containing the parameter substitution information for the message.
     */
    private String[] substitutionParms;

    /**
     * Class attribute for defining the SQL error codes which are considered critical.
     */
    protected static Vector<String> criticalErrorCodes;

    /**
     * Class attribute for defining the SQL error codes which are considered warnings.
     */
    protected static Vector<String> warningErrorCodes;

    /**
     * Class attribute holding the message key.  If the Framework has been localized, the message
     * key will represent the localized exception message resource coordinate.
     */
    protected static String MESSAGE_KEY;


    /**
     * Constructor for the DataException. After all, this is an abstract class and wouldn't
     * be instantiated on its own.  It initializes the important class attributes.
     *
     * @param newMessageKey    String message key associated with the UFMP properties file.
     *                         Containing the coordinate string for the exact message of the
     *                         exception.
     * @param newSeverityLevel Level of severity associated with the exception as defined in the
     *                         parent DataException class.
     */
    public DataException(String newMessageKey, int newSeverityLevel) {
        // Initialize critical SQL state codes.
        // The default lists are installed only while none is set, so lists set through
        // setCriticalErrorCodes and setWarningErrorCodes stay in force. The class lock keeps a
        // concurrent set from being overwritten by the defaults.
        synchronized (DataException.class) {
            if (DataException.criticalErrorCodes == null) {
                final java.util.Vector<String> ccodes = new java.util.Vector<String>();
                ccodes.add("01514");
                ccodes.add("23503");
                ccodes.add("42501");
                ccodes.add("01542");
                ccodes.add("01518");
                ccodes.add("51002");
                ccodes.add("51003");
                ccodes.add("58004");
                ccodes.add("57011");
                ccodes.add("57014");
                ccodes.add("51005");
                ccodes.add("40001");
                ccodes.add("57033");
                ccodes.add("42505");
                DataException.criticalErrorCodes = ccodes;
            }

            // Initialize warning SQL state codes.
            if (DataException.warningErrorCodes == null) {
                final java.util.Vector<String> wcodes = new java.util.Vector<String>();
                wcodes.add("02000");
                wcodes.add("23505");
                // A state found in both lists maps to CRITICAL, because getErrorCode checks
                // critical first.
                DataException.warningErrorCodes = wcodes;
            }
        }

        // Govern parent attributes for this instance.
        this.messageKey = newMessageKey;
        // Subclass constructors that call this() may overwrite this level afterwards, from a SQL
        // state or a wrapped exception.
        this.severityLevel = newSeverityLevel;
    }

    /**
     * Method getMessageKey
     *
     * @return protected local message key referenced class attribute.
     */
    public String getMessageKey() {
        return messageKey;
    }

    /**
     * Method setMessageKey
     *
     * @param newMessageKey Protected inheriting class setting of the local message key class
     *                      attribute
     */
    protected void setMessageKey(String newMessageKey) {
        this.messageKey = newMessageKey;
    }

    /**
     * Method getSeverityLevel.
     *
     * @return public access to the local class attribute severityLevel.
     */
    public int getSeverityLevel() {
        return severityLevel;
    }

    /**
     * Method setSeverityLevel.
     * <p>
     * Sets the severity level for the exception.
     *
     * @param newSeverityLevel Protected inheriting class setting of the local
     */
    protected void setSeverityLevel(int newSeverityLevel) {
        this.severityLevel = newSeverityLevel;
    }

    /**
     * Method getSubstitutionParms.
     * <p>
     * Gets the substitution parameters as a String array, which will be used to UFMPize the message
     * within this exception upon demand.  If the Frameowrk has been localized, then these
     * subsititutions may be UFMPized in the localized language as well.
     *
     * @return String[] containing the substitution parameters of the exception message.
     */
    public String[] getSubstitutionParms() {
        // Returns the stored array itself, so a caller's changes show in this exception. It is
        // null when no constructor set parameters.
        return substitutionParms;
    }

    /**
     * Method setSubstitutionParms.
     * <p> Protected inheriting class setting of the local substitution parameters for the exception
     * message.
     *
     * @param newSubstitutionParms (String[]) containing the substitution parms for the message.
     */
    protected void setSubstitutionParms(String[] newSubstitutionParms) {
        // Stores the array reference as given. DataFinderException passes one shared array to many
        // instances, so that array must not be modified.
        this.substitutionParms = newSubstitutionParms;
    }

    /**
     * Maps the SQL state of the given exception to a severity level: CRITICAL or WARNING when the
     * state is in the matching list, ERROR otherwise.
     */
    protected static int getErrorCode(SQLException ex) {
        // The state may be null. Vector.contains then finds no match and the result is ERROR.
        final String state = ex.getSQLState();

        // Critical is checked before warning. Example: a state in the critical list gives CRITICAL
        // (3) even if it is also listed as a warning.
        if (getCriticalErrorCodes().contains(state)) {
            return CRITICAL;
        }

        if (getWarningErrorCodes().contains(state)) {
            return WARNING;
        }

        // Any state in neither list maps to ERROR (2).
        return ERROR;
    }

    /**
     * @return The SQL state codes considered critical.
     */
    public static Vector<String> getCriticalErrorCodes() {
        // Returns the live shared list. Adding to it changes the mapping for every class.
        return DataException.criticalErrorCodes;
    }

    /**
     * @return The SQL state codes considered warnings.
     */
    public static Vector<String> getWarningErrorCodes() {
        return DataException.warningErrorCodes;
    }

    /**
     * Sets the SQL state codes considered critical.
     */
    public static synchronized void setCriticalErrorCodes(Vector<String> newCodes) {
        // Shared by all threads and subclasses.
        DataException.criticalErrorCodes = newCodes;
    }

    /**
     * Sets the SQL state codes considered warnings.
     */
    public static synchronized void setWarningErrorCodes(Vector<String> newCodes) {
        DataException.warningErrorCodes = newCodes;
    }
} // DataException
