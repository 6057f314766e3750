/*
 * Checks DateUtil parsing and validation, day and year arithmetic, date and time comparisons, and
 * timestamp formatting. It also checks that DateNoTime and TimeNoDate drop the time or the date
 * part.
 */
package ca.gc.cra.db.util.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.gc.cra.db.util.misc.DateNoTime;
import ca.gc.cra.db.util.misc.TimeNoDate;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class DateUtilTest {

  /**
   * Shorthand for a java.sql.Date from yyyy-mm-dd text.
   */
  private static Date day(String text) {
    return Date.valueOf(text);
  }

  @Test
  void parsesAndValidatesDates() throws Exception {
    // Month and day need no leading zeros.
    assertEquals(day("2024-03-07"), DateUtil.dateParse("2024", "3", "7"));
    assertEquals(day("2024-03-07"), DateUtil.getDateFromString("2024-03-07"));
    // February 30 is rejected, and so is month 13 in the next check.
    assertThrows(DateException.class, () -> DateUtil.validDateFormat("2023", "02", "30"));
    assertThrows(DateException.class, () -> DateUtil.validDateFormat("2023", "13", "01"));
    assertThrows(DateException.class, () -> DateUtil.dateParse("2023", "01", "00"));
    // A two-digit year is rejected.
    assertThrows(DateException.class, () -> DateUtil.dateParse("24", "02", "01"));
    // An empty month gives this message rather than a format error.
    assertEquals("Incomplete date information provided",
        assertThrows(DateException.class, () -> DateUtil.dateParse("2024", "", "7")).getMessage());
    // Text with only a year and a month gives the same message.
    assertEquals("Incomplete date information provided",
        assertThrows(DateException.class, () -> DateUtil.getDateFromString("2024-03")).getMessage());
  }

  @Test
  void countsAndAddsDays() throws Exception {
    assertEquals(1, DateUtil.daysBetweenDates(day("2023-12-31"), day("2024-01-01")));
    // 2024 is a leap year, so the count is 366. Swapping the arguments makes it negative.
    assertEquals(366, DateUtil.daysBetweenDates(day("2024-01-01"), day("2025-01-01")));
    assertEquals(-366, DateUtil.daysBetweenDates(day("2025-01-01"), day("2024-01-01")));
    assertEquals(day("2024-01-01"), DateUtil.addDaysToDate(day("2023-12-31"), 1));
    // 2025 has no February 29, so adding a year to 2024-02-29 gives February 28.
    assertEquals(day("2025-02-28"), DateUtil.addYearsToDate(day("2024-02-29"), 1));
  }

  @Test
  void comparesDatesAndTimes() {
    // Equal dates are not less.
    assertFalse(DateUtil.lessThanDate(day("2024-03-07"), day("2024-03-07")));
    assertTrue(DateUtil.lessThanOrEqualDate(day("2024-03-07"), day("2024-03-07")));
    assertTrue(DateUtil.greaterThanDate(day("2024-03-08"), day("2024-03-07")));
    // Dates are compared first and times only on the same day.
    assertTrue(DateUtil.lessThanDateTime(day("2024-03-07"), Time.valueOf("08:00:00"), day("2024-03-07"), Time.valueOf("09:00:00")));
    assertFalse(DateUtil.lessThanDateTime(day("2024-03-07"), Time.valueOf("09:00:00"), day("2024-03-07"), Time.valueOf("08:00:00")));
    // An earlier day wins even though its time is later.
    assertTrue(DateUtil.lessThanDateTime(day("2024-03-06"), Time.valueOf("23:00:00"), day("2024-03-07"), Time.valueOf("01:00:00")));
    // The end of the range counts as inside.
    assertTrue(DateUtil.isDateInRange(day("2024-03-01"), day("2024-03-31"), day("2024-03-31")));
    assertFalse(DateUtil.isDateInRange(day("2024-03-01"), day("2024-03-31"), day("2024-04-01")));
  }

  @Test
  void formatsAndComparesTimestampsToTheMicrosecond() {
    // The format is year-month-day, then hours.minutes.seconds and six fraction digits.
    assertEquals("2024-03-05-07.08.09.000005", DateUtil.formatTimestamp(Timestamp.valueOf("2024-03-05 07:08:09.000005")));
    // Digits beyond the microsecond are dropped, not rounded: .123456789 would round to .123457
    // but equals .123456.
    assertTrue(DateUtil.areTimestampsEqual(Timestamp.valueOf("2024-03-05 07:08:09.123456789"),
        Timestamp.valueOf("2024-03-05 07:08:09.123456")));
    assertFalse(DateUtil.areTimestampsEqual(Timestamp.valueOf("2024-03-05 07:08:09.123457"),
        Timestamp.valueOf("2024-03-05 07:08:09.123456")));
  }

  @Test
  void dropsTimeOrDate() {
    java.util.Date noon = Timestamp.valueOf("2024-03-05 12:30:00");
    // Gives midnight of the same day.
    assertEquals(Timestamp.valueOf("2024-03-05 00:00:00").getTime(), DateNoTime.removeTime(noon).getTime());
    Time withDate = new Time(Timestamp.valueOf("2024-03-05 07:08:09.250").getTime());
    // The time is kept on 1970-01-01 with its 250 milliseconds.
    assertEquals(Timestamp.valueOf("1970-01-01 07:08:09.250").getTime(), TimeNoDate.removeDate(withDate).getTime());
    // This variant also drops the milliseconds.
    assertEquals(Time.valueOf("07:08:09"), TimeNoDate.removeDate2(withDate));
  }
}
