/*
 * Holds robot configuration in public fields that Gson fills from a UTF-8 JSON file. Keys missing
 * from the JSON keep the defaults shown here, because Gson runs the implicit no-argument
 * constructor. I2CDeviceSetting and I2CDevicePrams describe nested JSON arrays.
 */
package jp.galbevel.RobotLib;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;

public class CRoboSetting {

	public String Model = null;
	public boolean isModefied = false;
	public byte ServoBusProtocol = 1;
	public byte ServoBusNum = 8;
	public short ServoEN = 0x0000;
	public short ServoSendEN = 0x0001;
	public short I2CSendEN = 0x0001;
	public short ServoLockDetectTime = 20;
	public short ServoLockDetectThreshold = 150;
	public short ServoLockDetectMaxTorque = 50;

	/**
	 * Starts as an empty array, not null, so code that loops over it still works when the file has
	 * no such key.
	 */
	public CServoSetting[] ServoSettings = new CServoSetting[0];

	public HeadSetting HeadSetting = null;
	
	public CRoboSetting.I2CDeviceSetting[] I2CDeviceSettings =  new CRoboSetting.I2CDeviceSetting[0];

	public String ServoSoundTestJar;
	
	public static  class I2CDeviceSetting{
		public byte type ;
		public byte size ;
		public byte i2cAddress ;
		public byte status ;
		public I2CDevicePrams[] params ;
	}
	
	public static class I2CDevicePrams{
		public byte size;
		public int address;
		public long value;
	}
	
	/**
	 * Returns null if the file cannot be read, because dat stays null. Malformed JSON makes Gson
	 * throw an unchecked exception, which this method does not catch.
	 */
	public static CRoboSetting LoadSettingFile(String filepath) {
		Gson gson = new Gson();

        CRoboSetting set = null;
        byte[] dat = null;
        try {
            dat = Files.readAllBytes(new File(filepath).toPath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (dat != null) {
            String json = null;
            try {
                json = new String(dat, "UTF-8");
                set = gson.fromJson(json, CRoboSetting.class);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }


		return set;
	}
	
	/**
	 * The no-argument overload reads a fixed default configuration path.
	 */
	public static CRoboSetting LoadSettingFile() {
		String filepath ="/home/galbevel/vstonemagic/memdef.conf";
		return LoadSettingFile(filepath);
	}
}
