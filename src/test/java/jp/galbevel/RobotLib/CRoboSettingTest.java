/*
 * Tests loading the settings JSON into CRoboSetting, along with three CRobotUtil helpers: the
 * debug log switch, the one-shot timer, and the date string. Each settings case writes its text to
 * a temporary file through file and loads it back.
 */
package jp.galbevel.RobotLib;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.google.gson.JsonSyntaxException;

/** J8: the settings file; CRobotUtil's debug log, one-shot timer, date string. */
public class CRoboSettingTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the text as UTF-8 into a new file in the rule's folder, which is removed after each
	 * test, and returns the file's path.
	 */
	String file(String text) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.getPath();
	}

	@Test
	public void loadSettingFileFillsFieldsAndKeepsDefaults() throws Exception {
		// Single-quoted JSON is accepted. yawID and min are given as strings, and value exceeds
		// the int range, so it must land in a long.
		CRoboSetting s = CRoboSetting.LoadSettingFile(file("{'Model':'RobotA','ServoBusNum':6,"
				+ "'ServoSettings':[{'id':3,'readAngleEn':true,'min':-1200}],"
				+ "'HeadSetting':{'yawID':'6','pitchFaceTrack':{'min':'-300'}},"
				+ "'I2CDeviceSettings':[{'i2cAddress':64,'params':[{'address':4096,'value':4294967295}]}]}"));
		assertEquals("RobotA", s.Model);
		assertEquals(6, s.ServoBusNum);
		assertEquals(1, s.ServoSendEN); // not in the file: the default stays
		assertTrue(s.ServoSettings[0].id == 3 && s.ServoSettings[0].readAngleEn && s.ServoSettings[0].min == -1200);
		// Joined into one string, the assertion holds whether the two fields are held as strings
		// or numbers.
		assertEquals("6 -300", s.HeadSetting.yawID + " " + s.HeadSetting.pitchFaceTrack.min);
		assertTrue(s.I2CDeviceSettings[0].i2cAddress == 64 && s.I2CDeviceSettings[0].params[0].value == 4294967295L);
	}

	@Test
	public void missingFileGivesNullAndMalformedJsonThrows() throws Exception {
		assertNull(CRoboSetting.LoadSettingFile(tmp.getRoot() + "/none.conf"));
		try {
			// Unclosed JSON must throw rather than return null, which is kept for a missing file.
			CRoboSetting.LoadSettingFile(file("{'Model': ["));
			fail();
		} catch (JsonSyntaxException e) {
		}
	}

	@Test
	public void utilDebugLogOneShotTimerAndDate() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			CRobotUtil.Debug("h1", "off until enabled");
			CRobotUtil.setDebugOut("h1", true);
			CRobotUtil.Debug("h1", "on");
		} finally {
			System.setOut(out);
		}
		// Only the message logged after setDebugOut appears, in the form [Debug][tag]message
		// followed by a newline.
		assertEquals("[Debug][h1]on\n", buf.toString("UTF-8"));

		AtomicInteger runs = new AtomicInteger();
		new CRobotUtil.OneShotTimerTask(50) {
			public void exec() {
				runs.incrementAndGet();
			}
		};
		// Waits 300 ms, six times the 50 ms delay, so a second run would be counted if the timer
		// repeated.
		CRobotUtil.wait(300);
		assertEquals(1, runs.get());
		// an app.properties without the TimeZone key gives the JVM's zone
		File prop = new File(CRobotUtil.APP_PROP_FILEPATH);
		// The test is skipped when a real properties file exists, so it is never overwritten or
		// deleted.
		assumeFalse(prop.exists());
		prop.getParentFile().mkdirs();
		Files.write(prop.toPath(), "Other=1\n".getBytes("UTF-8"));
		// Cleared before and after, so getTimeZone reads the file and other code does not keep the
		// zone found here.
		CRobotUtil.timezone = null;
		try {
			assertTrue(CRobotUtil.getDateString().matches("\\d{4}年\\d{1,2}月\\d{1,2}日[日月火水木金土]曜日"));
			assertEquals(TimeZone.getDefault(), CRobotUtil.getTimeZone());
		} finally {
			prop.delete();
			CRobotUtil.timezone = null;
		}
	}
}
