package jp.galbevel.RobotLib;

/**
 * Servo ids 1..8 (1 body yaw, 2-3 left arm, 4-5 right arm, 6 head yaw, 7 head pitch,
 * 8 head roll), in the order the motion patterns give their positions.
 */
public class CSotaMotion extends CRobotMotion {
	public CSotaMotion(CRobotMem mem) {
		super(mem);
	}
}
