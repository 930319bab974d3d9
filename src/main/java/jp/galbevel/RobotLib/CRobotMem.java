package jp.galbevel.RobotLib;

/**
 * The robot's register map: one CMemDef* object per register, all over one CRobotSock. The
 * register device is read and written at the addresses below only.
 */
public class CRobotMem {
	public static final int SERVO_NUM = 8;
	public static final int LED_NUM = 16;

	public CRobotSock sock = new CRobotSock();

	/** 1 switches every servo on, 0 off. */
	public CMemDefU8 ServoOnOff = new CMemDefU8(sock, 0x0010);
	/** Time in msec the next move takes. */
	public CMemDefU16 MotionTime = new CMemDefU16(sock, 0x0012);
	/** Target positions, one per servo index. */
	public CMemDefArrayS16 ServoTargetPos = new CMemDefArrayS16(sock, 0x0020, SERVO_NUM);
	/** Present positions the device reports, one per servo index. */
	public CMemDefArrayS16 ServoPresentPos = new CMemDefArrayS16(sock, 0x0040, SERVO_NUM);
	/** Torque limits, one per servo index. */
	public CMemDefArrayU8 ServoTorque = new CMemDefArrayU8(sock, 0x0060, SERVO_NUM);
	/** LED brightness, one byte per LED id. */
	public CMemDefArrayU8 LedValue = new CMemDefArrayU8(sock, 0x0070, LED_NUM);

	public CMemDefU8 MicMode = new CMemDefU8(sock, 0x0100);
	public CMemDefS16 InterigentMicVoiceDetection = new CMemDefS16(sock, 0x0102);
	public CMemDefS16 InterigentMicDetectedDirection = new CMemDefS16(sock, 0x0104);

	public boolean Connect() {
		return sock.connect();
	}
}
