package ca.gc.cra.db.util.misc;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Simple class for generic SQL manipulation.
 */
public class SqlHelper implements SqlConstants {
  /**
   * A fixed "\n" rather than the platform separator, so reformatted SQL is the same on every
   * platform.
   */
  private static final String NEWLINE = "\n";
  /**
   * Escapes "(" so that replaceAll, which takes a regex, matches the bracket literally.
   */
  private static final String ESCAPE = "\\";
  /**
   * Create an 'expanded' string for "select" statements out of an array of fields.
   *
   * (The 'expanded' string is the fields prepended with a table prefix and with column renaming.
   * eg.: tableAbbreviation.field1 tableAbbreviation_field1, tableAbbreviation.field2 tableAbbreviation_field2.
   *
   * @param prepender - the string to append before each field
   * @param dbFields - an array of the fields to add
   * @return - the field string, separated by commas
   */
  public static StringBuffer getExpandedFieldsForSelect(String prepender, String[] dbFields)
  {
    // A null field array gives null, and an empty array gives an empty buffer.
    StringBuffer sb = null;
    
    if (dbFields != null)
    {
      sb = new StringBuffer();
      for (int i = 0; i < dbFields.length; i++)
      {
        if (i > 0)
        {
          sb.append(COMMA);
        }
        
        // For prefix "A" and fields {"X","Y"} this gives "A.X A_X, A.Y A_Y". The alias keeps
        // same-named columns from different tables distinct.
        sb.append(prepender);
        sb.append(DOT);
        sb.append(dbFields[i]);
        sb.append(" ");
        sb.append(prepender);
        sb.append(UNDERSCORE);
        sb.append(dbFields[i]);
      }
    }
    
    return sb;
  }

  /**
   * Create an 'expanded' string for "from" statements out of an array of fields.
   *
   * (The 'expanded' string is the fields prepended with a table prefix and an underscore instead of a dot ("."))
   *
   * @param prepender - the string to append before each field
   * @param dbFields - an array of the fields to add
   * @return - the field string, separated by commas
   */
  public static StringBuffer getExpandedFieldsFromSelect(String prepender, String[] dbFields)
  {
    StringBuffer sb = null;
    
    if (dbFields != null)
    {
      sb = new StringBuffer();
      for (int i = 0; i < dbFields.length; i++)
      {
        if (i > 0)
        {
          sb.append(COMMA);
        }

        // Produces the same aliases as getExpandedFieldsForSelect, for example "A_X, A_Y".
        sb.append(prepender);
        sb.append(UNDERSCORE);
        sb.append(dbFields[i]);
      }
    }
    
    return sb;
  }

  
  /**
   * Create a list of the fields, each prefixed with the table prefix if one is given.
   *
   * (Result will be something like this: tableAbbreviation.field1, tableAbbreviation.field2).
   *
   * @param prepender - the string to append before each field
   * @param dbFields - an array of the fields to add
   * @return - the field string, separated by commas
   */
  public static StringBuffer getExpandedFields(String prepender, String[] dbFields)
  {
    StringBuffer sb = null;
    
    if (dbFields != null)
    {
      sb = new StringBuffer();
      for (int i = 0; i < dbFields.length; i++)
      {
        if (i > 0)
        {
          sb.append(COMMA);
        }
        
        // A null prefix gives bare field names.
        if (prepender != null)
        {
          sb.append(prepender);
          sb.append(DOT);
        }
        
        sb.append(dbFields[i]);
      }
    }
    
    return sb;
  }
  
  /**
   * Builds a join condition between two tables for an array of fields.
   *
   * (Result will look something like this: t1.field1 = t2.field1 AND t1.field2 = t2.field2).
   *
   * @param leftPrepender - the table prefix for left hand side of criteria
   * @param rightPrepender - the table prefix for the right hand side of criteria
   * @param dbFields - the array of fields that needs join criteria
   * @return - the conditions, separated by AND
   */
  public static StringBuffer buildJoinCondition(String leftPrepender,
      String rightPrepender, String[] dbFields)
  {
    return buildJoinCondition(leftPrepender, rightPrepender, dbFields, dbFields);
  }

  /**
   * Builds a JOIN clause for a table on an array of fields.
   *
   * (Result will look something like this: JOIN table t2 ON t1.field1 = t2.field1 AND t1.field2 = t2.field2).
   *
   * @param tableName - the table to join
   * @param leftPrepender - the table prefix for left hand side of criteria
   * @param rightPrepender - the table prefix for the right hand side of criteria
   * @param dbFields - the array of fields that needs join criteria
   * @return - the JOIN clause
   */
  public static StringBuffer joinTableOn(String tableName, String leftPrepender,
      String rightPrepender, String[] dbFields)
  {
    return joinTableOn(tableName, leftPrepender, rightPrepender, dbFields, dbFields);
  }

