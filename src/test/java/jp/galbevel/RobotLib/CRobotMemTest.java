/*
 * Exercises CRobotMem's registers, CSotaMotion and the microphone controls against the device from
 * stubs.RegisterDevice, comparing the bytes the device holds with what was written. The device,
 * memory, socket and motion are static and shared by every test. Each test first writes known
 * bytes over the region it checks, often 0x55 to show untouched bytes, so the tests do not depend
 * on their order. Reads go through device, which makes sure the writes have reached the device.
 */
package jp.galbevel.RobotLib;

import static org.junit.Assert.*;

import java.awt.Color;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.RegisterDevice;

/** J1, J2, J4: registers, motion and microphone over CRobotMem on the register device stand-in. */
public class CRobotMemTest {
	static RegisterDevice dev;
	static CRobotMem mem;
	static CRobotSock sock;
	static CSotaMotion motion;

	@BeforeClass
	public static void start() throws Exception {
		dev = new RegisterDevice(RegisterDevice.PORT);
		mem = new CRobotMem();
		assertTrue(mem.Connect());
		sock = mem.sock;
		motion = new CSotaMotion(mem);
	}

	@AfterClass
	public static void stop() throws Exception {
		sock.disconnect();
		dev.close();
	}

	static byte[] hex(String s) {
		String[] t = s.split(" ");
		byte[] b = new byte[t.length];
		for (int i = 0; i < t.length; i++) b[i] = (byte) Integer.parseInt(t[i], 16);
		return b;
	}

	static byte[] fill(int n) {
		byte[] b = new byte[n];
		Arrays.fill(b, (byte) 0x55);
		return b;
	}

	/** The device's bytes after every earlier write (a reply comes after them). */
	static byte[] device(int addr, int size) {
		// Waits for a reply, which comes only after the earlier writes, so dev.read sees them all.
		sock.readU8(0);
		return dev.read(addr, size);
	}

	/** Positions of ids 1, 6, 7 (6, 7 if two). */
	static CRobotPose pose(int... pos) {
		Short[] p = new Short[pos.length];
		for (int i = 0; i < p.length; i++) p[i] = (short) pos[i];
		CRobotPose r = new CRobotPose();
		// Three positions go to ids 1, 6 and 7, two to ids 6 and 7 only.
		r.SetPose(p.length == 3 ? new Byte[] {1, 6, 7} : new Byte[] {6, 7}, p);
		return r;
	}

	@Test
	public void everyMemDefComesBackAsWrittenLittleEndian() {
		CMemDefS32 s32 = new CMemDefS32(sock, 0x200);
		CMemDefU32 u32 = new CMemDefU32(sock, 0x204);
		CMemDefS16 s16 = new CMemDefS16(sock, 0x208);
		CMemDefU16 u16 = new CMemDefU16(sock, 0x20a);
		CMemDefS8 s8 = new CMemDefS8(sock, 0x20c);
		CMemDefU8 u8 = new CMemDefU8(sock, 0x20d);
		CMemDefArrayS16 as16 = new CMemDefArrayS16(sock, 0x210, 3);
		CMemDefArrayU16 au16 = new CMemDefArrayU16(sock, 0x216, 2);
		CMemDefArrayU8 au8 = new CMemDefArrayU8(sock, 0x21a, 4);
		// Zeroes the 0x20 bytes the registers span, so untouched bytes, such as the fourth byte of
		// au8, read as 0.
		dev.write(0x200, new byte[0x20]);

		assertTrue(s32.set(0x12345678) && u32.set(0xfffffffeL) && s16.set(-2) && u16.set(0xabcd) && s8.set(-1)
				&& u8.set(200) && as16.set(new short[] {1, -2, 300}) && au16.set(new int[] {65535, 2})
				&& au8.set(new byte[] {1, 2, 3}));
		assertEquals(Arrays.asList(0x12345678, 0xfffffffeL, (short) -2, 0xabcd, (char) -1, (byte) 200),
				Arrays.asList(s32.get(), u32.get(), s16.get(), u16.get(), s8.get(), u8.get()));
		assertEquals("[1, -2, 300][65535, 2][1, 2, 3, 0]",
				Arrays.toString(as16.get()) + Arrays.toString(au16.get()) + Arrays.toString(au8.get()));
		// The bytes are least significant first; for example 0x12345678 is stored as 78 56 34 12.
		assertArrayEquals(hex("78 56 34 12 fe ff ff ff fe ff cd ab ff c8 00 00 "
				+ "01 00 fe ff 2c 01 ff ff 02 00 01 02 03 00"), dev.read(0x200, 0x1e));

		// single elements: 2 bytes apart in 16-bit arrays, 1 in byte arrays
		assertTrue(as16.set(-300, 2) && au16.set(0x0201, 1) && au8.set(0x7f, 3));
		assertEquals(Arrays.asList((short) -300, 0x0201, (byte) 0x7f), Arrays.asList(as16.get(2), au16.get(1), au8.get(3)));
		assertArrayEquals(hex("d4 fe ff ff 01 02 01 02 03 7f"), dev.read(0x214, 10));
	}

