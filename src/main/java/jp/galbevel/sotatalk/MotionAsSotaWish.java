package jp.galbevel.sotatalk;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import jp.galbevel.RobotLib.CRobotMotion;
import jp.galbevel.RobotLib.CRobotUtil;
import jp.galbevel.RobotLib.CWavePlayer;
import jp.galbevel.sotatalk.motion.CallMotion;
import jp.galbevel.sotatalk.motion.HelloMotion;
import jp.galbevel.sotatalk.motion.LowMotion;
import jp.galbevel.sotatalk.motion.PresenMotion;
import jp.galbevel.sotatalk.motion.TalkMotion;

/**
 * Speaks a WAV file while motion patterns of one type play. A type is a method prefix of the
 * motion classes (talk, hello, call, low, presen_n, presen_u); the length in a method's name
 * (talk_4s_1 lasts about 4 s) picks the patterns that fit the sound left.
 */
public class MotionAsSotaWish {
	private static final String TAG = MotionAsSotaWish.class.getSimpleName();
	private static final Class<?>[] MOTION_CLASSES = {TalkMotion.class, HelloMotion.class, CallMotion.class,
			LowMotion.class, PresenMotion.class};
	private static final Color EYE_COLOR = Color.WHITE;

	private final CRobotMotion motion;
	private final Random random = new Random();

	public MotionAsSotaWish(CRobotMotion motion) {
		this.motion = motion;
	}

	/** Plays the file and returns when the sound has ended and the motion has come to the rest pose. */
	public void SayFile(String wavPath, String motionType) {
		final AtomicBoolean isStopedMotion = new AtomicBoolean(false);
		CWavePlayer player;
		long lengthMsec;
		try {
			AudioInputStream ais = AudioSystem.getAudioInputStream(new File(wavPath));
			lengthMsec = (long) (ais.getFrameLength() * 1000 / ais.getFormat().getFrameRate());
			player = new CWavePlayer(ais);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		final long endTime = System.currentTimeMillis() + lengthMsec;
		Thread motionThread = null;
		final Pattern pattern = Pattern.compile("^" + Pattern.quote(motionType) + "_(\\d+)s_");
		final Object target = createMotion(pattern, isStopedMotion);
		if (target == null) {
			CRobotUtil.Log(TAG, "no motion : " + motionType);
		} else {
			motionThread = new Thread(new Runnable() {
				public void run() {
					while (!isStopedMotion.get()) {
						Method m = choosePattern(target, pattern, endTime - System.currentTimeMillis());
						CRobotUtil.Log(TAG, "motion : " + m.getName());
						try {
							m.invoke(target);
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
					}
					// A pattern past its last stop check when the sound ended finishes in its own
					// closing pose; called with the flag set, a pattern only takes the rest pose.
					try {
						choosePattern(target, pattern, 0).invoke(target);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			motionThread.start();
		}
		CRobotUtil.wait((int) lengthMsec);
		while (player.isUsed()) {
			CRobotUtil.wait(20);
		}
		isStopedMotion.set(true);
		if (motionThread != null) {
			try {
				motionThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/** The motion class that has patterns of the type, or null for an unknown type. */
	private Object createMotion(Pattern pattern, AtomicBoolean isStopedMotion) {
		for (Class<?> c : MOTION_CLASSES) {
			for (Method m : c.getMethods()) {
				if (pattern.matcher(m.getName()).find()) {
					try {
						return c.getConstructor(CRobotMotion.class, AtomicBoolean.class, Color.class)
								.newInstance(motion, isStopedMotion, EYE_COLOR);
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
			}
		}
		return null;
	}

	/**
	 * A random one among the longest patterns that fit in leftMsec; the shortest ones when none
	 * fits, so that the sound's end always finds a pattern to stop.
	 */
	private Method choosePattern(Object target, Pattern pattern, long leftMsec) {
		int best = -1;
		int shortest = Integer.MAX_VALUE;
		List<Method> bestList = new ArrayList<Method>();
		List<Method> shortestList = new ArrayList<Method>();
		for (Method m : target.getClass().getMethods()) {
			Matcher matcher = pattern.matcher(m.getName());
			if (!matcher.find()) {
				continue;
			}
			int sec = Integer.parseInt(matcher.group(1));
			if (sec * 1000L <= leftMsec && sec >= best) {
				if (sec > best) bestList.clear();
				best = sec;
				bestList.add(m);
			}
			if (sec <= shortest) {
				if (sec < shortest) shortestList.clear();
				shortest = sec;
				shortestList.add(m);
			}
		}
		List<Method> list = bestList.isEmpty() ? shortestList : bestList;
		return list.get(random.nextInt(list.size()));
	}
}
