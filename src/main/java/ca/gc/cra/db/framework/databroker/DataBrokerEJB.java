package ca.gc.cra.db.framework.databroker;

import ca.gc.cra.db.framework.ConnectionFactory;
import ca.gc.cra.db.framework.concurrency.ConcurrencyData;
import ca.gc.cra.db.framework.dao.DAO;
import ca.gc.cra.db.framework.logging.DataLog;
import ca.gc.cra.db.framework.usermanagement.valueobject.UserData;

import java.util.Collection;
import java.util.Vector;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Base for session beans that hold a logger and build DAOs. The lifecycle callbacks are empty, so
 * subclasses override only the ones they need.
 */
public abstract class DataBrokerEJB implements SessionBean {
    /**
     * SessionBean is Serializable through EnterpriseBean, so this value ties serialized copies to
     * this class shape. Change it only when old serialized forms must stop matching.
     */
    private static final long serialVersionUID = -4385407447003875174L;

    /**
     * ** Local Field and Class Attribute References ***
     */
    private SessionContext sessionContext;
    protected DataLog logger;

    /**
     * This method will be implemented by all extending classes. <br>Description: Creates a new
     * extending instance. <br>
     */
    public void ejbCreate() {
    }

    /**
     * This method will be implemented by all extending classes. <br>Description: Removes the
     * extending classes created instance. <br>
     */
    @Override
    public void ejbRemove() {
    }

    /**
     * This method will be implemented by all extending classes. <br>Description: Sets the extending
     * classes instance as active. <br>
     */
    @Override
    public void ejbActivate() {
    }

    /**
     * <br>This method will be implemented by all extending classes.<br>Description: Sets the
     * extending classes instance as passive. <br>
     */
    @Override
    public void ejbPassivate() {
    }

    /**
     * Sets the Session Context for the extending instance of the DataBrokerEJB.
     *
     * @param context The SessionContext passed in by the container.
     */
    @Override
    public void setSessionContext(javax.ejb.SessionContext context) {
        // Kept so subclasses can reach the container context. It stays null until the container
        // calls this method.
        sessionContext = context;
    }

    /**
     * Unsets the SessionContext for the extending instance of the DataBrokerEJB.
     */
    public void unsetSessionContext() {
        // After this call the stored context is null again.
        sessionContext = null;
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
     * Returns a new Vector on each call, so callers never share the list, and its methods are
     * synchronized.
     */
    public Collection newCollection() {
        return new Vector();
    }

    /**
     * Protected and non-final, so a subclass can change how DAOs are built. By default all
     * arguments go unchanged to DAO.buildDAOInstance.
     */
    protected DAO buildDAOInstance(String className, ConnectionFactory aConnectionFactory,
            UserData aUser, ConcurrencyData aConcurrency) {
        return DAO.buildDAOInstance(className, aConnectionFactory, aUser, aConcurrency);
    }
}