	@Test
	public void unsignedOutOfRangeOrTooLongIsRefusedWithoutWrite() {
		dev.write(0x300, fill(8));
		// 0x10000 and -1 fall outside the 0..65535 range of U16, and the U32 pair does the same
		// for 32 bits.
		assertFalse(new CMemDefU16(sock, 0x300).set(0x10000) || new CMemDefU16(sock, 0x300).set(-1));
		assertFalse(new CMemDefU32(sock, 0x300).set(0x100000000L) || new CMemDefU32(sock, 0x300).set(-1L));
		// one bad element refuses the whole array; so does a long array
		assertFalse(new CMemDefArrayU16(sock, 0x300, 2).set(new int[] {1, 0x10000})
				|| new CMemDefArrayS16(sock, 0x300, 2).set(new short[3]) || new CMemDefArrayU8(sock, 0x300, 2).set(new byte[3]));
		// The 0x55 bytes remain, which shows that no refused set wrote part of its value.
		assertArrayEquals(fill(8), device(0x300, 8));
	}

	@Test
	public void playWritesPoseAndReadPoseGivesPresentPositions() {
		dev.write(0x10, new byte[4]);
		dev.write(0x20, fill(0x60));
		motion.ServoOn();
		CRobotPose p = pose(-900, 300, -200);
		p.SetTorque(new Byte[] {6}, new Short[] {80});
		p.setLED_Sota(Color.RED, Color.BLUE, 200, Color.GREEN);
		motion.play(p, 700);

		// on, time 700; positions of 1, 6, 7; torque of 6
		assertArrayEquals(hex("01 00 bc 02"), device(0x10, 4));
		// Id 1 is index 0 at 0x20, ids 6 and 7 are indexes 5 and 6 at 0x2a and 0x2c; -900 is
		// stored as 7c fc.
		assertArrayEquals(hex("7c fc 55 55 55 55 55 55 55 55 2c 01 38 ff 55 55"), dev.read(0x20, 16));
		// The torque of id 6 sits at index 5, 0x65, and 80 is 0x50.
		assertArrayEquals(hex("55 55 55 55 55 50 55 55"), dev.read(0x60, 8));
		// LEDs: power button 0-2 (green inverted), left eye 8-10, right eye 11-13, mouth 14
		assertArrayEquals(hex("00 00 00 55 55 55 55 55 ff 00 00 00 00 ff c8 55"), dev.read(0x70, 16));

		dev.write(0x40, hex("0a 00 ec ff 1e 00 d8 ff 32 00 3c 00 ba ff 50 00"));
		assertEquals("[10, -20, 30, -40, 50, 60, -70, 80]", Arrays.toString(motion.getReadpos()));
		assertEquals(5, motion.ServoID_to_Index((byte) 6));
		// Id 7 is index 6, so its position is the seventh value written, -70.
		assertEquals(Short.valueOf((short) -70), motion.getReadPose().getServoAngle((byte) 7));
	}

	@Test
	public void lockedServosMoveOnlyWithTheirKey() {
		Byte[] head = new Byte[] {6, 7};
		dev.write(0x20, fill(16));
		motion.LockServoHandle("k", head);
		try {
			motion.play(pose(1, 2, 3), 100);
			// Without the key only id 1 moves; the locked head ids keep their 0x55 bytes.
			assertArrayEquals(hex("01 00 55 55 55 55 55 55 55 55 55 55 55 55 55 55"), device(0x20, 16));
			motion.play(pose(-1, -2), 100, "k");
			// With the key ids 6 and 7 move, and id 1 keeps its earlier 01 00 because this pose
			// has no id 1.
			assertArrayEquals(hex("01 00 55 55 55 55 55 55 55 55 ff ff fe ff 55 55"), device(0x20, 16));
		} finally {
			// Unlocked in finally because motion is shared, so a failure here does not leave the
			// head locked for other tests.
			motion.UnLockServoHandle("k", head);
		}
		motion.play(pose(2, 3), 100);
		assertArrayEquals(hex("01 00 55 55 55 55 55 55 55 55 02 00 03 00 55 55"), device(0x20, 16));
	}

	@Test
	public void micModeVoiceAndDirectionGoThroughTheRegisters() {
		IntelligentMicControl mic = new IntelligentMicControl(motion);
		mic.setMode(IntelligentMicControl.MIC_MODE_AUTO_DIRECTION);
		// The auto direction mode is stored as the value 2 at 0x100.
		assertArrayEquals(new byte[] {2}, device(0x100, 1));
		// as another client would: voice detected, direction code 5
		dev.write(0x102, new byte[] {1, 0, 5, 0});
		assertTrue(mic.isVoiseDetection());
		assertEquals(Integer.valueOf(5), mic.getDetectedDirectionRaw());
		assertEquals(Integer.valueOf(120), mic.getDetectedDirectionDeg());
		// no voice; a code outside 0..11 comes back raw
		dev.write(0x102, new byte[] {0, 0, 12, 0});
		assertFalse(mic.isVoiseDetection());
		// Code 12 has no angle, so getDetectedDirectionDeg returns it unchanged.
		assertEquals(Integer.valueOf(12), mic.getDetectedDirectionDeg());
	}
}
