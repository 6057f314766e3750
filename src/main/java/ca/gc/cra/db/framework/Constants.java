package ca.gc.cra.db.framework;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 *  Static Constants used by the CRA.DB
 *  Framework.
 */
public interface Constants {

    /**
     * Every constant below is filled through this instance, so it must stay declared first. A
     * failed lookup throws during interface initialization, and the first use of Constants fails
     * with ExceptionInInitializerError.
     */
    public final static DataBrokerConstantsUtils icu = new DataBrokerConstantsUtils();

  /**
   *  True is JDBC is to be used
   *  by generated DAO's
   */
  public final static boolean JDBC = icu.usingJDBC();

  /**
   *  Logging Levels
   */
  final static int DEBUG = 1;    // Fine Grain Information
  /**
   * Levels rise with severity, so a message can be compared against LOG_LEVEL by number.
   */
  final static int INFO = 2;
  final static int WARNING = 3;
  final static int ERROR = 4;

  /**
   * Name of the log file.
   */
  public final static String LOG_FILE_NAME = icu.getLogFileName();

  /**
   * True if CRA.DB should perform
   * logging.
   */
  public final static boolean SHOULD_LOG = icu.getShouldLog();

  /**
   * True if CRA.DB log to Screen
   * (console)
   */
  public final static boolean SHOULD_LOG_TO_SCREEN = icu.getLogToScreen();

  /**
   * General logging level for CRA.DB
   * activities
   */
  public final static int LOG_LEVEL = icu.getLogLevel();

  /**
   * If a File is being used
   * as the CRA.DB log.
   */
  public final static String LOG_LOCATION = icu.getLogLocation();

  /**
   * Max Size of Log Files
   */
  public final static int LOG_MAX_FILE_SIZE = icu.getLogMaxFileSize();

  /**
   * Max Number of Backup Log File
   */
  public final static int LOG_MAX_BACKUP_INDEX = icu.getLogMaxBackupIndex();

  /**
   * Minimum Time in the DB.
   */
  public final static Time MINIMUM_TIME = icu.getMinimumTime();

  /**
   * Infinity Time in the DB.
   */
  public final static Time  INFINITY_TIME = icu.getInfinityTime();

  /**
   * Minimum Date in the DB.
   */
  public final static Date MINIMUM_DATE = icu.getMinimumDate();

  /**
   * Infinity Date in the DB.
   */
  public final static Date INFINITY_DATE = icu.getInfinityDate();

  /**
   * Minimum Timestamp in the DB.
   */
  public final static Timestamp MINIMUM_TIMESTAMP = icu.getMinimumTimestamp();

  /**
   * Infinity Timestamp in the DB.
   */
  public final static Timestamp INFINITY_TIMESTAMP = icu.getInfinityTimestamp();

  /**
   * Code that indicates DB Function
   * Timestamp
   */
  public final static int CURRENT_TIMESTAMP_FUNCTION = 1;
  /**
   * These codes must stay distinct from CURRENT_TIMESTAMP_FUNCTION and from each other.
   */
  public final static int CURRENT_DATE_FUNCTION = 2;
  public final static int CURRENT_TIME_FUNCTION = 3;


  /**
   * DB2 function for current time.
   */
  public final static String DB2_CURRENT_TIMESTAMP = "CURRENT TIMESTAMP";

  /**
   * Oracle function for current time.
   */
  public final static  String ORACLE_CURRENT_TIMESTAMP = "CURRENT_TIMESTAMP";
}
