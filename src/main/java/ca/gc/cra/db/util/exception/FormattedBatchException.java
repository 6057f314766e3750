package ca.gc.cra.db.util.exception;

import ca.gc.cra.db.framework.exceptions.DataCreateException;
import ca.gc.cra.db.framework.valueobject.Data;

import java.io.Serializable;
import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The sole purpose of this class is to provide a formatted message of a BatchUpdateException by
 * associating any error messages with a Data Object.
 * 
 * 
 */
public class FormattedBatchException implements Serializable {
  // Serialization.
  static final long serialVersionUID = 20120119L;
  private String exceptionMessage = null;
  private Data failedData = null;
  private ArrayList<Data> failedDataList;
  private static final String END_OF_LINE = System.getProperty("line.separator");

  /**
   * Common Constructor
   * 
   * @param batchException - Batch Exception
   * @param dataCollection - Collection of Data Objects in which were executed in the batch request
   */
  public FormattedBatchException(BatchUpdateException batchException,
      Collection<Data> dataCollection) {
    // Each chained throwable is cast to SQLException, so the chain must hold nothing else.
    Iterator<Throwable> it = batchException.iterator();
    failedDataList = new ArrayList<Data>(1);

    List<Data> dataList = null;

    // If the source is not based by a List, like a set,
    // we just copy it into a list so the entries can be looked up by index
    if (dataCollection instanceof java.util.List<?>) {
      // A List is used as given, so its order must match the order the statements were batched in.
      dataList = (List<Data>) dataCollection;
    }
    else {
      // For a Set, the copy takes its iteration order, which must match the batch order for the
      // index lookup to find the right entry.
      dataList = new ArrayList<Data>(dataCollection);
    }
    StringBuffer formattedMessage = new StringBuffer(2000);
    while (it.hasNext()) {
      int dataIndex = 0;
      SQLException sqlException = ((SQLException) it.next());
      String elementMessage = sqlException.getMessage();

      formattedMessage.append(elementMessage);

      // The element index is the text after the first '#' up to the first ':'. For example
      // "Element #3: ..." gives 3, which is list index 2. A '#' at position 0 is not treated as an
      // index, and the first ':' must follow the '#'.
      int elementStart = elementMessage.indexOf("#");
      if (elementStart > 0) {

        int elementEnd = elementMessage.indexOf(":");
        dataIndex = Integer.valueOf(elementMessage.substring(elementStart + 1, elementEnd));

        // The index in the message is one-based, so we subtract
        // one just so we can get the right index
        dataIndex = (dataIndex - 1);

        Data data = dataList.get(dataIndex);

        // failedData keeps only the first failed entry. failedDataList keeps every failed entry in
        // chain order, repeats included.
        if (failedData == null) {
          failedData = data;
        }

        failedDataList.add(data);

        formattedMessage.append(" - Failed Data:" + data);
      }

      // Every chained message ends with a line separator, whether or not it named an element.
      formattedMessage.append(END_OF_LINE);
    }

    exceptionMessage = formattedMessage.toString();
  }

  public String getExceptionMessage() {
    return exceptionMessage;
  }

  public Data getFailedData() {
    return failedData;
  }

  public ArrayList<Data> getFailedDataList() {
    return failedDataList;
  }

  public DataCreateException generateDataCreateException() throws DataCreateException {
    return new DataCreateException(getFailedData(), getExceptionMessage());
  }
}
