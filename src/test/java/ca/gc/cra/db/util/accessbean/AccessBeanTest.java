/*
 * Tests that AccessBean.getBean turns a JNDI name into a facade object listed in an XML mapping
 * file, or else into the bean that the EJB home bound under that name creates. The setup binds
 * three Home objects in the naming service chosen by a system property and writes a mapping file
 * with two entries. The tests then ask for beans by name and check which path answered.
 */
package ca.gc.cra.db.util.accessbean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.gc.cra.db.framework.databroker.DataBrokerFacade;
import ca.gc.cra.db.framework.databroker.DataBrokerI;

import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The EJB container's part is done by binding homes in the naming service (the stand-ins in
 * stubs/).
 */
class AccessBeanTest {

  /** An EJB home as a container would bind it: create() gives the bean. */
  public static class Home {
    /**
     * Echoed by create(), so each result shows which binding produced it.
     */
    private final String name;

    public Home(String name) {
      this.name = name;
    }

    /**
     * The tests compare against this exact text, so changing it breaks their assertions.
     */
    public String create() {
      return "bean from " + name;
    }
  }

  @TempDir
  static Path folder;

  /**
   * Path of the mapping file. It is set once in setup and passed to every getBean call.
   */
  private static String file;

  /**
   * Builds one facade element, e.g. facade("ejb/X", "I", "C") gives
   * <facade><jndi-name>ejb/X</jndi-name><facade-info><interface>I</interface><class>C</class></facade-info></facade>.
   */
  private static String facade(String jndiName, String interfaceName, String className) {
    return "<facade><jndi-name>" + jndiName + "</jndi-name><facade-info><interface>" + interfaceName
        + "</interface><class>" + className + "</class></facade-info></facade>";
  }

  @BeforeAll
  static void bindHomesAndWriteTheMappings() throws Exception {
    // Must be set before new InitialContext(), which reads this property to pick its factory.
    System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
    Context context = new InitialContext();
    // rebind rather than bind, so a name left bound in the shared namespace is replaced instead of
    // raising an error.
    context.rebind("ejb/Mismatched", new Home("ejb/Mismatched"));
    context.rebind("ejb/Unmapped", new Home("ejb/Unmapped"));
    // Bound but absent from the file, so only the map entry the second test adds names it.
    context.rebind("ejb/LoadedLater", new Home("ejb/LoadedLater"));

    Path xml = folder.resolve("AccessBean.xml");
    Files.writeString(xml, "<?xml version=\"1.0\"?><facades>"
        + facade("ejb/DataBroker", DataBrokerI.class.getName(), DataBrokerFacade.class.getName())
        + facade("ejb/Mismatched", DataBrokerI.class.getName(), String.class.getName())
        + "</facades>");
    // "ejb/DataBroker" is mapped but never bound, so a result for it can only come from the facade
    // path.
    file = xml.toString();
  }

  @AfterAll
  static void forgetTheNamingService() {
    // Cleared so later test classes in the same JVM do not inherit this naming factory.
    System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
  }

  @Test
  void aMappedNameGivesANewFacade() throws Exception {
    Object first = AccessBean.getBean(file, "ejb/DataBroker");

    assertTrue(first instanceof DataBrokerFacade);
    // A second call gives a different instance, so facades are not cached between calls.
    assertNotSame(first, AccessBean.getBean(file, "ejb/DataBroker"));
  }

  @Test
  void otherwiseTheEjbHomeCreatesTheBean() throws Exception {
    // "ejb/Mismatched" is mapped to String, which does not implement DataBrokerI, yet the home's
    // bean is returned.
    assertEquals("bean from ejb/Mismatched", AccessBean.getBean(file, "ejb/Mismatched"));
    assertEquals("bean from ejb/Unmapped", AccessBean.getBean(file, "ejb/Unmapped"));
    // Neither mapped nor bound, so the lookup fails with RemoteException.
    assertThrows(RemoteException.class, () -> AccessBean.getBean(file, "ejb/Nowhere"));

    // A facade whose class is loaded by name only when the bean is asked for.
    AccessBean.FacadeHandler.getFacadeMap().put("ejb/LoadedLater",
        new FacadeInfo(DataBrokerI.class.getName(), String.class.getName()) {
          // With no facade class, the entry added to the shared static map is not used, and the
          // home bound in setup answers.
          public Class getFacadeClass() {
            return null;
          }
        });
    assertEquals("bean from ejb/LoadedLater", AccessBean.getBean(file, "ejb/LoadedLater"));
  }
}
