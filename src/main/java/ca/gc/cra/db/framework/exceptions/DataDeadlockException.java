package ca.gc.cra.db.framework.exceptions;

import java.sql.SQLException;

/**
 * <p>Filename:    DataDeadlockException.java<p> <p>Description: A simple DataException object
 * indicating there was a deadlock occurred and the call should be retried.</p>
 * <p> </p>
 */
public class DataDeadlockException
        extends DataException {

    /**
     * Holds the serial version UID
     */
    private static final long serialVersionUID = 1270039821663562525L;

    /**
     * Exception message key
     */
    private static final String MESSAGE_KEY = "message.error.dataaccess.deadlock";


    /**
     * There should be no call to the default constructor. <br/> <br />Description: Overrides the
     * inherited default constructor in the parent class.
     */
    private DataDeadlockException() {
        // Private, so the only way in is the SQLException constructor.
        super(MESSAGE_KEY, ERROR);
    }

    /**
     * Constructor for the deadlock exception.
     *
     * @param exception The SQLException or SQLException extension which was thrown.
     */
    public DataDeadlockException(SQLException exception) {
        this();
        // The level comes from ex's SQL state, not from ERROR. No message parameters are set, so
        // they stay null.
        this.setSeverityLevel(getErrorCode(exception));
        this.setCause(exception);
    }

}
