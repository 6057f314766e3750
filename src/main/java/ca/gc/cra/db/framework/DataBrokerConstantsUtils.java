/*
 * Resolves framework settings by name. It first tries a JNDI lookup, and if that lookup fails with
 * a naming error it reads the setting through EnvXmlConfig instead. Three static helpers do this
 * lookup for string, boolean and int values. The instance getters bind each setting to a fixed
 * JNDI name, and Constants calls them while its static fields initialise. Date and time bounds
 * come from DateUtil instead.
 */
package ca.gc.cra.db.framework;

import ca.gc.cra.db.util.config.EnvXmlConfig;
import ca.gc.cra.db.util.exception.EnvironmentException;
import ca.gc.cra.db.util.validation.DateUtil;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class DataBrokerConstantsUtils {

  public static String getInitParameterString(String paramName) {

    Context context = null;
    String aString = null;

    try {
      context = new InitialContext();
      // The bound value must be a String. Any other type fails the cast with a ClassCastException,
      // which is not caught here, so the XML fallback is skipped.
      aString = (String) context.lookup(paramName);
    }
    catch (NamingException naEx) {
      // Get Param From XML File
      try {
        // Reached when the InitialContext cannot be built or the name is not bound. In the first
        // case the context stays null, so the finally block skips the close.
        aString = EnvXmlConfig.getInitParameterString(paramName);
    } catch (EnvironmentException enEx) {
      // The new exception carries only the JNDI error message; the XML failure held in enEx is
      // dropped.
      throw new EnvironmentException(paramName + ": Environment variable can not be found"
                                     + ": " + naEx.getMessage()) ;
    }
    }
    finally {
        if (context != null) {
            // Failures while closing are swallowed so they cannot replace the returned value or an
            // exception already in flight.
            try {
            context.close();
            }
            catch (Exception exe) {
                //exception ignored
            }
        }
    }
    return aString;
  }

  public static boolean getInitParameterBoolean(String paramName) {

      boolean aBoolean = false;

    Context context = null;

    try {
      context = new InitialContext();
      // Boolean.valueOf yields true only for "true" in any letter case. Any other text, or a null
      // value, gives false rather than an error.
      aBoolean = Boolean.valueOf((String) context.lookup(paramName)).booleanValue();
    } catch (NamingException naEx) {
      // Get Param From XML File
      try {
        aBoolean = EnvXmlConfig.getInitParameterBoolean(paramName);
      } catch (EnvironmentException enEx) {
        throw new EnvironmentException(paramName + ": Environment variable can not be found"
                                       + ": " + naEx.getMessage());
      }
    }
    finally {
        if (context != null) {
            try {
                context.close();
                }
                catch (Exception exe) {
                    //exception ignored
                }
            }
        }

      return aBoolean;

  }


  public static int getInitParameterInt(String paramName) {

      int anInt = 0;
    Context context = null;

    try {
        context = new InitialContext();
        // A value that is not a decimal integer throws NumberFormatException, which is not caught,
        // so the XML file is not consulted in that case.
        anInt = Integer.parseInt((String) context.lookup(paramName));
    }
    catch (NamingException naEx) {
      // Get Param From XML File
      try {
        anInt = EnvXmlConfig.getInitParameterInt(paramName);
    } catch (EnvironmentException enEx) {
      throw new EnvironmentException(paramName + ": Environment variable can not be found"
                                     + ": " + naEx.getMessage()) ;
    }
    }
    finally {
        if (context != null) {
            try {
                context.close();
                }
                catch (Exception exe) {
                    //exception ignored
                }
            }
        }
      return anInt;

  }


  public boolean usingJDBC(){
      return DataBrokerConstantsUtils.getInitParameterBoolean("ca/gc/cra/db/framework/jdbc");
  }

  public String getLogFileName(){
      return DataBrokerConstantsUtils.getInitParameterString("ca/gc/cra/db/framework/log-file-name");
  }

  public boolean getShouldLog(){
      return DataBrokerConstantsUtils.getInitParameterBoolean( "ca/gc/cra/db/framework/should-log") ;
  }

  public boolean getLogToScreen(){
      return DataBrokerConstantsUtils.getInitParameterBoolean( "ca/gc/cra/db/framework/log-to-screen");
  }

  public int getLogLevel(){
      return DataBrokerConstantsUtils.getInitParameterInt("ca/gc/cra/db/framework/log-level");
  }

  public String getLogLocation(){
      return DataBrokerConstantsUtils.getInitParameterString("ca/gc/cra/db/framework/log-location") ;
  }

  public int getLogMaxFileSize(){
      // Parses the string form here, so a non-numeric value from either source surfaces as
      // NumberFormatException. For example, "10MB" fails while "1048576" yields 1048576.
      return Integer.parseInt(DataBrokerConstantsUtils.getInitParameterString("ca/gc/cra/db/framework/log-max-file-size"));
  }

  public int getLogMaxBackupIndex(){
      return DataBrokerConstantsUtils.getInitParameterInt("ca/gc/cra/db/framework/log-max-backup-index");
  }

  public Time getMinimumTime(){
      // These bounds come straight from DateUtil, with no JNDI or XML lookup.
      return DateUtil.getMinimumTime();
  }

  public Time getInfinityTime(){
      return DateUtil.getInfinityTime();
  }

  public Date getMinimumDate(){
      return DateUtil.getMinimumDate();
  }

  public Date getInfinityDate(){
      return DateUtil.getInfinityDate();
  }

  public Timestamp getMinimumTimestamp(){
      return DateUtil.getMinimumTimeStamp();
  }

  public Timestamp getInfinityTimestamp(){
      return DateUtil.getInfinityTimeStamp();
  }

}
