/*
 * Stand-in for the naming service of the WebLogic application server, which this machine does not
 * have. It is not the server's class: it hands every context to simple-jndi's in-memory naming
 * service, shared by all contexts and kept open when one is closed, so that what one
 * InitialContext binds the next one finds.
 */
package weblogic.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.osjava.sj.MemoryContextFactory;

public class WLInitialContextFactory implements InitialContextFactory {

  public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
    return sharedMemoryContext(environment);
  }

  /**
   * A context on the one in-memory namespace that the application servers' stand-ins share.
   */
  public static Context sharedMemoryContext(Hashtable<?, ?> environment) throws NamingException {
    Hashtable<Object, Object> settings = new Hashtable<Object, Object>(environment);
    settings.put("org.osjava.sj.jndi.shared", "true");
    settings.put("org.osjava.sj.jndi.ignoreClose", "true");
    return new MemoryContextFactory().getInitialContext(settings);
  }
}
