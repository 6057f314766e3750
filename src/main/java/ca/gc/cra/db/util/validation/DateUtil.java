package ca.gc.cra.db.util.validation;

import ca.gc.cra.db.util.misc.DateNoTime;
import ca.gc.cra.db.util.misc.TimeNoDate;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * This class requires that the following package be imported:
 * 
 * import java.sql.Date;
 * 
 */

public abstract class DateUtil {
	
	// A date does not have time related info so standard formatting is ok.
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	
	// A timestamp has time related info. We really need control over
	// the formatting since the output needs to match our DB precision.
	// yyyy-MM-dd-HH.mm.ss.ffffff (26 chars)
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd-HH.mm.ss.";
	
	private static String incompleteInfo = "Incomplete date information provided";
	private static String invalidDate = "Invalid date information provided";
    
	/**
	 * All three parts empty and some parts empty both give incompleteInfo. Only when all three are
	 * non-empty is the date validated and built.
	 */
	public static Date dateParse(String yr, String mth, String day)
		throws DateException 
	{
		if (yr == null || mth == null || day == null)
			throw new DateException(incompleteInfo);
		else if (yr.length() == 0 && mth.length() == 0 && day.length() == 0)
            throw new DateException(incompleteInfo);
		else if (yr.length() != 0 && mth.length() != 0 && day.length() != 0)
		{
			validDateFormat(yr, mth, day);	
			// Date.valueOf accepts a one-digit month or day here, so "2024","3","7" gives
			// 2024-03-07.
			return Date.valueOf(yr + "-" + mth + "-" + day);
		}
        else
            throw new DateException(incompleteInfo);
	}
	

	/**
	* This method returns 00:00:00 as a Time object.
	*/
	public static Time getMinimumTime ()
	{
		return Time.valueOf ("00:00:00");
	}

	/**
	* This method returns 23:59:59 as a Time object.
	* Perhaps is should be 23:59:59:999, although that is a bit difficult to handle in code.
	*/
	public static Time getInfinityTime()
	{
		return Time.valueOf("23:59:59");
	}

	/**
	* This method returns a minimum date (never) of 1001-01-01.
	*/
	public static Date getMinimumDate ()
	{
		return Date.valueOf ("1001-01-01");
	}

	/**
	* This method returns a maximum date (infinity) of 9999-12-31.
	*/
	public static Date getInfinityDate()
	{
		return Date.valueOf("9999-12-31");
	}

	/**
	* This method returns a minimum date (never) of 1001-01-01 00:00:00.000000000.
	*/
	public static Timestamp getMinimumTimeStamp()
	{
		return Timestamp.valueOf("1001-01-01 00:00:00.000000000");
	}
	
	/**
	* This method returns a maximum date (infinity) of 9999-12-31 23:59:59.999999000.
	*/
	public static Timestamp getInfinityTimeStamp()
	{
		// The nanos 999999000 format as ".999999" in formatTimestamp, which is the largest value
		// at the six-digit precision.
		return Timestamp.valueOf("9999-12-31 23:59:59.999999000");
	}

	/**
	* This method returns a date with no time.
	*/
	public static Date zeroOutTime(Date date)
	{
		// Goes through the local-zone "yyyy-mm-dd" text, so the result is midnight local time of
		// the same calendar day.
		return Date.valueOf(date.toString());
	}
		
	 /**
     * This method returns a Date with the time set to noon.
     */
	public static Date getDate(Date date)
	{
		// Noon keeps the same calendar day under any time-zone shift of less than 12 hours.
		Timestamp newTS = Timestamp.valueOf(date.toString()+" 12:00:00.0");
		return new Date(newTS.getTime());
	}

	/**
	* This method returns a timestamp with zero-ed out time.
	*/
	public static Timestamp zeroOutTimestamp(Date date)
	{
		return Timestamp.valueOf(date.toString() + " 00:00:00.000000000");
	}

	/**
	* This method merges a Date and a Time into a specific Timestamp value.
	*/
	public static Timestamp getTimestamp(Date date, Time time)
	{
		// Any fraction of a second in either input is dropped in the result.
		return Timestamp.valueOf(DateNoTime.removeTime(date).toString() + " " + TimeNoDate.removeDate2(time).toString() + ".000000000");
	}
     
    /**
     * Format a date with no time
     */
    public static String formatDate(Date date)
    {
	    return new SimpleDateFormat(DateUtil.DATE_FORMAT).format(date);
    }
    
