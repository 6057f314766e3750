/*
 * Stand-in for the naming service of the JBoss application server, which this machine does not
 * have. It is not the server's class: it hands every context to simple-jndi's in-memory naming
 * service through the WebLogic stand-in beside it, so that what one InitialContext binds the next one finds.
 */
package org.jnp.interfaces;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import weblogic.jndi.WLInitialContextFactory;

public class NamingContextFactory implements InitialContextFactory {

  public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
    return WLInitialContextFactory.sharedMemoryContext(environment);
  }
}
