/*
 * Checks how the DB2, Oracle and PostgreSQL managers write dates, timestamps, current-time
 * functions and row-returning inserts, using fixed inputs and no database. Each nested class pairs
 * a real manager with NoConnections, whose default methods fill in the parts the managers leave to
 * a caller, so they can be instantiated. wrap gives every manager the same INSERT text and field
 * list. SQLUtils helpers are checked beside the managers' own methods.
 */
package ca.gc.cra.db.framework.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ca.gc.cra.db.framework.ConnectionFactory;
import ca.gc.cra.db.util.exception.EnvironmentException;
import ca.gc.cra.db.util.misc.SQLUtils;

import java.sql.Date;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class DatabaseManagersTest {

  private static final Date DATE = Date.valueOf("2024-03-05");
  /**
   * Nine fractional digits, so each dialect's truncation or keeping of nanoseconds shows in the
   * output.
   */
  private static final Timestamp TIME = Timestamp.valueOf("2024-03-05 07:08:09.123456789");
  private static final String[] FIELDS = { "ID", "NAME" };

  /** The parts a caller supplies; none of them is used by the SQL spelling. */
  interface NoConnections extends DatabaseManager {
    default String getTableQualifier() {
      return "Q";
    }

    default String getTargetDatabase() {
      return null;
    }

    default ConnectionFactory getJDBCConnectionFactory() {
      return null;
    }

    default ConnectionFactory getWeblogicConnectionFactory() {
      return null;
    }
  }

  static class DB2 extends DB2DatabaseManager implements NoConnections {
  }

  static class Oracle extends OracleDatabaseManager implements NoConnections {
  }

  static class PostgreSQL extends PostgreSQLDatabaseManager implements NoConnections {
  }

  private static String wrap(DatabaseManager manager) {
    // The same INSERT X and fields go to each manager, so the three results differ only by
    // dialect.
    return manager.wrapSQL(new StringBuffer("INSERT X"), FIELDS).toString();
  }

  @Test
  void db2() {
    DB2 db2 = new DB2();
    assertEquals("2024-03-05", db2.formatDate(DATE));
    assertEquals("'2024-03-05'", db2.fullyFormatDate(DATE));
    // DB2 writes date-hour.minute.second and keeps six fraction digits, so 123456789 becomes
    // 123456.
    assertEquals("2024-03-05-07.08.09.123456", db2.formatTimestamp(TIME));
    assertEquals("'2024-03-05-07.08.09.123456'", SQLUtils.fullyFormat(db2, TIME));
    // A single quote inside the text is doubled.
    assertEquals("'O''Brien'", SQLUtils.fullyFormat("O'Brien"));
    assertEquals("SELECT * FROM FINAL TABLE (INSERT X)", wrap(db2));
    // A null statement yields null rather than an exception.
    assertNull(db2.wrapSQL(null, FIELDS));
    assertEquals("CURRENT TIMESTAMP CURRENT DATE CURRENT TIME", SQLUtils.getCurrentTimestampString(db2) + " "
        + SQLUtils.getCurrentDateString(db2) + " " + SQLUtils.getCurrentTimeString(db2));
  }

  @Test
  void oracle() {
    Oracle oracle = new Oracle();
    assertEquals("to_date('03/05/2024','MM/DD/YYYY')", oracle.formatDate(DATE));
    assertEquals("to_date('03/05/2024','MM/DD/YYYY')", SQLUtils.fullyFormat(oracle, DATE));
    // Oracle keeps all nine digits in the FF part.
    assertEquals("to_timestamp('03/05/2024 07:08:09.123456789','MM/DD/YYYY HH24:MI:SS.FF')",
        oracle.fullyFormatTimestamp(TIME));
    // Five microseconds are 5000 nanoseconds, written as 000005000.
    assertEquals("to_timestamp('03/05/2024 07:08:09.000005000','MM/DD/YYYY HH24:MI:SS.FF')",
        oracle.fullyFormatTimestamp(Timestamp.valueOf("2024-03-05 07:08:09.000005")));
    // For Oracle only the fully formatted to_timestamp form works; the bare form through SQLUtils
    // throws.
    assertThrows(EnvironmentException.class, () -> SQLUtils.formatTimestamp(oracle, TIME));
    // Oracle lists the given fields after RETURNING, while PostgreSQL below returns every column.
    assertEquals("INSERT X RETURNING ID, NAME", wrap(oracle));
    assertNull(oracle.wrapSQL(null, FIELDS));
    assertEquals("CURRENT_TIMESTAMP CURRENT_DATE CURRENT_TIME", oracle.getCurrentTimestampString() + " "
        + oracle.getCurrentDateString() + " " + oracle.getCurrentTimeString());
  }

  @Test
  void postgreSQL() {
    PostgreSQL postgres = new PostgreSQL();
    assertEquals("to_date('03/05/2024','MM/DD/YYYY')", postgres.fullyFormatDate(DATE));
    assertEquals("2024-03-05 07:08:09.123456", postgres.formatTimestamp(TIME));
    // With no fraction, the six digits are zero-filled.
    assertEquals("'2024-03-05 07:08:09.000000'", postgres.fullyFormatTimestamp(Timestamp.valueOf("2024-03-05 07:08:09")));
    // Written for PostgreSQL, the infinity timestamp is the last microsecond of 9999-12-31.
    assertEquals("'9999-12-31 23:59:59.999999'", SQLUtils.fullyFormattedInfinityTimestamp(postgres));
    assertEquals("INSERT X RETURNING *", wrap(postgres));
    assertNull(postgres.wrapSQL(null, FIELDS));
    assertEquals("CURRENT_TIMESTAMP CURRENT_DATE CURRENT_TIME", postgres.getCurrentTimestampString() + " "
        + postgres.getCurrentDateString() + " " + postgres.getCurrentTimeString());
  }
}
