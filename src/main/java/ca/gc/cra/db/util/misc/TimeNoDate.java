package ca.gc.cra.db.util.misc;

import java.sql.Time;
import java.util.Calendar;

public class TimeNoDate
{
  /**
   * Removes the date taking into account the daylight saving.
   * 
   * @param aDateTime An instance of Time to get rid of its date info.
   */
  public static Time removeDate(Time aDateTime)
  {
    Calendar newDate = Calendar.getInstance();
    newDate.clear();
    newDate.setTime(aDateTime);
    // Fields are set in the default time zone, so the result is that wall-clock time on 1 January
    // 1970 local time, with milliseconds kept.
    newDate.set(Calendar.YEAR, 1970);
    newDate.set(Calendar.DAY_OF_YEAR, 1);
    return new Time(newDate.getTimeInMillis());
  }

  /**
   * Removes the date without taking into account the daylight saving.
   * 
   * @param aDateTime An instance of Time to get rid of its date info.
   */
  public static Time removeDate2(Time aDateTime)
  {
    // Round-trips through "hh:mm:ss" text, which drops milliseconds and rebuilds the time on 1
    // January 1970.
    return Time.valueOf(aDateTime.toString());
  }
}
