package jp.galbevel.RobotLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays poses on the register device. Servo ids map to register indexes through servoIds. Ids
 * locked under a key are left unmoved by play unless it is given that key.
 */
public class CRobotMotion {
	public CRobotMem robomem;
	protected Byte[] servoIds = new Byte[]{1, 2, 3, 4, 5, 6, 7, 8};
	private final Map<Byte, String> lockedIds = new HashMap<Byte, String>();

	public CRobotMotion(CRobotMem mem) {
		robomem = mem;
	}

	public void ServoOn() {
		robomem.ServoOnOff.set(1);
	}

	/** Writes the move and returns at once; the device moves over msec. */
	public void play(CRobotPose pose, int msec) {
		play(pose, msec, null);
	}

	public synchronized void play(CRobotPose pose, int msec, String key) {
		robomem.MotionTime.set(msec);
		if (pose.getTorque() != null) {
			for (Map.Entry<Byte, Short> e : pose.getTorque().entrySet()) {
				int idx = ServoID_to_Index(e.getKey());
				if (idx >= 0 && isFree(e.getKey(), key)) robomem.ServoTorque.set(e.getValue(), idx);
			}
		}
		if (pose.getPose() != null) {
			for (Map.Entry<Byte, Short> e : pose.getPose().entrySet()) {
				int idx = ServoID_to_Index(e.getKey());
				if (idx >= 0 && isFree(e.getKey(), key)) robomem.ServoTargetPos.set(e.getValue(), idx);
			}
		}
		if (pose.getLed() != null) {
			for (Map.Entry<Byte, Short> e : pose.getLed().entrySet()) {
				robomem.LedValue.set(e.getValue(), e.getKey());
			}
		}
	}

	private boolean isFree(Byte id, String key) {
		String owner = lockedIds.get(id);
		return owner == null || owner.equals(key);
	}

	public synchronized void LockServoHandle(String key, Byte[] ids) {
		for (Byte id : ids) lockedIds.put(id, key);
	}

	public synchronized void UnLockServoHandle(String key, Byte[] ids) {
		for (Byte id : ids) {
			if (key.equals(lockedIds.get(id))) lockedIds.remove(id);
		}
	}

	/** Present positions, one per servo in servoIds order; null when the read fails. */
	public Short[] getReadpos() {
		return robomem.ServoPresentPos.get();
	}

	/** Index of id in servoIds, -1 when this model has no such servo. */
	public int ServoID_to_Index(Byte id) {
		for (int i = 0; i < servoIds.length; i++) {
			if (servoIds[i].equals(id)) return i;
		}
		return -1;
	}

	/** The present positions as a pose, id to position; null when the read fails. */
	public CRobotPose getReadPose() {
		Short[] pos = getReadpos();
		if (pos == null) return null;
		CRobotPose pose = new CRobotPose();
		pose.SetPose(servoIds, pos);
		return pose;
	}
}
