/*
 * Runs LineNumberParser's main on a temporary folder with a Java file, an XML and a properties
 * file in a subfolder, a .bat script and a .txt file. It captures System.out and checks the
 * printed totals.
 */
package ca.gc.cra.db.util.misc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command's counters are static; this class runs in a JVM of its own, so they start at zero.
 */
class LineNumberParserTest {

  @Test
  void printsTheTotalsOfAFolder(@TempDir Path folder) throws Exception {
    // Three lines: one comment, one blank and one class line.
    Files.writeString(folder.resolve("Account.java"), "// account\n\nclass Account {}\n");
    Files.createDirectory(folder.resolve("sub"));
    Files.writeString(folder.resolve("sub").resolve("beans.xml"), "<beans>\n</beans>\n");
    Files.writeString(folder.resolve("sub").resolve("app.properties"), "# settings\nkey=value\n");
    Files.writeString(folder.resolve("run.bat"), "java Account\n");
    Files.writeString(folder.resolve("notes.txt"), "not counted\n");

    PrintStream console = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // autoflush is on, so everything printed reaches the buffer.
    System.setOut(new PrintStream(printed, true));
    try {
      LineNumberParser.main(new String[] { folder.toString() });
    } finally {
      // Restored in finally, so the console comes back even if main throws.
      System.setOut(console);
    }

    String text = printed.toString();
    for (String line : new String[] { "Total number of source files = 3", "Number of Java classes = 1",
        "Number of XML files = 1", "Number of properties files = 1", "Number of scripts = 1",
        "Total Number of blank lines = 1", "Total Number of commented lines = 2",
        "Total Number of lines of code = 8" }) {
      // The trailing separator stops "= 1" from matching a line such as "= 10".
      assertTrue(text.contains(line + System.lineSeparator()), line + " in:\n" + text);
    }
  }
}
