/*
 * Connects a CRobotMem to RegisterDevice and runs five motion patterns in turn, each on its own
 * thread sharing one stop flag. For each pattern it waits until the pattern's first yaw reaches
 * register 0x20, sets the flag, and reads the registers that stopping leaves: the rest pose, its
 * time, and the LED bytes.
 */
package jp.galbevel.sotatalk.motion;

import static org.junit.Assert.*;

import java.awt.Color;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jp.galbevel.RobotLib.CRobotMem;
import jp.galbevel.RobotLib.CSotaMotion;
import stubs.RegisterDevice;

/** J23: the motion patterns play through CSotaMotion on the register device stand-in. */
public class MotionPatternsTest {
	static final Color EYE = new Color(10, 20, 30);
	static RegisterDevice dev;
	static CRobotMem mem;
	static CSotaMotion motion;

	@BeforeClass
	public static void start() throws Exception {
		dev = new RegisterDevice(RegisterDevice.PORT);
		mem = new CRobotMem();
		assertTrue(mem.Connect());
		motion = new CSotaMotion(mem);
	}

	@AfterClass
	public static void stop() throws Exception {
		mem.sock.disconnect();
		dev.close();
	}

	static byte[] le(int... v) {
		byte[] b = new byte[v.length * 2];
		for (int i = 0; i < v.length; i++) {
			b[2 * i] = (byte) v[i];
			b[2 * i + 1] = (byte) (v[i] >> 8);
		}
		return b;
	}

	@Test
	public void eachPatternPlaysItsPosesAndStopsInRestPose() throws Exception {
		AtomicBoolean stop = new AtomicBoolean(false);
		Runnable[] patterns = {new TalkMotion(motion, stop, EYE)::talk_2s_1, new HelloMotion(motion, stop, EYE)::hello_2s_1,
				new CallMotion(motion, stop, EYE)::call_4s_B, new LowMotion(motion, stop, EYE)::low_4s_2,
				new PresenMotion(motion, stop, EYE)::presen_u_2s_a};
		// Holds the first value each pattern writes to 0x20, in the same order as patterns.
		int[] firstYaw = {-250, -144, -6, -139, -130};
		byte[] x = new byte[16];
		// 0x55 filler matches none of the expected values, so each match proves the pattern wrote
		// that register.
		Arrays.fill(x, (byte) 0x55);
		try {
			for (int i = 0; i < patterns.length; i++) {
				// Registers 0x10, 0x20 and 0x70 are reset before each pattern, so every value read
				// back was written by that pattern.
				dev.write(0x10, new byte[4]);
				dev.write(0x20, x);
				dev.write(0x70, x);
				stop.set(false);
				Thread t = new Thread(patterns[i]);
				t.start();
				// servos on and the pattern's first pose on the device, then stop
				for (int k = 0; k < 300 && !Arrays.equals(le(firstYaw[i]), dev.read(0x20, 2)); k++) Thread.sleep(10);
				assertArrayEquals(le(firstYaw[i]), dev.read(0x20, 2));
				assertEquals(1, dev.read(0x10, 1)[0]);
				stop.set(true);
				t.join(5000);
				mem.ServoOnOff.get(); // replies come after earlier writes
				// rest pose in 500 ms, power button, eye and mouth LEDs
				assertArrayEquals(le(0, -900, 0, 900, 0, 0, 0, 0), dev.read(0x20, 16));
				assertArrayEquals(le(500), dev.read(0x12, 2));
				assertArrayEquals(new byte[] {0, 0, 0}, dev.read(0x70, 3));
				assertArrayEquals(new byte[] {10, 20, 30, 10, 20, 30, -1}, dev.read(0x78, 7));
			}
		} finally {
			// Stops a pattern thread left running when an assertion fails.
			stop.set(true);
		}
	}
}
