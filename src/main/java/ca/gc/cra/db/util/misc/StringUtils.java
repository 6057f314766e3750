package ca.gc.cra.db.util.misc;

/**
 * StringUtils contains utility functions related
 * to String manipulation (ex: character trimming).
 */
public class StringUtils
{
  private static final String EMPTY_STRING = "";
  private static final char SPACE = ' ';  

  public static final int MAX_NUMBER_OF_PARAMETERS = 5;
  public static final String TOKEN_PREFIX = "&";
  
  /**
   * Removes all the spaces from a string.
   * 
   * @param value The string to get trimmed from spaces.
   */
  public static String removeSpace(String value)
  {
    // Only the plain space character is dropped; tabs, newlines and other whitespace are kept.
    StringBuffer tmpValue = new StringBuffer(value.length());
    for (int i=0; i<value.length(); i++)
    {
      char aChar = value.charAt(i);
      if (aChar != SPACE)
        tmpValue.append(aChar);
    }
    return tmpValue.toString();
  }

  /**
   * Trims a string to a specific size.
   * 
   * @param string The string.
   * @param maxSize The maximum.
   */
  public static String trim(String string, int maxSize)
  {
    // A maxSize at or above the length returns the same instance; a negative maxSize makes
    // substring throw.
    if (string.length() <= maxSize)
    {
      return string;
    }
    else
    {
      return string.substring(0, maxSize);
    }
  }

  /**
   * Doubles the single quotes in an input string.  For example,
   * if "I don't" is entered, it will be formatted to "I don''t".
   * This may become useful when formatting strings to be provided
   * to SQL queries, since single-quotes must be doubled otherwise
   * SQL queries fail.
   *
   * @param aString The source string.
   */
  public static String doubleQuotes(String aString)
  {
    int nbrOfChars = aString.length();
    StringBuffer newString = new StringBuffer(nbrOfChars);
    for (int i=0; i<nbrOfChars; i++)
    {
      char aChar = aString.charAt(i);
      if (aChar == '\'')
      {
        newString.append("''");
      }
      else
      {
        newString.append(aChar);
      }
    }
    return newString.toString();
  }