    /**
     * Formats a timestamp to microsecond precision, manually
     * prepending any leading zeroes of the fractional part.
     */
    public static String formatTimestamp(Timestamp aTimestamp)
    {
    	// Get the nanoseconds string for this timestamp.
    	String nanos = "" + aTimestamp.getNanos();
    	
    	// Prepend 0's as necessary.
    	int zerosToPrepend = 9 - nanos.length();
    	
    	// Pads nanos to nine digits. For example, 5000 becomes "000005000", so its first six
    	// digits are the microseconds "000005".
    	for (int i = 0; i < zerosToPrepend; i++)
    	{
    		nanos = "0" + nanos;	
    	}
    	
    	// Append padding zeroes before truncating.
    	nanos = nanos + "00000";
    	
    	// Format the timestamp and cut off the excess precision.
    	return (new SimpleDateFormat(DateUtil.DATE_TIME_FORMAT).format(aTimestamp) + nanos).substring(0, 26);
    }
        
    public static String formattedInfinityTimestamp()
    {
    	// This gives "9999-12-31-23.59.59.999999".
    	return formatTimestamp(getInfinityTimeStamp());
    }
    
    /**
     * Expects exactly one year digit, two month digits and two day digits. Only the day's upper
     * bound is checked against the month.
     */
    public static void validIncompleteDateFormat(String lastDigityr, String mth, String day)
    	throws DateException 
    {
    	int iyr = 0;
    	int imth = 0;
    	int iday = 0;
    
		if (lastDigityr == null || mth == null || day == null)
			throw new DateException(incompleteInfo);
		else if (lastDigityr.length() == 1 && mth.length() == 2 && day.length() == 2)
		{
			if (Character.isDigit(lastDigityr.charAt(0)) &&
				Character.isDigit(mth.charAt(0)) && Character.isDigit(mth.charAt(1)) &&
				Character.isDigit(day.charAt(0)) && Character.isDigit(day.charAt(1)))
			{
				iyr = Integer.parseInt(lastDigityr);
				imth = Integer.parseInt(mth);
				iday = Integer.parseInt(day);
		
				if (imth == 2)
				{
					if (iyr % 2 == 0)		// Leap Year
					{
						if (iday > 29)
							throw new DateException(invalidDate);
					}
					else	// Non-Leap Year
					{
						if (iday > 28)
							throw new DateException(invalidDate);
					}
				}
				else if (imth == 4 || imth == 6 || imth == 9 || imth == 11)
				{
					if (iday > 30)
						throw new DateException(invalidDate);
				}
				else
				{
					if (iday > 31)
						throw new DateException(invalidDate);
				}
			}
			else
				throw new DateException(invalidDate);
            
			return;
		}
		else
			throw new DateException(invalidDate);
    }
    
    /**
     * Only the calendar day is compared. Two nulls are not equal.
     */
    public static boolean areDatesEqual (Date date1, Date date2)
    {
    	if (date1 == null || date2 == null)
    	{
    		return false;
    	}
    	Date newDate1 = DateNoTime.removeTime(date1);
        Date newDate2 = DateNoTime.removeTime(date2);

		    return newDate1.equals(newDate2);
    }

    /**
     * Equality is at microsecond precision, so timestamps that differ only below one microsecond
     * compare equal.
     */
    public static boolean areTimestampsEqual (Timestamp timestamp1, Timestamp timestamp2)
    {
    	if (timestamp1 == null || timestamp2 == null)
    	{
    		return false;    	
    	}    		
    	// Compare the formatted versions of the timestamps.
	return formatTimestamp(timestamp1).equals(formatTimestamp(timestamp2));
    }
    
