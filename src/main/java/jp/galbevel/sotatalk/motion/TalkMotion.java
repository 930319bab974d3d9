/*
 * Plays a fixed set of talking gestures. Each public method switches the servos on and then steps
 * through hard-coded keyframes. Each keyframe is a CRobotPose built from SERVO_IDS and eight short
 * targets, given the same eye color and played for a set number of milliseconds. After each play
 * the thread waits for that same time, so a call blocks its caller for the sum of its step times.
 * Between keyframes every routine reads the isStopedMotion flag inherited from BaseMotion; if the
 * flag is set, it calls stoppingMotion() and returns. The last check comes before the
 * second-to-last keyframe, and every routine ends on one of two fixed closing poses.
 */
package jp.galbevel.sotatalk.motion;

import java.awt.Color;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.galbevel.RobotLib.CRobotMotion;
import jp.galbevel.RobotLib.CRobotPose;
import jp.galbevel.RobotLib.CRobotUtil;

/**
 * SotaTalkが持つ動作モジュール:
 * -talk_<秒数>
 */
public class TalkMotion extends BaseMotion {

	/**
	 * Takes the robot's motion handle, the stop flag and the eye color and passes them to
	 * BaseMotion. Every routine reads them back through the inherited fields motion,
	 * isStopedMotion and eyeColor, and this class stores nothing of its own.
	 */
	public TalkMotion(CRobotMotion motion, AtomicBoolean isStopedMotion,
			Color eyeColor) {
		super(motion, isStopedMotion, eyeColor);
	}