  /**
   * Builds a join condition between two tables for an array of fields.
   *
   * (Result will look something like this: t1.field1 = t2.field1 AND t1.field2 = t2.field2).
   *
   * @param leftPrepender - the table prefix for left hand side of criteria
   * @param rightPrepender - the table prefix for the right hand side of criteria
   * @param leftDbFields - the array of fields that needs join criteria for left table
   * @param rightDbFields - the array of fields that needs join criteria for right table
   * @return - the conditions, separated by AND
   */
  public static StringBuffer buildJoinCondition(String leftPrepender,
      String rightPrepender, String[] leftDbFields, String[] rightDbFields)
  {
    StringBuffer sb = null;
    
    if (leftDbFields != null)
    {
      // With no right fields, the left names are used on both sides.
      if (rightDbFields == null)
      {
        sb = buildJoinCondition(leftPrepender, rightPrepender, leftDbFields);
      }
      else if (leftDbFields.length == rightDbFields.length)
      {
        sb = new StringBuffer();
        for (int i = 0; i < leftDbFields.length; i++)
        {
          if (i > 0)
          {
            sb.append(AND);
          }
          
          // For "A", "B", {"K1","K2"} and {"X1","X2"} this gives "A.K1 = B.X1 AND A.K2 = B.X2".
          sb.append(leftPrepender);
          sb.append(DOT);
          sb.append(leftDbFields[i]);
          sb.append(EQUALS);
          sb.append(rightPrepender);
          sb.append(DOT);
          sb.append(rightDbFields[i]);
        }
      }
    }
    
    return sb;
  }

  /*
   * Builds a string comparing each field with a host variable, e.g.
   * A.ORDER_KEY = ? AND A.ORDER_LINE_KEY = ?
   */
  public static StringBuffer buildHostConditions(String condition,
      String leftPrepender, String[] dbFields)
  {
    // dbFields must not be null. Each field is paired with "?", so EQUALS, "A" and {"K","L"} give
    // "A.K = ? AND A.L = ?".
    String[] variables = new String[dbFields.length];
    for (int i=0;i<variables.length;i++)
    {
      variables[i]=HOST_VARIABLE;
    }

    // The right prefix is null so the "?" is not prefixed.
    return buildCondition(condition, leftPrepender, null, dbFields, variables);

  }
  
  public static StringBuffer buildCondition(String condition,
      String leftPrepender, String rightPrepender, String[] leftDbFields, String[] rightDbFields)
  {
    StringBuffer sb = null;
    
    // rightDbFields must be non-null whenever leftDbFields is. Arrays of different lengths give
    // null.
    if (leftDbFields != null && leftDbFields.length == rightDbFields.length)
    {
      sb = new StringBuffer();
      for (int i = 0; i < leftDbFields.length; i++)
      {
        if (i > 0)
        {
          sb.append(AND);
        }
        
        if (leftPrepender != null)
        {
          sb.append(leftPrepender);
          sb.append(DOT);
        }
        sb.append(leftDbFields[i]);
        // The condition is inserted verbatim, so it must carry its own spaces, as the SqlConstants
        // operators do.
        sb.append(condition);
        if (rightPrepender != null)
        {
          sb.append(rightPrepender);
          sb.append(DOT);
        }
        sb.append(rightDbFields[i]);
      }
    }
    
    return sb;
  }

  /**
   * Builds IN (?, ?, ?) statement for different amount of host variables.
   *
   * (Result will look something like: t1.field1 IN (?, ?, ?)
   *
   * @param leftPrepender - table prefix
   * @param dbField - field name
   * @param numVariables - number of host variables
   * @return - the 'In' statement
   */
  public static StringBuffer buildHostInCondition(String leftPrepender, String dbField, int numVariables)
  {
    return buildHostInCondition(leftPrepender, dbField, numVariables, false);
  }

  /**
   * Builds IN (?, ?, ?) statement for different amount of host variables.
   *
   * (Result will look something like: t1.field1 IN (?, ?, ?)
   *
   * @param leftPrepender - table prefix
   * @param dbField - field name
   * @param numVariables - number of host variables
   * @param not - whether to negate the condition
   * @return - the 'In' statement
   */
  public static StringBuffer buildHostInCondition(String leftPrepender,
      String dbField, int numVariables, boolean not)
  {
    StringBuffer inStmt = new StringBuffer();
    
    // A null field or a count below 1 gives an empty buffer, not null, unlike the other builders.
    if (dbField != null && numVariables > 0)
    {
      if (leftPrepender != null)
      {
        inStmt.append(leftPrepender);
        inStmt.append(DOT);
      }
      
      inStmt.append(dbField);        
      // A single variable uses "= ?" or "<> ?" instead of a one-element list. Three variables with
      // not set give "A.F NOT  IN (?, ?, ?)".
      if (numVariables > 1)
      {
        if (not)
        {
          inStmt.append(NOT);
        }
        
        inStmt.append(IN);
        inStmt.append(HOST_VARIABLE);
        for (int i = 1; i < numVariables; i++)
        {
          inStmt.append(COMMA);
          inStmt.append(HOST_VARIABLE);
        }
        
        inStmt.append(")");
      }
      else
      {
        if (not)
        {
          inStmt.append(NOT_EQUALS);
        }
        else
        {
          inStmt.append(EQUALS);
        }
        
        inStmt.append(HOST_VARIABLE);
      }
    }
    
    return inStmt;
  }