    /**
     * Returns normally when the date is valid and throws DateException otherwise. A one-digit
     * month or day is zero-padded for the checks. The year must be four digits and at least 1000.
     */
    public static void validDateFormat(String yr, String mth, String day)
        throws DateException 
    {
    	Date in_dt;
    	Calendar inDate = Calendar.getInstance();

    	int iyr = 0;
    	int imth = 0;
    	int iday = 0;


	    if (yr == null || mth == null || day == null)
    		throw new DateException(incompleteInfo);

		if( mth.length() == 1)
			mth = "0" + mth;

		if( day.length() == 1)
			day = "0" + day;

        if ((yr.length()!= 4 || mth.length()!= 2 || day.length()!= 2))
            throw new DateException(invalidDate);

        else if (Character.isDigit(yr.charAt(0)) && Character.isDigit(yr.charAt(1)) &&
 				 Character.isDigit(yr.charAt(2)) && Character.isDigit(yr.charAt(3)) &&
				 Character.isDigit(mth.charAt(0)) && Character.isDigit(mth.charAt(1)) &&
				 Character.isDigit(day.charAt(0)) && Character.isDigit(day.charAt(1)))
			{
                if (Integer.parseInt(yr) < 1000) {
                    throw new DateException(invalidDate);
                }

                // Date.valueOf rejects a month outside 01-12 or a day outside 01-31, and rolls an
                // overflowing day into the next month. Reading the fields back and comparing
                // catches this: "2023","02","30" reads back as 2023-03-02 and is rejected.
                try {
                    in_dt = Date.valueOf(yr + "-" + mth + "-" + day);
                } catch (IllegalArgumentException e) {
                    throw new DateException(invalidDate);
                }
				inDate.setTime(in_dt);

				iyr = inDate.get(Calendar.YEAR); 
				imth = inDate.get(Calendar.MONTH) + 1;
				iday = inDate.get(Calendar.DATE);

				if (Integer.parseInt(yr) == iyr && Integer.parseInt(mth) == imth && Integer.parseInt(day) == iday)
					return;
				else
					throw new DateException(invalidDate);
            }
			else
                throw new DateException(invalidDate);
	}
    
  /**
   * A strict comparison of calendar days. Equal days or any null give false.
   */
  public static boolean startDateLessThanEndDate(Date before_dt, Date after_dt)
  {
  	if( before_dt == null || after_dt == null )
  	{
  		return false;
  	}
	else
	{
		// Compare the dates with the time of day removed.
		java.util.Date newBeforeDate = DateNoTime.removeTime(before_dt);
		java.util.Date newAfterDate = DateNoTime.removeTime(after_dt);

		return newAfterDate.after(newBeforeDate);
	}
  }   

  public static boolean lessThanDate(Date date1, Date date2)
  {
      return DateUtil.startDateLessThanEndDate(date1, date2);
  }   

  public static boolean lessThanOrEqualDate(Date date1, Date date2)
  {
      // date1 <= date2 is computed as "not date2 < date1".
      return !DateUtil.startDateLessThanEndDate(date2, date1);
  }   

  public static boolean greaterThanOrEqualDate(Date date1, Date date2)
  {
      // date1 >= date2 is computed as "not date1 < date2".
      return !DateUtil.startDateLessThanEndDate(date1, date2);
  }   
  
  public static boolean greaterThanDate(Date date1, Date date2)
  {
      return DateUtil.startDateLessThanEndDate(date2, date1);
  }   
   
  /**
   * Dates are compared first. Times are compared only when both fall on the same day, and the
   * comparison is strict.
   */
  public static boolean startDateTimeLessThanEndDateTime(Date before_dt, Time before_tm, Date after_dt, Time after_tm)
  {
    if( before_dt == null || after_dt == null || before_tm == null || after_tm == null)
		{
			return false;
		}
	else
		{
			// Strip any time from the dates and any date from the times before comparing.
			Date newBeforeDate = DateNoTime.removeTime(before_dt);
			Date newAfterDate = DateNoTime.removeTime(after_dt);
			Time newBeforeTime = TimeNoDate.removeDate(before_tm);
			Time newAfterTime = TimeNoDate.removeDate(after_tm);

			if (newBeforeDate.equals(newAfterDate))
			{
				return newAfterTime.after(newBeforeTime);
			}
			else
			{
				return newAfterDate.after(newBeforeDate);
			}
		}
  }   

  public static boolean lessThanDateTime(Date date1, Time time1, Date date2, Time time2)
  {
      return DateUtil.startDateTimeLessThanEndDateTime(date1, time1, date2, time2);
  }   

  public static boolean lessThanOrEqualDateTime(Date date1, Time time1, Date date2, Time time2)
  {
      return !DateUtil.startDateTimeLessThanEndDateTime(date2, time2, date1, time1);
  }   

  public static boolean greaterThanOrEqualDateTime(Date date1, Time time1, Date date2, Time time2)
  {
      return !DateUtil.startDateTimeLessThanEndDateTime(date1, time1, date2, time2);
  }   

