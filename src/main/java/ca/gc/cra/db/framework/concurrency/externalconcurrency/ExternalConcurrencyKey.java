package ca.gc.cra.db.framework.concurrency.externalconcurrency;

import ca.gc.cra.db.framework.valueobject.DataKey;

/**
 * This class represents the External DataKey that we get in and out from the database.
 * The key is the foreign key access point to the concurrency record.  It is up to
 * the implementation to know what it refers to.
 *
 *
 */
public abstract class ExternalConcurrencyKey extends DataKey {
    /**
     * The value is fixed so serialized keys stay readable after compatible class changes.
     */
    private static final long serialVersionUID = -223140772715544200L;
}
