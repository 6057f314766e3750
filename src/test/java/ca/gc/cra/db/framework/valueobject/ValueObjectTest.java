/*
 * Checks Data's equality, hash code, ordering and clone on a small Note value object with a
 * NoteKey. The expectations show these are driven by the public getters. Concurrency data and null
 * indicators set on one side make no difference, while different text or amount does. The clone
 * test expects the null indicator array and the public dataKey to be copied into new objects.
 */
package ca.gc.cra.db.framework.valueobject;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import ca.gc.cra.db.framework.concurrency.BlankConcurrencyData;

import java.math.BigDecimal;
import java.sql.Date;

import org.junit.jupiter.api.Test;

class ValueObjectTest {

  public static class NoteKey extends DataKey {
    private String id;

    public NoteKey(String id) {
      this.id = id;
    }

    public String getId() {
      return id;
    }
  }

  public static class Note extends Data {
    private final String text;
    private final Date day;
    private final BigDecimal amount;
    /**
     * getDataKey returns this field, and every Note starts with the key n1.
     */
    public NoteKey dataKey = new NoteKey("n1");

    public Note(String text, Date day, BigDecimal amount) {
      this.text = text;
      this.day = day;
      this.amount = amount;
    }

    public String getText() {
      return text;
    }

    public Date getDay() {
      return day;
    }

    public BigDecimal getAmount() {
      return amount;
    }

    public DataKey getDataKey() {
      return dataKey;
    }
  }

  private static Note note(String text, long time, String amount) {
    return new Note(text, new Date(time), new BigDecimal(amount));
  }

  @Test
  void equalityComesFromThePublicGetters() {
    // Two times on the same day; the test expects the two Dates built from them to count as equal.
    long morning = java.sql.Timestamp.valueOf("2024-03-05 08:00:00").getTime();
    long evening = java.sql.Timestamp.valueOf("2024-03-05 20:00:00").getTime();
    Note first = note("a", morning, "1.0");
    // The test expects 1.0 and 1.00 to be equal, so BigDecimal scale is not part of the
    // comparison.
    Note second = note("a", evening, "1.00");
    // Set only on second, to show that concurrency data and null indicators are left out of
    // equality and hashing.
    second.setConcurrencyData(new BlankConcurrencyData());
    second.nullIndicators = new boolean[] { true };

    assertEquals(first, second);
    assertEquals(first.hashCode(), second.hashCode());
    assertNotEquals(first, note("b", morning, "1.0"));
    assertNotEquals(first, note("a", morning, "2"));
    assertEquals(note("a", morning, "1.0").hashCode(), note("a", morning, "1.0").hashCode());

    Note aa = note("Aa", morning, "1");
    Note bb = note("BB", morning, "1");
    // Aa and BB collide in String.hashCode: 65*31+97 and 66*31+66 are both 2112. Equal hashes must
    // still compare as unequal, with opposite signs in each direction.
    assertEquals(aa.hashCode(), bb.hashCode());
    assertEquals(-Integer.signum(aa.compareTo(bb)), Integer.signum(bb.compareTo(aa)));
    assertNotEquals(0, aa.compareTo(bb));
  }

  @Test
  void cloneCopiesTheNullIndicatorsAndThePublicKey() {
    // Day zero, with a two-element indicator array to copy.
    Note original = note("a", 0, "1");
    original.nullIndicators = new boolean[] { false, true };

    Note copy = (Note) original.clone();

    assertArrayEquals(original.nullIndicators, copy.nullIndicators);
    // A different array object, so changing one copy's indicators leaves the other untouched.
    assertNotSame(original.nullIndicators, copy.nullIndicators);
    assertEquals("n1", copy.dataKey.getId());
    assertNotSame(original.dataKey, copy.dataKey);
  }
}
