package ca.gc.cra.db.framework.database;

import ca.gc.cra.db.framework.ConnectionFactory;
import ca.gc.cra.db.framework.JDBCConnectionFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

/**
 * A caller's PostgreSQL manager for the tests: each instance owns a schema of its own on the server
 * named by the settings db.host, db.port, db.name, db.user and db.password.
 */
public class TestDatabase extends PostgreSQLDatabaseManager {

  public static final String URL = "jdbc:postgresql://" + System.getProperty("db.host", "localhost") + ":"
      + System.getProperty("db.port", "5432") + "/" + System.getProperty("db.name", "cradb");
  public static final String USER = System.getProperty("db.user", "cradb");
  public static final String PASSWORD = System.getProperty("db.password", "cradb");

  private final String schema = "t" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);

  /**
   * Makes the schema and runs the given DDL in it; {schema} in the DDL stands for its name.
   */
  public TestDatabase(String... ddl) {
    execute("CREATE SCHEMA " + schema);
    for (String statement : ddl) {
      execute(statement);
    }
  }

  public void execute(String sql) {
    try (Connection connection = DriverManager.getConnection(URL, USER, PASSWORD);
         Statement statement = connection.createStatement()) {
      statement.execute(sql.replace("{schema}", schema));
    } catch (SQLException e) {
      throw new IllegalStateException(sql, e);
    }
  }

  public void drop() {
    execute("DROP SCHEMA " + schema + " CASCADE");
  }

  public String getTableQualifier() {
    return schema;
  }

  public String getTargetDatabase() {
    return "PostgreSQL";
  }

  public ConnectionFactory getJDBCConnectionFactory() {
    return new JDBCConnectionFactory("org.postgresql.Driver", URL, USER, PASSWORD);
  }

  public ConnectionFactory getWeblogicConnectionFactory() {
    return null;
  }
}
