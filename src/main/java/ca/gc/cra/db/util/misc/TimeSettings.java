package ca.gc.cra.db.util.misc;

public abstract class TimeSettings
{
  /* Durations expressed in minutes */
  public static final int MINUTE = 1;
  public static final int QUARTER_HOUR_MINUTES = 15;
  public static final int HALF_HOUR_MINUTES = 30;
  public static final int HOUR_MINUTES = 60;
  /**
   * Worked values: DAY 1440, WEEK 10080, MONTH 44640 (always 31 days), YEAR 525600 (always 365
   * days).
   */
  public static final int DAY_MINUTES = 24*60;
  public static final int WEEK_MINUTES = 7*24*60;
  public static final int MONTH_MINUTES = 31*24*60;
  public static final int YEAR_MINUTES = 365*24*60;
  
  /* Values which can be converted to minutes using the timeToLive constructor */
  public static final String MINUTE_STRING = "minute";
  /**
   * Keys are matched exactly and case-sensitively; "Hour" or " hour" give 0.
   */
  public static final String QUARTER_HOUR_MINUTES_STRING = "quarterHour";
  public static final String HALF_HOUR_MINUTES_STRING = "halfHour";
  public static final String HOUR_MINUTES_STRING = "hour";
  public static final String DAY_STRING = "day";
  public static final String WEEK_MINUTES_STRING = "week";
  public static final String MONTH_MINUTES_STRING = "month";
  public static final String YEAR_MINUTES_STRING = "year";

  /**
   * Returns an integer that represents the provided string in minutes, otherwise '0' is returned.
   * 
   * @param timeString The String which will be converted into minutes.
   * @return int Its equivalent in minutes if it is of a valid type, otherwise 0 is returned.
   */
  public static int getTimeInMilliseconds(String timeString)
  {
    // The method returns minutes, for example "hour" gives 60. Null and any unknown string give 0,
    // which TimeToLive(String) turns into a day.
    if (timeString == null)
      return 0;

    if (timeString.equals(MINUTE_STRING))
      return MINUTE;
    else if (timeString.equals(QUARTER_HOUR_MINUTES_STRING))
      return QUARTER_HOUR_MINUTES;
    else if (timeString.equals(HALF_HOUR_MINUTES_STRING))
      return HALF_HOUR_MINUTES;
    else if (timeString.equals(HOUR_MINUTES_STRING))
      return HOUR_MINUTES;
    else if (timeString.equals(DAY_STRING))
      return DAY_MINUTES;
    else if (timeString.equals(WEEK_MINUTES_STRING))
      return WEEK_MINUTES;
    else if (timeString.equals(MONTH_MINUTES_STRING))
      return MONTH_MINUTES;
    else if (timeString.equals(YEAR_MINUTES_STRING))
      return YEAR_MINUTES;

    return 0;
  }
}
