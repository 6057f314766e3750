/*
 * Serialises a ZipCollection wrapping a Vector of mixed strings and integers to bytes, reads it
 * back, and checks its size, contents and order.
 */
package ca.gc.cra.db.util.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class ZipCollectionTest {

  @Test
  void holdsTheSameElementsAfterSerialisation() throws Exception {
    ZipCollection zipped = new ZipCollection(new Vector<Object>(Arrays.asList("a", 2, "c")));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(zipped);
    }

    ZipCollection read;
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
      read = (ZipCollection) in.readObject();
    }

    assertEquals(3, read.size());
    assertTrue(read.containsAll(Arrays.asList("a", 2, "c")));
    // toArray gives the elements in their original order.
    assertEquals(Arrays.asList("a", 2, "c"), Arrays.asList(read.toArray()));
  }
}
