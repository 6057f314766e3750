/*
 * Checks TimeToLive's conversion of named intervals and minute counts, its allowed range, and how
 * TimeToLiveCache and TimeToLiveCacheEntry expire and refresh values.
 */
package ca.gc.cra.db.util.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.gc.cra.db.util.exception.EnvironmentException;

import org.junit.jupiter.api.Test;

class TimeToLiveTest {

  @Test
  void intervalsAndTheirRange() {
    assertEquals(60, new TimeToLive("hour").getTimeToLiveInMinutes());
    // A name not recognised falls back to a day.
    assertEquals(TimeSettings.DAY_MINUTES, new TimeToLive("fortnight").getTimeToLiveInMinutes());
    assertEquals(TimeSettings.YEAR_MINUTES, new TimeToLive(TimeSettings.YEAR_MINUTES).getTimeToLiveInMinutes());
    // Minutes must lie between 0 and YEAR_MINUTES inclusive, so -1 and one past the year both
    // throw.
    assertThrows(EnvironmentException.class, () -> new TimeToLive(-1));
    assertThrows(EnvironmentException.class, () -> new TimeToLive(TimeSettings.YEAR_MINUTES + 1));
  }

  @Test
  void cacheEntriesExpireAndRefresh() throws Exception {
    // A lifetime of 0 minutes means the entry expires as soon as any time has passed. The 5 ms
    // sleep below makes sure some has.
    TimeToLiveCache cache = new TimeToLiveCache(0);
    cache.put("key", "value");
    TimeToLiveCache lasting = new TimeToLiveCache(5);
    lasting.put("key", "value");
    TimeToLiveCacheEntry entry = new TimeToLiveCacheEntry("old", new TimeToLive(0));
    Thread.sleep(5);

    // An expired entry reads as null.
    assertNull(cache.get("key"));
    assertEquals("value", lasting.get("key"));
    assertTrue(lasting.equals(lasting));
    assertFalse(lasting.equals(cache));
    assertTrue(entry.hasTimeToLiveExpired());

    // Refreshing with a value and a lifetime restarts the clock.
    entry.refreshCacheEntry("new", 5);
    assertFalse(entry.hasTimeToLiveExpired());
    // The one-argument refresh keeps the 5-minute lifetime set before.
    entry.refreshCacheEntry("newer");
    assertEquals("newer", entry.getValue());
    assertEquals(5, entry.getTimeToLive().getTimeToLiveInMinutes());
  }
}
