package jp.galbevel.RobotLib;

import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;

/** J3: building poses with CRobotPose. */
public class CRobotPoseTest {

	@Test
	public void buildPoseWithAnglesLedsAndTorque() {
		CRobotPose pose = new CRobotPose();
		pose.SetPose(new Byte[] {1, 2, 3}, new Short[] {100, -200, 300});
		assertTrue(pose.addServoAngles(new Byte[] {1, 3}, new short[] {5, -10}));
		assertArrayEquals(new Short[] {105, -200, 290, null}, pose.getServoAngles(new Byte[] {1, 2, 3, 4}));
		pose.SetTorque(new Byte[] {2}, new Short[] {40});
		assertEquals("{2=40}", pose.getTorque().toString());
		// power button 0-2 with green inverted, left eye 8-10, right eye 11-13, mouth 14
		pose.setLED_Sota(new Color(1, 2, 3), new Color(4, 5, 6), 7, new Color(8, 9, 10));
		assertEquals("{0=8, 1=246, 2=10, 8=1, 9=2, 10=3, 11=4, 12=5, 13=6, 14=7}", pose.getLed().toString());
	}

	@Test
	public void poseEditRules() {
		CRobotPose pose = new CRobotPose();
		assertNull(pose.getServoAngle((byte) 1));
		assertFalse(pose.addServoAngle((byte) 1, (short) 1));
		// empty arrays keep the previous pose; a later duplicate id wins
		pose.SetPose(new Byte[] {1, 1}, new Short[] {10, 32767});
		pose.SetPose(new Byte[0], new Short[0]);
		// the sum wraps; a missing id is skipped, yet the array form says true
		assertTrue(pose.addServoAngle((byte) 1, (short) 1));
		assertEquals(Short.valueOf((short) -32768), pose.getServoAngle((byte) 1));
		assertFalse(pose.addServoAngle((byte) 9, (short) 1));
		assertTrue(pose.addServoAngles(new Byte[] {9, 1}, new short[] {1, 2}));
		assertEquals("{1=-32766}", pose.getPose().toString());
	}
}
