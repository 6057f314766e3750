/*
 * Binds a PostgreSQL DataSource under jdbc/cradb, plus two settings, in the naming context once
 * before all tests. It then checks three things. First, JBoss and WebLogic connection factories
 * reach the pool by name and fail with DataConnectionException on an unbound name. Second, a bound
 * setting wins over the file while an unbound one still comes from the file. Third, with JDBC off,
 * a DAO writes through the WebLogic pool. The system property that picks the initial context
 * factory is set before anything is bound and cleared after all tests.
 */
package ca.gc.cra.db.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ca.gc.cra.db.framework.dao.AccountDAO;
import ca.gc.cra.db.framework.dao.AccountDAO.Account;
import ca.gc.cra.db.framework.database.TestDatabase;
import ca.gc.cra.db.framework.exceptions.DataConnectionException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * Does the application server's part: binds a PostgreSQL DataSource and a setting in the naming
 * service (the stand-ins in stubs/). Runs in a JVM of its own, so Constants reads jdbc=false here.
 */
class JndiTest {

  private static final String POOL = "jdbc/cradb";

  @BeforeAll
  static void bindTheServersObjects() throws Exception {
    // Has to be set before new InitialContext below, which reads this property to choose its
    // factory.
    System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
    PGSimpleDataSource dataSource = new PGSimpleDataSource();
    dataSource.setURL(TestDatabase.URL);
    dataSource.setUser(TestDatabase.USER);
    dataSource.setPassword(TestDatabase.PASSWORD);
    Context context = new InitialContext();
    // rebind replaces any existing binding, so running again against the same naming service does
    // not fail the way bind would.
    context.rebind(POOL, dataSource);
    context.rebind("ca/gc/cra/db/framework/jdbc", "false");
    context.rebind("ca/gc/cra/db/framework/log-file-name", "from-jndi.log");
  }

  @AfterAll
  static void forgetTheNamingService() {
    System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
  }

  /**
   * Runs SELECT 42 on a connection from the factory and returns the first column. Getting 42 back
   * shows that the lookup yielded a working connection.
   */
  private static int answer(ConnectionFactory factory) throws Exception {
    try (Connection connection = factory.getConnection();
         ResultSet result = connection.createStatement().executeQuery("SELECT 42")) {
      result.next();
      return result.getInt(1);
    }
  }

  @Test
  void poolsAreLookedUpByName() throws Exception {
    JBossConnectionFactory jboss = new JBossConnectionFactory(POOL);
    // The JBoss factory carries its own initial context factory in its connection properties,
    // apart from the system property set above.
    assertEquals("org.jnp.interfaces.NamingContextFactory",
        jboss.getConnectionProperties().get(Context.INITIAL_CONTEXT_FACTORY));
    assertEquals(42, answer(jboss));
    assertEquals(42, answer(new WeblogicConnectionFactory(POOL)));

    // Both factories are expected to wrap a failed lookup of an unbound name in
    // DataConnectionException.
    assertThrows(DataConnectionException.class, () -> new JBossConnectionFactory("jdbc/none").getConnection());
    assertThrows(DataConnectionException.class, () -> new WeblogicConnectionFactory("jdbc/none").getConnection());
  }

  @Test
  void settingsComeFromJndiBeforeTheFile() {
    assertEquals("from-jndi.log",
        DataBrokerConstantsUtils.getInitParameterString("ca/gc/cra/db/framework/log-file-name"));
    // Only log-file-name and jdbc were bound, so log-location comes from the file. This shows that
    // a name missing from the naming service falls back.
    assertEquals("/tmp", DataBrokerConstantsUtils.getInitParameterString("ca/gc/cra/db/framework/log-location"));
  }

  @Test
  void withoutJdbcTheDaoTakesTheWeblogicPool() throws Exception {
    // An anonymous subclass overrides only the WebLogic factory, pointing it at the bound pool.
    // Everything else stays as TestDatabase sets it.
    TestDatabase database = new TestDatabase(AccountDAO.DDL) {
      public ConnectionFactory getWeblogicConnectionFactory() {
        return new WeblogicConnectionFactory(POOL);
      }
    };
    try {
      AccountDAO dao = new AccountDAO();
      dao.setDatabaseManager(database);

      // The test expects the create on the next line to go through the WebLogic pool, because this
      // flag is false.
      assertFalse(Constants.JDBC);
      assertEquals("Ada", ((Account) dao.create(new Account("EAST", 1, "Ada", "1"))).name);
    } finally {
      // Drops the schema in finally, so it is removed even when an assertion fails.
      database.drop();
    }
  }
}
