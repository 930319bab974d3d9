/*
 * Writes a usage CSV into a temporary directory, serves it through CloudServer and checks the
 * month and day counts and percentages that UseRatio reports per target. A second test closes the
 * server to check the failure results. The static dir, usage and cloud are shared by both tests
 * and by tearDown, so the server must be running again when each test ends.
 */
package jp.galbevel.sotatalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jp.galbevel.sotatalk.UseRatio.UseRatioData;
import stubs.CloudServer;

public class UseRatioTest {
	private static File dir, usage;
	private static CloudServer cloud;
	/** Uses this month that are not today: one when today is not the 1st. */
	private static int earlier;

	@BeforeClass
	public static void setUp() throws Exception {
		dir = Files.createTempDirectory("useratio").toFile();
		usage = new File(dir, "usage.csv");
		LocalDate today = LocalDate.now();
		// On the 1st, today.withDayOfMonth(1) is today itself, so that extra line would also count
		// as a day use. It is skipped and earlier stays 0.
		earlier = today.getDayOfMonth() > 1 ? 1 : 0;
		StringBuilder sb = new StringBuilder();
		// 1001 gets three plain lines for today, one for last month and one with a third field.
		// The expected 3 and 3 show that the last two are left out of both counts.
		sb.append("1001,").append(today).append('\n').append("1001,").append(today).append('\n');
		sb.append("1001,").append(today).append('\n').append("1002,").append(today).append('\n');
		sb.append("1001,").append(today.minusMonths(1)).append('\n');
		sb.append("1003,").append(today).append('\n');
		sb.append("1001,").append(today).append(",0123FFFF\n");
		if (earlier > 0) {
			sb.append("1002,").append(today.withDayOfMonth(1)).append('\n');
		}
		Files.write(usage.toPath(), sb.toString().getBytes("UTF-8"));
		cloud = new CloudServer(dir, usage);
	}

	@AfterClass
	public static void tearDown() {
		cloud.close();
		usage.delete();
		dir.delete();
	}

	private static void check(UseRatioData d, int target, int month, int day, int monthAllowance, int dayAllowance) {
		assertEquals(target, d.targetCode);
		assertEquals(month, d.cntMonthUse);
		assertEquals(day, d.cntDayUse);
		// The percentage is count * 100 / allowance. For example, 3 uses against an allowance of
		// 300 give 1.0.
		assertEquals(month * 100f / monthAllowance, d.monthRatioPercent, 1e-4);
		assertEquals(day * 100f / dayAllowance, d.datyRatioPercent, 1e-4);
	}

	/** J22: each getter returns the entry counted for its target; the pair comes as speech, then TTS. */
	@Test
	public void useRatiosCountedByTheCloud() {
		UseRatio ur = new UseRatio();
		check(ur.getSpeechRecogUseRatio(), 1001, 3, 3, CloudServer.SPEECH_RECOG_MONTH, CloudServer.SPEECH_RECOG_DAY);
		// 1002's month count gains the line dated the 1st, which is not a use today.
		check(ur.getTTSUseRatio(), 1002, 1 + earlier, 1, CloudServer.TTS_MONTH, CloudServer.TTS_DAY);
		UseRatioData[] both = ur.getSpeechRecogAndTTSUseRatio();
		assertEquals(2, both.length);
		check(both[0], 1001, 3, 3, CloudServer.SPEECH_RECOG_MONTH, CloudServer.SPEECH_RECOG_DAY);
		check(both[1], 1002, 1 + earlier, 1, CloudServer.TTS_MONTH, CloudServer.TTS_DAY);
	}

	/** With the server down the single getters give null and the pair an empty array. */
	@Test
	public void serverDownGivesNullAndEmpty() throws Exception {
		// JUnit fixes no test order, so the finally block starts the server again for the other
		// test and for tearDown's close.
		cloud.close();
		try {
			UseRatio ur = new UseRatio();
			assertNull(ur.getSpeechRecogUseRatio());
			assertNull(ur.getTTSUseRatio());
			assertEquals(0, ur.getSpeechRecogAndTTSUseRatio().length);
		} finally {
			cloud = new CloudServer(dir, usage);
		}
	}
}
