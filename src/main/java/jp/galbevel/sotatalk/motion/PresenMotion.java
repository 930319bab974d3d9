/*
 * Plays fixed presentation gestures on a robot. Each public method turns the servos on, then sends
 * a short series of eight-value poses over SERVO_IDS through motion.play, blocking with
 * CRobotUtil.wait between them so the steps run in order on the caller's thread. The methods share
 * the motion object and the AtomicBoolean stop flag given to the constructor; the flag is read
 * before every pose but the last, and when it is set the method calls stoppingMotion and returns
 * without sending further poses. Every n method ends on one common rest pose and every u method on
 * one that differs only in its seventh value, 0 versus -200. The u methods reuse the timings of
 * their n counterparts and differ mostly in the seventh value.
 */
package jp.galbevel.sotatalk.motion;

import java.awt.Color;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.galbevel.RobotLib.CRobotMotion;
import jp.galbevel.RobotLib.CRobotPose;
import jp.galbevel.RobotLib.CRobotUtil;

/**
 * プレゼンテーション動作
 */
public class PresenMotion extends BaseMotion{

	/**
	 * Hands the motion controller, the shared stop flag and an eye colour to BaseMotion; no method
	 * here reads the eye colour, and this class adds no state of its own.
	 */
	public PresenMotion(CRobotMotion motion,AtomicBoolean isStopedMotion,Color eyeColor)
	{
		super(motion, isStopedMotion,eyeColor);
	}

