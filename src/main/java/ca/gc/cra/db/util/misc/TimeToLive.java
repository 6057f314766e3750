package ca.gc.cra.db.util.misc;

import ca.gc.cra.db.util.exception.EnvironmentException;

public class TimeToLive extends TimeSettings
{
  private int timeToLiveInMinutes;
  private long createTime;

  /**
   * Creates an instance of TimeToLive that will expire after a given number of minutes.
   * 
   * @param timeToLiveInMinutes The number of minutes after which the cache entry will expire.
   */
  public TimeToLive(int timeToLiveInMinutes)
  {
    // Both 0 and 525600 are accepted.
    if ((timeToLiveInMinutes < 0) || (timeToLiveInMinutes > YEAR_MINUTES)) /* valid values are bound by 0 and the number of minutes in a year */
    {
      throw new EnvironmentException("Invalid time to live value provided: " + timeToLiveInMinutes);
    }
    this.timeToLiveInMinutes = timeToLiveInMinutes;
    this.createTime = getCurrentTime();
  }

  /**
   * Creates an instance of TimeToLive that will expire after a given string-type time.
   * 
   * @param timeToLiveString The string that will be converted to represent the time to live in minutes.
   */
  public TimeToLive(String timeToLiveString)
  {
    // The string form never throws: unknown or null text falls back to DAY_MINUTES below.
    this.timeToLiveInMinutes = getTimeInMilliseconds(timeToLiveString);

    /* If timeToLiveInMinutes evaluates to 0 (if timeToLiveString is invalid), we rather set it to an arbitrary value
     * like 'one day'. It is much better than throwing an exception as we don't need the time to live to be accurate
     * to the minute.
     */
    if (timeToLiveInMinutes == 0)
      timeToLiveInMinutes = DAY_MINUTES;
    this.createTime = getCurrentTime();
  }

  /**
   * Indicates whether this cache entry has timed out or not.
   */
  public boolean hasTimeToLiveExpired()
  {
    long currentTime = getCurrentTime();
    // The long cast must come before the multiply: a year is 525600 * 60000 = 31,536,000,000 ms,
    // far beyond Integer.MAX_VALUE.
    long timeToLiveInMillis = (long) timeToLiveInMinutes*60*1000;
    // Strict comparison: an entry counts as expired only after its full lifetime has passed, so a
    // time to live of 0 expires once the clock moves past createTime.
    if (createTime + timeToLiveInMillis < currentTime)
      return true;
    return false;
  }

  public int getTimeToLiveInMinutes()
  {
    return this.timeToLiveInMinutes;
  }

  private long getCurrentTime()
  {
    return System.currentTimeMillis();
  }
}
