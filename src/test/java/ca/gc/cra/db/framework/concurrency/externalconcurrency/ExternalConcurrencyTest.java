/*
 * Tests external concurrency, where writes to master rows are checked against one shared row in
 * REGION_CONC per region. Each test gets a new TestDatabase holding the concurrency, account, rate
 * and shift tables. It also gets an AccountDAO whose ExternalConcurrencyManager works through
 * RegionConcurrencyDAO, and the schema is dropped after each test. A test first inserts the
 * concurrency row, then gives it to a key, a row or the DAO itself. A key holding the row's
 * current timestamp lets change, remove, create or expireAll go ahead and moves that timestamp
 * forward. A key holding an older timestamp is refused.
 */
package ca.gc.cra.db.framework.concurrency.externalconcurrency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.gc.cra.db.framework.Constants;
import ca.gc.cra.db.framework.concurrency.BlankConcurrencyData;
import ca.gc.cra.db.framework.concurrency.externalconcurrency.RegionConcurrencyDAO.MasterKey;
import ca.gc.cra.db.framework.dao.AccountDAO;
import ca.gc.cra.db.framework.dao.AccountDAO.Account;
import ca.gc.cra.db.framework.dao.AccountDAO.AccountKey;
import ca.gc.cra.db.framework.dao.RateDAO;
import ca.gc.cra.db.framework.dao.RateDAO.Rate;
import ca.gc.cra.db.framework.dao.RateDAO.RateKey;
import ca.gc.cra.db.framework.dao.ShiftDAO;
import ca.gc.cra.db.framework.dao.ShiftDAO.Shift;
import ca.gc.cra.db.framework.dao.ShiftDAO.ShiftKey;
import ca.gc.cra.db.framework.database.TestDatabase;
import ca.gc.cra.db.framework.exceptions.DataConcurrencyException;
import ca.gc.cra.db.framework.exceptions.DataCreateException;
import ca.gc.cra.db.framework.exceptions.DataExpireException;
import ca.gc.cra.db.framework.exceptions.DataNotFoundException;
import ca.gc.cra.db.framework.valueobject.DataKey;
import ca.gc.cra.db.util.exception.EnvironmentException;

