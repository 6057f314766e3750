/*
 * Appends timestamped messages to one file through a lazily created shared instance. Whether to
 * log and the file name are read from Constants once and kept in static fields. When logging is
 * on, each call opens the file in append mode, writes one entry and closes it. The overloads that
 * take a DAO or a level drop those arguments and delegate.
 */
package ca.gc.cra.db.framework.logging;

import ca.gc.cra.db.framework.Constants;
import ca.gc.cra.db.framework.dao.DAO;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class FileDataLog
  implements DataLog
{
  protected static FileDataLog instance;
  protected static String shouldLog;
  protected static String logFileName;

  protected FileDataLog()
  {
  }

  public static FileDataLog getLog() {
    if (instance == null) {
      instance = new FileDataLog();
    }
    return instance;
  }

  /**
   * The constant is turned into text and parsed, so only "true" in any letter case turns logging
   * on; any other text turns it off.
   */
  protected boolean getShouldLog()
  {
    if (shouldLog == null) {
      shouldLog = Constants.SHOULD_LOG + "";
    }
    return Boolean.parseBoolean(shouldLog);
  }

  public boolean isShouldLog()
  {
    return getShouldLog();
  }

  protected String getLogFileName()
  {
    if (logFileName == null) {
      logFileName = Constants.LOG_FILE_NAME;
    }
    return logFileName;
  }

  public void log(String logString)
  {
    if (getShouldLog()) {
      FileWriter writer = null;
      // Each entry starts on a new line with the current date, then a colon and the message.
      String log = "\n" + new Date(System.currentTimeMillis()) + ": " + logString;
      try
      {
        writer = new FileWriter(getLogFileName(), true);
        writer.write(log);
      }
      catch (IOException ex) {
        // If the file can't be opened or written, the entry goes to standard output instead, so
        // the message still appears somewhere.
        System.out.println(log); } finally {
        if (writer != null)
          try {
            writer.close();
          } catch (IOException ex) {
          }
      }
    }
  }

  public void log(DAO dao, String logString)
  {
    log(logString); //ignore DAO!!
  }

  public void log(DAO dao, String logString, int logLevel)
  {
    log(logString); //ignore DAO and log level!!
  }

  /**
   * Same steps as log(String), with the buffer's text placed in the entry.
   */
  public void log(StringBuffer logStringBuffer)
  {
    if (getShouldLog()) {
      FileWriter writer = null;
      String log = "\n" + new Date(System.currentTimeMillis()) + ": " + logStringBuffer;
      try
      {
        writer = new FileWriter(getLogFileName(), true);
        writer.write(log);
      }
      catch (IOException ex) {
        System.out.println(log); } finally {
        if (writer != null)
          try {
            writer.close();
          } catch (IOException ex) {
          }
      }
    }
  }

  public void log(DAO dao, StringBuffer logStringBuffer)
  {
    log(logStringBuffer); //ignore DAO!!
  }

  public void log(DAO dao, StringBuffer logStringBuffer, int logLevel)
  {
    log(logStringBuffer); //ignore DAO and log level!!
  }
}
