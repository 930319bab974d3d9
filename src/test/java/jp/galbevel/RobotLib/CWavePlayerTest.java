/*
 * Checks CWavePlayer playback end to end. Generated PCM is written to a WAV file and played, and
 * the AudioDevice output writes what it plays to the file named by the AudioDevice.OUT system
 * property; that file is read back and compared byte for byte. The first test times a one-second
 * clip, then stops a second playback partway and checks the kept prefix. The second test feeds
 * stereo data in odd-sized pieces. speaker must run before each player is made, and both tests
 * share one temporary folder that tearDown empties and removes.
 */
package jp.galbevel.RobotLib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.AudioDevice;

/** J7 on the audio device stand-in, whose speaker writes what it plays to a WAV file. */
public class CWavePlayerTest {
	private static File dir;

	@BeforeClass
	public static void setUp() throws Exception {
		dir = Files.createTempDirectory("waveplayer").toFile();
	}

	@AfterClass
	public static void tearDown() {
		// Clears the output property that speaker set, then deletes the flat folder's files before
		// the folder itself, since File.delete fails on a non-empty directory.
		System.clearProperty(AudioDevice.OUT);
		for (File f : dir.listFiles()) f.delete();
		dir.delete();
	}

	@Test
	public void playsTheWholeFileInRealTimeAndStopCutsItShort() throws Exception {
		// 16-bit signed little-endian mono at 22050 Hz is 2 bytes a frame, so 22050 * 2 bytes is
		// exactly one second.
		AudioFormat mono = new AudioFormat(22050, 16, 1, true, false);
		byte[] pcm = sound(22050 * 2);
		File in = new File(dir, "in.wav");
		// The frame count is pcm.length / 2 = 22050, matching the 2-byte mono frames.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), mono, pcm.length / 2),
				AudioFileFormat.Type.WAVE, in);

		File out = speaker("whole.wav");
		long t0 = System.nanoTime();
		CWavePlayer player = new CWavePlayer(AudioSystem.getAudioInputStream(in));
		while (!player.isUsed() && System.nanoTime() - t0 < 500000000L) Thread.sleep(5);
		assertTrue("playing", player.isUsed());
		while (player.isUsed()) Thread.sleep(5);
		// Real-time pacing means a 1000 ms clip cannot end much sooner; 950 ms leaves room for
		// timer granularity.
		assertTrue("took a second", (System.nanoTime() - t0) / 1000000 >= 950);
		assertArrayEquals(pcm, samples(out));

		out = speaker("cut.wav");
		player = new CWavePlayer(AudioSystem.getAudioInputStream(in));
		Thread.sleep(400);
		player.stop();
		assertFalse(player.isUsed());
		byte[] cut = samples(out);
		// Loose bounds around 0.4 s of play: more than 22050 / 5 = 4410 bytes and fewer than 22050
		// * 2 * 9 / 10 = 39690 bytes.
		assertTrue(cut.length / 2 + " frames", cut.length > 22050 / 5 && cut.length < 22050 * 2 * 9 / 10);
		// The recording must be an exact prefix of the source, so stopping drops nothing from the
		// middle.
		assertArrayEquals(Arrays.copyOf(pcm, cut.length), cut);
	}

	@Test
	public void carriesPartialStereoFramesOverToTheNextRead() throws Exception {
		AudioFormat stereo = new AudioFormat(22050, 16, 2, true, false);
		// 5000 stereo frames at 4 bytes each, 20000 bytes.
		byte[] pcm = sound(5000 * 4);
		final ByteArrayInputStream data = new ByteArrayInputStream(pcm);
		// hands over at most 1001 bytes a read, as a decoder's or network stream may, so reads end
		// mid-frame
		AudioInputStream pieces = new AudioInputStream(data, stereo, pcm.length / 4) {
			public int read(byte[] b, int off, int len) {
				return data.read(b, off, Math.min(len, 1001));
			}
		};
		File out = speaker("stereo.wav");
		CWavePlayer player = new CWavePlayer(pieces);
		// Gives playback time to start before polling for its end.
		Thread.sleep(100);
		while (player.isUsed()) Thread.sleep(5);
		assertArrayEquals(pcm, samples(out));
	}

	private static byte[] sound(int bytes) {
		byte[] b = new byte[bytes];
		// i * 5 repeats every 256 bytes, and adding i / 251 shifts each later run, so a dropped or
		// misplaced chunk changes the compared bytes.
		for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 5 + i / 251);
		return b;
	}

	/** Names the file the next line opened plays into. */
	private static File speaker(String name) {
		File f = new File(dir, name);
		System.setProperty(AudioDevice.OUT, f.getPath());
		return f;
	}

	private static byte[] samples(File f) throws Exception {
		AudioInputStream ais = AudioSystem.getAudioInputStream(f);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Collects only the sample bytes after the WAV header, reading until read returns 0 or -1.
		for (int n; (n = ais.read(buf)) > 0;) bos.write(buf, 0, n);
		return bos.toByteArray();
	}
}
