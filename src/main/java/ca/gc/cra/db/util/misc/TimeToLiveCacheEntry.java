package ca.gc.cra.db.util.misc;

public class TimeToLiveCacheEntry
{
  protected TimeToLive timeToLive;
  protected Object value;

  /**
   * Initializes an entry so that a TimeToLive object is attached to and associated with its value.
   * 
   * @param value The value to keep.
   * @param timeToLive The 'time to live' object to which its value will be associated with
   */
  public TimeToLiveCacheEntry(Object value, TimeToLive timeToLive)
  {
    this.value = value;
    this.timeToLive = timeToLive;
  }
  
  public TimeToLive getTimeToLive()
  {
    return this.timeToLive;
  }

  public boolean hasTimeToLiveExpired()
  {
    return this.timeToLive.hasTimeToLiveExpired();
  }

  /**
   * Refreshes the cache entry with a new value and a new instance of TimeToLive
   * which will behave the same as the original one.
   * Please note that it also means it won't be referring to the value it has been
   * originally added.
   * 
   * @param value The new value that will be refered to by this cache entry.
   */
  public void refreshCacheEntry(Object value)
  {
    // Keeps the current lifetime length but restarts the clock from now.
    refreshCacheEntry(value, 0);
  }

  public Object getValue()
  {
    return this.value;
  }

  /**
   * Refreshes the cache entry with a new value and a new instance of TimeToLive
   * which will use its provided time to live.
   * 
   * @param value The new value that will be refered to by this cache entry.
   * @param timeToLiveInMinutes The new time to live that will be applied to the original entry;
   *                            0 keeps the previous time to live.
   */
  public void refreshCacheEntry(Object value, int timeToLiveInMinutes)
  {
    /* Instead of having the original timeToLive object refer to the precedent time, we create
     * a new object with the same value as the previous one, and that way we ensure that
     * hasTimeToLiveExpired() will function properly on the new expiration time
     */
    this.value = value;
    // 0 means keep the previous length, so a zero time to live cannot be set here. Any other value
    // goes through the TimeToLive range check, which throws for negatives or more than a year; the
    // value above is already replaced by then.
    if (timeToLiveInMinutes == 0)
    {
      int originalTimeToLiveInMinutes = this.timeToLive.getTimeToLiveInMinutes();
      this.timeToLive = new TimeToLive(originalTimeToLiveInMinutes);
    }
    else
      this.timeToLive = new TimeToLive(timeToLiveInMinutes);
  }
}
