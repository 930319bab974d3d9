/*
 * Creates files with set modification times in a temporary folder to check
 * FileUtil.removeOldFiles. It also checks StringUtils parsing and the defaults it falls back to.
 */
package jp.galbevel.util;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** J8: FileUtil.removeOldFiles and StringUtils. */
public class FileUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File file(String name, long modified) throws Exception {
		File f = tmp.newFile(name);
		assertTrue(f.setLastModified(modified));
		return f;
	}

	@Test
	public void removeOldFilesKeepsNewestAndStringsConvert() throws Exception {
		// The files are made out of time order, so the result order must come from the
		// modification times.
		File a = file("a.wav", 1000000L), c = file("c.wav", 3000000L), b = file("b.wav", 2000000L);
		File other = file("old.txt", 1000L);
		// A directory whose name ends in .wav must be neither returned nor counted.
		tmp.newFolder("d.wav");
		// sorted newest first; all past the first are deleted
		assertArrayEquals(new File[] {b, a}, FileUtil.removeOldFiles(tmp.getRoot().getPath(), ".wav", 1));
		assertTrue(!a.exists() && !b.exists() && c.exists() && other.exists());

		assertEquals(42, StringUtils.toInt("42", 0));
		assertEquals(-7L, StringUtils.toLong("-7", 0L));
		// The expected true shows that "TRUE" is read regardless of case.
		assertTrue(StringUtils.toBoolean("TRUE", false));
	}

	@Test
	public void nothingToRemoveAndStringFallbacks() throws Exception {
		File a = file("a.wav", 1000000L);
		// With one file and a keep count of 1 nothing is removed, and the result is null rather
		// than an empty array.
		assertNull(FileUtil.removeOldFiles(tmp.getRoot().getPath(), ".wav", 1));
		assertNull(FileUtil.removeOldFiles(tmp.getRoot() + "/none", ".wav", 0));
		assertTrue(a.exists());

		// " 5" falls back to 9, so the input is not trimmed.
		assertEquals(9, StringUtils.toInt(" 5", 9));
		assertEquals(9, StringUtils.toInt(null, 9));
		assertFalse(StringUtils.toBoolean("yes", true));
		assertTrue(StringUtils.toBoolean("", true));
		assertTrue(StringUtils.isNullOrEmpty("") && !StringUtils.isNullOrEmpty(" "));
	}
}
