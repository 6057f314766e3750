/*
 * Reads a string, a boolean and an int setting by name, the log max file size and the
 * Constants.JDBC flag, and expects the shipped values: cra-db.log, true, 5, 1048576 and true.
 */
package ca.gc.cra.db.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * No JNDI initial context is configured, so every setting comes from the shipped environment.xml.
 */
class DataBrokerConstantsUtilsTest {

  @Test
  void settingsFallBackToTheShippedFile() {
    assertEquals("cra-db.log",
        DataBrokerConstantsUtils.getInitParameterString("ca/gc/cra/db/framework/log-file-name"));
    assertTrue(DataBrokerConstantsUtils.getInitParameterBoolean("ca/gc/cra/db/framework/jdbc"));
    assertEquals(5, DataBrokerConstantsUtils.getInitParameterInt("ca/gc/cra/db/framework/log-max-backup-index"));
    assertEquals(1048576, new DataBrokerConstantsUtils().getLogMaxFileSize());
    assertTrue(Constants.JDBC);
  }
}
