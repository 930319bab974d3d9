/*
 * Reads and writes the microphone fields of the robot memory taken from a CRobotMotion. setMode
 * stores a mode code. The getters read voice detection and the detected direction, returning false
 * or null while the memory holds no value. Direction codes 0 to 11 stand for 30-degree steps
 * around the robot.
 */
package jp.galbevel.RobotLib;

public class IntelligentMicControl {

	CRobotMotion motion;
	CRobotMem    mem;

	/**
	 * Mode codes passed to setMode and stored unchanged in MicMode.
	 */
	public static int MIC_MODE_NO_USE=0;
	public static int MIC_MODE_FRONT=1;
	public static int MIC_MODE_AUTO_DIRECTION=2;

	
	public IntelligentMicControl(CRobotMotion motion)
	{
		this.motion = motion;
		this.mem = motion.robomem;
	}
	
	public void setMode(int intelligentmic_mode)
	{
		mem.MicMode.set(intelligentmic_mode);

	}
	
	public boolean isVoiseDetection()
	{
		// A null value means the memory has none yet and counts as no voice. Any nonzero value
		// counts as detected.
		Short retval=mem.InterigentMicVoiceDetection.get();
		if(retval==null)
		{
			return false;
		}
		return (retval!=0);
	}
	
	/**
	 * Codes run clockwise from right 90 degrees through the back to right 60 degrees.
	 * getDetectedDirectionDeg maps right to negative degrees, left to positive, front to 0 and
	 * back to 180.
	 */
	public static final int DETECTED_DIRECT_R90=0;
	public static final int DETECTED_DIRECT_R120=1;
	public static final int DETECTED_DIRECT_R150=2;
	public static final int DETECTED_DIRECT_BK180=3;
	public static final int DETECTED_DIRECT_L150=4;
	public static final int DETECTED_DIRECT_L120=5;
	public static final int DETECTED_DIRECT_L90=6;
	public static final int DETECTED_DIRECT_L60=7;
	public static final int DETECTED_DIRECT_L30=8;
	public static final int DETECTED_DIRECT_FT0=9;
	public static final int DETECTED_DIRECT_R30=10;
	public static final int DETECTED_DIRECT_R60=11;

	public Integer getDetectedDirectionRaw()
	{
		Short detect_direction=mem.InterigentMicDetectedDirection.get();
		if(detect_direction==null)
		{
			return null;
		}
		// Null is passed through so callers can tell "no value" from code 0, which is right 90.
		return (int)detect_direction;
	}
		
	public Integer getDetectedDirectionDeg()
	{
		Short detect_direction=mem.InterigentMicDetectedDirection.get();
		if(detect_direction==null)
		{
			return null;
		}
		// For example, code 4 returns 150 and code 11 returns -60. A code outside 0..11 matches no
		// case and is returned unchanged below.
		switch(detect_direction)
		{
			case DETECTED_DIRECT_R90 :  return   -90;
			case DETECTED_DIRECT_R120:  return  -120;
			case DETECTED_DIRECT_R150:  return  -150;
			case DETECTED_DIRECT_BK180: return   180;
			case DETECTED_DIRECT_L150:  return   150;
			case DETECTED_DIRECT_L120:  return   120;
			case DETECTED_DIRECT_L90:   return    90;
			case DETECTED_DIRECT_L60:   return    60;
			case DETECTED_DIRECT_L30:   return    30;
			case DETECTED_DIRECT_FT0:   return     0;
			case DETECTED_DIRECT_R30:   return   -30;
			case DETECTED_DIRECT_R60:   return   -60;
		}
		return (int)detect_direction;
	}
	
}
