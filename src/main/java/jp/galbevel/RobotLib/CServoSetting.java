/*
 * Settings for one servo; the constructor sets the id, angle-read flag, bank and limits, and
 * leaves the offset and positions at zero.
 */
package jp.galbevel.RobotLib;

public class CServoSetting{
	public int id = 0;
	public boolean readAngleEn = false;
	public int readAngleBank = -1;
	public int max = 1500;
	public int min = -1500;
	public int offset = 0;
	public int testpos = 0;
	public int defaultpos = 0;
	public CServoSetting(int _id,boolean _readAngleEn,int _readAngleBank,int _max, int _min){
		id = _id;
		readAngleEn = _readAngleEn;
		readAngleBank = _readAngleBank;
		max = _max;
		min = _min;
	}
}
