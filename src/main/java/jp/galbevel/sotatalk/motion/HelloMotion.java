/*
 * Plays four greeting gestures on the robot, each a fixed run of four servo poses with both eye
 * LEDs set to the color given at construction. Each method switches the servos on, then reads the
 * shared stop flag before each of the first three poses; if the flag is set, it calls
 * stoppingMotion and returns without sending more poses. Every step builds a new pose, plays it
 * over a given number of milliseconds and then waits that same number before the next step. All
 * four gestures end on the same pose, {0,-900,0,900,0,0,0,0}, with no stop check before it.
 */
package jp.galbevel.sotatalk.motion;

import java.awt.Color;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.galbevel.RobotLib.CRobotMotion;
import jp.galbevel.RobotLib.CRobotPose;
import jp.galbevel.RobotLib.CRobotUtil;

/**
 * The motion controller, stop flag, eye color, SERVO_IDS, COLOR_POWER_BTN and stoppingMotion used
 * below are all inherited from BaseMotion.
 */
public class HelloMotion extends BaseMotion{

	public HelloMotion(CRobotMotion motion, AtomicBoolean isStopedMotion, Color eyeColor) {
		super(motion, isStopedMotion, eyeColor);
	}

	/**
	 * 挨拶モーション（パターン2）
	 */
	public void hello_2s_2(){
		// ServoOn runs before the first stop check, so it is called even when the method returns
		// at once.
		motion.ServoOn();
		if(isStopedMotion.get()){
			stoppingMotion();
			return;
		}
		CRobotPose pose;	//定義
		pose = new CRobotPose();
		// Values are given in SERVO_IDS order; this opening pose is the same one pattern 3 starts
		// with.
		pose.SetPose(SERVO_IDS, new Short[] {(short)-124, (short)-411, (short)-515, (short)481, (short)551, (short)2,
				(short)-236, (short)-7});
		pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
		motion.play(pose, 784);	//モーション実行
		// With no stop, the steps take 784 + 705 + 281 + 750 = 2520 ms in all, since each wait
		// matches its play time.
		CRobotUtil.wait(784);
		
		if(isStopedMotion.get()){
			stoppingMotion();
			return;
		}
		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS, new Short[] {(short)-121, (short)-1116, (short)-129, (short)1077, (short)87, (short)-2,
				(short)73, (short)-10});
		pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
		motion.play(pose, 705);	//モーション実行
		CRobotUtil.wait(705);

