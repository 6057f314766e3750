package ca.gc.cra.db.framework;

import ca.gc.cra.db.framework.exceptions.DataConnectionException;

import java.sql.Connection;
import java.util.Hashtable;

/**
 * The class which establishes a Connection to a database
 * for a DAO.  One ConnectionFactory is created for each
 * DAO instance.
 */
public interface ConnectionFactory {

  /**
   * @return Connection.
   * @throws DataConnectionException Upon Failure
   */
  public Connection getConnection()
   throws DataConnectionException;

  /**
   * General mechanism for DAOs to
   * obtain Connection Properties.
   *
   * @return Connection Properties
   */
  public Hashtable getConnectionProperties();

}
