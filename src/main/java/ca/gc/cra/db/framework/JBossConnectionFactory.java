package ca.gc.cra.db.framework;

import ca.gc.cra.db.framework.exceptions.DataConnectionException;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Connection Factory which obtains
 * Connections from a JBoss
 * connection pool.
 */
public class JBossConnectionFactory implements ConnectionFactory {

  /**
   * Static, so one table is shared by every instance. It is built lazily on first use, without
   * synchronization.
   */
  private static Hashtable connectionProperties;
  private String connectionPoolName;


    public JBossConnectionFactory(String aConnectionPoolName) {
        connectionPoolName = aConnectionPoolName;
    }

  /**
   * Get Connection Properties to
   * obtain Connection
   */
  @Override
  public Hashtable getConnectionProperties(){

    // If properties not set
    if( connectionProperties ==  null){
        //Create properties, and share them only once they are filled
        Hashtable properties = new Properties();
        // Properties is a Hashtable, so it fits the declared field type.
        properties.put(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
        connectionProperties = properties;
    }

    return connectionProperties;
  }


  /**
   * @returns Connection from Connection Pool.
   */
  @Override
  public Connection getConnection() throws DataConnectionException {
    try{

      Context ctx = new InitialContext(this.getConnectionProperties());

      // The pool name given to the constructor is used directly as the JNDI name of the
      // DataSource. The context is closed once the lookup is done.
      DataSource ds;
      try {
        ds = (DataSource) ctx.lookup(connectionPoolName);
      } finally {
        ctx.close();
      }

      Connection connection =  ds.getConnection();

      // A closed connection is rejected as well as a missing one.
      if (connection == null ||  connection.isClosed()){
          throw new DataConnectionException("Connection Pool: " + connectionPoolName);
      }
      else {
          return connection;
      }

    }
    catch(Exception e){
        // Every failure, including the DataConnectionException thrown just above, is printed and
        // then wrapped in a new DataConnectionException.
        e.printStackTrace();
        throw new DataConnectionException(e);
    }
  }


}
