package ca.gc.cra.db.util.accessbean;

import ca.gc.cra.db.util.exception.EnvironmentException;
import ca.gc.cra.db.util.misc.TimeSettings;
import ca.gc.cra.db.util.misc.TimeToLiveCache;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * A simple bean delivery system that interprets an xml based bean information cache (AccessBean.xml)
 * to create simple objects on the fly, falling back to retrieving EJBs when a bean cannot be found.
 */
public class AccessBean {

    // The name of the XML cache file
    private static final String XML_FILE_NAME = "AccessBean.xml";

    /**
	 * Returns an object using the default file cache.
	 * @param jndiName Will be mapped to fully qualified java class name
	 */
    public static Object getBean(String jndiName) throws RemoteException {
        // Uses AccessBean.xml as the mapping file; it is resolved as a plain file path.
        return getBean(XML_FILE_NAME, jndiName);
    }

    /**
	* Returns an object using a developer defined file cache.
	* @param aFileName XML file that contains mapping information
	* @param jndiName Will be mapped to fully qualified java class name
	*/
    public static Object getBean(String aFileName, String jndiName) throws RemoteException {

        // Any EnvironmentException from the facade path falls back to an EJB lookup under the same
        // JNDI name. That covers an unlisted name, a file that fails to parse, a class that cannot
        // be loaded and an interface mismatch.
        try {

            return FacadeHandler.getFacade(aFileName, jndiName);

        } catch (EnvironmentException ee) {

            // EnvironmentException thrown by the EJB path, such as a missing create method from
            // findMethod, is not caught here and reaches the caller.
            return EJBHandler.createEJB(jndiName);
        }
    }

    /**
	* This FacadeHandler class is responsible for managing the in-memory cache of
	* bean mappings.  It knows where to go off and do the parsing.  This parsing is done
	* only ONCE per file.
	*/
    static class FacadeHandler {

        // A Map of facades keyed by JNDIName
        private static Map facadeMap;

        // A list of the files that have been parsed
        private static Vector filesParsed;

        /**
         * Built lazily on first use. resetting is not offered, so mappings stay for the life of
         * the class.
         */
        static synchronized Map getFacadeMap() {
            if (facadeMap == null) {
                facadeMap = new Hashtable();
            }
            return facadeMap;
        }

        static synchronized Vector getFilesParsed() {
            if (filesParsed == null) {
                filesParsed = new Vector();
            }
            return filesParsed;
        }

        /**
		* Return the facade defined in the given file
		* @param aFileName Name of the file to parse
		* @param jndiName Jndi name associated to the xml cache entry
		*/
        private static Object getFacade(String aFileName, String jndiName) {
            return createInstance(getFacadeInfo(aFileName, jndiName));
        }

        /**
         * A file is recorded as parsed only after parseXMLFile returns. A file that fails to parse
         * is tried again on the next call, and a file that parsed is never re-read.
         */
        static FacadeInfo getFacadeInfo(String aFileName, String jndiName) {

            if (!getFilesParsed().contains(aFileName)) {
                parseXMLFile(aFileName);
                getFilesParsed().add(aFileName);
            }

            // The lookup is not limited to aFileName, so a name defined in another file parsed
            // earlier is also found.
            FacadeInfo theFacadeInfo = (FacadeInfo) getFacadeMap().get(jndiName);

            if (theFacadeInfo != null) {
                return theFacadeInfo;
            } else {
                throw new EnvironmentException("Couldn't find facade in "
                          + XML_FILE_NAME + " where JNDI Name was: " + jndiName);
            }
        }

        /*
		 * Parse the file and add its mappings to the cache.
		 */
        private static void parseXMLFile(String aFileName) {
            System.out.println("Parsing AccessBean file: " + aFileName);
            getFacadeMap().putAll(new ParseAccessBeanXml(aFileName).parse());
        }

        /**
         * Prefers the Class objects FacadeInfo loaded up front and loads by name only where that
         * failed. A class that is still missing at this point becomes an EnvironmentException,
         * which triggers the EJB fallback.
         */
        private static Object createInstance(FacadeInfo facadeInfo) {

            Object facade;
            Class facadeClass, facadeInterface;

            //  get the class definition
            if (facadeInfo.getFacadeClass() == null) {

                try {
                    facadeClass = Class.forName(facadeInfo.getFacadeClassName());
                } catch (Throwable ex) {
                    throw new EnvironmentException("Cannot find class "
                              + facadeInfo.getFacadeClassName() + ": "
                              + ex.getMessage());
                }

            } else {
                facadeClass = facadeInfo.getFacadeClass();
            }

            // Get the interface
            if (facadeInfo.getFacadeInterface() == null) {

                try {
                    facadeInterface = Class.forName(facadeInfo.getFacadeInterfaceName());
                } catch (Throwable ex) {
                    throw new EnvironmentException("Cannot find interface "
                              + facadeInfo.getFacadeInterfaceName());
                }

            } else {
                facadeInterface = facadeInfo.getFacadeInterface();
            }

            //  verify the interface.
            if (facadeInterface.isAssignableFrom(facadeClass)) {

                try {
                    //  create new instance
                    facade = facadeClass.newInstance();
                } catch (Exception e) {
                    throw new EnvironmentException("Error creating new instance for class "
                              + facadeClass.toString()
                              + ": " + e.getMessage());
                }

            } else {

                throw new EnvironmentException("Error creating new instance for class "
                          + facadeClass.toString()
                          + " since it does not implement the interface "
                          + facadeInterface.toString());
            }

            return facade;
        }
    }

    /**
	 * The EJBHandler handles the retrival of EJB's
	 */
    static class EJBHandler {

