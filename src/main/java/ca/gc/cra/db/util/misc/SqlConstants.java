/*
 * String fragments for assembling SQL by concatenation. Clause words carry spaces on both sides,
 * so they can be appended with no separators: SELECT + STAR + FROM + "T" gives "SELECT * FROM T".
 * The statement openers SELECT, UPDATE, INSERT and DELETE have only a trailing space, since they
 * begin the text. Classes that implement this interface, such as SqlHelper, can use the names
 * unqualified.
 */
package ca.gc.cra.db.util.misc;

import ca.gc.cra.db.framework.Constants;

public interface SqlConstants extends Constants
{
  /** Constants to use in construction of SQL statements **/
  public static final String SELECT = "SELECT ";
  public static final String UPDATE = "UPDATE ";
  public static final String INSERT = "INSERT ";
  public static final String DELETE = "DELETE ";
  public static final String INTO = " INTO ";
  public static final String SET = " SET ";
  public static final String FROM = " FROM ";
  /**
   * Used in place of FROM when selecting from the rows produced by a data-changing statement.
   */
  public static final String FROM_FINAL_TABLE = " FROM FINAL TABLE ";
  public static final String LEFT_OUTER = " LEFT OUTER ";
  public static final String RIGHT_OUTER = " RIGHT OUTER ";
  public static final String FULL_OUTER = " FULL OUTER ";
  public static final String JOIN = " JOIN ";
  public static final String ON = " ON ";
  public static final String AS = " AS ";
  public static final String WITH = " WITH ";
  public static final String UNION = " UNION ";
  public static final String UNION_ALL = " UNION ALL ";
  public static final String WHERE = " WHERE ";
  public static final String EQUALS = " = ";
  public static final String NOT_EQUALS = " <> ";
  /**
   * The "?" is the JDBC parameter marker, filled in later through a PreparedStatement.
   */
  public static final String EQUALS_HOST_VARIABLE = " = ? ";
  public static final String LIKE = " LIKE ";
  /**
   * Unpadded, so it can touch a pattern: QUOTE + "AB" + PERCENT + QUOTE gives 'AB%'.
   */
  public static final String PERCENT = "%";
  public static final String STAR = "*";
  public static final String LESS_THAN = " < ";
  public static final String LESS_THAN_OR_EQUALS = " <= ";
  public static final String GREATER_THAN = " > ";
  public static final String GREATER_THAN_OR_EQUALS = " >= ";
  public static final String HOST_VARIABLE = "?";
  public static final String AND = " AND ";
  public static final String OR = " OR ";
  public static final String NOT = " NOT ";
  public static final String EXISTS = " EXISTS ";
  /**
   * Opens the bracket but does not close it; the caller appends ")", as in "A IN (?, ?)".
   */
  public static final String IN = " IN (";
  public static final String OPEN_BRACKET = "(";
  public static final String CLOSE_BRACKET = ")";
  public static final String QUOTE = "'";
  public static final String ORDER_BY = " ORDER BY ";
  public static final String DESCENDING = " DESC ";
  public static final String ASCENDING = " ASC ";
  public static final String GROUP_BY = " GROUP BY ";
  public static final String FOR_READ_ONLY = " FOR READ ONLY ";
  /**
   * These function openers include "(", so SqlHelper.buildFunction adds no second bracket and only
   * closes it.
   */
  public static final String MAX = " MAX(";
  public static final String MIN = " MIN(";
  public static final String DATE = " DATE(";
  public static final String TIME = " TIME(";
  public static final String DISTINCT = " DISTINCT ";
  public static final String BETWEEN = " BETWEEN ";
  /**
   * Written with a space, not an underscore, between the words.
   */
  public static final String CURRENT_DATE = " CURRENT DATE ";
  public static final String CURRENT_TIME = " CURRENT TIME ";
  public static final String CURRENT_TIMESTAMP = " CURRENT TIMESTAMP ";
  public static final String NULL = " NULL ";
  public static final String IS_NULL = " IS NULL ";
  public static final String IS_NOT_NULL = " IS NOT NULL ";
  public static final String DOT = ".";
  public static final String PLUS = " + ";
  public static final String MINUS = " - ";
  public static final String SPACE = " ";
  public static final String UNDERSCORE = "_";
  /**
   * Carries a trailing space, so lists come out as "A, B".
   */
  public static final String COMMA = ", ";
  /**
   * Six fractional digits give microsecond precision. SqlHelper appends this after a yyyy-mm-dd
   * date and a space so that Timestamp.valueOf can parse the result.
   */
  public static final String MIN_TIME_STRING = "00:00:00.000000";
  public static final String MAX_TIME_STRING = "23:59:59.999999";
  /**
   * Indicator values held as single-character strings.
   */
  public static final String FALSE_IND = "0";
  public static final String TRUE_IND = "1";

}
