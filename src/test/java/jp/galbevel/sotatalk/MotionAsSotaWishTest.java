package jp.galbevel.sotatalk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jp.galbevel.RobotLib.CRobotMem;
import jp.galbevel.RobotLib.CRobotPose;
import jp.galbevel.RobotLib.CSotaMotion;
import stubs.AudioDevice;
import stubs.RegisterDevice;

/** J24 on the register device and audio device stand-ins. */
public class MotionAsSotaWishTest {
	/**
	 * The servo targets expected once stoppingMotion has run, in the order ServoTargetPos returns
	 * them.
	 */
	private static final Short[] REST = {0, -900, 0, 900, 0, 0, 0, 0};
	private static RegisterDevice dev;
	private static CRobotMem mem;
	private static File dir;

	/** CSotaMotion noting which motion method (a pattern or stoppingMotion) plays each pose. */
	static class NotingMotion extends CSotaMotion {
		/**
		 * A synchronized list, so adds from play and reads by the test share one lock.
		 */
		final List<String> names = Collections.synchronizedList(new ArrayList<String>());

		NotingMotion() {
			super(mem);
		}

		@Override
		public synchronized void play(CRobotPose pose, int msec, String key) {
			// The stack is walked from the innermost frame outward, and the first frame in the
			// motion package gives the name, such as talk_2s_1 or stoppingMotion; a play reached
			// from elsewhere notes nothing.
			for (StackTraceElement e : new Throwable().getStackTrace()) {
				if (e.getClassName().startsWith("jp.galbevel.sotatalk.motion.")) {
					names.add(e.getMethodName());
					break;
				}
			}
			// The pose still goes to the real play, so the register device receives the servo
			// writes checked later.
			super.play(pose, msec, key);
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		dev = new RegisterDevice(RegisterDevice.PORT);
		mem = new CRobotMem();
		// The connection must succeed before any motion runs; otherwise setup fails here.
		assertTrue(mem.Connect());
		dir = Files.createTempDirectory("sotawish").toFile();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		mem.sock.disconnect();
		dev.close();
		System.clearProperty(AudioDevice.OUT);
		for (File f : dir.listFiles()) f.delete();
		dir.delete();
	}

	/** A 440 Hz tone of ms in 16-bit mono; also names the speaker's file for the next line. */
	private static File tone(int ms) throws Exception {
		// 22050 samples a second, two bytes each: 2500 ms gives 22050*2500/1000 = 55125 samples
		// (110250 bytes), and 300 ms gives 6615.
		byte[] b = new byte[22050 * ms / 1000 * 2];
		for (int i = 0; i < b.length / 2; i++) {
			short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 22050));
			// Low byte first, matching the little-endian flag (false) in the AudioFormat below.
			b[2 * i] = (byte) v;
			b[2 * i + 1] = (byte) (v >> 8);
		}
		File f = new File(dir, ms + ".wav");
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), new AudioFormat(22050, 16, 1, true, false),
				b.length / 2), AudioFileFormat.Type.WAVE, f);
		// This is set on every tone, so say always finds the output path.
		System.setProperty(AudioDevice.OUT, new File(dir, "out.wav").getPath());
		return f;
	}

	/** Says the file; checks the whole sound was played and the call lasted at least as long. */
	private static void say(NotingMotion motion, File wav, String type, int ms) throws Exception {
		long t0 = System.nanoTime();
		new MotionAsSotaWish(motion).SayFile(wav.getPath(), type);
		// Elapsed whole milliseconds must reach the sound's length, so SayFile must not return
		// before playback ends.
		assertTrue(type, (System.nanoTime() - t0) / 1000000 >= ms);
		// The played file's frame count must equal the samples tone wrote, for example 55125 for
		// 2500 ms, so no part of the sound was cut.
		assertEquals(type, 22050 * ms / 1000,
				AudioSystem.getAudioFileFormat(new File(System.getProperty(AudioDevice.OUT))).getFrameLength());
	}

	@Test
	public void saysAFileWithTalkPatternsFittingItsLengthAndEndsAtRest() throws Exception {
		NotingMotion motion = new NotingMotion();
		say(motion, tone(2500), "talk", 2500);
		List<String> names = motion.names;
		// A 2.5 s sound starts with a 2-second talk pattern.
		assertTrue(names.toString(), names.get(0).matches("talk_2s_\\d"));
		for (String n : names) {
			assertTrue(names.toString(), n.matches("talk_2s_\\d|stoppingMotion"));
		}
		assertEquals("stoppingMotion", names.get(names.size() - 1));
		// The servos are left on (1) and at REST after the closing stoppingMotion.
		assertEquals(1, (int) mem.ServoOnOff.get());
		assertArrayEquals(REST, mem.ServoTargetPos.get());
	}

	@Test
	public void eachTypePicksItsOwnPatternsAndAnUnknownTypeOnlyPlaysTheSound() throws Exception {
		// nothing fits 0.3 s, so the shortest patterns of the type run
		Map<String, String> shortest = new HashMap<String, String>();
		shortest.put("hello", "hello_2s_\\d");
		shortest.put("call", "call_4s_\\w+");
		shortest.put("low", "low_2s_\\w+");
		shortest.put("presen_n", "presen_n_2s_\\w");
		shortest.put("presen_u", "presen_u_2s_\\w");
		File wav = tone(300);
		// HashMap order is unspecified, so each type gets its own fresh NotingMotion and its
		// checks do not depend on the others.
		for (Map.Entry<String, String> e : shortest.entrySet()) {
			NotingMotion motion = new NotingMotion();
			dev.write(0x20, new byte[16]);
			say(motion, wav, e.getKey(), 300);
			List<String> names = motion.names;
			assertTrue(names.toString(), names.get(0).matches(e.getValue()));
			assertEquals(names.toString(), "stoppingMotion", names.get(names.size() - 1));
			assertArrayEquals(e.getKey(), REST, mem.ServoTargetPos.get());
		}
		NotingMotion motion = new NotingMotion();
		say(motion, wav, "dance", 300);
		// A type with no patterns still plays the full sound, which say checks, but notes no
		// motion at all, not even stoppingMotion.
		assertEquals(0, motion.names.size());
	}
}
