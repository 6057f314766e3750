/*
 * Defines a PostgreSQL manager, a CUSTOMER row with its key, and a DAO that maps the row's three
 * columns to fields. main then creates the table if needed, empties it, and calls create, findAll,
 * change and remove in that order. The DAO gets its connection settings from the nested Database,
 * which reads host, port, database name, user and password from system properties and falls back
 * to local defaults. Each row read back carries a CustomerKey holding the id and the UPDATED
 * value, and change and remove are given that key, so each depends on an earlier create or change
 * having returned it.
 */
import ca.gc.cra.db.framework.ConnectionFactory;
import ca.gc.cra.db.framework.JDBCConnectionFactory;
import ca.gc.cra.db.framework.dao.GeneralDAO;
import ca.gc.cra.db.framework.database.PostgreSQLDatabaseManager;
import ca.gc.cra.db.framework.valueobject.Data;
import ca.gc.cra.db.framework.valueobject.DataKey;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Map;

/**
 * A caller's use of the library: one table, CUSTOMER, read and written through a GeneralDAO.
 * Run it with the settings file named by -Ddb.environment.config.xml (see README.md).
 */
public class CustomerExample {

  /** Where the table lives and how to reach it. */
  public static class Database extends PostgreSQLDatabaseManager {
    public String getTableQualifier() {
      return "public";
    }

    public String getTargetDatabase() {
      return "PostgreSQL";
    }

    public ConnectionFactory getJDBCConnectionFactory() {
      return new JDBCConnectionFactory("org.postgresql.Driver",
          "jdbc:postgresql://" + System.getProperty("db.host", "localhost") + ":" + System.getProperty("db.port", "5432")
          + "/" + System.getProperty("db.name", "cradb"),
          System.getProperty("db.user", "cradb"), System.getProperty("db.password", "cradb"));
    }

    public ConnectionFactory getWeblogicConnectionFactory() {
      return null;
    }
  }

  /**
   * Passed to change and remove. createValueObject fills both fields from the row it read, so the
   * key carries the UPDATED value seen at that read.
   */
  public static class CustomerKey extends DataKey {
    public Integer id;
    public Timestamp updated;
  }

  public static class Customer extends Data {
    public Integer id;
    public String name;
    public Timestamp updated;
    public CustomerKey dataKey;

    /**
     * True only for customers built by createValueObject. The customer helper leaves dataKey null.
     */
    public boolean hasDataKey() {
      return dataKey != null;
    }

    public DataKey getDataKey() {
      return dataKey;
    }

    public String toString() {
      return "Customer " + id + ": " + name + " (updated " + updated + ")";
    }
  }

  public static class CustomerDAO extends GeneralDAO {
    public CustomerDAO() {
      setDatabaseManager(new Database());
    }

    public String getTableName() {
      return "CUSTOMER";
    }

    public String[] getPrimaryKeyFieldNames() {
      return new String[] { "ID" };
    }

    public String[] getDatabaseFieldNames() {
      return new String[] { "ID", "NAME", "UPDATED" };
    }

    public Map<String, String> getFieldToAttributeMapping() {
      return Map.of("ID", "id", "NAME", "name", "UPDATED", "updated");
    }

    /**
     * Names UPDATED as the column the DAO tracks. The customer helper never sets updated, although
     * the table declares the column NOT NULL.
     */
    public String getTrackingTimestampFieldName() {
      return "UPDATED";
    }

    /**
     * Reads each column by name. It then copies id and updated into a fresh key, so the returned
     * row can be handed straight to change or remove.
     */
    public Data createValueObject(ResultSet resultSet) throws SQLException {
      Customer customer = new Customer();
      customer.id = resultSet.getInt("ID");
      customer.name = resultSet.getString("NAME");
      customer.updated = resultSet.getTimestamp("UPDATED");
      customer.dataKey = new CustomerKey();
      customer.dataKey.id = customer.id;
      customer.dataKey.updated = customer.updated;
      return customer;
    }
  }

  /**
   * Sets only id and name. updated and dataKey stay null, so the result is fit for create or as
   * the new values for change.
   */
  private static Customer customer(int id, String name) {
    Customer customer = new Customer();
    customer.id = id;
    customer.name = name;
    return customer;
  }

  public static void main(String[] args) throws Exception {
    CustomerDAO dao = new CustomerDAO();
    // Opens a connection straight from the manager's JDBC factory, outside the DAO, to run the
    // DDL. try-with-resources closes the statement and then the connection.
    try (Connection connection = dao.getDatabaseManager().getJDBCConnectionFactory().getConnection();
         Statement statement = connection.createStatement()) {
      statement.execute("CREATE TABLE IF NOT EXISTS public.CUSTOMER "
          + "(ID INTEGER PRIMARY KEY, NAME VARCHAR(40), UPDATED TIMESTAMP NOT NULL)");
      // Start from an empty table, so that the example can run again.
      statement.execute("DELETE FROM public.CUSTOMER");
    }

    System.out.println("created: " + dao.create(customer(1, "Ada")));
    // Cast so that bob.dataKey, filled from the row as created, can be passed to change.
    Customer bob = (Customer) dao.create(customer(2, "Bob"));
    System.out.println("created: " + bob);

    // A null key selects every row.
    System.out.println("found:   " + dao.findAll((DataKey) null));

    // The new values need no key. The old key's UPDATED value has to match the stored row for the
    // change to pass.
    Customer changed = (Customer) dao.change(bob.dataKey, customer(2, "Robert"));
    System.out.println("changed: " + changed);

    // Uses the key returned by change, because bob.dataKey still holds the timestamp from before
    // the change.
    dao.remove(changed.dataKey);
    System.out.println("removed: customer " + changed.id + "; left: " + dao.findAll((DataKey) null));
  }
}