	/**
	 * 2秒の話すモーション1
	 */
	public void talk_2s_1() {
		// The servos are switched on before the first stop check. They are turned on even when the
		// flag is already set and the routine returns without playing any keyframe.
		this.motion.ServoOn();
		// The flag is an AtomicBoolean, so get() sees a value set from another thread. It is read
		// only between keyframes, so a stop raised during a step is noticed only after that step's
		// wait ends. For example, the stop can be up to 723 ms late during the first step here.
		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		// Every keyframe in this class passes exactly eight targets to SetPose, together with
		// SERVO_IDS, and always in the same positional order.
		CRobotPose pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) -250, (short) 423, (short) -360,
						(short) 160, (short) 807, (short) 40, (short) -227,
						(short) 2 });
		// Every keyframe passes eyeColor for both eye arguments and the same 255 and
		// COLOR_POWER_BTN. The requested lighting never varies inside or between routines, so
		// changing it means editing every setLED_Sota call.
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		// The second argument is the step time in milliseconds. This routine's four steps add up
		// to 723 + 417 + 406 + 818 = 2364 ms.
		this.motion.play(pose, 723);
		// Waiting the same 723 ms that play was given keeps this thread in step with the keyframe.
		// The next stop check and keyframe therefore begin only after this step's time has passed.
		CRobotUtil.wait(723);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		// The second keyframe partly mirrors the first. Entries 0 and 7 change sign, and entries 1
		// and 3 swap places with their signs flipped, as do 2 and 4. Entry 3 here is -423, which
		// is the first keyframe's entry 1 (423) negated. Entries 5 and 6 do not follow this rule.
		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 250, (short) -160, (short) -807,
						(short) -423, (short) 360, (short) -220, (short) -200,
						(short) -2 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 417);
		CRobotUtil.wait(417);

		// This is the routine's last stop check. Once it passes, the remaining two keyframes
		// always play to the end.
		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		// No check comes between this keyframe and the final one, so a stop raised now still lets
		// 406 + 818 = 1224 ms of motion play out.
		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 350, (short) -356, (short) -582,
						(short) 284, (short) 730, (short) -233, (short) -237,
						(short) -5 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 406);
		CRobotUtil.wait(406);

		// This is the closing pose. The same eight targets also end talk_2s_3, talk_2s_4,
		// talk_4s_1, talk_4s_3 and talk_4s_5.
		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 97, (short) -936, (short) -100,
						(short) 878, (short) 100, (short) -101, (short) -187,
						(short) -1 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 818);
		// The method returns only after this wait, at least 2364 ms after it started when no stop
		// occurs.
		CRobotUtil.wait(818);
	}

	/**
	 * 2秒の話すモーション2
	 */
	public void talk_2s_2() {
		// As in every routine here, switching the servos on comes first and does not depend on the
		// stop flag.
		this.motion.ServoOn();
		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		CRobotPose pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 3, (short) -388, (short) -934,
						(short) 580, (short) 674, (short) 2, (short) -270,
						(short) -10 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		// Step times here sum to 801 + 390 + 764 + 835 = 2790 ms.
		this.motion.play(pose, 801);
		CRobotUtil.wait(801);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		// The middle keyframes stay close to the first one. Entry 2 runs -934, -936, -819 across
		// keyframes one to three, while entry 4 runs 674, 998, 878.
		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) -2, (short) -277, (short) -936,
						(short) 189, (short) 998, (short) 0, (short) 40,
						(short) -7 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 390);
		CRobotUtil.wait(390);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 3, (short) -606, (short) -819,
						(short) 499, (short) 878, (short) 2, (short) -187,
						(short) -9 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 764);
		CRobotUtil.wait(764);

		// This is the second closing pose, with 0 in every entry except entries 1 and 3 at -900
		// and 900. talk_4s_2, talk_4s_4, talk_6s_1, talk_6s_2 and talk_6s_3 also end on it.
		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 0, (short) -900, (short) 0, (short) 900,
						(short) 0, (short) 0, (short) 0, (short) 0 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 835);
		CRobotUtil.wait(835);
	}

	/**
	 * 2秒の話すモーション3
	 */
	public void talk_2s_3() {
		this.motion.ServoOn();
		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		CRobotPose pose = new CRobotPose();
		// In the first two keyframes, the second mirrors the first exactly. Entries 0, 5 and 7
		// change sign, entries 1 and 3 swap with their signs flipped, as do 2 and 4, and entry 6
		// stays at -56.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) -66, (short) -1214, (short) -11,
						(short) 1170, (short) 214, (short) -593, (short) -56,
						(short) 96 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		// This routine has five steps totalling 733 + 713 + 427 + 416 + 828 = 3117 ms.
		this.motion.play(pose, 733);
		CRobotUtil.wait(733);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		// Worked check of the mirror rule: entry 1 becomes -1170, the first keyframe's entry 3
		// (1170) negated, and entry 3 becomes 1214, its entry 1 (-1214) negated.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 66, (short) -1170, (short) -214,
						(short) 1214, (short) 11, (short) 593, (short) -56,
						(short) -96 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 713);
		CRobotUtil.wait(713);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 10, (short) -1376, (short) -77,
						(short) 1297, (short) 117, (short) -4, (short) 50,
						(short) -8 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 427);
		CRobotUtil.wait(427);

		// Four stop checks guard this routine, one before each of the first four keyframes; the
		// fifth keyframe is never guarded.
		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 3, (short) -1240, (short) -178,
						(short) 1230, (short) 173, (short) -4, (short) -244,
						(short) -8 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 416);
		CRobotUtil.wait(416);

		// This is the same closing pose as talk_2s_1, here held over 828 ms instead of 818.
		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 97, (short) -936, (short) -100,
						(short) 878, (short) 100, (short) -101, (short) -187,
						(short) -1 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 828);
		CRobotUtil.wait(828);
	}

	/**
	 * 2秒の話すモーション4
	 */
	public void talk_2s_4() {
		this.motion.ServoOn();
		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		CRobotPose pose = new CRobotPose();
		// The second keyframe follows the same mirror rule as in talk_2s_3, except that its entry
		// 3 is 254, while the first keyframe's entry 1 negated is 253.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) -204, (short) -253, (short) -791,
						(short) 464, (short) 865, (short) 285, (short) -222,
						(short) -157 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		// The step times are 818 + 552 + 527 + 527 + 828 = 3252 ms.
		this.motion.play(pose, 818);
		CRobotUtil.wait(818);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 204, (short) -464, (short) -865,
						(short) 254, (short) 791, (short) -285, (short) -222,
						(short) 157 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 552);
		CRobotUtil.wait(552);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		// The third and fourth keyframes repeat the first two within one unit per entry. The same
		// pair of poses is therefore played a second time, at 527 ms each.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) -204, (short) -253, (short) -792,
						(short) 465, (short) 865, (short) 286, (short) -223,
						(short) -157 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 527);
		CRobotUtil.wait(527);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		// This keyframe differs from the second one only by one unit in entries 0, 4 and 6.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 205, (short) -464, (short) -865,
						(short) 254, (short) 792, (short) -285, (short) -223,
						(short) 157 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 527);
		CRobotUtil.wait(527);

		// This is the common closing pose, played over 828 ms.
		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 97, (short) -936, (short) -100,
						(short) 878, (short) 100, (short) -101, (short) -187,
						(short) -1 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 828);
		CRobotUtil.wait(828);
	}

	/**
	 * 4秒の話すモーション1
	 */
	public void talk_4s_1() {
		this.motion.ServoOn();
		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		CRobotPose pose = new CRobotPose();
		// The first two keyframes use the same targets as talk_2s_1's first two, with longer
		// steps: 859 and 480 ms against 723 and 417.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) -250, (short) 423, (short) -360,
						(short) 160, (short) 807, (short) 40, (short) -227,
						(short) 2 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		// The six steps sum to 859 + 480 + 455 + 455 + 480 + 933 = 3662 ms.
		this.motion.play(pose, 859);
		CRobotUtil.wait(859);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 250, (short) -160, (short) -807,
						(short) -423, (short) 360, (short) -220, (short) -200,
						(short) -2 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 480);
		CRobotUtil.wait(480);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		// These targets match talk_2s_1's third keyframe except entry 0, which is 0 here instead
		// of 350.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 0, (short) -356, (short) -582,
						(short) 284, (short) 730, (short) -233, (short) -237,
						(short) -5 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 455);
		CRobotUtil.wait(455);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		// This keyframe keeps entries 0 and 5 to 7 almost as they were in the previous one and
		// moves only entries 1 to 4.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 0, (short) 18, (short) -398,
						(short) -85, (short) 539, (short) -233, (short) -237,
						(short) -6 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 455);
		CRobotUtil.wait(455);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		// The targets repeat the second keyframe's exactly, and the step time is the same 480 ms,
		// so that pose is played again before the routine closes.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 250, (short) -160, (short) -807,
						(short) -423, (short) 360, (short) -220, (short) -200,
						(short) -2 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 480);
		CRobotUtil.wait(480);

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 97, (short) -936, (short) -100,
						(short) 878, (short) 100, (short) -101, (short) -187,
						(short) -1 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		// The 933 ms closing step is the longest in this routine. It always runs once the check
		// before the previous keyframe has passed.
		this.motion.play(pose, 933);
		CRobotUtil.wait(933);
	}

	/**
	 * 4秒の話すモーション2
	 */
	public void talk_4s_2() {
		this.motion.ServoOn();
		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		CRobotPose pose = new CRobotPose();
		// Keyframes one to five and the seventh come back unchanged, with the same step times, in
		// talk_6s_1. Editing them here does not change that copy.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 0, (short) -356, (short) -582,
						(short) 284, (short) 730, (short) 0, (short) -237,
						(short) -5 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		// The step times sum to 728 + 458 + 366 + 392 + 519 + 436 + 786 = 3685 ms.
		this.motion.play(pose, 728);
		CRobotUtil.wait(728);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 240, (short) 85, (short) -539,
						(short) -18, (short) 398, (short) -250, (short) -237,
						(short) 6 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 458);
		CRobotUtil.wait(458);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		// In this keyframe entries 5 and 7 take values near -4 and -240, while neighbouring
		// keyframes set them near -250/-190 and 6/-143.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) -7, (short) 245, (short) -244,
						(short) -17, (short) 627, (short) -4, (short) -237,
						(short) -240 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 366);
		CRobotUtil.wait(366);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 210, (short) 10, (short) -399,
						(short) -239, (short) 283, (short) -190, (short) -256,
						(short) -143 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 392);
		CRobotUtil.wait(392);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) -8, (short) -298, (short) -732,
						(short) 372, (short) 586, (short) -4, (short) -250,
						(short) -30 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 519);
		CRobotUtil.wait(519);

		// This is the last check. The 436 ms keyframe and the 786 ms closing step after it always
		// run together, as they do at the end of talk_6s_1.
		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 27, (short) -508, (short) -563,
						(short) 293, (short) 585, (short) -20, (short) -265,
						(short) -33 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 436);
		CRobotUtil.wait(436);

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 0, (short) -900, (short) 0, (short) 900,
						(short) 0, (short) 0, (short) 0, (short) 0 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		// This is the second closing pose, reached over 786 ms.
		this.motion.play(pose, 786);
		CRobotUtil.wait(786);
	}

	/**
	 * 4秒の話すモーション3
	 */
	public void talk_4s_3() {
		this.motion.ServoOn();
		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		CRobotPose pose = new CRobotPose();
		// Seven steps sum to 793 + 427 + 140 + 356 + 356 + 426 + 858 = 3356 ms.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 98, (short) 271, (short) -201,
						(short) -441, (short) 175, (short) -109, (short) -207,
						(short) -10 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 793);
		CRobotUtil.wait(793);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 102, (short) -266, (short) -899,
						(short) 227, (short) 939, (short) -109, (short) 20,
						(short) -9 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 427);
		CRobotUtil.wait(427);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		// The targets are identical to the previous keyframe, so this 140 ms step requests no
		// change of position and only lengthens the time before the next keyframe. The stop check
		// in front of it adds one more point where the routine can end early.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 102, (short) -266, (short) -899,
						(short) 227, (short) 939, (short) -109, (short) 20,
						(short) -9 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 140);
		CRobotUtil.wait(140);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		// The next two keyframes mirror each other by the rule used in talk_2s_3. For example,
		// entry 1 of the second is -300, the negated entry 3 of this one.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) -120, (short) 173, (short) -321,
						(short) 300, (short) 944, (short) 120, (short) -182,
						(short) -10 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 356);
		CRobotUtil.wait(356);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 120, (short) -300, (short) -944,
						(short) -173, (short) 321, (short) -120, (short) -182,
						(short) 10 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 356);
		CRobotUtil.wait(356);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		// This keyframe combines halves of the mirrored pair. Entries 1 and 2 (173, -321) come
		// from the first, entries 3, 4 and 7 (-173, 321, 10) come from the second, and entries 0
		// and 5 are 0.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 0, (short) 173, (short) -321,
						(short) -173, (short) 321, (short) 0, (short) -182,
						(short) 10 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 426);
		CRobotUtil.wait(426);

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 97, (short) -936, (short) -100,
						(short) 878, (short) 100, (short) -101, (short) -187,
						(short) -1 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		// This is the common closing pose over 858 ms, the longest step of this routine.
		this.motion.play(pose, 858);
		CRobotUtil.wait(858);
	}

	/**
	 * 4秒の話すモーション4
	 */
	public void talk_4s_4() {
		this.motion.ServoOn();
		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		CRobotPose pose = new CRobotPose();
		// Eight steps sum to 754 + 235 + 754 + 598 + 359 + 343 + 64 + 720 = 3827 ms, so this
		// routine has the most keyframes among the 4-second set.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) -144, (short) 209, (short) -450,
						(short) 909, (short) 0, (short) 137, (short) -156,
						(short) -9 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 754);
		CRobotUtil.wait(754);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 80, (short) 483, (short) -170,
						(short) 906, (short) 100, (short) -107, (short) -204,
						(short) -87 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		// At 235 ms this is a short step between the two 754 ms ones around it.
		this.motion.play(pose, 235);
		CRobotUtil.wait(235);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 74, (short) -357, (short) -805,
						(short) 289, (short) 786, (short) -105, (short) -165,
						(short) 90 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 754);
		CRobotUtil.wait(754);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		// Entry 6 rises to 50 here, while the other keyframes of this routine keep it between -212
		// and -156.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 75, (short) -467, (short) -930,
						(short) 140, (short) 930, (short) -104, (short) 50,
						(short) -109 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 598);
		CRobotUtil.wait(598);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 74, (short) -5, (short) -240,
						(short) 63, (short) 310, (short) -107, (short) -188,
						(short) -110 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 359);
		CRobotUtil.wait(359);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 74, (short) -58, (short) -298,
						(short) 63, (short) 392, (short) -105, (short) -212,
						(short) 169 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 343);
		CRobotUtil.wait(343);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		// The targets repeat the previous keyframe, so this 64 ms step, the shortest in the class,
		// changes nothing but timing.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 74, (short) -58, (short) -298,
						(short) 63, (short) 392, (short) -105, (short) -212,
						(short) 169 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 64);
		CRobotUtil.wait(64);

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 0, (short) -900, (short) 0, (short) 900,
						(short) 0, (short) 0, (short) 0, (short) 0 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		// This is the second closing pose, reached in 720 ms.
		this.motion.play(pose, 720);
		CRobotUtil.wait(720);
	}

	/**
	 * 4秒の話すモーション5
	 */
	public void talk_4s_5() {
		this.motion.ServoOn();
		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		CRobotPose pose = new CRobotPose();
		// Six steps sum to 643 + 593 + 642 + 382 + 71 + 738 = 3069 ms.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) -249, (short) 195, (short) -357,
						(short) 163, (short) 804, (short) 37, (short) -212,
						(short) -195 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 643);
		CRobotUtil.wait(643);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		// This keyframe and the next one mirror each other by the rule used in talk_2s_3. For
		// example, entry 1 of the next one is -163, the negated entry 3 (163) of this one.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) -249, (short) 172, (short) -655,
						(short) 163, (short) 807, (short) 222, (short) -200,
						(short) 198 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 593);
		CRobotUtil.wait(593);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 249, (short) -163, (short) -807,
						(short) -172, (short) 655, (short) -222, (short) -200,
						(short) -198 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 642);
		CRobotUtil.wait(642);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		// The next keyframe repeats these targets for only 71 ms, so that step acts as a short
		// pause with one more stop check before it.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 340, (short) -600, (short) -652,
						(short) -104, (short) 770, (short) -106, (short) -216,
						(short) -300 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 382);
		CRobotUtil.wait(382);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 340, (short) -600, (short) -652,
						(short) -104, (short) 770, (short) -106, (short) -216,
						(short) -300 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 71);
		CRobotUtil.wait(71);

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 97, (short) -936, (short) -100,
						(short) 878, (short) 100, (short) -101, (short) -187,
						(short) -1 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		// This is the common closing pose, reached over 738 ms.
		this.motion.play(pose, 738);
		CRobotUtil.wait(738);
	}

	/**
	 * 6秒の話すモーション1
	 */
	public void talk_6s_1() {
		this.motion.ServoOn();
		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		CRobotPose pose = new CRobotPose();
		// This routine runs as talk_4s_2 for its first five keyframes and then inserts two 207 ms
		// keyframes before talk_4s_2's last two. The total grows from 3685 to 3685 + 2 × 207 =
		// 4099 ms.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 0, (short) -356, (short) -582,
						(short) 284, (short) 730, (short) 0, (short) -237,
						(short) -5 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 728);
		CRobotUtil.wait(728);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 240, (short) 85, (short) -539,
						(short) -18, (short) 398, (short) -250, (short) -237,
						(short) 6 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 458);
		CRobotUtil.wait(458);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) -7, (short) 245, (short) -244,
						(short) -17, (short) 627, (short) -4, (short) -237,
						(short) -240 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 366);
		CRobotUtil.wait(366);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 210, (short) 10, (short) -399,
						(short) -239, (short) 283, (short) -190, (short) -256,
						(short) -143 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 392);
		CRobotUtil.wait(392);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) -8, (short) -298, (short) -732,
						(short) 372, (short) 586, (short) -4, (short) -250,
						(short) -30 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 519);
		CRobotUtil.wait(519);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		// The two inserted keyframes share entries 1, 5 and 7 (-558, 161, -33), keep entry 0 near
		// -210, and differ in entries 2, 3, 4 and 6.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) -208, (short) -558, (short) -788,
						(short) 562, (short) 662, (short) 161, (short) -142,
						(short) -33 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 207);
		CRobotUtil.wait(207);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) -213, (short) -558, (short) -919,
						(short) 274, (short) 997, (short) 161, (short) -210,
						(short) -33 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 207);
		CRobotUtil.wait(207);

		// A stop seen here skips the last two keyframes, so the robot is left at the second
		// inserted keyframe's pose when stoppingMotion() runs.
		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		// From here the routine matches talk_4s_2's ending: the same 436 ms keyframe, then the
		// second closing pose over 786 ms.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 27, (short) -508, (short) -563,
						(short) 293, (short) 585, (short) -20, (short) -265,
						(short) -33 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 436);
		CRobotUtil.wait(436);

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 0, (short) -900, (short) 0, (short) 900,
						(short) 0, (short) 0, (short) 0, (short) 0 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 786);
		CRobotUtil.wait(786);
	}

	/**
	 * 6秒の話すモーション2
	 */
	public void talk_6s_2() {
		this.motion.ServoOn();
		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		CRobotPose pose = new CRobotPose();
		// Keyframes one and three differ only in entry 4 (600, then 923), and keyframes two and
		// four are identical. The first part therefore swings between two shapes, at 281 and 273
		// ms per step after the opening 756 ms.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 7, (short) -389, (short) -854,
						(short) 486, (short) 600, (short) -4, (short) -212,
						(short) -9 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		// Nine steps sum to 756 + 281 + 273 + 281 + 388 + 230 + 320 + 670 + 670 = 3869 ms.
		this.motion.play(pose, 756);
		CRobotUtil.wait(756);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 7, (short) -90, (short) -854,
						(short) 211, (short) 946, (short) 0, (short) 13,
						(short) -8 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 281);
		CRobotUtil.wait(281);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 7, (short) -389, (short) -854,
						(short) 486, (short) 923, (short) -4, (short) -212,
						(short) -9 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 273);
		CRobotUtil.wait(273);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 7, (short) -90, (short) -854,
						(short) 211, (short) 946, (short) 0, (short) 13,
						(short) -8 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 281);
		CRobotUtil.wait(281);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 11, (short) -32, (short) -100,
						(short) 39, (short) 138, (short) -4, (short) -193,
						(short) -9 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 388);
		CRobotUtil.wait(388);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 13, (short) -42, (short) -96,
						(short) 54, (short) 135, (short) -5, (short) -186,
						(short) -240 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 230);
		CRobotUtil.wait(230);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		// The targets repeat the previous keyframe, so this 320 ms step only holds the pose and
		// adds a stop check.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 13, (short) -42, (short) -96,
						(short) 54, (short) 135, (short) -5, (short) -186,
						(short) -240 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 320);
		CRobotUtil.wait(320);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		// This keyframe is within 17 units of the closing pose on entries 0 to 5, but entries 6
		// and 7 are -230 and 203. The last step then brings every entry to the closing pose, and
		// both final steps take 670 ms.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 5, (short) -910, (short) -5, (short) 895,
						(short) 4, (short) -17, (short) -230, (short) 203 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 670);
		CRobotUtil.wait(670);

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 0, (short) -900, (short) 0, (short) 900,
						(short) 0, (short) 0, (short) 0, (short) 0 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 670);
		CRobotUtil.wait(670);
	}

	/**
	 * 6秒の話すモーション3
	 */
	public void talk_6s_3() {
		this.motion.ServoOn();
		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		CRobotPose pose = new CRobotPose();
		// Nine steps total 900 + 3 × 610 + 1000 + 3 × 600 + 900 = 6430 ms, the longest routine in
		// the class.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) -8, (short) -26, (short) -524,
						(short) 1033, (short) -8, (short) 2, (short) -15,
						(short) -9 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 900);
		CRobotUtil.wait(900);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		// The first four keyframes alternate between two shapes that differ mainly in entries 2
		// and 7. The third keyframe is the first again except entry 7, which is -170 instead of
		// -9.
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) -8, (short) -24, (short) -688,
						(short) 1033, (short) -8, (short) -2, (short) -17,
						(short) 271 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 610);
		CRobotUtil.wait(610);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) -8, (short) -26, (short) -524,
						(short) 1033, (short) -8, (short) 2, (short) -15,
						(short) -170 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 610);
		CRobotUtil.wait(610);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) -8, (short) -24, (short) -688,
						(short) 1033, (short) -8, (short) -2, (short) -17,
						(short) 271 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 610);
		CRobotUtil.wait(610);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		// A second alternating pair starts here: keyframes five and seven are identical, as are
		// six and eight. They differ in entries 1, 2 and 7 (425/420, 10/-375, -224/174).
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) -8, (short) 425, (short) 10,
						(short) 605, (short) 568, (short) 2, (short) -105,
						(short) -224 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 1000);
		// At 1000 ms this is the longest single step in the class. A stop raised as it begins is
		// seen only at the next check, up to 1000 ms later.
		CRobotUtil.wait(1000);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) -8, (short) 420, (short) -375,
						(short) 605, (short) 568, (short) 2, (short) -105,
						(short) 174 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 600);
		CRobotUtil.wait(600);

		if (this.isStopedMotion.get()) {
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) -8, (short) 425, (short) 10,
						(short) 605, (short) 568, (short) 2, (short) -105,
						(short) -224 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 600);
		CRobotUtil.wait(600);

		if (this.isStopedMotion.get()) {
			// This is the last check. After it, the 600 ms keyframe and the 900 ms closing step
			// always run.
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) -8, (short) 420, (short) -375,
						(short) 605, (short) 568, (short) 2, (short) -105,
						(short) 174 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		this.motion.play(pose, 600);
		CRobotUtil.wait(600);

		pose = new CRobotPose();
		pose.SetPose(
				SERVO_IDS,
				new Short[] { (short) 0, (short) -900, (short) 0, (short) 900,
						(short) 0, (short) 0, (short) 0, (short) 0 });
		pose.setLED_Sota(this.eyeColor, this.eyeColor, 255, COLOR_POWER_BTN);
		// This is the second closing pose over 900 ms; the method returns only after this wait
		// ends.
		this.motion.play(pose, 900);
		CRobotUtil.wait(900);
	}
}
