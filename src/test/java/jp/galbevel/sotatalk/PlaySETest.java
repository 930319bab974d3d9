package jp.galbevel.sotatalk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import jp.galbevel.RobotLib.CRobotMem;
import jp.galbevel.RobotLib.CSotaMotion;
import stubs.AudioDevice;
import stubs.CloudServer;
import stubs.RegisterDevice;

/**
 * PlaySE is one instance per JVM, made in setUp from a saved JSON (three local SEs, the cloud SE
 * "drum" known up to lastDt "2021") and a cloud folder holding drum (2020) and bell (2022).
 */
public class PlaySETest {
	private static final File JSON = new File("/etc/sota/sotabaseapp/sota_se.json");
	private static final File LOCAL = new File("/var/sota/sotabaseapp/sotase/localse");
	private static final File CACHE = new File("/var/sota/sotabaseapp/sotase/cache");
	private static final File CACHE2 = new File("/var/sota/sotabaseapp/sotase/cache2");
	private static final String[] LOCAL_KEYS = {"chime", "clap", "ring"};

	private static byte[] savedJson;
	private static File seDir;
	private static CloudServer cloud;
	private static RegisterDevice device;
	private static CRobotMem mem;
	private static PlaySE se;
	private static final Map<String, byte[]> pcm = new HashMap<String, byte[]>();

	/** n samples of one value, 16-bit little-endian. */
	private static byte[] tone(int n, int value) {
		byte[] b = new byte[n * 2];
		for (int i = 0; i < b.length; i += 2) {
			b[i] = (byte) value;
			b[i + 1] = (byte) (value >> 8);
		}
		return b;
	}

