package ca.gc.cra.db.framework;

import ca.gc.cra.db.framework.exceptions.DataConnectionException;

import java.sql.Connection;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Connection Factory which obtains
 * Connections from a Weblogic
 * connection pool.
 */
public class WeblogicConnectionFactory implements ConnectionFactory {

  /**
   * Static, so all instances share one table. It is created lazily on first use, without
   * synchronization.
   */
  private static Hashtable connectionProperties;
  private String connectionPoolName;


    public WeblogicConnectionFactory(String aConnectionPoolName) {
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
        Hashtable properties = new Hashtable();
        properties.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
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

      // The context is closed once the lookup is done.
      DataSource ds;
      try {
        ds = (DataSource) ctx.lookup(connectionPoolName);
      } finally {
        ctx.close();
      }

      Connection connection =  ds.getConnection();

      // Only null is rejected here; a connection that is already closed is returned as it is.
      if (connection == null){
          throw new DataConnectionException("Connection Pool: " + connectionPoolName);
      }
      else {
          return connection;
      }

    }
    catch(Exception e){
        // Every failure is printed and then wrapped, including the exception thrown just above.
        e.printStackTrace();
        throw new DataConnectionException(e);
    }
  }


}