  public static boolean greaterThanDateTime(Date date1, Time time1, Date date2, Time time2)
  {
      return DateUtil.startDateTimeLessThanEndDateTime(date2, time2, date1, time1);
  }   

   /** Determine whether a reference date falls between a start and end date range, inclusive of the start and end dates. */
   public static boolean isDateInRange (Date rangeStartDate, Date rangeEndDate, Date referenceDate) {
     // Both bounds are inclusive. When the start is after the end, no non-null reference date is
     // in range.
     return !(DateUtil.lessThanDate(referenceDate, rangeStartDate)) && !(DateUtil.lessThanDate(rangeEndDate, referenceDate));
   }

  public static boolean isWeekendDate(Date date)
  {
    // The weekday is taken in the default time zone.
    Calendar c = java.util.Calendar.getInstance();

    c.setTime(date);

    int dayOfTheWeek = c.get(java.util.Calendar.DAY_OF_WEEK);

    if (dayOfTheWeek == Calendar.SATURDAY || dayOfTheWeek == Calendar.SUNDAY)
      return true;

    else
      return false;
  }
  
	/**
	 * Matches by calendar day only. An empty collection gives false, and a null element never
	 * matches.
	 */
	public static boolean containsDate(Collection<Date> dates, Date date)
	{
		Iterator<Date> iterator = dates.iterator();
		Date collectionDate = null;

		while(iterator.hasNext())
		{
			collectionDate = iterator.next();		
   
			if (DateUtil.areDatesEqual(collectionDate, date))
			{
				return true;
			}
		}
   
		return false;
	}
   
	/**
	 * Compares calendar days and ignores the time of day.
	 */
	public static int compareDates (Date date1, Date date2)
  {
		java.util.Date newDate1 = DateNoTime.removeTime(date1);
		java.util.Date newDate2 = DateNoTime.removeTime(date2);
		
		return newDate1.compareTo(newDate2);
  }   

	/**
	 * This method gets the string date yyyy-mm-dd from a Date object
	 */
	public static String getStringDate(Date aDate)
	{
		Calendar aCalendar = Calendar.getInstance();
		aCalendar.setTime(aDate);
		int iyr = aCalendar.get(Calendar.YEAR);
		int imth = aCalendar.get(Calendar.MONTH) + 1;
		int iday = aCalendar.get(Calendar.DATE);

		StringBuffer date_s = new StringBuffer();			
		// The year is not padded, so a year below 1000 gives fewer than four digits.
		date_s.append(iyr).append("-");
		if (imth < 10) {
			date_s.append("0");
		}
		date_s.append(imth).append("-");
		if (iday < 10) {
			date_s.append("0");
		}
		date_s.append(iday);
		return date_s.toString();
	}
    	
	public static String getStringDate(Timestamp aTimestamp)
	{
		Calendar aCalendar = Calendar.getInstance();
		aCalendar.setTime(aTimestamp);
		int iyr = aCalendar.get(Calendar.YEAR);
		int imth = aCalendar.get(Calendar.MONTH) + 1;
		int iday = aCalendar.get(Calendar.DATE);

		StringBuffer date_s = new StringBuffer();			
		date_s.append(iyr).append("-");
		if (imth < 10) {
			date_s.append("0");
		}
		date_s.append(imth).append("-");
		if (iday < 10) {
			date_s.append("0");
		}
		date_s.append(iday);
		return date_s.toString();
	}

	/**
	 * This method gets the string time HH:mm or HH:mm:ss from a Timestamp object
	 */
	public static String getStringTime(Timestamp aTimestamp, boolean showSeconds) 
	{
		StringBuffer timeBuffer = new StringBuffer();

		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.setTime(aTimestamp);

		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int seconds = cal.get(Calendar.SECOND);

		if (hour < 10) {
			timeBuffer.append("0");
		}
		timeBuffer.append(hour);

		timeBuffer.append(":");

		if (minute < 10) {
			timeBuffer.append("0");
		}
		timeBuffer.append(minute);

		if (showSeconds) {
			timeBuffer.append(":");
			if (seconds < 10) {
				timeBuffer.append("0");
			}
			timeBuffer.append(seconds);
		}

		return timeBuffer.toString();
	}

