package jp.co.pelrivio.userclockminuteago.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Arrays;

/**
 * Plain JUnit tests, without Robolectric, for CommonUtils' file writing and reading and date-time
 * text, and for CheckUtils' input checks. TemporaryFolder gives each test a fresh directory that
 * is removed afterwards.
 */
public class UtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final CommonUtils commonUtils = new CommonUtils();
    private final CheckUtils checkUtils = new CheckUtils();

    @Test
    public void writtenLinesAreReadBackAndAppendingContinuesTheLastLine() throws Exception {
        String dir = folder.getRoot().getPath();
        commonUtils.fileWriter(dir, "data.txt", Arrays.asList("a", "b"), false);
        assertEquals(Arrays.asList("a", "b"), commonUtils.fileReader(dir, "data.txt"));
        commonUtils.fileWriter(dir, "data.txt", Arrays.asList("c", "d"), true);
        // Appending starts on the last existing line: "c" joins "b" to give "bc", and "d" becomes
        // a new line.
        assertEquals(Arrays.asList("a", "bc", "d"), commonUtils.fileReader(dir, "data.txt"));
        // Writing into a directory that does not exist throws.
        assertThrows(Exception.class, () -> commonUtils.fileWriter(dir + "/missing", "data.txt", Arrays.asList("a"), false));
    }

    @Test
    public void onlyFourteenDigitsAreFormattedForDisplay() {
        // Fourteen digits in yyyyMMddHHmmss order are formatted; 13 digits or an empty string come
        // back unchanged.
        assertEquals("2024/01/02 03:04:05", commonUtils.getDispDateTime("20240102030405"));
        assertEquals("2024010203040", commonUtils.getDispDateTime("2024010203040"));
        assertEquals("", commonUtils.getDispDateTime(""));
        // getDateTime produces the same 14-digit shape that getDispDateTime formats.
        assertTrue(commonUtils.getDateTime().matches("\\d{14}"));
    }

    @Test
    public void checksCountBytesAndAcceptEmpty() {
        // An empty string passes even though the minimum is 1.
        assertTrue(checkUtils.checkLength("", 1, 2));
        assertTrue(checkUtils.checkLength("ab", 1, 2));
        assertFalse(checkUtils.checkLength("abc", 1, 2));
        // A single "あ" counts as more than two bytes, so length is measured in bytes, not
        // characters.
        assertFalse(checkUtils.checkLength("あ", 1, 2));

        // null is accepted, as is the empty string in the numeric check below.
        assertTrue(checkUtils.checkHankaku(null));
        assertTrue(checkUtils.checkHankaku("ab1"));
        assertFalse(checkUtils.checkHankaku("aあ"));

        assertTrue(checkUtils.checkHankakuNumeric(""));
        assertFalse(checkUtils.checkHankakuNumeric("0123"));
        assertTrue(checkUtils.checkHankakuNumeric("12a"));
    }
}
