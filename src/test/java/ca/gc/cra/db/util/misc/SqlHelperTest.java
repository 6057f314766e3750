/*
 * Checks the SQL fragments SqlHelper builds from a table alias and key column names. Each result's
 * toString is compared with an exact string, so spacing counts.
 */
package ca.gc.cra.db.util.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class SqlHelperTest {

  /**
   * Two keys, so the tests show the ", " and " AND " separators between items.
   */
  private static final String[] KEYS = { "K1", "K2" };

  @Test
  void buildsFieldLists() {
    // The select form labels each column alias_column, and the "from select" form gives only those
    // labels.
    assertEquals("A.K1 A_K1, A.K2 A_K2", SqlHelper.getExpandedFieldsForSelect("A", KEYS).toString());
    assertEquals("A_K1, A_K2", SqlHelper.getExpandedFieldsFromSelect("A", KEYS).toString());
    // A null alias leaves bare column names, and a null key array gives null.
    assertEquals("K1, K2", SqlHelper.getExpandedFields(null, KEYS).toString());
    assertNull(SqlHelper.getExpandedFields("A", null));
  }

  @Test
  void buildsJoinsAndConditions() {
    assertEquals("A.K1 = B.X1 AND A.K2 = B.X2",
        SqlHelper.buildJoinCondition("A", "B", KEYS, new String[] { "X1", "X2" }).toString());
    // Column lists of unequal length (2 against 1) give null instead of a condition.
    assertNull(SqlHelper.buildJoinCondition("A", "B", KEYS, new String[] { "X1" }));
    // The same keys are used on both sides, and the fragment starts with a space.
    assertEquals(" JOIN T2 B ON A.K1 = B.K1 AND A.K2 = B.K2", SqlHelper.joinTableOn("T2", "A", "B", KEYS).toString());
    assertEquals("A.K1 = ? AND A.K2 = ?", SqlHelper.buildHostConditions(SqlConstants.EQUALS, "A", KEYS).toString());
    assertEquals("SELECT 1 FROM T B WHERE A.K1 = B.K1 AND A.K2 = B.K2",
        SqlHelper.buildSelectSqlForExists("T B", "B", KEYS, "A", KEYS).toString());
  }

  @Test
  void buildsInConditions() {
    // The count sets the number of placeholders: 3 gives three question marks.
    assertEquals("A.F IN (?, ?, ?)", SqlHelper.buildHostInCondition("A", "F", 3).toString());
    assertEquals("A.F NOT  IN (?, ?)", SqlHelper.buildHostInCondition("A", "F", 2, true).toString());
    // A single negated value with no alias becomes "<> ?" instead of NOT IN.
    assertEquals("F <> ?", SqlHelper.buildHostInCondition(null, "F", 1, true).toString());
    // A count of zero gives an empty string.
    assertEquals("", SqlHelper.buildHostInCondition("A", "F", 0).toString());
  }

  @Test
  void functionsTimestampsAndLayout() {
    // The alias is used trimmed (" A " gives "A."), and in the next check an alias of only spaces
    // gives no prefix.
    assertEquals(" MAX(A.F)", SqlHelper.buildFunction(SqlConstants.MAX, " A ", "F").toString());
    assertEquals("COUNT(F)", SqlHelper.buildFunction("COUNT", " ", "F").toString());
    assertEquals(Timestamp.valueOf("2024-03-05 00:00:00"), SqlHelper.getMinTimeStampForDate(Date.valueOf("2024-03-05")));
    // The day's last microsecond. A null date gives 9999-12-31 23:59:59.999999.
    assertEquals(Timestamp.valueOf("2024-03-05 23:59:59.999999"), SqlHelper.getMaxTimeStampForDate(Date.valueOf("2024-03-05")));
    assertEquals(Timestamp.valueOf("9999-12-31 23:59:59.999999"), SqlHelper.getMaxTimeStampForDate(null));
    // Line breaks go after SELECT and each comma, before FROM and WHERE, and before the subquery's
    // opening parenthesis.
    assertEquals("SELECT \nA,\n B\n FROM T\n WHERE X IN \n(SELECT Y\n FROM U)",
        SqlHelper.reformatSql("SELECT A, B FROM T WHERE X IN (SELECT Y FROM U)"));
  }
}