	public static String getFullStringDate(java.util.Date aDate, boolean forFileName)
	{
		Calendar aCalendar = Calendar.getInstance();
		aCalendar.setTime(aDate);
		int iyr = aCalendar.get (Calendar.YEAR);
		int imth = aCalendar.get (Calendar.MONTH) + 1;
		int iday = aCalendar.get (Calendar.DATE);
		int ihr = aCalendar.get (Calendar.HOUR_OF_DAY);		
		int imin = aCalendar.get (Calendar.MINUTE);		
						
		StringBuffer date_s = new StringBuffer();			
		date_s.append (iyr).append("-");
		if (imth < 10) 
			date_s.append ("0");
		date_s.append (imth).append ("-");
		if (iday < 10) 
			date_s.append ("0");
		date_s.append (iday);
		
		String newStringDate;
		
		// Hour and minute are not zero-padded. 9:05 on 2024-01-05 gives "2024-01-05 9:5", or
		// "2024-01-05_9-5" for a file name.
		if (forFileName)
			newStringDate = date_s + "_" + ihr + "-" + imin;
		else
			newStringDate = date_s + " " + ihr + ":" + imin;
			
		return newStringDate;
	}

	public static java.util.Date getCompleteDateFromString(String stringDate)
		throws DateException
	{
		// Expects five "-" separated fields in the order year, month, day, hour, minute. With
		// fewer fields, nextToken throws NoSuchElementException rather than DateException.
		StringTokenizer st = new StringTokenizer(stringDate, "-", false);

		String yearString = st.nextToken();
		String monthString = st.nextToken();
		String dayString = st.nextToken();
		String hrsString = st.nextToken();
		String minString = st.nextToken();

		DateUtil.validDateFormat(yearString, monthString, dayString);

		int year = Integer.parseInt(yearString);
		int month = Integer.parseInt(monthString);
		int day = Integer.parseInt(dayString);
		int hrs = Integer.parseInt(hrsString);
		int min = Integer.parseInt(minString);

		Calendar cal = Calendar.getInstance();
		// The month is zero-based in Calendar, hence the - 1. Seconds and milliseconds are zero.
		cal.clear();
		cal.set(year, month - 1, day, hrs, min);
		return cal.getTime();
	}

	public static Date getDateFromString(String stringDate)
		throws DateException
      {
		// Only the first three tokens are read, so anything after the day is ignored.
		StringTokenizer st = new StringTokenizer(stringDate, "-", false);

		try { 
          String yearString = st.nextToken();
          String monthString = st.nextToken();
          String dayString = st.nextToken();

          DateUtil.validDateFormat(yearString, monthString, dayString);

          return DateUtil.dateParse(yearString, monthString, dayString);
		} 
        catch (DateException de) {
              throw de;
	  }
        catch (Exception e) {
              throw new DateException (DateUtil.incompleteInfo);
	  }
    }

	/**
	 * Returns the absolute number of days between 2 dates, counting both the start and end dates.
	 * Time is not taken into account.
	 */
	public static long daysBetweenDatesInclusiveAbs (Date date1, Date date2) throws DateException {
		return DateUtil.daysBetweenDatesAbs (date1, date2) + 1;
	}

	/**
	 * Returns the absolute number of days between 2 dates, with time not taken into account.
	 */
	public static long daysBetweenDatesAbs (Date date1, Date date2) throws DateException {
	    // For example, 2024-01-01 and 2024-01-03 give 2, and daysBetweenDatesInclusiveAbs gives 3.
	    return Math.abs(DateUtil.daysBetweenDates(date1, date2));
	}

	/**
	 * Compares 2 days with time not taken into account.  Returns a positive number if date1 is before date2 and
	 * a negative number if date1 is after date2.  The returned number is the number of days between the two dates.
	 */
	public static int daysBetweenDates (Date date1, Date date2) throws DateException {

		if( date1 == null || date2 == null )
			throw new DateException(incompleteInfo);
	
		int days = 0;
		
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date1);
		c1 = DateNoTime.removeTime(c1);

		Calendar c2 = Calendar.getInstance();		
		c2.setTime(date2);
		c2 = DateNoTime.removeTime(c2);
				
		// Recurses with the arguments swapped so the loop below can assume year1 <= year2. The
		// sign is then negated.
		if (c1.after(c2))
			return -1 * DateUtil.daysBetweenDates (date2, date1);

		int day1 = c1.get(Calendar.DAY_OF_YEAR);
		int day2 = c2.get(Calendar.DAY_OF_YEAR);
		int year1 = c1.get(Calendar.YEAR);
		int year2 = c2.get(Calendar.YEAR);