	/**
	 * Sweeps to one side, to the mirrored side and back to rest: the first and eighth values go
	 * -130/120, then 130/-120, then 0/0, blocking 650 + 1150 + 650 = 2450 ms in total when not
	 * stopped.
	 */
	public void presen_n_2s_a() 
	{
		// Here the stop flag is checked before ServoOn, unlike the other methods, so a stop
		// already requested returns without turning the servos on.
		if(isStopedMotion.get())
		{
			// Calling stoppingMotion before returning means no later pose, including the rest
			// pose, is sent once a stop is seen.
			stoppingMotion();
			return;
		}

		CRobotPose pose = new CRobotPose();
		motion.ServoOn();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)-130,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)0,(short)120});
		// Each play is followed by a wait of the same length, so the next pose is sent only after
		// this transition's time has passed; without the wait the next pose would be sent at once.
		motion.play(pose, 650);
		CRobotUtil.wait(650);
		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)130,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)0,(short)-120});
		motion.play(pose, 1150);
		// No stop check follows, so once the check above passes the method always runs through to
		// the rest pose.
		CRobotUtil.wait(1150);

		pose = new CRobotPose();
		// Rest pose shared by every n method; the u methods end on the same values except -200 in
		// the seventh slot.
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)0,(short)0});
		motion.play(pose, 650);
		CRobotUtil.wait(650);
	}
	
	/**
	 * Changes only the seventh value, from -150 to 50 and back to 0, and keeps the other seven at
	 * their rest values; total blocking is 700 + 100 + 800 + 800 = 2400 ms.
	 */
	public void presen_n_2s_b() 
	{
		motion.ServoOn();

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		CRobotPose pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)-150,(short)0});
		motion.play(pose, 700);
		CRobotUtil.wait(700);
		// An extra 100 ms pause holds the reached pose before the stop check and the next move.
		CRobotUtil.wait(100);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)50,(short)0});
		motion.play(pose, 800);
		CRobotUtil.wait(800);

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)0,(short)0});
		motion.play(pose, 800);
		CRobotUtil.wait(800);

	}
	
	/**
	 * Five poses in which the first and sixth values swing to -120 and then to 120 between two
	 * wider poses; total blocking is 800 + 700 + 1100 + 150 + 700 + 1200 = 4650 ms.
	 */
	public void presen_n_4s_a() 
	{
		motion.ServoOn();
		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		CRobotPose pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-200,(short)-750,(short)200,(short)750,(short)0,(short)0,(short)30});
		motion.play(pose, 1000);
		// The wait is 200 ms shorter than the 1000 ms play time, so the stop check and the next
		// pose come before this transition's stated time has elapsed.
		CRobotUtil.wait(800);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)-120,(short)-110,(short)-850,(short)200,(short)500,(short)-120,(short)0,(short)100});
		motion.play(pose, 700);
		CRobotUtil.wait(700);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)120,(short)-200,(short)-500,(short)110,(short)740,(short)120,(short)0,(short)-100});
		motion.play(pose, 1100);
		CRobotUtil.wait(1100);

		// Holds the reached pose a further 150 ms before the next stop check.
		CRobotUtil.wait(150);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-200,(short)-740,(short)200,(short)740,(short)0,(short)0,(short)150});
		motion.play(pose, 800);
		// Again waits only 700 ms for an 800 ms play, then goes straight to the rest pose with no
		// stop check in between.
		CRobotUtil.wait(700);

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)0,(short)0});
		motion.play(pose, 1200);
		CRobotUtil.wait(1200);

	}

	/**
	 * Moves the seventh value through -70, 50 and -90 with the first value at -150, then repeats a
	 * similar pattern at 150 with the eighth value's sign flipped; total blocking is 700 + 800 +
	 * 300 + 900 + 800 + 300 + 700 = 4500 ms.
	 */
	public void presen_n_4s_b() 
	{
		motion.ServoOn();

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		CRobotPose pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)-150,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)-70,(short)130});
		motion.play(pose, 700);
		CRobotUtil.wait(700);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)-150,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)50,(short)150});
		motion.play(pose, 800);
		CRobotUtil.wait(800);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)-150,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)-90,(short)130});
		motion.play(pose, 900);
		// Only 300 ms of the 900 ms play is waited for, so the mirrored pose is sent while this
		// one is still within its stated transition time.
		CRobotUtil.wait(300);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)150,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)-70,(short)-130});
		motion.play(pose, 900);
		CRobotUtil.wait(900);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)150,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)50,(short)-150});
		motion.play(pose, 800);
		CRobotUtil.wait(800);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)100,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)-40,(short)-150});
		motion.play(pose, 800);
		// Waits 300 ms of an 800 ms play before the rest pose, which has no stop check before it.
		CRobotUtil.wait(300);

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)0,(short)0});
		motion.play(pose, 700);
		CRobotUtil.wait(700);

	}

	/**
	 * Three poses with the first value at -150, then three at 150 in which values two and three
	 * trade places with four and five, each negated. For example -760, -460, -100, 850 becomes
	 * 100, -850, 760, 460. Every play is waited out in full, giving 1200 + 600 + 800 + 1200 + 600
	 * + 800 + 1200 = 6400 ms.
	 */
	public void presen_n_6s_a() 
	{
		motion.ServoOn();

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		CRobotPose pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)-150,(short)-760,(short)-460,(short)-100,(short)850,(short)-120,(short)-130,(short)0});
		motion.play(pose, 1200);
		CRobotUtil.wait(1200);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)-150,(short)-760,(short)-460,(short)150,(short)600,(short)-120,(short)0,(short)0});
		motion.play(pose, 600);
		CRobotUtil.wait(600);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)-150,(short)-760,(short)-460,(short)0,(short)850,(short)-120,(short)-90,(short)0});
		motion.play(pose, 800);
		CRobotUtil.wait(800);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		// From here the first and sixth values change sign, while the seventh repeats the -130, 0,
		// -90 pattern used on the first side.
		pose.SetPose(SERVO_IDS,	new Short[] {(short)150,(short)100,(short)-850,(short)760,(short)460,(short)120,(short)-130,(short)0});
		motion.play(pose, 1200);
		CRobotUtil.wait(1200);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)150,(short)-150,(short)-600,(short)760,(short)460,(short)120,(short)0,(short)0});
		motion.play(pose, 600);
		CRobotUtil.wait(600);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)150,(short)0,(short)-850,(short)760,(short)460,(short)120,(short)-90,(short)0});
		motion.play(pose, 800);
		CRobotUtil.wait(800);

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)0,(short)0});
		motion.play(pose, 1200);
		CRobotUtil.wait(1200);
	
	}

	/**
	 * Keeps the first and sixth values at 0 and the eighth at 100 while the other values open and
	 * close; total blocking is 1000 + 700 + 1000 + 900 + 150 + 900 + 1200 = 5850 ms, shorter than
	 * presen_n_6s_a.
	 */
	public void presen_n_6s_b() 
	{
		motion.ServoOn();

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		CRobotPose pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-200,(short)-750,(short)200,(short)750,(short)0,(short)-120,(short)100});
		motion.play(pose, 1000);
		CRobotUtil.wait(1000);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-460,(short)-750,(short)460,(short)750,(short)0,(short)50,(short)100});
		motion.play(pose, 700);
		CRobotUtil.wait(700);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-200,(short)-750,(short)200,(short)750,(short)0,(short)-100,(short)100});
		motion.play(pose, 1000);
		CRobotUtil.wait(1000);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-300,(short)0,(short)300,(short)0,(short)0,(short)50,(short)100});
		motion.play(pose, 900);
		CRobotUtil.wait(900);

		// An extra 150 ms hold after the fourth pose, before the last stop check.
		CRobotUtil.wait(150);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-300,(short)-650,(short)300,(short)650,(short)0,(short)-100,(short)100});
		motion.play(pose, 900);
		CRobotUtil.wait(900);

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)0,(short)0});
		motion.play(pose, 1200);
		CRobotUtil.wait(1200);

	}

	/**
	 * Same poses and timings as presen_n_2s_a but with -200 in the seventh slot throughout; here
	 * the stop check comes after ServoOn.
	 */
	public void presen_u_2s_a() 
	{
		motion.ServoOn();

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		CRobotPose pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)-130,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)-200,(short)120});
		motion.play(pose, 650);
		CRobotUtil.wait(650);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)130,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)-200,(short)-120});
		motion.play(pose, 1150);
		CRobotUtil.wait(1150);

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)-200,(short)0});
		motion.play(pose, 650);
		CRobotUtil.wait(650);

	}

	/**
	 * Same shape and timing as presen_n_2s_b; the seventh value goes -270, -70, then -200 instead
	 * of -150, 50, 0.
	 */
	public void presen_u_2s_b() 
	{
		motion.ServoOn();

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		CRobotPose pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)-270,(short)0});
		motion.play(pose, 700);
		CRobotUtil.wait(700);
		CRobotUtil.wait(100);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)-70,(short)0});
		motion.play(pose, 800);
		CRobotUtil.wait(800);

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)-200,(short)0});
		motion.play(pose, 800);
		CRobotUtil.wait(800);

	}

	/**
	 * Same as presen_n_4s_a except that the seventh value is -200 in every pose, including the
	 * shortened waits after the first and fourth poses.
	 */
	public void presen_u_4s_a() 
	{
		motion.ServoOn();
		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		CRobotPose pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-200,(short)-750,(short)200,(short)750,(short)0,(short)-200,(short)30});
		motion.play(pose, 1000);
		CRobotUtil.wait(800);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)-120,(short)-110,(short)-850,(short)200,(short)500,(short)-120,(short)-200,(short)100});
		motion.play(pose, 700);
		CRobotUtil.wait(700);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)120,(short)-200,(short)-500,(short)110,(short)740,(short)120,(short)-200,(short)-100});
		motion.play(pose, 1100);
		CRobotUtil.wait(1100);

		CRobotUtil.wait(150);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-200,(short)-740,(short)200,(short)740,(short)0,(short)-200,(short)150});
		motion.play(pose, 800);
		CRobotUtil.wait(700);

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)-200,(short)0});
		motion.play(pose, 1200);
		CRobotUtil.wait(1200);

	}

	/**
	 * Same as presen_n_4s_b apart from the final pose, whose seventh value is -200 rather than 0,
	 * so it ends on the u rest pose.
	 */
	public void presen_u_4s_b() 
	{
		motion.ServoOn();

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		CRobotPose pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)-150,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)-70,(short)130});
		motion.play(pose, 700);
		CRobotUtil.wait(700);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)-150,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)50,(short)150});
		motion.play(pose, 800);
		CRobotUtil.wait(800);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)-150,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)-90,(short)130});
		motion.play(pose, 900);
		// As in the n version, only 300 ms of this 900 ms play is waited for before the mirrored
		// half starts.
		CRobotUtil.wait(300);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)150,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)-70,(short)-130});
		motion.play(pose, 900);
		CRobotUtil.wait(900);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)150,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)50,(short)-150});
		motion.play(pose, 800);
		CRobotUtil.wait(800);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)100,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)-40,(short)-150});
		motion.play(pose, 800);
		CRobotUtil.wait(300);

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)-200,(short)0});
		motion.play(pose, 700);
		CRobotUtil.wait(700);

	}


	/**
	 * Uses the poses and the 6400 ms timing of presen_n_6s_a, with the seventh value alternating
	 * between -270 and -120 instead of the n values.
	 */
	public void presen_u_6s_a() 
	{
		motion.ServoOn();

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		CRobotPose pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)-150,(short)-760,(short)-460,(short)-100,(short)850,(short)-120,(short)-270,(short)0});
		motion.play(pose, 1200);
		CRobotUtil.wait(1200);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)-150,(short)-760,(short)-460,(short)150,(short)600,(short)-120,(short)-120,(short)0});
		motion.play(pose, 600);
		CRobotUtil.wait(600);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)-150,(short)-760,(short)-460,(short)0,(short)850,(short)-120,(short)-270,(short)0});
		motion.play(pose, 800);
		CRobotUtil.wait(800);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)150,(short)100,(short)-850,(short)760,(short)460,(short)120,(short)-270,(short)0});
		motion.play(pose, 1200);
		CRobotUtil.wait(1200);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)150,(short)-150,(short)-600,(short)760,(short)460,(short)120,(short)-120,(short)0});
		motion.play(pose, 600);
		CRobotUtil.wait(600);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)150,(short)0,(short)-850,(short)760,(short)460,(short)120,(short)-270,(short)0});
		motion.play(pose, 800);
		CRobotUtil.wait(800);

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)-200,(short)0});
		motion.play(pose, 1200);
		CRobotUtil.wait(1200);

	}

	/**
	 * Uses the poses and the 5850 ms timing of presen_n_6s_b, with seventh values alternating
	 * between -270 and -100 and ending on the u rest pose.
	 */
	public void presen_u_6s_b() 
	{
		motion.ServoOn();

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		CRobotPose pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-200,(short)-750,(short)200,(short)750,(short)0,(short)-270,(short)100});
		motion.play(pose, 1000);
		CRobotUtil.wait(1000);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-460,(short)-750,(short)460,(short)750,(short)0,(short)-100,(short)100});
		motion.play(pose, 700);
		CRobotUtil.wait(700);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-200,(short)-750,(short)200,(short)750,(short)0,(short)-270,(short)100});
		motion.play(pose, 1000);
		CRobotUtil.wait(1000);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-300,(short)0,(short)300,(short)0,(short)0,(short)-100,(short)100});
		motion.play(pose, 900);
		CRobotUtil.wait(900);

		// An extra 150 ms hold before the final stop check, matching the n version.
		CRobotUtil.wait(150);

		if(isStopedMotion.get())
		{
			stoppingMotion();
			return;
		}

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-300,(short)-650,(short)300,(short)650,(short)0,(short)-270,(short)100});
		motion.play(pose, 900);
		CRobotUtil.wait(900);

		pose = new CRobotPose();
		pose.SetPose(SERVO_IDS,	new Short[] {(short)0,(short)-900,(short)-200,(short)900,(short)200,(short)0,(short)-200,(short)0});
		motion.play(pose, 1200);
		// The method returns only after this last wait, so the caller's thread stays blocked for
		// the whole sequence.
		CRobotUtil.wait(1200);

	}



}