        // class and method associated Strings
        private static final String CREATE = "create";
        /**
         * The zero-length arrays select and call the no-argument create(). They can be shared
         * because an empty array has no elements to change.
         */
        private static final Class[] CLASS_ARRAY = new Class[] {
        };
        private static final Object[] OBJECT_ARRAY = new Object[] {
        };

        // This Map holds Strings(JNDI Names) to Object(Bean Home Actual Objects)
        private static TimeToLiveCache ejbHomeMap;

        /**
         * When false, every call does a fresh JNDI lookup and nothing is added to the cache.
         */
        private static boolean shouldCacheEJBHandles = true;

        public static void setShouldCacheEJBHandles(boolean value) {
            shouldCacheEJBHandles = value;
        }

        /**
         * Drops every cached home. getEJBHomeMap builds an empty cache on the next use.
         */
        public static void resetEJBCache() {
            ejbHomeMap = null;
        }

        /** Returns a new initial naming context.
         */
        public static Context getInitialContext(String jndiName) throws NamingException {
            Context context = null;

            try {
                context = new InitialContext();
            } catch (Exception exception) {
                throw new NamingException("We were unable to get a connection  to the WebLogic server : "
                          + exception.getMessage());
            }

            return (context);
        }

        public static Object createEJB(String jndiName) throws RemoteException {
            Object ejbHome = null;
            Object bean = null;
            try {
                ejbHome = getEJBHome(jndiName);
            } catch (RemoteException re) {
                throw new RemoteException("Cannot create bean home: " + re.getMessage());
            }
            if (ejbHome == null) {
                throw new RemoteException("Cannot get handle to home for JNDI name: " + jndiName);
            }
            // findMethod throws EnvironmentException instead of returning null.
            Method createMethod = findMethod(ejbHome.getClass(), CREATE, CLASS_ARRAY);
            // The RemoteException thrown inside this try is caught below and rethrown with the
            // generic message.
            try {
                if (createMethod == null) {
                    throw new RemoteException("Unable to create EJB instance  for jndi name "
                              + jndiName
                              + ".  Create method for bean not available."
                              + "  Please check security permissions of bean or "
                              + "authority level for the user.");
                }
                // Failures from invoke, including exceptions thrown by create() itself, are kept
                // as the cause.
                bean = createMethod.invoke(ejbHome, OBJECT_ARRAY);
            } catch (Exception e) {
                throw new RemoteException("Unable to create EJB instance  for jndi name "
                          + jndiName
                          + ". Please check security permissions of bean or "
                          + "authority level for the user.",
                          e
                );
            }

            return bean;
        }

        /**
         * A null cache entry counts as a miss, so only successful lookups are ever served from the
         * cache.
         */
        private static Object getEJBHome(String jndiName) throws RemoteException {
            Context ctx = null;
            Object jndiObject = null;
            if (shouldCacheEJBHandles && getEJBHomeMap().get(jndiName) != null) {
                return getEJBHomeMap().get(jndiName);
            }
            try {
                ctx = getInitialContext(jndiName);
                if (ctx == null) {
                    throw new RemoteException("Cannot establish context with Weblogic");
                }
                jndiObject = ctx.lookup(jndiName);
                if (jndiObject == null) {
                    throw new RemoteException("JNDI name " + jndiName + " not found in Weblogic");
                }

                // Only a non-null lookup result is stored.
                if (shouldCacheEJBHandles) {
                    getEJBHomeMap().put(jndiName, jndiObject);
                }
            } catch (NamingException ne) {
                String namingExceptionName = ne.getClass().getName();
                Throwable rootCause = ne.getRootCause();
                String exceptionMessage
                          = "JNDI name "
                          + jndiName
                          + " not found in Weblogic.  A "
                          + namingExceptionName
                          + " was thrown.  Resolved name is (" + ne.getResolvedName()
                          + ").  Exception message is: " + ne.getMessage();
                if (rootCause != null) {
                    exceptionMessage += "   Root cause is: " + ne.getRootCause().getMessage();
                }
                throw new RemoteException(exceptionMessage);
            } finally {
                // A failure to close is ignored so it cannot replace the home being returned or
                // the exception already in flight.
                try {
                    if (ctx != null) {
                        ctx.close();
                    }
                } catch (NamingException ne) {
                }
            }
            return jndiObject;
        }

        /**
		 * Find the method with the provided name and the provided parameters.
		 * @param aClass The class to introspect
		 * @param methodName The name of the method to invoke
		 * @param declarationParameters The method declaration parameters
		 * @return Return an instance of the method
		 */
        private static Method findMethod(Class aClass, String methodName, Class[] declarationParameters) {

            Method method;
            try {

                // Get a handle to the method
                method = aClass.getMethod(methodName, declarationParameters);

            } catch (NoSuchMethodException exception) {
                throw new EnvironmentException("The method '" + methodName
                          + "' cannot be found on the class "
                          + aClass.getName() + ": "
                          + exception.getMessage());
            } catch (SecurityException exception) {
                throw new EnvironmentException("The method '" + methodName
                          + "' is not acessible on the class "
                          + aClass.getName() + ": "
                          + exception.getMessage());
            } catch (Exception e) {
                throw new EnvironmentException("The method '" + methodName
                          + "' cannot be found on the class "
                          + aClass.getName() + ": "
                          + e.getMessage());
            }

            if (method == null) {
                throw new EnvironmentException("An error occurred while trying to find the method '"
                          + methodName + "'  on the class "
                          + aClass.getName());
            }

            return method;
        }

        static synchronized TimeToLiveCache getEJBHomeMap() {
            if (ejbHomeMap == null) {
                ejbHomeMap = new TimeToLiveCache(TimeSettings.DAY_MINUTES);
            }
            return ejbHomeMap;
        }
    }
}
