/*
 * Checks StringUtils line splitting, tab expansion and wrapping by example.
 */
package org.sydalio.util.string;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class StringUtilsTest {
    @Test
    public void splitsLines() {
        assertArrayEquals(new String[] {""}, StringUtils.splitLines(null));
        // Both CRLF and LF end a line, and a trailing break gives a last empty element.
        assertArrayEquals(new String[] {"a", "b", ""}, StringUtils.splitLines("a\r\nb\n"));
    }

    @Test
    public void deTabifiesToTabStops() {
        assertEquals("    x", StringUtils.deTabifyLine("\tx", 4));
        // Tabs move to the next multiple of 4: from column 2 that is two spaces, from column 3
        // one.
        assertEquals("ab  x", StringUtils.deTabifyLine("ab\tx", 4));
        assertEquals("abc x", StringUtils.deTabifyLine("abc\tx", 4));
    }

    @Test
    public void wrapsGracefullyOrHard() {
        assertEquals("hello \nworld", StringUtils.wrap("hello world", 10, "", " ", 5));
        // With no space to break at, lines are cut hard at 10 columns, and each continuation holds
        // the two-space prefix plus 8 characters.
        assertEquals("abcdefghij\n  klmnopqr\n  st", StringUtils.wrap("abcdefghijklmnopqrst", 10, "  ", " ", 5));
        try {
            StringUtils.wrap("text", 2, "  ", " ", 5);
            fail("A prefix as long as maxColumn should be rejected.");
        } catch (IllegalArgumentException e) {
            // expected
        }
    }
}
