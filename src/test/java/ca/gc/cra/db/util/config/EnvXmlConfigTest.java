/*
 * Tests reading of environment properties from an XML file, where a value is named by its context
 * names and property name joined with slashes, inside one named domain. The first test swaps
 * EnvXmlConfig's static instance by reflection and restores it afterwards. The second calls
 * ParseEnvXml directly.
 */
package ca.gc.cra.db.util.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.gc.cra.db.util.exception.EnvironmentException;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnvXmlConfigTest {

  @TempDir
  Path folder;

  /**
   * Wraps the body in an environment root element after an XML declaration and returns the file's
   * path.
   */
  private String write(String name, String body) throws Exception {
    File file = folder.resolve(name).toFile();
    Files.writeString(file.toPath(), "<?xml version=\"1.0\"?>\n<environment>" + body + "</environment>");
    return file.getPath();
  }

  /**
   * EnvXmlConfig keeps one instance per JVM, made from the file the system property names on first
   * use. This test reads its own file through a fresh instance, then puts the shared one back.
   */
  @Test
  void valuesOfAFileOfItsOwn() throws Exception {
    String file = write("env.xml",
        "<domain name=\"mydomain\"><context name=\"t\">"
        + "<property name=\"empty\" value=\"nil\"/>"
        + "<property name=\"word\" value=\"abc\"/>"
        + "</context>"
        + "<context name=\"ca\"><context name=\"gc\"><context name=\"cra\"><context name=\"db\">"
        + "<context name=\"framework\"><property name=\"timetolive-enable\" value=\"false\"/>"
        + "</context></context></context></context></context></domain>");
    // The private static field that holds the one shared instance.
    Field instance = EnvXmlConfig.class.getDeclaredField("envXmlConfig");
    instance.setAccessible(true);
    // The instance and the property are saved so that the finally block can put both back.
    Object shared = instance.get(null);
    String property = System.getProperty(EnvXmlConfig.XML_PROPERTY);
    try {
      // Nulling the instance makes the next lookup build a new one from the file the property
      // names.
      instance.set(null, null);
      System.setProperty(EnvXmlConfig.XML_PROPERTY, file);

      // A property whose value is "nil" reads back as an empty string.
      assertEquals("", EnvXmlConfig.getInitParameterString("t/empty"));
      assertEquals("abc", EnvXmlConfig.getInitParameterString("t/word"));
      EnvironmentException unknown = assertThrows(EnvironmentException.class,
          () -> EnvXmlConfig.getInitParameterString("t/missing"));
      // The exception message names the missing key.
      assertTrue(unknown.getMessage().contains("t/missing"), unknown.getMessage());
      // "abc" is found but is not a number, so the int lookup fails with NumberFormatException
      // rather than EnvironmentException.
      assertThrows(NumberFormatException.class, () -> EnvXmlConfig.getInitParameterInt("t/word"));
    } finally {
      instance.set(null, shared);
      System.setProperty(EnvXmlConfig.XML_PROPERTY, property);
    }
  }

  @Test
  void parserJoinsNestedContextsAndRequiresTheDomain() throws Exception {
    String file = write("nested.xml",
        "<domain name=\"other\"/><domain name=\"mydomain\"><context name=\"a\"><context name=\"b\">"
        + "<property name=\"x\" value=\"1\"/></context></context></domain>");
    // The earlier "other" domain is skipped, and nested contexts a and b join into the key
    // "a/b/x".
    Map<Object, String> values = new ParseEnvXml(file, "mydomain").parse();
    assertEquals("1", values.get("a/b/x"));
    // Only properties become entries, so the two contexts add nothing to the count.
    assertEquals(1, values.size());

    // A domain name missing from the file makes parse throw.
    assertThrows(EnvironmentException.class, () -> new ParseEnvXml(file, "absent").parse());
  }
}
