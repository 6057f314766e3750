/*
 * Tests a DAO whose rows are versions of a key, each in force from an effective date and time up
 * to an expiry, using ShiftDAO for region ON. Helpers create versions, find the version in force
 * at one instant, and list every version of a code by finding with no target and the infinity
 * bounds. The tests show the interval rule. A version in force from 08:00 to 12:00 covers 11:59:59
 * but not 12:00, so a new version may start exactly where another ends. They also cover change,
 * correct, expire, remove, the refusals for a bad expiry or a stale key, and createAll.
 */
package ca.gc.cra.db.framework.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ca.gc.cra.db.framework.Constants;
import ca.gc.cra.db.framework.dao.ShiftDAO.Shift;
import ca.gc.cra.db.framework.dao.ShiftDAO.ShiftKey;
import ca.gc.cra.db.framework.database.TestDatabase;
import ca.gc.cra.db.framework.exceptions.DataChangeException;
import ca.gc.cra.db.framework.exceptions.DataDuplicateKeyException;
import ca.gc.cra.db.framework.exceptions.DataExpireException;
import ca.gc.cra.db.framework.exceptions.DataNotFoundException;
import ca.gc.cra.db.framework.valueobject.PointInTimeByTimeKey;
import ca.gc.cra.db.util.exception.EnvironmentException;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PointInTimeByTimeDAOTest {

  /**
   * The trailing space lets DAY + "08:00:00" form a full date-time string.
   */
  private static final String DAY = "2024-03-01 ";
  private static final String END = "9999-12-31 23:59:59";

  private final TestDatabase database = new TestDatabase(ShiftDAO.DDL);
  private final ShiftDAO dao = new ShiftDAO();

  {
    dao.setDatabaseManager(database);
  }

  @AfterEach
  void dropSchema() {
    database.drop();
  }

  private Shift create(String code, String amount, String effective, String expiry) throws Exception {
    return (Shift) dao.create(new Shift("ON", code, amount, effective, expiry));
  }

  private Shift shift(String code, String amount, String effective, String expiry) {
    return new Shift("ON", code, amount, effective, expiry);
  }

  /**
   * Splits a target such as "2024-03-01 11:59:59" into Date "2024-03-01" (characters 0 to 9) and
   * Time "11:59:59" (from character 11).
   */
  private Shift at(String code, String target) throws Exception {
    return (Shift) dao.findByPrimaryKey(new ShiftKey("ON", code), Date.valueOf(target.substring(0, 10)),
        Time.valueOf(target.substring(11)), Constants.INFINITY_DATE, Constants.INFINITY_TIME);
  }

  /**
   * A null date and time with the infinity bounds returns every version of the code. Each one is
   * rendered as amount, effective time and expiry time, in the order the DAO returns them.
   */
  private List<String> atInfinity(String code) throws Exception {
    List<String> found = new ArrayList<String>();
    for (Shift shift : (Collection<Shift>) dao.findAll(new ShiftKey("ON", code), null, null,
        Constants.INFINITY_DATE, Constants.INFINITY_TIME)) {
      found.add(shift.amount + " " + shift.effTm + ".." + shift.expTm);
    }
    return found;
  }

  @Test
  void createRefusesAnOverlapButTakesATouchingVersion() throws Exception {
    create("A", "1.00", DAY + "08:00:00", DAY + "12:00:00");

    // 11:00 to 13:00 overlaps the 08:00 to 12:00 version, so it is refused as a duplicate key.
    assertThrows(DataDuplicateKeyException.class, () -> create("A", "2.00", DAY + "11:00:00", DAY + "13:00:00"));
    // Starts exactly at the first version's 12:00 expiry, so it touches without overlapping and is
    // accepted.
    create("A", "3.00", DAY + "12:00:00", DAY + "17:00:00");
    assertEquals(2, atInfinity("A").size());
  }

  @Test
  void findsTheVersionValidAtTheTarget() throws Exception {
    create("A", "1.00", DAY + "08:00:00", DAY + "12:00:00");
    create("A", "2.00", DAY + "12:00:00", END);
    create("B", "5.00", DAY + "08:00:00", END);

    assertEquals(2, dao.findAll(new ShiftKey("ON", null), Date.valueOf("2024-03-01"), Time.valueOf("09:00:00"),
        Constants.INFINITY_DATE, Constants.INFINITY_TIME).size());
    // With both key fields null and no target, all three versions are returned.
    assertEquals(3, dao.findAll(new ShiftKey(null, null), null, null, Constants.INFINITY_DATE, Constants.INFINITY_TIME).size());
    assertEquals(new BigDecimal("1.00"), at("A", DAY + "11:59:59").amount);
    assertEquals(new BigDecimal("2.00"), at("A", DAY + "12:00:00").amount);
    // No version of A is in force before 08:00.
    assertThrows(DataNotFoundException.class, () -> at("A", DAY + "07:59:59"));
  }

  @Test
  void changeSplitsTheVersion() throws Exception {
    Shift original = create("A", "1.00", DAY + "08:00:00", END);

    // Changing at 12:00 expires the original at 12:00 and creates the new version from 12:00. The
    // listing below shows both.
    Shift changed = (Shift) dao.change(original.key(), Date.valueOf("2024-03-01"), Time.valueOf("12:00:00"),
        shift("A", "2.00", DAY + "12:00:00", END));

    assertEquals(new BigDecimal("2.00"), changed.amount);
    assertEquals(Time.valueOf("12:00:00"), at("A", DAY + "11:00:00").expTm);
    assertEquals(new BigDecimal("1.00"), at("A", DAY + "11:00:00").amount);
    assertEquals(new BigDecimal("2.00"), at("A", DAY + "13:00:00").amount);
    // The newer version comes back first in this listing.
    assertEquals(Arrays.asList("2.00 12:00:00..23:59:59", "1.00 08:00:00..12:00:00"), atInfinity("A"));
  }

  @Test
  void correctReplacesTheValues() throws Exception {
    Shift original = create("A", "1.00", DAY + "08:00:00", END);

    // correct rewrites the existing version in place, so only one version remains.
    dao.correct(original.key(), shift("A", "1.50", DAY + "08:00:00", END));

    assertEquals(Arrays.asList("1.50 08:00:00..23:59:59"), atInfinity("A"));
  }

  @Test
  void expireShortensAndRemoveLogicallyDeletes() throws Exception {
    Shift original = create("A", "1.00", DAY + "08:00:00", END);

    // Expires the version at 17:00. Because expiry is exclusive, a find at 17:00 no longer
    // matches.
    PointInTimeByTimeKey expired = dao.expire(original.key(), Date.valueOf("2024-03-01"), Time.valueOf("17:00:00"));
    assertEquals(Arrays.asList("1.00 08:00:00..17:00:00"), atInfinity("A"));
    assertThrows(DataNotFoundException.class, () -> at("A", DAY + "17:00:00"));

    dao.remove(expired);
    // After remove, even the listing with no target finds nothing.
    assertThrows(DataNotFoundException.class, () -> atInfinity("A"));
  }

  @Test
  void rulesRefuseABadExpiryAndAStaleKey() throws Exception {
    Shift original = create("A", "1.00", DAY + "08:00:00", END);

    // A change at 08:00, the version's own effective time, would leave it with zero length, so it
    // is refused with EnvironmentException.
    assertThrows(EnvironmentException.class, () -> dao.change(original.key(), Date.valueOf("2024-03-01"),
        Time.valueOf("08:00:00"), shift("A", "2.00", DAY + "08:00:00", END)));

    dao.change(original.key(), Date.valueOf("2024-03-01"), Time.valueOf("12:00:00"), shift("A", "2.00", DAY + "12:00:00", END));
    List<String> afterChange = atInfinity("A");

    // original.key() still describes the version as it was before the change at 12:00. A further
    // change or expire with it is refused, and the listing stays as it was after that change.
    assertThrows(DataChangeException.class, () -> dao.change(original.key(), Date.valueOf("2024-03-01"),
        Time.valueOf("14:00:00"), shift("A", "3.00", DAY + "14:00:00", END)));
    assertThrows(DataExpireException.class,
        () -> dao.expire(original.key(), Date.valueOf("2024-03-01"), Time.valueOf("14:00:00")));
    assertEquals(afterChange, atInfinity("A"));
  }

  @Test
  void createAllOverTwoKeys() throws Exception {
    assertEquals(2, dao.createAll(Arrays.asList(shift("A", "1.00", DAY + "08:00:00", END),
        shift("B", "2.00", DAY + "08:00:00", END))).size());

    // At 08:00 on the day, one version each of A and B is in force.
    assertEquals(2, dao.findAll(new ShiftKey("ON", null), Date.valueOf("2024-03-01"), Time.valueOf("08:00:00"),
        Constants.INFINITY_DATE, Constants.INFINITY_TIME).size());
  }
}
