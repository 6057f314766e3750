/*
 * Routes messages to Log4J through a lazily created shared instance. Every overload ends in one of
 * the two three-argument methods. Those methods drop a call when logging is off or the call's
 * level is below the threshold. Otherwise they pick a logger by class and attach the shared
 * rolling file appender, plus the shared console appender when screen logging is on. They then
 * write at the call's level. The flags, threshold and file name are read from Constants on first
 * use and cached in static fields.
 */
package ca.gc.cra.db.framework.logging;

import ca.gc.cra.db.framework.Constants;
import ca.gc.cra.db.framework.DataBrokerConstantsUtils;
import ca.gc.cra.db.framework.dao.DAO;

import java.io.File;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class Log4JDataLog
  implements DataLog {
  /**
   * Created once by getFileAppender and shared by every logger this class writes to.
   */
  private static RollingFileAppender appender;
  private static Appender consoleAppender;
  protected static String shouldLog;
  protected static String logFileName;
  protected static String logToScreen;
  /**
   * -1 marks the threshold as not yet read from Constants.
   */
  protected static int logLevel = -1;
  protected static Log4JDataLog instance;

  protected Log4JDataLog() {
  }
  
  public static Log4JDataLog getLog() {
    if (instance == null) {
      instance = new Log4JDataLog();
    }
    return instance;
  }

  protected boolean getShouldLog() {
    if (shouldLog == null) {
      shouldLog = Constants.SHOULD_LOG + "";
    }
    // Only text equal to "true", ignoring case, turns logging on.
    return (new Boolean(shouldLog)).booleanValue();
  }

  public boolean isShouldLog()
  {
    return getShouldLog();
  }

  protected String getLogFileName() {
    if (logFileName == null) {
      logFileName = Constants.LOG_FILE_NAME;
    }
    return logFileName;
  }

  protected int getLogLevel() {
    if (logLevel == -1) {
      logLevel = Constants.LOG_LEVEL;
    }
    return logLevel;
  }

  protected boolean getLogToScreen() {
    if (logToScreen == null) {
      logToScreen = Constants.SHOULD_LOG_TO_SCREEN + "";
    }
    return (new Boolean(logToScreen)).booleanValue();
  }

  /**
   * Each entry shows the date to the millisecond, the elapsed-time field, the logger name and the
   * message, then a line break.
   */
  private PatternLayout getLogPattern() {
    return new PatternLayout("<date=%d{MMM dd yyyy HH:mm:ss,SSS}> <eTM=%r> <class=%c>  <message=%m>%n");
  }

  public void log(StringBuffer logStringBuffer) {
    // Goes through log(null, buffer) to the DEBUG-level call.
    log(null, logStringBuffer);
  }

  public void log(DAO dao, StringBuffer logStringBuffer) {
    // Calls without an explicit level log at DEBUG, the lowest of the four levels handled below.
    log(dao, logStringBuffer, DEBUG);
  }

  public void log(DAO dao, StringBuffer logStringBuffer, int logLevel) {
    int level = getLogLevel();

    // A call is written only when its level is at least the threshold: with a threshold of 2, a
    // call at 1 returns here and a call at 3 goes on.
    if ((!getShouldLog()) || (level > logLevel)) {
      return;
    }

    // calls without a DAO log under this class
    Logger log4JLogger = Logger.getLogger(dao != null ? dao.getClass() : Log4JDataLog.class);
    log4JLogger.addAppender(getFileAppender());
    if (getLogToScreen()) {
      log4JLogger.addAppender(getConsoleAppender());
    }
    // The Log4J level follows the call's level, whatever the threshold, and calls outside DEBUG to
    // ERROR write nothing.
    switch (logLevel) {
      case DEBUG:
        log4JLogger.setLevel(Level.DEBUG);
        log4JLogger.debug(logStringBuffer);
        break;
      case INFO:
        log4JLogger.setLevel(Level.INFO);
        log4JLogger.info(logStringBuffer);
        break;
      case WARNING:
        log4JLogger.setLevel(Level.WARN);
        log4JLogger.warn(logStringBuffer);
        break;
      case ERROR:
        log4JLogger.setLevel(Level.ERROR);
        log4JLogger.error(logStringBuffer);
    }
  }

  public void log(String logString) {
    // Same chain as the buffer version: a null DAO, then DEBUG.
    log(null, logString);
  }

  public void log(DAO dao, String logString) {
    log(dao, logString, DEBUG);
  }

  /**
   * Same filtering, logger choice and level switch as the buffer version, applied to a plain
   * string.
   */
  public void log(DAO dao, String logString, int logLevel) {
    int level = getLogLevel();

    if ((!getShouldLog()) || (level > logLevel)) {
      return;
    }

    // calls without a DAO log under this class
    Logger log4JLogger = Logger.getLogger(dao != null ? dao.getClass() : Log4JDataLog.class);
    log4JLogger.addAppender(getFileAppender());
    if (getLogToScreen()) {
      log4JLogger.addAppender(getConsoleAppender());
    }
    switch (logLevel) {
      case DEBUG:
        log4JLogger.setLevel(Level.DEBUG);
        log4JLogger.debug(logString);
        break;
      case INFO:
        log4JLogger.setLevel(Level.INFO);
        log4JLogger.info(logString);
        break;
      case WARNING:
        log4JLogger.setLevel(Level.WARN);
        log4JLogger.warn(logString);
        break;
      case ERROR:
        log4JLogger.setLevel(Level.ERROR);
        log4JLogger.error(logString);
    }
  }

  private Appender getConsoleAppender() {
    if (consoleAppender == null) {
      // Writes to System.out with the same pattern; it is built once and shared.
      consoleAppender = new ConsoleAppender(getLogPattern(), "System.out");
    }
    return consoleAppender;
  }

  /**
   * Built once on first use from init parameters, by one thread at a time. Later changes to those
   * parameters or to the file name are not picked up.
   */
  private Appender getFileAppender() {
    String fileLocation = null;
    String fileName = null;
    String fullFileName = null;

    synchronized (Log4JDataLog.class) {
      if (appender == null) {
        appender = new RollingFileAppender();

        // Once the file reaches the configured size it rolls over, and at most the configured
        // number of backups is kept.
        appender.setMaxBackupIndex(DataBrokerConstantsUtils.getInitParameterInt("ca/gc/cra/db/framework/log-max-backup-index"));
        appender.setMaxFileSize(DataBrokerConstantsUtils.getInitParameterString("ca/gc/cra/db/framework/log-max-file-size"));

        fileLocation = DataBrokerConstantsUtils.getInitParameterString("ca/gc/cra/db/framework/log-location");
        fileName = getLogFileName();
        // The file sits in the configured directory: a location "logs" and a name "data.log" give
        // "logs", the platform separator, then "data.log".
        fullFileName = fileLocation + File.separator + fileName;

        appender.setFile(fullFileName);
        appender.setImmediateFlush(true);

        // activateOptions applies the settings above and opens the file for the appender.
        appender.activateOptions();
        appender.setLayout(getLogPattern());
      }
    }
    return appender;
  }
}