  public static StringBuffer joinTableOn(String tableName, String leftPrepender,
      String rightPrepender, String[] leftDbFields, String[] rightDbFields)
  {
    StringBuffer sb = null;
    
    // Any null argument gives null. The right prefix doubles as the joined table's alias, so "T2",
    // "A", "B" and {"K"} give " JOIN T2 B ON A.K = B.K".
    if (leftDbFields != null && rightDbFields != null && leftPrepender != null
        && rightPrepender != null && tableName != null)
    {
      sb = new StringBuffer();
      sb.append(JOIN);
      sb.append(tableName);
      sb.append(SPACE);
      sb.append(rightPrepender);
      sb.append(ON);
      sb.append(buildJoinCondition(leftPrepender, rightPrepender, leftDbFields, rightDbFields));
    }
    
    return sb;
  }

  public static StringBuffer buildSelectSqlForExists(String tableName,
      String tablePrepender, String[] keys, String rootPrepender, String[] rootKeys)
  {
    StringBuffer sql = new StringBuffer();
    // Only existence matters, so the constant 1 is selected. tableName is written as given, so it
    // must carry the alias tablePrepender names, or tablePrepender must be the table name itself.
    sql.append(SELECT).append(1)
      .append(FROM).append(tableName)
      .append(WHERE).append(buildJoinCondition(rootPrepender, tablePrepender, rootKeys, keys));

    return sql;
  }
  
  /**
   * Returns a timestamp for the given date with time set to the very minimum.
   * 
   * @param date Date to convert to timestamp
   * @return timestamp with minimum possible time
   */
  public static Timestamp getMinTimeStampForDate(Date date)
  {
    // A null date falls back to MINIMUM_DATE and gives "yyyy-mm-dd 00:00:00.000000" for that date.
    if (date == null)
    {
      date = MINIMUM_DATE;
    }
    
    return Timestamp.valueOf(date.toString() + SPACE + MIN_TIME_STRING);
  }

  /**
   * Returns a timestamp for the given date with time set to the very maximum.
   * 
   * @param date Date to convert to timestamp
   * @return timestamp with maximum possible time
   */
  public static Timestamp getMaxTimeStampForDate(Date date)
  {
    // A null date falls back to INFINITY_DATE, and the time is the last microsecond of the day.
    if (date == null)
    {
      date = INFINITY_DATE;
    }
    
    return Timestamp.valueOf(date.toString() + SPACE + MAX_TIME_STRING);
  }
  
  public static StringBuffer buildFunction(String function, String prepender, String field)
  {
    StringBuffer sql = new StringBuffer(function);
    // Constants such as MAX already end in "(", so no second bracket is added, while a bare name
    // like "COUNT" gets one. MAX, " A " and "F" give " MAX(A.F)".
    if (!function.contains(OPEN_BRACKET))
    {
      sql.append(OPEN_BRACKET);
    }
    
    // The prefix is trimmed, and a blank prefix is left out.
    if (prepender != null && prepender.trim().length() > 0)
    {
      sql.append(prepender.trim()).append(DOT);
    }
    sql.append(field).append(CLOSE_BRACKET);
    return sql;
  }
  
  public static String reformatSql(StringBuffer sql) {
    return reformatSql(sql.toString());
  }
  
  public static String reformatSql(String sql) {
    // replaceAll takes regexes; only "(" needs escaping here. Order matters: "(SELECT " is moved
    // after "SELECT " has gained its newline, so "X IN (SELECT A" becomes "X IN \n(SELECT A"
    // rather than keeping the break after SELECT.
    sql = sql.replaceAll("SELECT ", "SELECT " + NEWLINE);
    sql = sql.replaceAll(",", "," + NEWLINE);
    sql = sql.replaceAll(" FROM ", NEWLINE + " FROM ");
    sql = sql.replaceAll(" JOIN ", NEWLINE + " JOIN ");
    sql = sql.replaceAll(" ON ", NEWLINE + " ON ");
    sql = sql.replaceAll(" WHERE ", NEWLINE + " WHERE ");
    sql = sql.replaceAll(" AND ", NEWLINE + " AND ");
    sql = sql.replaceAll(" OR ", NEWLINE + " OR ");
    sql = sql.replaceAll(ESCAPE + "(SELECT " + NEWLINE, NEWLINE + ESCAPE + "(SELECT ");
    sql = sql.replaceAll(" ORDER BY ", NEWLINE + " ORDER BY ");
    
    return sql;
  }

}
