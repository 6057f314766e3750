/*
 * Command-line tool that walks each directory argument and collects paths of .java, .xml, .bat,
 * .cmd and .properties files. It tallies those paths by filename pattern, counts the lines in each
 * file, then prints the totals. All counters are static, so every call adds to one shared set of
 * totals for the run. getListOfFiles must finish filling the list before the counting loop reads
 * it.
 */
package ca.gc.cra.db.util.misc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * General purpose tool to count the lines in files suitable for parsing
 * using the BufferedReader object (foreign to binary files), but easily extensible.
 */
public class LineNumberParser
{
  /**
   * Every line read is counted, blank and comment lines included, so the printed "lines of code"
   * figure is the total number of lines.
   */
  private static int numOfLines = 0;
  private static int numOfBlankLines = 0;
  private static int numCommentLines = 0;
  private static int javaClasses = 0;
  private static int xmlFiles = 0;
  private static int ejbFiles = 0;
  private static int facadeFiles = 0;
  private static int mainCntrl = 0;
  private static int propertiesFiles = 0;
  private static int screens = 0;
  private static int dialogs = 0;
  private static int panels = 0;
  private static int messageBeans = 0;
  /**
   * Incremented for both .bat and .cmd paths.
   */
  private static int batchscripts = 0;

  public static void main( String[] args )
  {
    try{
      LineNumberParser parser = new LineNumberParser();
      Vector<Object> list = new Vector<Object>();
      System.out.println( "Parsing files in " );

      // All arguments feed one list; an argument that is a plain file rather than a directory adds
      // nothing.
      for( int i = 0; i < args.length; i++ )
      {
        String srcPath = args[i];
        System.out.println(srcPath);
        parser.getListOfFiles(srcPath,list);
      }

      System.out.println( "\n" );

      Enumeration<Object> enumeration = list.elements();

      while( enumeration.hasMoreElements() )
      {
        String pathname = (String)enumeration.nextElement();
        // These tests are independent, so one path can raise several counters: "src/OrderEJB.java"
        // counts as a Java class and as a session bean.
        if( pathname.indexOf(".java") > 0 )
        {
          javaClasses++;
        }
        if( pathname.indexOf("EJB.java") > 0 )
        {
          ejbFiles++;
        }
        if( pathname.indexOf("Cntlr.java") > 0 )
        {
          mainCntrl++;
        }
        if( pathname.indexOf("Facade.java") > 0 )
        {
          facadeFiles++;
        }
        if( pathname.indexOf(".xml") > 0 )
        {
          xmlFiles++;
        }
        if( pathname.indexOf(".properties") > 0 )
        {
          propertiesFiles++;
        }
        if( pathname.indexOf("Screen.java") > 0 )
        {
          screens++;
        }
        if( pathname.indexOf("Dialog.java") > 0 )
        {
          dialogs++;
        }
        if( pathname.indexOf("Panel.java") > 0 )
        {
          panels++;
        }
        if( pathname.indexOf("Bean.java") > 0 )
        {
          messageBeans++;
        }
        if( pathname.indexOf(".bat") > 0 )
        {
          batchscripts++;
        }
        if( pathname.indexOf(".cmd") > 0 )
        {
          batchscripts++;
        }

        // If a file cannot be opened, the exception reaches the catch in main, so the remaining
        // files are skipped and no totals are printed.
        parser.countLines(new File(pathname));
      }
      // Scripts are reported separately and are not part of this total.
      int totalFiles = javaClasses + xmlFiles + propertiesFiles;
      System.out.println("Total number of source files = "+ totalFiles);
      System.out.println("Number of Java classes = "+ javaClasses);
      System.out.println("Number of XML files = "+ xmlFiles);
      System.out.println("Number of properties files = "+ propertiesFiles);
      System.out.println("Number of scripts = "+ batchscripts);
      System.out.println("Number of screens = "+ screens);
      System.out.println("Number of dialogs = "+ dialogs);
      System.out.println("Number of panels = "+ panels);
      System.out.println("Number of Main Controlers = "+ mainCntrl);
      System.out.println("Number of session beans = "+ ejbFiles);
      System.out.println("Number of facade components = "+ facadeFiles);
      System.out.println("Number of message beans = "+ messageBeans);
      System.out.println("Total Number of blank lines = "+numOfBlankLines);
      System.out.println("Total Number of commented lines = "+numCommentLines);
      System.out.println("Total Number of lines of code = "+numOfLines);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  private void getListOfFiles(String rootDirectory,Vector<Object> vectorList)
  {
    File file = new File(rootDirectory);
    if(file.isDirectory())
    {
      String[] list = file.list();
      for( int i = 0; i < list.length; i++ )
      {
        String fileName = list[i];
        // The extension may appear anywhere in the name, so "a.xml.bak" is collected as well.
        if( fileName.indexOf(".java") > -1 || list[i].indexOf(".xml") > -1 ||
            list[i].indexOf(".bat") > -1 || list[i].indexOf(".cmd") > -1 ||
            list[i].indexOf(".properties") > -1)
        {
          vectorList.add(rootDirectory+File.separatorChar+fileName);
        }
      }

      // Every entry is recursed into; for files, isDirectory is false and the call returns at
      // once. As a result, a directory's matching files are listed before those of its
      // subdirectories.
      for( int i = 0; i < list.length; i++ )
      {
        String fileName = list[i];
        getListOfFiles(rootDirectory+File.separatorChar+fileName,vectorList);
      }
    }
  }

  private void countLines(File in)
  throws Exception
  {
    FileInputStream fis = new FileInputStream(in);
    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
    try
    {
      String currentLine = bufferedReader.readLine();
      while(currentLine!=null)
      {

        // Only zero-length lines count as blank; a line holding only spaces is not.
        if(currentLine.length() == 0)
        {
          numOfBlankLines++;
        }
        // Only the start of the line is tested, so an indented "//" is missed, while " *" catches
        // javadoc lines indented by one space. "#" covers comments in properties files.
        if(currentLine.startsWith("//") || currentLine.startsWith("/*") || currentLine.startsWith(" *")
          || currentLine.startsWith("#"))
        {
          numCommentLines++;
        }

        numOfLines++;
        currentLine = bufferedReader.readLine();
      }
    }
    catch(IOException exception)
    {
      // A read error is printed and the rest of that file is skipped; the stream is still closed
      // below.
      System.out.println(exception);
    }
    fis.close();
  }


  /**
   * Pairs a filter string with a public count field; both are set directly by callers.
   */
  class FileFilter
  {
    public FileFilter(String filter)
    {
      this.filter = filter;
    }
    public int count;
    public String filter;
  }
}
