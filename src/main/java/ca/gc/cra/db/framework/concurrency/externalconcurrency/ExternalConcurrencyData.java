package ca.gc.cra.db.framework.concurrency.externalconcurrency;

import ca.gc.cra.db.framework.concurrency.ConcurrencyData;
import ca.gc.cra.db.framework.valueobject.Data;
import ca.gc.cra.db.framework.valueobject.DataKey;

import java.sql.Timestamp;

/**
 * This class represents the external concurrency Data type for this DAO.
 *
 *
 */
public class ExternalConcurrencyData extends Data implements ConcurrencyData {

    /** Use a serialVersionUID for interoperability */
    private static final long serialVersionUID = -476548124004546107L;

    /** The key */
    private ExternalConcurrencyKey key;
    /** The concurrency control timestamp */
    private Timestamp concurrencyControlTimestamp;
    /** The concurrency tracking userid */
    private String concurrencyTrackingUserId;

    /**
     * This constructor just creates a new object with a new key
     *
     * @param aKey the <code>ExternalConcurrencyKey</code> of the concurrency record
     */
    public ExternalConcurrencyData(ExternalConcurrencyKey aKey){
        super();
        // The key is stored as given and not copied, so getKey and getExternalConcurrencyKey
        // return this same object. The timestamp and user id stay null until set.
        key = aKey;
    }
    /**
     * This method gets the concurrency control timestamp value for concurrency tracking
     *
     * @return a <code>Timestamp</code> value
     */

    public Timestamp getConcurrencyControlTimestamp(){
        // This is null until set. ExternalConcurrencyManager calls equals on it during a
        // concurrency check, so it has to be set on any data passed to that check.
        return concurrencyControlTimestamp;
    }
    /**
     * This method gets the User ID value for concurrency tracking
     *
     * @return a <code>String</code> value
     */

    public String getConcurrencyTrackingUserId(){
        return concurrencyTrackingUserId;
    }

    /**
     * This method allows the setting of the concurrency control timestamp
     *
     * @param newTimestamp a <code>Timestamp</code> value
     */
    public void setConcurrencyControlTimestamp(Timestamp newTimestamp){
        concurrencyControlTimestamp = newTimestamp;
    }

    /**
     * This method allows the setting of the Concurrency User ID attribute
     *
     * @param newUserId a <code>String</code> value
     */
    public void setConcurrencyTrackingUserId(String newUserId){
        concurrencyTrackingUserId = newUserId;
    }

    /**
     * This returns the external concurrency key
     *
     * @return a <code>ExternalConcurrencyKey</code> value
     */
    public ExternalConcurrencyKey getExternalConcurrencyKey() {
        return key;
    }

    /**
     * This method retrieves the Primary Key
     *
     * @return a <code>DataKey</code> value
     */
    @Override
    public DataKey getKey(){
        return key;
    }

    /**
     * This method formats the object into a string so that it can be nicely outputted
     *
     * @return a <code>String</code> value
     */
    @Override
    public String toString(){
        // This text goes into the DataConcurrencyException message, showing the key and both
        // tracking fields.
        StringBuffer buffer = new StringBuffer();

        buffer.append("ConcurrencyData");
        buffer.append(" ExternalConcurrencyKey = " + key);
        buffer.append(" concurrencyControlTimestamp = " + concurrencyControlTimestamp);
        buffer.append(" concurrencyTrackingUserId = " + concurrencyTrackingUserId);
        return buffer.toString();
    }
}