  /**
   * Detects if a string contains any non-digit character.
   *
   * @param aString The string to test.
   */
  public static boolean hasAlpha(String aString)
  {
    for (int i=0; i<aString.length(); i++)
    {
      // Character.isDigit accepts Unicode digits beyond '0'-'9'. An empty string has no non-digit,
      // so it gives false.
      if (Character.isDigit(aString.charAt(i)) == false)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Detects if a string contains any non-digit character.
   *
   * @param aString The string to test.
   * @param acceptOneDot Indicates if the presence of one dot is allowed or not.
   */
  public static boolean hasAlpha(String aString, boolean acceptOneDot)
  {
    boolean noDotFound = true;
    for (int i=0; i<aString.length(); i++)
    {
      if (Character.isDigit(aString.charAt(i)) == false)
      {
        // Only the first '.' is tolerated, and only when acceptOneDot is set: "12.5" gives false,
        // "1.2.5" gives true; ".5" and "5." are accepted.
        if ((noDotFound == false) || (acceptOneDot == false) || (aString.charAt(i) != '.'))
        {
          return true;
        }
        else if (aString.charAt(i) == '.')
        {
          noDotFound = false;
        }
      }
    }
    return false;
  }

    /**
   * Converts an array of characters to a String.
   *
   * @param aCharacters The character array.
   */
  public static String convertToString(Character[] aCharacters)
  {
    StringBuffer buffer = new StringBuffer();
    for (int i=0; i<aCharacters.length; i++)
    {
      buffer.append(aCharacters[i].charValue());
    }
    return buffer.toString();
  }

  /**
   * Converts a String to an array of characters.
   *
   * @param aString The string.
   */
  public static Character[] convertToCharacterArray(String aString)
  {
    Character[] characterArray = new Character[aString.length()];
    for (int i=0; i<aString.length(); i++)
    {
      characterArray[i] = new Character(aString.charAt(i));
    }
    return characterArray;
  }

  /**
   * Replaces a substring in a specified String.
   *
   * @param str The original String to manipulate.
   * @param pattern The pattern to search for.
   * @param replace The new value/pattern to substitute to the original pattern.
   */
  public static String searchAndReplace(String str, String pattern, String replace)
  {
      int s = 0;
      int e = 0;
      StringBuffer result = new StringBuffer();
      
      // Matches are replaced left to right without overlap: "aaa" with pattern "aa" and
      // replacement "b" gives "ba". An empty pattern matches nothing.
      while (pattern.length() > 0 && (e = str.indexOf(pattern, s)) >= 0)
      {
          result.append(str.substring(s, e));
          result.append(replace);
          s = e + pattern.length();
      }
      result.append(str.substring(s));
      return result.toString();
  }
    
  /**
   * Replaces a substring in a specified String. Only the first occurence
   * of the "replaceFrom" string is replaced.
   *
   * @param originalString The original String to manipulate.
   * @param replaceFrom The pattern to search for.
   * @param replaceTo The new value/pattern to substitute to the original pattern.
   */
  public static String searchAndReplaceFirstOccurence(String originalString, String replaceFrom, String replaceTo)
  {
    // A null or empty source yields "", never null.
    if ((originalString == null) || (originalString.equals(EMPTY_STRING)))
    {
      return EMPTY_STRING;
    }
    if ((replaceFrom == null) || (replaceFrom.equals(EMPTY_STRING)))
    {
      return originalString;
    }
    // A null or empty replaceTo leaves the string unchanged, so this method cannot delete the
    // pattern.
    if ((replaceTo == null) || (replaceTo.equals(EMPTY_STRING)))
    {
      return originalString;
    }
    int index = originalString.indexOf(replaceFrom, 0);
    if (index != -1)
    {
      String before = originalString.substring(0, index);
      String after = originalString.substring(index + replaceFrom.length(), originalString.length());
      StringBuffer buffer = new StringBuffer();
      buffer.append(before);
      buffer.append(replaceTo);
      buffer.append(after);
      return buffer.toString();
    }
    else
    {
      return originalString;
    }
  } 

  /**
   * Substitutes preformatted parameters found in a MessageString
   * by actual values, which are found in the substitutionParms array.
   *
   * @param messageString the string to parse
   * @param substitutionParms values that should replace the preformatted parameters found in the messageString.
   */
  public static String substituteParms(String messageString, String[] substitutionParms)
  {
    String stringToReturn = messageString;
    int currentIndex = 1;
    String currentToken;
    String tmpString;
    // Tokens are &1 to &n, taken from substitutionParms[0..n-1]. The loop stops at the first token
    // missing from the text, so with "&1 &3" and three values &3 is left in place. Each pass
    // replaces only the first occurrence of its token.
    while (currentIndex < substitutionParms.length + 1)
    {
      // Because &1 is handled before &10, "&10" is matched as "&1" followed by "0". Inserted
      // values are searched too, so a value containing "&2" is itself replaced on the next pass.
      currentToken = TOKEN_PREFIX + String.valueOf(currentIndex);
      if ((tmpString = replaceToken(stringToReturn, currentToken, substitutionParms[currentIndex - 1])) != null)
      {
        stringToReturn = tmpString;
      }
      else
      {
        /* means that we don't have any substitution to perform at the moment */
        break;
      }
      currentIndex++;
    }
    return stringToReturn;
  }

  /**
   * Replaces a particular token with a new string in the string
   * provided in so it will appear in the returned string.
   *
   * @param stringToSearch The String that must be stripped from its token
   * @param stringToSearchFor The String representing the token
   * @param stringToSubstitute The String to make up for the token
   * @return A new substring from stringToSearch which is free from searchToken
   */
  private static String replaceToken(String stringToSearch, String stringToSearchFor, String stringToSubstitute)
  {
    //--------------------------------------------------------------------------
    // Constructs a new String
    //--------------------------------------------------------------------------
    String output = new String();

    //--------------------------------------------------------------------------
    // Finds the final length of the new String
    //--------------------------------------------------------------------------
    int lengthOfStringToSearchFor = stringToSearchFor.length();
    int substitutedPosition = stringToSearch.indexOf(stringToSearchFor);

    //--------------------------------------------------------------------------
    // Nothing to search for, just return null
    //--------------------------------------------------------------------------
    if (substitutedPosition == -1)
    {
      // null tells substituteParms the token is absent and ends its loop.
      output = null;
    }
    else
    {
      //--------------------------------------------------------------------------
      // Copied part until the specified token to be replaced
      //--------------------------------------------------------------------------
      if (stringToSubstitute != null)
      {
         output = stringToSearch.substring(0, substitutedPosition) + stringToSubstitute;
      }
      else
      {
         // A null substitute just removes the token.
         output = stringToSearch.substring(0, substitutedPosition);
      }
      //--------------------------------------------------------------------------
      // Copied part from the first character after the specified token to be replaced
      //--------------------------------------------------------------------------
      output += stringToSearch.substring(substitutedPosition + lengthOfStringToSearchFor);
    }
    return output;
  } 

  /**
   * Wraps a string into lines of about lineLen characters, breaking at spaces
   * and optionally hyphenating words that are too long.
   */
  public static String wordWrap(String s, int lineLen, boolean hyphen)
  {
     StringBuffer str = new StringBuffer(s);
     int charsThisLine = 0;
     int totalChars = 0;
     int lastSpace = 0;
     char c = SPACE;
     for(int i = 0; i < str.length();)
     {
        c = str.charAt(i);
        if (c == SPACE)
        {
           lastSpace = i;
        }
        // Form feed (12) and a '\n' directly followed by '\r' are not counted; the else branch
        // inserts a '\n' in front of them and restarts the line count.
        if (c != 12 && !(c == 10 && ((i + 1) < str.length()) && str.charAt(i + 1) == 13))
        {
           // Compared before incrementing, so a break is considered only once more than lineLen
           // characters have been counted on the line.
           if (charsThisLine++ > lineLen)
           {
             if (lastSpace == i)
             {
              // When the overflowing character is itself a space, look back for an earlier space
              // to break at; index 0 is never examined.
              int j = (i - 1);
              while (j > 0)
              {
                if (str.charAt(j) == ' ')
                {
                  lastSpace = j;
                  break;
                }   
                j--;
              }
             }
              // lastSpace 0 means no usable space, so a space at index 0 can never be a break
              // point.
              if (lastSpace > 0)
              {
                 // The break goes right after the space, and is skipped when a '\n' already
                 // follows it.
                 if (str.length() > lastSpace + 1 && str.charAt(lastSpace + 1) != 10)
                 {
                   i = lastSpace + 1;
                    str.insert(i, '\n');
                    charsThisLine = 0;
                    lastSpace = 0;
                    totalChars = i + 1;
                    continue; // this prevents us from auto incrementing i
                 }
                 else
                 {
                    lastSpace = 0;
                 }
              }
              if (lastSpace == 0) // then we have a word over lineLen chars
              {
                 // well, if a hyphen is allowed then hyphenate the word
                 if (hyphen)
                 {
                    // The hyphen is placed relative to the line start: with lineLen 10 and
                    // totalChars 0, '-' goes at index 9 and '\n' at index 10.
                    i = totalChars + lineLen;
                    str.insert(i - 1, '-');
                    str.insert(i, '\n');
                    charsThisLine = 0;
                    lastSpace = 0;
                    totalChars = i;
                    continue; // this prevents us from auto incrementing i
                 }
                 else
                 {
                   
                   // Without hyphenation the long word is kept whole and the break goes after the
                   // first space found from the line start, or at the end when there is none.
                   lastSpace = str.length();
                   for (int j = totalChars; j < str.length(); j++)
                   {
                     if (str.charAt(j) == ' ')
                     {
                  lastSpace = j;
                  break;
                }
                   }
                   if (lastSpace == str.length())
                   {
                     i = lastSpace;
                     str.insert(i, '\n');
                   }
            else
            {
                     i = lastSpace + 1;
                     str.insert(i, '\n');
                   }
                    charsThisLine = 0;
                    lastSpace = 0;
                    totalChars = i;
                    continue; // this prevents us from auto incrementing i
                 }
              }
           }
           i++; //Auto incrementation
        }
        else
        {
           str.insert(i++, '\n');
           // Skips both the inserted '\n' and the character that triggered it.
           i += 1; // needed to increment past the char (not needed if \n only)
           charsThisLine = 0;
           lastSpace = 0;
           totalChars = i;
        }
     }
     return str.toString();
  }
}
