package ca.gc.cra.db.util.misc;

import java.util.Hashtable;
import java.util.Map;

public class TimeToLiveCache
{
  /**
   * Hashtable rejects null keys; values are wrapped in entries, so a null value can be stored,
   * which makes a null from get ambiguous.
   */
  private Map /* <Object key, TimeToLiveCacheEntry value> */ internalCache = new Hashtable();
  private int timeToLiveInMinutes;

  /**
   * Initializes a new Hashtable that has a default time to live for its entries.
   * 
   * @param timeToLiveInMinutes The number of minutes after which its entries will expire.
   */
  public TimeToLiveCache(int timeToLiveInMinutes)
  {
    this.timeToLiveInMinutes = timeToLiveInMinutes;
  }

  public Object get(Object key)
  {
    TimeToLiveCacheEntry cacheEntry = (TimeToLiveCacheEntry)internalCache.get(key);
    if (cacheEntry == null)
      return null;
    else if (cacheEntry.hasTimeToLiveExpired())
    {
      // Only the expired entry goes; one put meanwhile stays.
      internalCache.remove(key, cacheEntry);
      return null;
    }
    return cacheEntry.getValue();
  }

  public void clear()
  {
    internalCache.clear();
  }

  public boolean equals(Object o)
  {
    return (o instanceof TimeToLiveCache) && this.internalCache.equals(((TimeToLiveCache)o).internalCache);
  }

  public int hashCode()
  {
    return this.internalCache.hashCode();
  }

  public Object put(Object key, Object value)
  {
    /* We need a TimeToLive attached to its associated value */
    TimeToLiveCacheEntry cacheEntry = new TimeToLiveCacheEntry(value, new TimeToLive(timeToLiveInMinutes));
    // Returns the previous TimeToLiveCacheEntry, not the raw previous value.
    return internalCache.put(key, cacheEntry);
  }
}