import java.sql.Date;
import java.sql.Time;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ExternalConcurrencyTest {

  /**
   * JUnit Jupiter makes a new instance for each test method by default, so these initializers give
   * every test its own schema and DAOs.
   */
  private final TestDatabase database =
      new TestDatabase(RegionConcurrencyDAO.DDL, AccountDAO.DDL, RateDAO.DDL, ShiftDAO.DDL);
  private final RegionConcurrencyDAO concurrencyDao = new RegionConcurrencyDAO();
  private final AccountDAO accounts = new AccountDAO();

  {
    concurrencyDao.setDatabaseManager(database);
    accounts.setDatabaseManager(database);
    // Only the accounts DAO is checked against the concurrency table. The concurrency DAO itself
    // has no manager.
    accounts.setConcurrencyManager(new ExternalConcurrencyManager(concurrencyDao));
  }

  @AfterEach
  void dropSchema() {
    database.drop();
  }

  /**
   * Builds a row keyed only by region, with the given user id, and returns the inserted row. Test
   * one shows that this row comes back with its timestamp set.
   */
  private ExternalConcurrencyData insert(String region, String userId) throws Exception {
    ExternalConcurrencyData row = new ExternalConcurrencyData(new MasterKey(region));
    row.setConcurrencyTrackingUserId(userId);
    return concurrencyDao.insert(row);
  }

  /**
   * Looks up EAST accounts only. It throws DataNotFoundException when the row is missing, which
   * later asserts rely on.
   */
  private Account account(int acctNo) throws Exception {
    return (Account) accounts.findByPrimaryKey(new AccountKey("EAST", acctNo));
  }

  @Test
  void insertFindAndUpdateTheConcurrencyRow() throws Exception {
    // The apostrophe exercises RegionConcurrencyDAO.literal, which doubles it inside the SQL
    // literal.
    ExternalConcurrencyData inserted = insert("EAST", "O'Brien");

    assertNotNull(inserted.getConcurrencyControlTimestamp());
    assertEquals("O'Brien", inserted.getConcurrencyTrackingUserId());
    assertEquals(inserted.getConcurrencyControlTimestamp(),
        concurrencyDao.findByPrimaryKey(inserted).getConcurrencyControlTimestamp());

    // update returns a new row whose timestamp is later than the one passed in.
    ExternalConcurrencyData updated = (ExternalConcurrencyData) concurrencyDao.update(inserted);
    assertTrue(updated.getConcurrencyControlTimestamp().after(inserted.getConcurrencyControlTimestamp()));
  }

  @Test
  void masterChangeAndRemoveNeedTheCurrentConcurrencyRow() throws Exception {
    ExternalConcurrencyData current = insert("EAST", "clerk");
    Account ada = (Account) accounts.create(new Account("EAST", 1, "Ada", "1"));
    Account bob = (Account) accounts.create(new Account("EAST", 2, "Bob", "2"));

    // Hands ada's key the region row as inserted. The change passes, and the returned row carries
    // the advanced concurrency data, next.
    ada.dataKey.setConcurrencyData(current);
    Account changed = (Account) accounts.change(ada.dataKey, new Account("EAST", 1, "Ada L", "3"));
    ExternalConcurrencyData next = (ExternalConcurrencyData) changed.getConcurrencyData();
    assertTrue(next.getConcurrencyControlTimestamp().after(current.getConcurrencyControlTimestamp()));

    // current is now stale, because ada's change moved the shared timestamp. Both change and
    // remove on bob are refused, and the next assert shows bob's row untouched.
    bob.dataKey.setConcurrencyData(current);
    assertThrows(DataConcurrencyException.class, () -> accounts.change(bob.dataKey, new Account("EAST", 2, "X", "9")));
    assertThrows(DataConcurrencyException.class, () -> accounts.remove(bob.dataKey));
    assertEquals("Bob", account(2).name);

    // next matches the stored row, so the remove goes through and the returned key carries a
    // timestamp advanced once more.
    bob.dataKey.setConcurrencyData(next);
    AccountKey removed = (AccountKey) accounts.remove(bob.dataKey);
    assertTrue(((ExternalConcurrencyData) removed.getConcurrencyData()).getConcurrencyControlTimestamp()
        .after(next.getConcurrencyControlTimestamp()));
    assertThrows(DataNotFoundException.class, () -> account(2));

    // With the concurrency row deleted, a remove with next still fails with
    // DataConcurrencyException, so a missing row is treated like a mismatch.
    database.execute("DELETE FROM {schema}.REGION_CONC");
    changed.dataKey.setConcurrencyData(next);
    assertThrows(DataConcurrencyException.class, () -> accounts.remove(changed.dataKey));
  }

  @Test
  void findsWithTheConcurrencySetJoinTheConcurrencyTable() throws Exception {
    ExternalConcurrencyData east = insert("EAST", "clerk");
    insert("WEST", "clerk");
    accounts.create(new Account("EAST", 1, "Ada", "1"));
    accounts.create(new Account("EAST", 2, "Bob", "2"));
    accounts.create(new Account("WEST", 1, "Cy", "3"));

    // With EAST's row set on the DAO, finds join REGION_CONC on the region. Even a null key then
    // returns only the two EAST accounts out of three.
    accounts.setConcurrencyData(east);

    assertEquals(2, accounts.findAll(new AccountKey("EAST", null)).size());
    assertEquals(2, accounts.findAll((DataKey) null).size());
    assertEquals("Bob", account(2).name);
    // A concurrency object that is not ExternalConcurrencyData is refused with
    // EnvironmentException.
    assertThrows(EnvironmentException.class,
        () -> new ExternalConcurrencyManager(concurrencyDao).setConcurrency(new BlankConcurrencyData()));
  }

  @Test
  void pointInTimeFindsBindTheConcurrencyAfterTheNonEmptyKeyValues() throws Exception {
    ExternalConcurrencyData on = insert("ON", "clerk");
    RateDAO rates = new RateDAO();
    rates.setDatabaseManager(database);
    // Rates and shifts are created before any concurrency manager is set, so these creates are not
    // checked.
    rates.create(new Rate("ON", "A", "1.00", "2020-01-01", "9999-12-31"));
    rates.create(new Rate("ON", "B", "2.00", "2020-01-01", "9999-12-31"));
    ShiftDAO shifts = new ShiftDAO();
    shifts.setDatabaseManager(database);
    shifts.create(new Shift("ON", "A", "1.00", "2024-03-01 08:00:00", "9999-12-31 23:59:59"));

    rates.setConcurrencyManager(new ExternalConcurrencyManager(concurrencyDao));
    rates.setConcurrencyData(on);
    shifts.setConcurrencyManager(new ExternalConcurrencyManager(concurrencyDao));
    shifts.setConcurrencyData(on);

    // Both rates are in force on 2021-01-01, and the region is bound after the one non-empty key
    // value, ON.
    assertEquals(2, rates.findAll(new RateKey("ON", null), Date.valueOf("2021-01-01"), null).size());
    // Only one shift exists, and it is in force at 09:00 on the day, so one row comes back.
    assertEquals(1, shifts.findAll(new ShiftKey("ON", null), Date.valueOf("2024-03-01"), Time.valueOf("09:00:00"),
        Constants.INFINITY_DATE, Constants.INFINITY_TIME).size());
  }

  @Test
  void pointInTimeCreateIsCheckedAgainstTheDataConcurrency() throws Exception {
    ExternalConcurrencyData current = insert("ON", "clerk");
    RateDAO rates = new RateDAO();
    rates.setDatabaseManager(database);
    rates.setConcurrencyManager(new ExternalConcurrencyManager(concurrencyDao));

    Rate first = new Rate("ON", "A", "1.00", "2020-01-01", "9999-12-31");
    first.setConcurrencyData(current);
    assertEquals("A", ((Rate) rates.create(first)).code);
    // The stored timestamp has moved past current's, so current is now stale for any further
    // write.
    assertTrue(concurrencyDao.findByPrimaryKey(current).getConcurrencyControlTimestamp()
        .after(current.getConcurrencyControlTimestamp()));

    Rate stale = new Rate("ON", "B", "2.00", "2020-01-01", "9999-12-31");
    stale.setConcurrencyData(current);
    // The concurrency failure reaches the caller wrapped as the cause of a DataCreateException.
    DataCreateException refused = assertThrows(DataCreateException.class, () -> rates.create(stale));
    assertTrue(refused.getCause() instanceof DataConcurrencyException);
  }

  @Test
  void pointInTimeExpireAllRefusesALaterKeyOfTheGroupWithNoVersionInForce() throws Exception {
    ExternalConcurrencyData on = insert("ON", "clerk");
    RateDAO rates = new RateDAO();
    rates.setDatabaseManager(database);
    // Key A stays in force. Key B ends on 2020-06-01, so it has no version in force on 2021-01-01.
    RateKey open = ((Rate) rates.create(new Rate("ON", "A", "1.00", "2020-01-01", "9999-12-31"))).key();
    RateKey ended = ((Rate) rates.create(new Rate("ON", "B", "2.00", "2020-01-01", "2020-06-01"))).key();
    ShiftDAO shifts = new ShiftDAO();
    shifts.setDatabaseManager(database);
    ShiftKey openShift = ((Shift) shifts.create(new Shift("ON", "A", "1.00", "2024-03-01 08:00:00", "9999-12-31 23:59:59"))).key();
    ShiftKey endedShift = ((Shift) shifts.create(new Shift("ON", "B", "2.00", "2024-03-01 08:00:00", "2024-03-01 10:00:00"))).key();
    rates.setConcurrencyManager(new ExternalConcurrencyManager(concurrencyDao));
    shifts.setConcurrencyManager(new ExternalConcurrencyManager(concurrencyDao));

    open.setConcurrencyData(on);
    ended.setConcurrencyData(on);
    // Both keys hold the current row, yet expireAll is refused because ended has no version in
    // force on the target date.
    assertThrows(DataExpireException.class,
        () -> rates.expireAll(Arrays.asList(open, ended), Date.valueOf("2021-01-01")));

    // Reads the row as stored now, so the shift expiry is checked with current concurrency data
    // and fails only on the ended shift.
    ExternalConcurrencyData current = concurrencyDao.findByPrimaryKey(on);
    openShift.setConcurrencyData(current);
    endedShift.setConcurrencyData(current);
    // endedShift ends at 10:00, so it has no version in force at 14:00 on the day.
    assertThrows(DataExpireException.class, () -> shifts.expireAll(Arrays.asList(openShift, endedShift),
        Date.valueOf("2024-03-01"), Time.valueOf("14:00:00")));
  }
}
