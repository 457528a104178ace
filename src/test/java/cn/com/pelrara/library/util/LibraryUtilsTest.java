/*
 * JUnit checks for Base64Utils against the JDK encoder, DateUtils.format on null and on a fixed
 * date, and the values MiscUtils.isValid rejects.
 */
package cn.com.pelrara.library.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class LibraryUtilsTest {

    @Test
    public void base64RoundTripsWithEachPadding() {
        // Inputs of 3, 2 and 1 bytes give zero, one and two padding characters, and each encoding
        // must equal java.util.Base64's output.
        for (String text : new String[]{"abc", "ab", "a"}) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            String encoded = Base64Utils.encode(bytes);
            assertEquals(java.util.Base64.getEncoder().encodeToString(bytes), encoded);
            assertArrayEquals(bytes, Base64Utils.decode(encoded));
        }
        // The expected bytes require decoding to skip the line break and space and to stop after
        // the padded quartet, leaving the trailing text unread.
        assertArrayEquals("abca".getBytes(StandardCharsets.UTF_8), Base64Utils.decode("YWJj\n YQ==ignored"));
    }

    @Test
    public void base64RejectsCharacterOutsideAlphabet() {
        try {
            Base64Utils.decode("YW*j");
            fail();
        } catch (RuntimeException e) {
            // The error message must name the rejected character.
            assertTrue(e.getMessage().contains("*"));
        }
    }

    @Test
    public void formatGivesEmptyForNullDate() {
        assertEquals("", DateUtils.format(null, DateUtils.datePattern));
        // 86400000 ms is one day, so 200 days after the epoch still falls in 1970.
        assertEquals("1970", DateUtils.format(new java.util.Date(86400000L * 200), DateUtils.yearPattern));
    }

    @Test
    public void isValidRejectsEmptyNullAndUndefinedText() {
        assertFalse(MiscUtils.isValid(null));
        assertFalse(MiscUtils.isValid(""));
        // Rejection also covers the upper-case and capitalised spellings, while a lone space
        // counts as valid.
        assertFalse(MiscUtils.isValid("NULL"));
        assertFalse(MiscUtils.isValid("Undefined"));
        assertTrue(MiscUtils.isValid(" "));
    }
}
