/*
 * Checks StringUtils helpers for parameter substitution, search and replace, quoting, character
 * tests, trimming and word wrap. Calls that could loop on degenerate input run under a preemptive
 * timeout.
 */
package ca.gc.cra.db.util.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class StringUtilsTest {

  @Test
  void substitutesNumberedParameters() {
    // &1 and &2 take the first and second array entries.
    assertEquals("Row 5 of ACCOUNT", StringUtils.substituteParms("Row &1 of &2", new String[] { "5", "ACCOUNT" }));
    assertEquals("Row 5 of &3", StringUtils.substituteParms("Row &1 of &3", new String[] { "5", "x", "y" }));
  }

  @Test
  void searchesAndReplaces() {
    // Matches do not overlap: "aa" is replaced, the scan resumes at the third character, and the
    // lone "a" stays.
    assertEquals("ba", StringUtils.searchAndReplace("aaa", "aa", "b"));
    assertEquals("x-b-a", StringUtils.searchAndReplace("x.b.a", ".", "-"));
    assertEquals("x-b.a", StringUtils.searchAndReplaceFirstOccurence("x.b.a", ".", "-"));
    assertEquals("x.b.a", StringUtils.searchAndReplaceFirstOccurence("x.b.a", ".", ""));
    // A null input gives an empty string.
    assertEquals("", StringUtils.searchAndReplaceFirstOccurence(null, ".", "-"));
    // An empty search string returns the input unchanged. The timeout fails the test instead of
    // hanging if the search never advances.
    assertEquals("x.b.a", assertTimeoutPreemptively(Duration.ofSeconds(5),
        () -> StringUtils.searchAndReplace("x.b.a", "", "-")));
  }

  @Test
  void quotesDigitsAndSpaces() {
    // Each single quote is doubled, as SQL string literals require.
    assertEquals("I don''t", StringUtils.doubleQuotes("I don't"));
    assertFalse(StringUtils.hasAlpha("125"));
    // The period counts as a non-digit unless the flag allows one decimal point; "1.2.5" has two,
    // so it still counts.
    assertTrue(StringUtils.hasAlpha("12.5"));
    assertFalse(StringUtils.hasAlpha("12.5", true));
    assertTrue(StringUtils.hasAlpha("1.2.5", true));
    // Cuts to at most the given length, and shorter strings are returned as they are.
    assertEquals("abc", StringUtils.trim("abcdef", 3));
    assertEquals("ab", StringUtils.trim("ab", 3));
    // Spaces are removed but the tab stays.
    assertEquals("a\tb", StringUtils.removeSpace(" a \tb "));
  }

  @Test
  void wrapsWords() {
    // The break falls at a space, and the space stays at the end of the first line.
    assertEquals("one two \nthree", StringUtils.wordWrap("one two three", 7, false));
    // With hyphenation, nine characters plus a hyphen fill the width of 10.
    assertEquals("abcdefghi-\njklmnop", StringUtils.wordWrap("abcdefghijklmnop", 10, true));
    // Without hyphenation, the over-long word is kept whole and followed by a newline. The timeout
    // guards against a loop.
    assertEquals("abcdefghijklmnop\n", assertTimeoutPreemptively(Duration.ofSeconds(5),
        () -> StringUtils.wordWrap("abcdefghijklmnop", 10, false)));
  }
}
