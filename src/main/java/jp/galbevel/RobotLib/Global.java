package jp.galbevel.RobotLib;

/**
 * Package-private constants; VSMD_HOME ends with a slash, so appended names need no separator.
 */
public class Global 
{
	// Base directory of the robot library installation
	static final String VSMD_HOME = "/home/robouser/robomagic/";
}
