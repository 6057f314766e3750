/*
 * Checks that FormattedBatchException maps the "#n" numbers in the SQLExceptions chained on a
 * BatchUpdateException to the 1-based elements of the batch list. It also checks the message and
 * the DataCreateException built from those elements.
 */
package ca.gc.cra.db.util.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import ca.gc.cra.db.framework.dao.AccountDAO.Account;
import ca.gc.cra.db.framework.exceptions.DataCreateException;
import ca.gc.cra.db.framework.valueobject.Data;

import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class FormattedBatchExceptionTest {

  @Test
  void namesTheFailedElementsOfABatch() throws Exception {
    Account ada = new Account("EAST", 1, "Ada", "1");
    Account bob = new Account("EAST", 2, "Bob", "2");
    Account cy = new Account("EAST", 3, "Cy", "3");
    List<Data> batch = Arrays.asList(ada, bob, cy);
    // An empty update-count array, so only the chained messages identify the failures.
    BatchUpdateException batchException = new BatchUpdateException("batch failed", new int[0]);
    batchException.setNextException(new SQLException("Error for batch element #2: duplicate key"));
    // setNextException appends to the end of the chain, so #2 comes before #3.
    batchException.setNextException(new SQLException("Error for batch element #3: too long"));
    String end = System.lineSeparator();

    FormattedBatchException formatted = new FormattedBatchException(batchException, batch);

    // "#2" is 1-based, so it selects index 1 (bob). getFailedData gives the first failed element.
    assertSame(bob, formatted.getFailedData());
    assertEquals(Arrays.asList(bob, cy), formatted.getFailedDataList());
    // The batch's own message comes first, then each chained message followed by " - Failed Data:"
    // and the element's toString, each line ended by the platform separator.
    String message = "batch failed" + end
        + "Error for batch element #2: duplicate key - Failed Data:" + bob + end
        + "Error for batch element #3: too long - Failed Data:" + cy + end;
    assertEquals(message, formatted.getExceptionMessage());
    DataCreateException created = formatted.generateDataCreateException();
    // The substitution parameters are the first failed element's text and then the whole message.
    assertEquals(Arrays.asList(bob.toString(), message), Arrays.asList(created.getSubstitutionParms()));
  }
}
