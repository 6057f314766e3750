package ca.gc.cra.db.framework.databroker;

import ca.gc.cra.db.framework.ConnectionFactory;
import ca.gc.cra.db.framework.logging.DataLog;

/**
 * <p>Filename:    DataBrokerI.java<p>
 * <p>Description: Interface for interacting with DataBrokers.<p>
 */
public interface DataBrokerI
{
    /**
     * Sets the ConnectionFactory to be used by the DataBroker instance.
     * @param aConnectionFactory The Connection Factory to be associated with the call.
     */
    void setConnectionFactory(ConnectionFactory aConnectionFactory);

    /**
     * Sets the associated DataLog (Logger) to be used by the DataBroker instance.
     * @param aDataLog The DataLog (Logger) for this instance.
     */
    void setLogger(DataLog aDataLog);
}
