/*
 * Static helpers that turn values into SQL literal text. int, short and String values are
 * formatted here. Dates, timestamps and the current day, date or time are delegated to the given
 * DatabaseFormat, so their text depends on its implementation. The infinity helpers pass
 * DateUtil's infinity timestamp through that same path.
 */
package ca.gc.cra.db.util.misc;

import ca.gc.cra.db.util.validation.DateUtil;

import java.sql.Date;
import java.sql.Timestamp;

public class SQLUtils {

  public static String  fullyFormat(int anInt){  
    // Plain decimal text with no quotes; for example, -5 gives -5.
    return anInt + "";    
  }

  public static String  fullyFormat(short aShort){  
    return aShort + "";    
  }

  /**
   * A quoted literal: O'Brien gives 'O''Brien'.
   */
  public static String  fullyFormat(String aString){  
    // Doubling each quote keeps the literal intact. String.valueOf turns null into "null", so a
    // null argument yields the quoted text 'null', not SQL NULL.
    return "'" + String.valueOf(aString).replace("'", "''") +"'";
  }



  /**
   * Gives the same result as fullyFormatDate.
   */
  public static String fullyFormat( DatabaseFormat manager, Date date ){    
    return manager.fullyFormatDate(date);    
  }

  public static String  fullyFormat( DatabaseFormat manager, Timestamp aTimestamp){    
    return manager.fullyFormatTimestamp(aTimestamp);
  }

  public static String  formatDate( DatabaseFormat manager, Date date){  
    return manager.formatDate(date);    
  }

  public static String  fullyFormatDate( DatabaseFormat manager, Date date){    
    return manager.fullyFormatDate(date);    
  }

  public static String  formatTimestamp( DatabaseFormat manager, Timestamp aTimestamp){
    return manager.formatTimestamp(aTimestamp);
  }

  public static String  fullyFormatTimestamp( DatabaseFormat manager, Timestamp aTimestamp){
    return manager.fullyFormatTimestamp(aTimestamp);
  }

  public static String formattedInfinityTimestamp(DatabaseFormat manager){
    // Uses the manager's shorter form, whereas fullyFormattedInfinityTimestamp below uses its full
    // form.
    return formatTimestamp(manager, DateUtil.getInfinityTimeStamp());
  }
  public static String fullyFormattedInfinityTimestamp(DatabaseFormat manager){
    return fullyFormatTimestamp(manager, DateUtil.getInfinityTimeStamp());
  }
  /*
   * Get current day formatted using the database date format
   */
  public static String getDayString( DatabaseFormat manager){
    return manager.getDayString();
  }

  /*
   * Get current timestamp string formatted using the database timestamp format
   */

  public static String getCurrentTimestampString( DatabaseFormat manager){
    return manager.getCurrentTimestampString();
  }
  public static String getCurrentDateString(DatabaseFormat manager){
    return manager.getCurrentDateString();
  }
  public static String getCurrentTimeString(DatabaseFormat manager){
    return manager.getCurrentTimeString();
  }

}