	private static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			bos.write(p, 0, p.length);
		}
		return bos.toByteArray();
	}

	private static byte[] samples(String wavPath) throws Exception {
		AudioInputStream ais = AudioSystem.getAudioInputStream(new File(wavPath));
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = ais.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			ais.close();
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		JSON.getParentFile().mkdirs();
		LOCAL.mkdirs();
		CACHE.mkdirs();
		savedJson = JSON.exists() ? Files.readAllBytes(JSON.toPath()) : null;
		pcm.put("chime", tone(300, 1000));
		pcm.put("clap", tone(100, -2000));
		pcm.put("ring", tone(200, 3000));
		StringBuilder json = new StringBuilder("[");
		for (String k : LOCAL_KEYS) {
			Files.write(new File(LOCAL, k + ".wav").toPath(), CacheManagerTest.wav(pcm.get(k)));
			json.append("{\"key\":\"").append(k).append("\",\"lastDt\":\"\",\"isLocal\":true},");
		}
		Files.write(JSON.toPath(), json.append("{\"key\":\"drum\",\"lastDt\":\"2021\",\"isLocal\":false}]").toString().getBytes("UTF-8"));

		seDir = Files.createTempDirectory("cloudse").toFile();
		File bell = new File(seDir, "bell.wav"), drum = new File(seDir, "drum.wav");
		Files.write(bell.toPath(), CacheManagerTest.wav(tone(150, 500)));
		Files.write(drum.toPath(), CacheManagerTest.wav(tone(150, 700)));
		bell.setLastModified(1654041600000L); // 2022-06-01
		drum.setLastModified(1590969600000L); // 2020-06-01
		Files.write(new File(CACHE, "bell.wav").toPath(), CacheManagerTest.wav(tone(10, 1)));
		Files.write(new File(CACHE, "drum.wav").toPath(), CacheManagerTest.wav(tone(120, 900)));

		cloud = new CloudServer(seDir, new File(seDir, "usage.csv"));
		device = new RegisterDevice(RegisterDevice.PORT);
		mem = new CRobotMem();
		assertTrue(mem.Connect());
		se = PlaySE.getInstance();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		mem.sock.disconnect();
		device.close();
		cloud.close();
		for (File f : seDir.listFiles()) {
			f.delete();
		}
		seDir.delete();
		for (String k : LOCAL_KEYS) {
			new File(LOCAL, k + ".wav").delete();
		}
		for (String k : new String[] {"bell", "drum"}) {
			new File(CACHE, k + ".wav").delete();
		}
		new File(CACHE2, "chime.wav").delete();
		CACHE2.delete();
		if (savedJson != null) {
			Files.write(JSON.toPath(), savedJson);
		} else {
			JSON.delete();
		}
	}

	/**
	 * J18: the cloud sent only what is newer than the saved lastDt, the merged JSON was written back and
	 * the stale cache file dropped; SE data comes from the local file, the cache and the cloud (then
	 * cached); a text with SE markers becomes one WAV of speech and SE and plays with motion.
	 */
	@Test
	public void soundEffectsFromLocalCacheAndCloudIntoSpeech() throws Exception {
		Map<String, String> lastDt = new HashMap<String, String>();
		for (JsonElement e : JsonParser.parseString(new String(Files.readAllBytes(JSON.toPath()), "UTF-8")).getAsJsonArray()) {
			lastDt.put(e.getAsJsonObject().get("key").getAsString(), e.getAsJsonObject().get("lastDt").getAsString());
		}
		assertEquals(5, lastDt.size());
		assertEquals("2021", lastDt.get("drum"));
		assertTrue(lastDt.get("bell"), lastDt.get("bell").startsWith("2022-06-01"));
		final File bellCache = new File(CACHE, "bell.wav");
		assertFalse(bellCache.exists());

		assertArrayEquals(pcm.get("chime"), se.getSEData("chime"));
		assertArrayEquals(tone(120, 900), se.getSEData("drum"));
		final byte[] bell = Files.readAllBytes(new File(seDir, "bell.wav").toPath());
		assertArrayEquals(bell, se.getSEData("bell"));
		CacheManagerTest.waitUntil("bell cached", () -> bellCache.length() == bell.length);
		assertArrayEquals(bell, Files.readAllBytes(bellCache.toPath()));

		String out = se.getSETTSFilePath("今日は【SE】です【SE同時】ね", se.getKeyAry("chime, clap"));
		int[] tts = new int[3];
		String[] words = {"今日は", "です", "ね"};
		for (int i = 0; i < 3; i++) {
			tts[i] = samples(TextToSpeechSota.getTTSFile(words[i])).length;
		}
		assertEquals(tts[0] + 600 + tts[1] + Math.max(200, tts[2]), samples(out).length);

		File played = File.createTempFile("played", ".wav");
		System.setProperty(AudioDevice.OUT, played.getPath());
		try {
			se.play(new MotionAsSotaWish(new CSotaMotion(mem)), "【SE】ね", new String[] {"ring"});
			assertEquals(400 + tts[2], samples(played.getPath()).length);
		} finally {
			System.clearProperty(AudioDevice.OUT);
			played.delete();
		}
		assertNotEquals(0, device.read(0x0012, 2)[0] | device.read(0x0012, 2)[1]);
	}

	/** Only half-width spaces go; trailing empty keys are dropped, inner ones kept; nothing left gives null. */
	@Test
	public void keyArySplitsOnCommas() {
		assertArrayEquals(new String[] {"a", "b"}, se.getKeyAry(" a, b,,"));
		assertArrayEquals(new String[] {"a", "", "b\u3000"}, se.getKeyAry("a,,b\u3000"));
		assertNull(se.getKeyAry("  "));
		assertNull(se.getKeyAry(null));
	}

	/**
	 * Keys go to the markers from the end (extra keys at the front unused, too few leave the first
	 * markers silent), in text order; 【SE同時】 overlays its sound on what follows it.
	 */
	@Test
	public void markersTakeKeysFromTheEndAndSyncMarkerMixes() throws Exception {
		byte[] chime = pcm.get("chime"), clap = pcm.get("clap"), ring = pcm.get("ring");
		assertArrayEquals(cat(chime, clap), samples(se.getSETTSFilePath("【SE】【SE】", new String[] {"ring", "chime", "clap"})));
		assertArrayEquals(clap, samples(se.getSETTSFilePath("【SE】【SE】", new String[] {"clap"})));
		// ring (200 samples) with chime (300) overlaid: their mean, then the rest of chime.
		assertArrayEquals(cat(clap, tone(200, 2000), tone(100, 1000)),
				samples(se.getSETTSFilePath("【SE】【SE同時】【SE】", new String[] {"clap", "chime", "ring"})));
	}

	/** A key leading out of the cache folder (or into a sibling whose name starts alike) finds nothing. */
	@Test
	public void keysLeavingTheFolderAreRefused() throws Exception {
		CACHE2.mkdirs();
		Files.write(new File(CACHE2, "chime.wav").toPath(), CacheManagerTest.wav(pcm.get("chime")));
		assertNull(se.getSEData("../localse/chime"));
		assertNull(se.getSEData("../cache2/chime"));
	}
}
