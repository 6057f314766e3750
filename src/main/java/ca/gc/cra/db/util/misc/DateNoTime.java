/*
 * Strips the time of day from dates, leaving midnight in the JVM's default time zone. The
 * java.util.Date and Calendar overloads share getDatePortion, which copies only year, month and
 * day into a fresh Calendar. The java.sql.Date overload instead round-trips through its yyyy-mm-dd
 * text.
 */
package ca.gc.cra.db.util.misc;

import java.util.Calendar;

public class DateNoTime {
  public static java.sql.Date removeTime(java.sql.Date aDate) {  
    return java.sql.Date.valueOf(aDate.toString());
  }
  
  /**
   * The declared type is java.util.Date, but the object returned is a java.sql.Date.
   */
  public static java.util.Date removeTime(java.util.Date aDate) {  
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(aDate);
    return new java.sql.Date(getDatePortion(calendar).getTimeInMillis());
  }
  
  public static Calendar removeTime(Calendar aDate) {  
    return getDatePortion(aDate);
  }
  
  public static java.util.Date getSystemDateNoTime() {  
    return removeTime(new java.util.Date() );
  }
  
  private static Calendar getDatePortion(Calendar aDate){
    int year = aDate.get(Calendar.YEAR);
    int month = aDate.get(Calendar.MONTH);
    int day = aDate.get(Calendar.DAY_OF_MONTH);
    
    Calendar newDate = Calendar.getInstance();
    // clear() zeroes hour, minute, second and millisecond, which getInstance had set to the
    // current time; the caller's Calendar is left unchanged.
    newDate.clear();
    newDate.set( year, month, day);
    
    return newDate;
  }    
  
}
