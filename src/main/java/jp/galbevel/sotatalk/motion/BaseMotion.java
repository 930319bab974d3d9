package jp.galbevel.sotatalk.motion;

import java.awt.Color;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.galbevel.RobotLib.CRobotMotion;
import jp.galbevel.RobotLib.CRobotPose;
import jp.galbevel.RobotLib.CRobotUtil;

/**
 * Shared state of the motion patterns: the motion they play on, the stop flag they read between
 * steps and the eye colour of their poses.
 */
public class BaseMotion {
	/** Servo ids in the order every pattern gives its eight positions. */
	public static final Byte[] SERVO_IDS = new Byte[]{1, 2, 3, 4, 5, 6, 7, 8};
	public static final Color COLOR_POWER_BTN = Color.GREEN;

	protected CRobotMotion motion;
	protected AtomicBoolean isStopedMotion;
	protected Color eyeColor;

	public BaseMotion(CRobotMotion motion, AtomicBoolean isStopedMotion, Color eyeColor) {
		this.motion = motion;
		this.isStopedMotion = isStopedMotion;
		this.eyeColor = eyeColor;
	}

	/** Takes the robot to the rest pose every pattern ends in. */
	protected void stoppingMotion() {
		CRobotPose pose = new CRobotPose();
		pose.SetPose(SERVO_IDS, new Short[] {(short)0, (short)-900, (short)0, (short)900, (short)0, (short)0,
				(short)0, (short)0});
		pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
		motion.play(pose, 500);
		CRobotUtil.wait(500);
	}
}
