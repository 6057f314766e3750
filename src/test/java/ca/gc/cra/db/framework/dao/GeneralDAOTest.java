/*
 * Tests GeneralDAO through AccountDAO, each test on a new schema that is dropped afterwards. The
 * tests cover create and duplicate keys, finds by full, partial, empty and null key, and
 * timestamp-checked change and remove. They also cover batch create and remove, a column flagged
 * null, building DAOs by name, by class or through a DataBrokerFacade subclass, and both the log4j
 * and FileDataLog logging paths. Writes that need a concurrency check take the key from a row the
 * DAO returned, since that key holds the stored TRK_TSTMP.
 */
package ca.gc.cra.db.framework.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.gc.cra.db.framework.ConnectionFactory;
import ca.gc.cra.db.framework.Constants;
import ca.gc.cra.db.framework.concurrency.ConcurrencyData;
import ca.gc.cra.db.framework.dao.AccountDAO.Account;
import ca.gc.cra.db.framework.dao.AccountDAO.AccountKey;
import ca.gc.cra.db.framework.database.TestDatabase;
import ca.gc.cra.db.framework.databroker.DataBrokerFacade;
import ca.gc.cra.db.framework.exceptions.DataConcurrencyException;
import ca.gc.cra.db.framework.exceptions.DataDuplicateKeyException;
import ca.gc.cra.db.framework.exceptions.DataNotFoundException;
import ca.gc.cra.db.framework.logging.FileDataLog;
import ca.gc.cra.db.framework.usermanagement.valueobject.UserData;
import ca.gc.cra.db.framework.valueobject.DataKey;
import ca.gc.cra.db.util.exception.EnvironmentException;

