package ca.gc.cra.db.framework;

import ca.gc.cra.db.framework.exceptions.DataConnectionException;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Hashtable;

/**
 * Class which provides
 * a JDBC connection to a database
 */
public class JDBCConnectionFactory implements ConnectionFactory{

  private String jdbcDriverClassName;
  private String urlString;
  private String userName;
  private String password;

  /**
   * The credentials are kept here and reused for every connection this factory opens.
   */
  public JDBCConnectionFactory(String jdbcDriverClassName,
                                 String urlString,
                                 String userName,
                                 String password
                                 ){

    this.jdbcDriverClassName = jdbcDriverClassName;
    this.urlString = urlString;
    this.userName = userName;
    this.password = password;
  }

  
  /**
   * return JDBC Connection to database.
   * @throws DataConnectionException Failed to obtain a Connection
   */
  @Override
  public Connection getConnection()
    throws DataConnectionException {

      try {

          // Loading the driver class registers it with the DriverManager
          Driver databaseDriver = (Driver)  Class.forName(jdbcDriverClassName).newInstance();

          // Each call opens a new physical connection; the caller owns it and must close it.
          Connection connection = DriverManager.getConnection(urlString, userName , password);

          // A missing or already closed connection is reported with the URL only, never the
          // credentials.
          if (connection == null ||  connection.isClosed()){
              throw new DataConnectionException("JDBC Connection: " + urlString);
          }
          else {
              return connection;
          }
      }
      catch (Exception e) {
          // Driver loading, instantiation and connect failures all end up here, as does the
          // exception thrown above, which gets wrapped again.
          throw new DataConnectionException(e);
      }
  }


  /**
   * General mechanism for DAOs to
   * obtain Connection Properties.
   *
   * @return Connection Properties
   */
  @Override
  public Hashtable getConnectionProperties(){
      // A fresh empty table on every call, because plain JDBC needs no naming properties.
      return new Hashtable();
  }



}