		if(isStopedMotion.get()){
			stoppingMotion();
			return;
		}
		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS, new Short[] {(short)-119, (short)-1238, (short)-121, (short)1199, (short)83, (short)-2,
				(short)74, (short)-10});
		pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
		motion.play(pose, 281);	//モーション実行
		CRobotUtil.wait(281);
		
		// No stop check comes before this last pose, so once the third pose has been sent the
		// method always plays the closing pose.
		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS, new Short[] {(short)0, (short)-900, (short)0, (short)900, (short)0, (short)0,
				(short)0, (short)0});
		pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
		motion.play(pose, 750);	//モーション実行
		CRobotUtil.wait(750);
	}
	
	/**
	 * 挨拶モーション（パターン1）
	 */
	public void hello_2s_1(){
		motion.ServoOn();
		if(isStopedMotion.get()){
			stoppingMotion();
			return;
		}
		CRobotPose pose;	//定義
		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS, new Short[] {(short)-144, (short)209, (short)-450, (short)909, (short)0, (short)137,
				(short)-156, (short)-9});
		pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
		motion.play(pose, 784);	//モーション実行
		// Pattern 1 adds up to 784 + 265 + 561 + 750 = 2360 ms when it is not stopped.
		CRobotUtil.wait(784);
		
		if(isStopedMotion.get()){
			stoppingMotion();
			return;
		}
		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS, new Short[] {(short)83, (short)-20, (short)-165, (short)902, (short)108, (short)-106,
				(short)-198, (short)-83});
		pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
		motion.play(pose, 265);	//モーション実行
		CRobotUtil.wait(265);

		if(isStopedMotion.get()){
			stoppingMotion();
			return;
		}
		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS, new Short[] {(short)82, (short)423, (short)-32, (short)979, (short)-82, (short)-107,
				(short)-173, (short)-81});
		pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
		motion.play(pose, 561);	//モーション実行
		CRobotUtil.wait(561);
		
		// Same closing pose and 750 ms as pattern 2; only the three gesture poses differ.
		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS, new Short[] {(short)0, (short)-900, (short)0, (short)900, (short)0, (short)0,
				(short)0, (short)0});
		pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
		motion.play(pose, 750);	//モーション実行
		CRobotUtil.wait(750);
	}
	
	/**
	 * 挨拶モーション（パターン3）
	 */
	public void hello_2s_3(){
		motion.ServoOn();
		if(isStopedMotion.get()){
			stoppingMotion();
			return;
		}
		CRobotPose pose;	//定義
		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS, new Short[] {(short)-124, (short)-411, (short)-515, (short)481, (short)551, (short)2,
				(short)-236, (short)-7});
		pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
		motion.play(pose, 784);	//モーション実行
		CRobotUtil.wait(784);
		
		if(isStopedMotion.get()){
			stoppingMotion();
			return;
		}
		pose = new CRobotPose();
		// Pattern 3 leaves pattern 2 at this second step, which holds different values.
		pose.SetPose(SERVO_IDS, new Short[] {(short)-117, (short)467, (short)-61, (short)-448, (short)95, (short)-2,
				(short)-221, (short)-10});
		pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
		motion.play(pose, 595);	//モーション実行
		CRobotUtil.wait(595);

		if(isStopedMotion.get()){
			stoppingMotion();
			return;
		}
		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS, new Short[] {(short)-113, (short)451, (short)-63, (short)-433, (short)97, (short)1,
				(short)-209, (short)-194});
		pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
		motion.play(pose, 301);	//モーション実行
		CRobotUtil.wait(301);
		
		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS, new Short[] {(short)0, (short)-900, (short)0, (short)900, (short)0, (short)0,
				(short)0, (short)0});
		pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
		// The closing move here gets 890 ms, against 750 in patterns 1 and 2, making the full run
		// 784 + 595 + 301 + 890 = 2570 ms.
		motion.play(pose, 890);	//モーション実行
		CRobotUtil.wait(890);
	}

	/**
	 * 挨拶モーション（パターン4）
	 */
	public void hello_2s_4(){
		motion.ServoOn();
		if(isStopedMotion.get()){
			stoppingMotion();
			return;
		}
		CRobotPose pose;	//定義
		pose = new CRobotPose();
		// The first and third poses of pattern 4 hold the same values, so the robot goes back to
		// this opening pose after the second one before moving to rest.
		pose.SetPose(SERVO_IDS, new Short[] {(short)259, (short)48, (short)1, (short)354, (short)-2, (short)3,
				(short)-11, (short)-286});
		pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
		motion.play(pose, 820);	//モーション実行
		CRobotUtil.wait(820);
		
		if(isStopedMotion.get()){
			stoppingMotion();
			return;
		}
		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS, new Short[] {(short)-259, (short)-354, (short)2, (short)-48, (short)-1, (short)-3,
				(short)-11, (short)286});
		pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
		motion.play(pose, 690);	//モーション実行
		CRobotUtil.wait(690);

		if(isStopedMotion.get()){
			stoppingMotion();
			return;
		}
		pose = new CRobotPose();
		// Repeats the opening pose with the 690 ms used for the second step; the full run is 820 +
		// 690 + 690 + 720 = 2920 ms.
		pose.SetPose(SERVO_IDS, new Short[] {(short)259, (short)48, (short)1, (short)354, (short)-2, (short)3,
				(short)-11, (short)-286});
		pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
		motion.play(pose, 690);	//モーション実行
		CRobotUtil.wait(690);
		
		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS, new Short[] {(short)0, (short)-900, (short)0, (short)900, (short)0, (short)0,
				(short)0, (short)0});
		pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
		motion.play(pose, 720);	//モーション実行
		CRobotUtil.wait(720);
	}

}
