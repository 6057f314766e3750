package ca.gc.cra.db.framework.databroker;

import ca.gc.cra.db.framework.logging.DataLog;

/**
 * <p>Filename:    DataBrokerRI.java
 * <p>Description: Interface for interacting with Remote DataBrokers.</p>
 */
public interface DataBrokerRI
{
    /**
     * Sets the associated DataLog (Logger) to be used by the DataBroker instance.
     * @param aDataLog The DataLog (Logger) for this instance.
     */
    void setLogger(DataLog aDataLog);
}