import java.io.File;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeneralDAOTest {

  private final TestDatabase database = new TestDatabase(AccountDAO.DDL);
  /**
   * Relies on declaration order: database is already set when newDao runs.
   */
  private final AccountDAO dao = newDao();

  private AccountDAO newDao() {
    AccountDAO accountDao = new AccountDAO();
    accountDao.setDatabaseManager(database);
    return accountDao;
  }

  @AfterEach
  void dropSchema() {
    database.drop();
  }

  @Test
  void createReturnsTheRowWithTheDatabaseTimestampAndRefusesADuplicate() throws Exception {
    // The returned row is the stored one, so trkTstmp is filled even though the Account passed in
    // had none.
    Account created = (Account) dao.create(new Account("EAST", 1, "Ada", "10.50"));

    assertEquals("Ada", created.name);
    assertEquals(new BigDecimal("10.50"), created.balance);
    assertNotNull(created.trkTstmp);
    // Same region and account number as the first row.
    assertThrows(DataDuplicateKeyException.class, () -> dao.create(new Account("EAST", 1, "Bob", "1")));
  }

  @Test
  void findsByKeyByPartialKeyAndAll() throws Exception {
    dao.create(new Account("EAST", 1, "Ada", "1"));
    dao.create(new Account("EAST", 2, "Bob", "2"));
    dao.create(new Account("WEST", 1, "Cy", "3"));

    assertEquals("Bob", ((Account) dao.findByPrimaryKey(new AccountKey("EAST", 2))).name);
    assertEquals(2, dao.findAll(new AccountKey("EAST", null)).size());
    assertEquals(3, dao.findAll((DataKey) null).size());
    // An AccountKey with every field null finds all three rows, the same as a null key.
    assertEquals(3, dao.findAll(new AccountKey()).size());
    assertThrows(DataNotFoundException.class, () -> dao.findByPrimaryKey(new AccountKey("NORTH", 1)));
  }

  @Test
  void changeNeedsTheCurrentTimestamp() throws Exception {
    Account original = (Account) dao.create(new Account("EAST", 1, "Ada", "1"));

    // original.dataKey holds the timestamp from create, so the change passes. Afterwards that
    // timestamp is stale.
    Account changed = (Account) dao.change(original.dataKey, new Account("EAST", 1, "Ada Lovelace", "2"));
    assertEquals("Ada Lovelace", changed.name);
    assertNotEquals(original.trkTstmp, changed.trkTstmp);

    // The stale key is refused, and the next assert shows the stored name is unchanged.
    assertThrows(DataConcurrencyException.class,
        () -> dao.change(original.dataKey, new Account("EAST", 1, "Stale", "3")));
    assertEquals("Ada Lovelace", ((Account) dao.findByPrimaryKey(new AccountKey("EAST", 1))).name);
  }

  @Test
  void removeDeletesOnceThenFailsTheConcurrencyCheck() throws Exception {
    Account created = (Account) dao.create(new Account("EAST", 1, "Ada", "1"));

    // remove hands back the very key object it was given.
    assertSame(created.dataKey, dao.remove(created.dataKey));
    // An empty table makes findAll throw DataNotFoundException rather than return an empty
    // collection.
    assertThrows(DataNotFoundException.class, () -> dao.findAll((DataKey) null));
    // A second remove with the same key fails on the concurrency check, not as not-found.
    assertThrows(DataConcurrencyException.class, () -> dao.remove(created.dataKey));
  }

  @Test
  void createAllAndRemoveAll() throws Exception {
    Collection<? extends ca.gc.cra.db.framework.valueobject.Data> created = dao.createAll(Arrays.asList(
        new Account("EAST", 1, "Ada", "1"), new Account("EAST", 2, "Bob", "2"), new Account("WEST", 3, "Cy", "3")));
    assertEquals(3, dao.findAll((DataKey) null).size());

    List<AccountKey> keys = new ArrayList<AccountKey>();
    for (Object account : created) {
      keys.add(((Account) account).dataKey);
    }
    // removeAll returns one entry for each of the three keys.
    assertEquals(3, dao.removeAll(keys).size());
    assertThrows(DataNotFoundException.class, () -> dao.findAll((DataKey) null));
  }

  @Test
  void aNullFlaggedColumnIsWrittenAsNull() throws Exception {
    Account account = new Account("EAST", 1, "Ada", "1");
    // Index 3 is BALANCE in AccountDAO's column order, so create writes NULL there even though
    // balance was set to 1.
    account.nullIndicators = new boolean[] { false, false, false, true, false };

    assertNull(((Account) dao.create(account)).balance);
  }

  @Test
  void buildsDAOsByNameAndByClass() throws Exception {
    // Null factory, user and concurrency are accepted when building a DAO.
    DAO byName = DAO.buildDAOInstance(AccountDAO.class.getName(), null, null, null);
    DAO byClass = DAO.buildDAOInstance(AccountDAO.class, null, null, null);
    assertTrue(byName instanceof AccountDAO);
    assertTrue(byClass instanceof AccountDAO);
    // An unknown class name is reported as EnvironmentException.
    assertThrows(EnvironmentException.class, () -> DAO.buildDAOInstance("no.such.Dao", null, null, null));

    // A local subclass gives the test a way to call the inherited buildDAOInstance.
    class AccountBroker extends DataBrokerFacade {
      AccountDAO dao(ConnectionFactory factory, UserData user, ConcurrencyData concurrency) {
        return (AccountDAO) buildDAOInstance(AccountDAO.class.getName(), factory, user, concurrency);
      }
    }
    AccountDAO brokered = new AccountBroker().dao(database.getJDBCConnectionFactory(), null, null);
    // The brokered DAO still needs the database manager set before it is used.
    brokered.setDatabaseManager(database);
    brokered.create(new Account("EAST", 1, "Ada", "1"));
    // Reads through the other DAO, which shows the brokered create reached the same table.
    assertEquals("Ada", ((Account) dao.findByPrimaryKey(new AccountKey("EAST", 1))).name);
  }

  @Test
  void log4JWritesTheSqlToTheConfiguredFile() throws Exception {
    dao.create(new Account("EAST", 1, "Ada", "1"));

    File log = new File(Constants.LOG_LOCATION, Constants.LOG_FILE_NAME);
    assertTrue(Files.readString(log.toPath()).contains("INSERT INTO " + database.getTableQualifier() + ".ACCOUNT"));

    StringWriter levels = new StringWriter();
    // Captures AccountDAO's logger output as level then message, one per line, so the next two
    // calls can be checked by text.
    Logger.getLogger(AccountDAO.class).addAppender(new WriterAppender(new PatternLayout("%p %m%n"), levels));
    // Level 4 comes out as ERROR for both the String and the StringBuffer form.
    dao.log("failed", 4);
    dao.log(new StringBuffer("failed too"), 4);
    assertEquals("ERROR failed\nERROR failed too\n", levels.toString());
  }

  @Test
  void fileDataLogAppendsEntries(@TempDir Path folder) throws Exception {
    File file = folder.resolve("file.log").toFile();
    // Sets logFileName from an instance initializer of an anonymous subclass. The finally block
    // resets it to null the same way, through a throwaway instance.
    FileDataLog log = new FileDataLog() {
      {
        logFileName = file.getPath();
      }
    };
    try {
      dao.setDataLog(log);
      dao.create(new Account("EAST", 1, "Ada", "1"));
      dao.log("second entry");
    } finally {
      new FileDataLog() {
        {
          logFileName = null;
        }
      };
    }
    String text = Files.readString(file.toPath());
    assertTrue(text.contains("INSERT INTO " + database.getTableQualifier() + ".ACCOUNT"), text);
    // Each entry ends with a colon, a space and the message, and the last entry has no newline
    // after it.
    assertTrue(text.endsWith(": second entry"), text);
  }
}