		if (year1 == year2) {
			return day2 - day1;
		}
		else {
			// Number of days in the first year after date1
			days = c1.getActualMaximum(Calendar.DAY_OF_YEAR) - day1;

			// We know that year1 is before year 2 since we called with (date1, date2) the correct order.
			for (int i = year1+1; i < year2; i++) {
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(Calendar.YEAR, i);
				days += c.getActualMaximum(Calendar.DAY_OF_YEAR);  // Includes leap years.			
			}
			
			// Number of days in the final year before date2
			days += day2;
		}
		
		return days;
	}

  public static Date addDaysToDate(Date date1, int nbrOfDays)
  throws DateException
  {
		if( date1 == null )
			throw new DateException(incompleteInfo);
		else if( nbrOfDays ==0 )
			return date1;
		else {
			 Calendar c = Calendar.getInstance();
			
			c.setTime(date1);
			c = DateNoTime.removeTime(c);
			
			c.add(Calendar.DAY_OF_YEAR, nbrOfDays);
		
			return new Date(c.getTime().getTime());
		}
  }

  public static Date addYearsToDate(Date aDate, int nbrOfYears)
  throws DateException
  {
		if( aDate == null ) {
			throw new DateException(incompleteInfo);
		}

		Calendar theCalendar = Calendar.getInstance();
		theCalendar.setTime(aDate);
		// Calendar.add clamps the day, so 2024-02-29 plus one year is 2025-02-28. The time of day
		// is kept.
		theCalendar.add(Calendar.YEAR, nbrOfYears);

		return new Date(theCalendar.getTime().getTime());
	}


	/**
	 * Returns "MMdd", for example "0307" for March 7. Null input gives null.
	 */
	public static String getStringMody(Date aDate)
	{
		if (aDate == null)
			{
				return null;
			}

		Calendar aCalendar = Calendar.getInstance();
		aCalendar.setTime(aDate);
		int imth = aCalendar.get(Calendar.MONTH) + 1;
		int iday = aCalendar.get(Calendar.DATE);

		StringBuffer mody_s = new StringBuffer();			
		if (imth < 10) {
			mody_s.append("0");
		}
		mody_s.append(imth);
		if (iday < 10) {
			mody_s.append("0");
		}
		mody_s.append(iday);

		return mody_s.toString();			
	}    	

	public static String getStringYear(Date aDate)
	{
		Calendar aCalendar = Calendar.getInstance();
		aCalendar.setTime(aDate);
		Integer iyr = aCalendar.get(Calendar.YEAR);

		return iyr.toString();
	}   
     
    public static boolean areMonthsEqual (Date d1, Date d2) {
        if (d1 == null || d2 == null) {
            return false;
        }

        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance ();
        cal1.setTime(d1);
        cal2.setTime(d2);

        // Compares the month only and ignores the year, so January 2023 equals January 2024.
        return cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
    }   

	public static Date getDefaultFiscalYearEndEffectiveDate()
	{
		return Date.valueOf("1972-01-01");
	}

	public static Time getTime (int hour, int minute, int second) {
		Calendar cal = Calendar.getInstance();
		// clear() resets every field to the epoch, so the date part is 1970-01-01 and milliseconds
		// are zero.
		cal.clear();
		cal.set (Calendar.HOUR_OF_DAY, hour);
		cal.set (Calendar.MINUTE, minute);
		cal.set (Calendar.SECOND, second);

		return new Time (cal.getTimeInMillis());
	}
	

	public static Date getDate (int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// The year is an offset from 1900 and the month is zero-based, so (124, 0, 5) is
		// 2024-01-05.
		cal.set (Calendar.YEAR, year+1900);
		cal.set (Calendar.MONTH, month);
		cal.set (Calendar.DATE, day);

		return new Date (cal.getTimeInMillis());
	}

	public static Timestamp getTimestamp (int year, int month, int day,
										  int hour, int minute, int second, int nano) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set (Calendar.YEAR, year+1900);
		cal.set (Calendar.MONTH, month);
		cal.set (Calendar.DATE, day);
		cal.set (Calendar.HOUR_OF_DAY, hour);
		cal.set (Calendar.MINUTE, minute);
		cal.set (Calendar.SECOND, second);

		Timestamp ts = new Timestamp (cal.getTimeInMillis());
		// setNanos replaces the whole fraction of a second, and clear() left the milliseconds at
		// zero.
		ts.setNanos (nano);

		return ts;
	}	
}
