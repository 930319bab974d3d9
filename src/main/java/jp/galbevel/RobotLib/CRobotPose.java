/*
 * Holds three maps from a byte id to a short value: servo pose, torque and LED level. Setters
 * either build a new map from parallel arrays or adopt a caller's map. The robot-specific LED
 * helpers build fixed id lists and pass them through SetLed. The angle helpers read the pose map
 * and shift its entries in place.
 */
package jp.galbevel.RobotLib;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class CRobotPose {
	/**
	 * Each map stays null until its setter runs, so the getters and getServoAngle return null
	 * before then.
	 */
	Map<Byte, Short> pose_map;
	Map<Byte, Short> torque_map;
	Map<Byte, Short> led_map;
	public CRobotPose() {

	}

	//set
    /**
     * SetPose
     * @param ids
     * @param pos
     */
	public void SetPose(Byte[] ids, Short[] pos) {
		// Empty arrays leave any earlier map in place. Otherwise the map is replaced, not merged.
		// The loop runs over ids.length, so pos must be at least as long; extra pos entries are
		// ignored and a repeated id keeps its last value.
		if (ids.length <= 0 || pos.length <= 0)
			return;
		pose_map = new HashMap<>();
		for (int i = 0; i < ids.length; i++) {
			pose_map.put(ids[i], pos[i]);
		}
	}

    /**
     * SetTorque
     * @param ids
     * @param torque
     */
	public void SetTorque(Byte[] ids, Short[] torque) {
		if (ids.length <= 0 || torque.length <= 0)
			return;
		torque_map = new HashMap<>();
		for (int i = 0; i < ids.length; i++) {
			torque_map.put(ids[i], torque[i]);
		}
	}

    /**
     * SetLed
     * @param ids
     * @param leds
     */
	public void SetLed(Byte[] ids, Short[] leds) {
		if (ids.length <= 0 || leds.length <= 0)
			return;
		led_map = new HashMap<>();
		for (int i = 0; i < ids.length; i++) {
			led_map.put(ids[i], leds[i]);
		}
	}

    /**
     * SetPose
     * @param map
     */
	public void SetPose(Map<Byte, Short> map){
		// Keeps the caller's map object itself, so addServoAngle changes show up in it too.
		pose_map = map;
	}

    /**
     * SetTorque
     * @param map
     */
	public void SetTorque(Map<Byte, Short> map){
		torque_map = map;
	}

    /**
     * SetLed
     * @param map
     */
	public void SetLed(Map<Byte, Short> map){
		led_map = map;
	}
	//get

    /**
     * getPose
     * @return Map
     */
	public Map<Byte, Short> getPose() {
		return pose_map;
	}

    /**
     * getTorque
     * @return Map
     */
	public Map<Byte, Short> getTorque() {
		return torque_map;
	}

    /**
     * getLed
     * @return Map
     */
	public Map<Byte, Short> getLed() {
		return led_map;
	}

	//ROBOT SPECIFIC

	public void setLED_Sota(Color eye_L, Color eye_R, int mouth, Color powerbtn)
	{
		// Ids 0 to 2 take the power button's RGB, and 8 to 14 take the left eye, the right eye and
		// the mouth, in that order.
		Byte[] ledid = new Byte[]{0, 1, 2, 8, 9, 10, 11, 12, 13, 14};
		Short[] ledblight = new Short[ledid.length];
		ledblight[0] = (short) powerbtn.getRed();
		// Green is inverted before storing. Example: green 200 is stored as 55, and green 0 as
		// 255.
		ledblight[1] = (short) (255 - powerbtn.getGreen());
		ledblight[2] = (short) powerbtn.getBlue();

		ledblight[3] = (short) eye_L.getRed();
		ledblight[4] = (short) eye_L.getGreen();
		ledblight[5] = (short) eye_L.getBlue();

		ledblight[6] = (short) eye_R.getRed();
		ledblight[7] = (short) eye_R.getGreen();
		ledblight[8] = (short) eye_R.getBlue();

		// The mouth level is cast to short exactly as given.
		ledblight[9] = (short) mouth;

		SetLed(ledid, ledblight);
	}

	public void setLED_CommU(Color body, int L_cheek, int R_cheek, Color powerbtn)
	{
		// Ids 0 to 2 are the power button's RGB, with green inverted as in setLED_Sota. Ids 3 to 5
		// are the body colour and 6 to 7 are the cheeks.
		Byte[] ledid = new Byte[]{0, 1, 2, 3, 4, 5, 6, 7};
		Short[] ledblight = new Short[ledid.length];
		ledblight[0] = (short) powerbtn.getRed();
		ledblight[1] = (short) (255 - powerbtn.getGreen());
		ledblight[2] = (short) powerbtn.getBlue();
		ledblight[3] = (short) body.getRed();
		ledblight[4] = (short) body.getGreen();
		ledblight[5] = (short) body.getBlue();

		ledblight[6] = (short) L_cheek;
		ledblight[7] = (short) R_cheek;

		SetLed(ledid, ledblight);
	}

	public void setLED_Telenoid(Color powerbtn)
	{
		// Only the power button is set, with its green channel inverted.
		Byte[] ledid = new Byte[]{0, 1, 2};
		Short[] ledblight = new Short[ledid.length];
		ledblight[0] = (short) powerbtn.getRed();
		ledblight[1] = (short) (255 - powerbtn.getGreen());
		ledblight[2] = (short) powerbtn.getBlue();
		SetLed(ledid, ledblight);
	}

	//update


    /**
     * getServoAngle
     * @param servoid
     * @return Short
     */
	public Short getServoAngle(Byte servoid) {
		// Returns null both when no pose has been set and when this id has no entry.
		if (pose_map == null)
			return null;
		return pose_map.get(servoid);
	}

    /**
     * getServoAngles
     * @param servoids
     * @return Short[]
     */
	public Short[] getServoAngles(Byte[] servoids) {
		if (servoids == null)
			return null;
		// The result lines up with servoids. Example: ids {1, 5} with only id 1 in the map give
		// {angle1, null}.
		Short[] ret = new Short[servoids.length];
		for (int i = 0; i < servoids.length; i++) {
			ret[i] = getServoAngle(servoids[i]);
		}
		return ret;
	}

    /**
     * addServoAngle
     * @param servoid
     * @param add_angle
     * @return boolean
     */
	public boolean addServoAngle(Byte servoid,short add_angle) {
		if (pose_map == null)
			return false;
		Short t = pose_map.get(servoid);
		if (t == null)
			return false;
		// Short arithmetic wraps. Example: 1000 + (-50) stores 950, and 32767 + 1 stores -32768.
		t = (short) (t + add_angle);
		pose_map.put(servoid, t);
		return true;
	}

    /**
     * addServoAngles
     * @param servoids
     * @param add_angles
     * @return boolean
     */
	public boolean addServoAngles(Byte[] servoids,short[] add_angles) {
		// Each per-id result is dropped, so ids missing from the map are skipped and true is still
		// returned. add_angles must be at least as long as servoids.
		if (servoids == null || add_angles == null)
			return false;
		for (int i = 0; i < servoids.length; i++) {
			addServoAngle(servoids[i], add_angles[i]);
		}
		return true;
	}

}
