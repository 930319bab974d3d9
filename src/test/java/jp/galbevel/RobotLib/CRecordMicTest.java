/*
 * Tests recording from the microphone with CRecordMic. Before the tests, a two-second WAV is
 * generated and named through the AudioDevice.IN property as the microphone input. Each test
 * records into files and then checks through assertRecorded that each file's length and leading
 * bytes match that input. The tests show that only one recording runs at a time and that a failed
 * start does not leave the recorder busy.
 */
package jp.galbevel.RobotLib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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

/** J6 on the audio device stand-in, whose microphone plays a generated WAV. */
public class CRecordMicTest {
	private static final AudioFormat FMT = new AudioFormat(22050, 16, 1, true, false);
	private static File dir;
	/**
	 * 22050 frames a second, 2 bytes a frame, for 2 seconds: 88200 bytes, or 44100 frames, enough
	 * for the longest recording of 800 ms.
	 */
	private static byte[] input = new byte[22050 * 2 * 2];

	@BeforeClass
	public static void setUp() throws Exception {
		dir = Files.createTempDirectory("recmic").toFile();
		for (int i = 0; i < input.length; i++) {
			// The pattern changes from byte to byte and drifts every 509 bytes, so a recording
			// shifted or out of order would not match the input.
			input[i] = (byte) (i * 7 + i / 509);
		}
		File in = new File(dir, "in.wav");
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(input), FMT, input.length / 2),
				AudioFileFormat.Type.WAVE, in);
		System.setProperty(AudioDevice.IN, in.getPath());
	}

	@AfterClass
	public static void tearDown() {
		System.clearProperty(AudioDevice.IN);
		for (File f : dir.listFiles()) f.delete();
		dir.delete();
	}

	@Test
	public void recordsTheInputsFirstMillisecondsOneRecordingAtATime() throws Exception {
		CRecordMic mic = new CRecordMic(22050, 16, 1);
		File first = new File(dir, "first.wav");
		File second = new File(dir, "second.wav");
		long t0 = System.nanoTime();
		assertTrue(mic.startRecording(first.getPath(), 800));
		// Refused while the first recording runs, and the later check shows nothing was written
		// for it.
		assertFalse("a second recording while one runs", mic.startRecording(second.getPath(), 800));
		mic.waitend();
		// The elapsed time shows that waitend does not return before the requested 800 ms.
		assertTrue((System.nanoTime() - t0) / 1000000 >= 800);
		assertFalse(second.exists());
		assertRecorded(first, 800);
		// the ended recording frees the recorder for the next one
		assertTrue(mic.startRecording_wait(second.getPath(), 400));
		assertRecorded(second, 400);
	}

	@Test
	public void aFailedStartFreesTheRecorder() throws Exception {
		CRecordMic mic = new CRecordMic(22050, 16, 1);
		File bad = new File(dir, "bad.wav");
		// Three bytes are not a readable WAV, so opening the input fails.
		Files.write(bad.toPath(), new byte[] {1, 2, 3});
		String in = System.getProperty(AudioDevice.IN);
		System.setProperty(AudioDevice.IN, bad.getPath());
		try {
			assertFalse(mic.startRecording(new File(dir, "none.wav").getPath(), 200));
		} finally {
			// Restored in finally so the other test still reads the valid input.
			System.setProperty(AudioDevice.IN, in);
		}
		assertTrue(mic.startRecording_wait(new File(dir, "after.wav").getPath(), 400));
		assertRecorded(new File(dir, "after.wav"), 400);
	}

	/** The file's header tells its true length, and it holds the input's first ms (within 0.2 s). */
	private static void assertRecorded(File f, int ms) throws Exception {
		AudioInputStream ais = AudioSystem.getAudioInputStream(f);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = ais.read(buf)) > 0;) bos.write(buf, 0, n);
		byte[] got = bos.toByteArray();
		// The frame count in the header must equal the frames actually read, 2 bytes each.
		assertEquals(f + " header", got.length / 2, ais.getFrameLength());
		// For 800 ms, 22050 * 800 / 1000 = 17640 frames are expected, give or take under 4410
		// frames, which is 0.2 s.
		assertTrue(f + ": " + got.length / 2 + " frames", Math.abs(got.length / 2 - 22050 * ms / 1000) < 4410);
		// stopRecording flushes the line, which may skip what came in during its last moments
		int sure = got.length - 2205;
		assertArrayEquals(Arrays.copyOf(input, sure), Arrays.copyOf(got, sure));
	}
}
