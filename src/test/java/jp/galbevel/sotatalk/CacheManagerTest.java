package jp.galbevel.sotatalk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CacheManagerTest {
	private static File root;

	@BeforeClass
	public static void setUp() throws Exception {
		root = Files.createTempDirectory("cachemng").toFile();
	}

	@AfterClass
	public static void tearDown() {
		for (File d : root.listFiles()) {
			for (File f : d.listFiles()) {
				f.delete();
			}
			d.delete();
		}
		root.delete();
	}

	static byte[] wav(byte[] pcm) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(22050f, 16, 1, true, false), pcm.length / 2),
				AudioFileFormat.Type.WAVE, bos);
		return bos.toByteArray();
	}

	static void waitUntil(String what, java.util.concurrent.Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 100 && !cond.call(); i++) {
			Thread.sleep(50);
		}
		assertTrue(what, cond.call());
	}

	/** J19: requested files are written by the worker and read back as their samples. */
	@Test
	public void writesRequestedFilesAndReadsThemBack() throws Exception {
		File dir = new File(root, "j19");
		dir.mkdir();
		final File a = new File(dir, "a.wav");
		final File b = new File(dir, "b.wav");
		final byte[] pcmA = {1, 0, 2, 0, 3, 0}, pcmB = {(byte) 0xff, 0x7f, 0, (byte) 0x80};
		CacheManager cm = new CacheManager(dir.getPath(), 1);
		try {
			cm.requestCache(new CacheManager.CacheInfo(a.getPath(), wav(pcmA)));
			cm.requestCache(new CacheManager.CacheInfo(b.getPath(), wav(pcmB)));
			waitUntil("both written", () -> a.length() == wav(pcmA).length && b.length() == wav(pcmB).length);
			assertArrayEquals(pcmA, cm.read(a.getPath()));
			assertArrayEquals(pcmB, cm.read(b.getPath()));
		} finally {
			cm.dispose();
		}
	}

	/**
	 * Past the limit the files are summed newest first (by modification time, not name) and the one
	 * crossing the limit goes with all older ones; a file bringing the sum exactly to the limit stays.
	 */
	@Test
	public void evictsOldestPastTheLimit() throws Exception {
		File dir = new File(root, "evict");
		dir.mkdir();
		long now = System.currentTimeMillis();
		final File c = new File(dir, "c.wav"), a = new File(dir, "a.wav"), b = new File(dir, "b.wav");
		File n = new File(dir, "n.wav");
		Files.write(c.toPath(), new byte[100 * 1024]);
		Files.write(a.toPath(), new byte[512 * 1024]);
		Files.write(b.toPath(), new byte[256 * 1024]);
		c.setLastModified(now - 3 * 3600000L);
		a.setLastModified(now - 2 * 3600000L);
		b.setLastModified(now - 3600000L);
		CacheManager cm = new CacheManager(dir.getPath(), 1);
		try {
			// n, b, a sum to exactly 1 MB; c, the oldest, crosses it.
			cm.requestCache(new CacheManager.CacheInfo(n.getPath(), new byte[256 * 1024]));
			waitUntil("oldest evicted", () -> !c.exists());
			assertTrue(a.exists() && b.exists() && n.length() == 256 * 1024);
		} finally {
			cm.dispose();
		}
	}
}
