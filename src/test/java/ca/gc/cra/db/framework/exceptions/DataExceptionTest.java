/*
 * Checks how DataException picks a severity from its code lists, how a wrapping exception passes
 * on message and cause, and the message DateUtil.dateParse puts on a DateException. The critical
 * and warning lists are static. The fields therefore save them as each test instance is built, and
 * restoreLists puts them back after the test, so other tests see the original lists.
 */
package ca.gc.cra.db.framework.exceptions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ca.gc.cra.db.util.validation.DateException;
import ca.gc.cra.db.util.validation.DateUtil;

import java.sql.SQLException;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class DataExceptionTest {

  private final Vector<String> savedCritical = DataException.getCriticalErrorCodes();
  private final Vector<String> savedWarning = DataException.getWarningErrorCodes();

  @AfterEach
  void restoreLists() {
    DataException.setCriticalErrorCodes(savedCritical);
    DataException.setWarningErrorCodes(savedWarning);
  }

  /**
   * Builds a one-element list because the setters take a Vector.
   */
  private static Vector<String> list(String state) {
    Vector<String> codes = new Vector<String>();
    codes.add(state);
    return codes;
  }

  @Test
  void severityFollowsTheListsThatWereSet() {
    DataException.setCriticalErrorCodes(list("X0001"));
    DataException.setWarningErrorCodes(list("W0001"));

    // Severity is chosen from the SQLState. A state in the critical list gives CRITICAL, one in
    // the warning list gives WARNING, and any other state, or none at all, gives ERROR.
    assertEquals(DataException.CRITICAL,
                 new DataFinderException(new SQLException("boom", "X0001")).getSeverityLevel());
    assertEquals(DataException.WARNING,
                 new DataFinderException(new SQLException("boom", "W0001")).getSeverityLevel());
    assertEquals(DataException.ERROR,
                 new DataFinderException(new SQLException("boom", "99999")).getSeverityLevel());
    assertEquals(DataException.ERROR,
                 new DataFinderException(new SQLException("no state")).getSeverityLevel());
  }

  @Test
  void wrappedMessageReachesTheWrapper() {
    SQLException sqlException = new SQLException("row locked", "57033");
    DataFinderException finder = new DataFinderException(sqlException);
    // Built from the finder exception rather than the SQLException, yet its message is the
    // SQLException's text.
    DataConcurrencyException concurrency = new DataConcurrencyException(finder);

    assertEquals("row locked", concurrency.getMessage());
    assertSame(finder, concurrency.getCause());
    assertSame(sqlException, finder.getCause());
  }

  @Test
  void dateExceptionCarriesItsMessage() {
    // Three empty parts are refused with this message.
    DateException exception = assertThrows(DateException.class,
                                           (Executable) () -> DateUtil.dateParse("", "", ""));
    assertEquals("Incomplete date information provided", exception.getMessage());
  }
}
