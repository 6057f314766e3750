package ca.gc.cra.db.framework.databroker;

import ca.gc.cra.db.framework.ConnectionFactory;
import ca.gc.cra.db.framework.Constants;
import ca.gc.cra.db.framework.concurrency.ConcurrencyData;
import ca.gc.cra.db.framework.dao.DAO;
import ca.gc.cra.db.framework.logging.DataLog;
import ca.gc.cra.db.framework.usermanagement.valueobject.UserData;

import java.util.Collection;
import java.util.Vector;

/**
 * Plain-object counterpart of DataBrokerEJB with the same logger, collection and DAO helpers, plus
 * a held ConnectionFactory.
 */
public class DataBrokerFacade implements DataBrokerI, Constants {
	
	protected ConnectionFactory connectionFactory;
    protected DataLog logger;
    
    /**
     * Leaves connectionFactory and logger null until their setters run.
     */
    public DataBrokerFacade() {
    	
    }
    
    public DataBrokerFacade(ConnectionFactory aConnectionFactory) {
    	// Goes through the setter, so a subclass override of setConnectionFactory also sees the
    	// constructor value.
    	setConnectionFactory(aConnectionFactory);
    }

    /**
     * Sets the ConnectionFactory for use by the instances of the extending classes.
     *
     * @param aConnectionFactory
     */
    public void setConnectionFactory(ConnectionFactory aConnectionFactory) {
        connectionFactory = aConnectionFactory;
    }

    /**
     * Returns the ConnectoinFactory for use by the instances of the extending classes.
     *
     * @return The ConnectionFactory assigned to the extending class.
     */
    public ConnectionFactory getConnectionFactory() {
        return connectionFactory;
    }

        /**
     * This method sets the logger used by the instance of the extending DataBroker.
     *
     * @param aDataLog The DataLog established by the container for this instance.
     */
    public void setLogger(DataLog aDataLog) {
        logger = aDataLog;
    }

    /**
     * This method gets the logger used by the instance of the extending DataBroker.
     *
     * @return The DataLog established by the container for this instance.
     */
    public DataLog getLogger() {
        return logger;
    }

    /**
     * A new Vector per call, so callers never share it.
     */
    public Collection newCollection() {
        return new Vector();
    }

    protected DAO buildDAOInstance(String className, ConnectionFactory aConnectionFactory,
            UserData aUser, ConcurrencyData aConcurrency) {
        return DAO.buildDAOInstance(className, aConnectionFactory, aUser, aConcurrency);
    }
}
