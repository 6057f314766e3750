/*
 * Exercises PointInTimeDAO through RateDAO against a real PostgreSQL schema. Each test creates
 * versions of a (REGION, CODE) key, then checks reads, change, correct, expire, remove and
 * expireAll. JUnit builds a new instance for each test, so the field initializers give every test
 * a fresh TestDatabase schema holding the RATE table. The instance block binds the DAO to that
 * schema, and dropSchema drops it after the test. The asserted dates show a version is valid from
 * its effective date up to, but not including, its expiry date.
 */
package ca.gc.cra.db.framework.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ca.gc.cra.db.framework.Constants;
import ca.gc.cra.db.framework.dao.RateDAO.Rate;
import ca.gc.cra.db.framework.dao.RateDAO.RateKey;
import ca.gc.cra.db.framework.database.TestDatabase;
import ca.gc.cra.db.framework.exceptions.DataChangeException;
import ca.gc.cra.db.framework.exceptions.DataDuplicateKeyException;
import ca.gc.cra.db.framework.exceptions.DataExpireException;
import ca.gc.cra.db.framework.exceptions.DataNotFoundException;
import ca.gc.cra.db.framework.valueobject.PointInTimeKey;
import ca.gc.cra.db.util.exception.EnvironmentException;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PointInTimeDAOTest {

  /**
   * Passed as the finders' last argument; findAll with a null target and this value lists each
   * stored version of a code, whatever its dates.
   */
  private static final Date NOW = Constants.INFINITY_DATE;

  private final TestDatabase database = new TestDatabase(RateDAO.DDL);
  private final RateDAO dao = new RateDAO();

  {
    // Instance initializer, so the DAO is bound to this test's own database before any test method
    // runs.
    dao.setDatabaseManager(database);
  }

  @AfterEach
  void dropSchema() {
    database.drop();
  }

  /**
   * Stores one version for region ON; dates are yyyy-mm-dd strings, and the cast relies on the DAO
   * returning a Rate.
   */
  private Rate create(String code, String amount, String effective, String expiry) throws Exception {
    return (Rate) dao.create(new Rate("ON", code, amount, effective, expiry));
  }

  private Rate at(String code, String target) throws Exception {
    return (Rate) dao.findByPrimaryKey(new RateKey("ON", code), Date.valueOf(target), NOW);
  }

  /**
   * Renders each version as "amount effective..expiry" in the order findAll returns them, so list
   * assertions check that order too. findAll throws DataNotFoundException rather than returning an
   * empty collection, which the remove test relies on.
   */
  private List<String> amountsAtInfinity(String code) throws Exception {
    List<String> amounts = new ArrayList<String>();
    for (Rate rate : (Collection<Rate>) dao.findAll(new RateKey("ON", code), null, NOW)) {
      amounts.add(rate.amount + " " + rate.effDt + ".." + rate.expDt);
    }
    return amounts;
  }

  @Test
  void createRefusesAnOverlapButTakesATouchingVersion() throws Exception {
    Rate first = create("A", "1.00", "2020-01-01", "2021-01-01");
    // Compares only the first 26 characters, yyyy-mm-dd hh:mm:ss.ffffff, so nanosecond digits past
    // the microseconds the stored timestamp keeps are ignored.
    assertEquals(Constants.INFINITY_TIMESTAMP.toString().substring(0, 26), first.ldelTstmp.toString().substring(0, 26));

    // This version starts 2020-06-01, inside the first version's 2020-01-01..2021-01-01, so it is
    // refused. The next one starts exactly at the first version's expiry and is accepted because
    // expiry is exclusive.
    assertThrows(DataDuplicateKeyException.class, () -> create("A", "2.00", "2020-06-01", "2022-01-01"));
    create("A", "3.00", "2021-01-01", "2022-01-01");
    assertEquals(2, amountsAtInfinity("A").size());
  }

  @Test
  void findsTheVersionValidAtTheTarget() throws Exception {
    create("A", "1.00", "2020-01-01", "2021-01-01");
    create("A", "2.00", "2021-01-01", "9999-12-31");
    create("B", "5.00", "2020-01-01", "9999-12-31");

    // A null key part matches every value: region ON with any code finds A's 1.00 version and B's
    // version. The next call, with both parts null, finds the same two.
    Collection<?> found = dao.findAll(new RateKey("ON", null), Date.valueOf("2020-05-05"), null);
    assertEquals(2, found.size());
    assertEquals(2, dao.findAll(new RateKey(null, null), Date.valueOf("2020-05-05"), null).size());
    assertEquals(new BigDecimal("1.00"), at("A", "2020-12-31").amount);
    // 2021-01-01 is both the first version's expiry and the second version's effective date, so
    // the second version is returned.
    assertEquals(new BigDecimal("2.00"), at("A", "2021-01-01").amount);
    // Before the earliest effective date no version is valid.
    assertThrows(DataNotFoundException.class, () -> at("A", "2019-12-31"));
  }

  @Test
  void changeSplitsTheVersion() throws Exception {
    Rate original = create("A", "1.00", "2020-01-01", "9999-12-31");

    // Changing at 2021-01-01 cuts the original so it ends there, and starts the new values on that
    // date.
    Rate changed = (Rate) dao.change(original.key(), Date.valueOf("2021-01-01"),
        new Rate("ON", "A", "2.00", "2021-01-01", "9999-12-31"));

    assertEquals(new BigDecimal("2.00"), changed.amount);
    assertEquals(Date.valueOf("2021-01-01"), at("A", "2020-12-31").expDt);
    assertEquals(new BigDecimal("1.00"), at("A", "2020-12-31").amount);
    assertEquals(new BigDecimal("2.00"), at("A", "2021-06-01").amount);
    // The later version comes first in findAll's order.
    assertEquals(Arrays.asList("2.00 2021-01-01..9999-12-31", "1.00 2020-01-01..2021-01-01"), amountsAtInfinity("A"));
  }

  @Test
  void correctReplacesTheValues() throws Exception {
    Rate original = create("A", "1.00", "2020-01-01", "9999-12-31");

    // Correct rewrites the version's values without splitting it, so one row remains.
    dao.correct(original.key(), new Rate("ON", "A", "1.50", "2020-01-01", "9999-12-31"));

    assertEquals(Arrays.asList("1.50 2020-01-01..9999-12-31"), amountsAtInfinity("A"));
  }

  @Test
  void expireShortensAndRemoveLogicallyDeletes() throws Exception {
    Rate original = create("A", "1.00", "2020-01-01", "9999-12-31");

    // Moves the expiry to 2021-01-01; the returned key is the one remove then takes.
    PointInTimeKey expired = dao.expire(original.key(), Date.valueOf("2021-01-01"));
    assertEquals(Arrays.asList("1.00 2020-01-01..2021-01-01"), amountsAtInfinity("A"));
    assertThrows(DataNotFoundException.class, () -> at("A", "2021-01-01"));

    dao.remove(expired);
    // After the logical delete, no version is found even with the infinite date.
    assertThrows(DataNotFoundException.class, () -> amountsAtInfinity("A"));
  }

  @Test
  void rulesRefuseABadExpiryAndAStaleKey() throws Exception {
    Rate original = create("A", "1.00", "2020-01-01", "9999-12-31");

    // A change dated on the version's own effective date is refused with EnvironmentException
    // rather than a data exception.
    assertThrows(EnvironmentException.class, () -> dao.change(original.key(), Date.valueOf("2020-01-01"),
        new Rate("ON", "A", "2.00", "2020-01-01", "9999-12-31")));

    dao.change(original.key(), Date.valueOf("2021-01-01"), new Rate("ON", "A", "2.00", "2021-01-01", "9999-12-31"));
    List<String> afterChange = amountsAtInfinity("A");

    // original.key() still carries the first create timestamp. After the change, both change and
    // expire refuse it, and the final comparison shows neither call wrote anything.
    assertThrows(DataChangeException.class, () -> dao.change(original.key(), Date.valueOf("2022-01-01"),
        new Rate("ON", "A", "3.00", "2022-01-01", "9999-12-31")));
    assertThrows(DataExpireException.class, () -> dao.expire(original.key(), Date.valueOf("2022-01-01")));
    assertEquals(afterChange, amountsAtInfinity("A"));
  }

  @Test
  void expireAllOverTwoKeys() throws Exception {
    Rate a = create("A", "1.00", "2020-01-01", "9999-12-31");
    Rate b = create("B", "2.00", "2020-01-01", "9999-12-31");

    // Expires both keys in one call and returns one key for each input here.
    assertEquals(2, dao.expireAll(Arrays.asList(a.key(), b.key()), Date.valueOf("2021-01-01")).size());

    // Nothing is valid on the new expiry date, yet both versions still answer for the day before.
    assertThrows(DataNotFoundException.class,
        () -> dao.findAll(new RateKey("ON", null), Date.valueOf("2021-01-01"), NOW));
    assertEquals(2, dao.findAll(new RateKey("ON", null), Date.valueOf("2020-12-31"), NOW).size());
  }
}
