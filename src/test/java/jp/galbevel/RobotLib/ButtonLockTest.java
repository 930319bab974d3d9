/*
 * Checks that locking and unlocking the buttons each send a command to the app manager and that
 * the reply shows up in the log. The app manager is started once for the class and closed
 * afterwards.
 */
package jp.galbevel.RobotLib;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.AppManager;

public class ButtonLockTest {
	private static AppManager app;

	@BeforeClass
	public static void startAppManager() throws Exception {
		app = new AppManager(null);
	}

	@AfterClass
	public static void stopAppManager() throws Exception {
		app.close();
	}

	/** J5: lock and unlock reach the app manager, and its reply is logged. */
	@Test
	public void lockAndUnlockLogTheReply() throws Exception {
		ButtonLock lock = new ButtonLock();
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The log goes to System.out, so it is captured here; the finally block puts the old
		// stream back even if a call throws.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			lock.lockButton();
			lock.unlockButton();
		} finally {
			System.setOut(old);
		}
		String log = buf.toString("UTF-8");
		// The captured log is the failure message, so a failing run shows what was actually
		// printed.
		assertTrue(log, log.contains("[Info][ButtonLock][sendCommand] BUTTON_LOCK: buttons locked OK"));
		assertTrue(log, log.contains("[Info][ButtonLock][sendCommand] BUTTON_UNLOCK: buttons unlocked OK"));
	}
}
