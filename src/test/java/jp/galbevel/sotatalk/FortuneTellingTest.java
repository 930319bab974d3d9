package jp.galbevel.sotatalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jp.galbevel.sotatalk.FortuneTelling.FortuneTellingResponse;
import stubs.CloudServer;

public class FortuneTellingTest {
	private static File seDir;
	private static CloudServer cloud;

	@BeforeClass
	public static void setUp() throws Exception {
		seDir = Files.createTempDirectory("cloudse").toFile();
		cloud = new CloudServer(seDir, new File(seDir, "usage.csv"));
	}

	@AfterClass
	public static void tearDown() {
		cloud.close();
		seDir.delete();
	}

	/** J21: the fortune of a birthday and a day comes back parsed; main prints today's for 1980-01-01. */
	@Test
	public void fortuneOfTwoDatesAndMainPrintsTodays() throws Exception {
		SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd");
		Date birthday = ymd.parse("19800101");
		FortuneTellingResponse r = FortuneTelling.postFortuneTelling(birthday, ymd.parse("20240615"));
		for (String s : new String[] {r.message, r.luckyitems, r.money, r.work, r.love, r.synthesis}) {
			assertNotNull(s);
		}
		FortuneTellingResponse same = FortuneTelling.postFortuneTelling(birthday, ymd.parse("20240615"));
		assertEquals(r.message + r.luckyitems, same.message + same.luckyitems);
		// Each of these changes only one date by one day, so each date is shown to count on its
		// own.
		assertNotEquals(r.message, FortuneTelling.postFortuneTelling(birthday, ymd.parse("20240616")).message);
		assertNotEquals(r.message, FortuneTelling.postFortuneTelling(ymd.parse("19800102"), ymd.parse("20240615")).message);

		FortuneTellingResponse today = FortuneTelling.postFortuneTelling(birthday, new Date());
		PrintStream out = System.out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Autoflush and UTF-8 ensure the captured bytes are complete and decode with the same
		// charset below.
		System.setOut(new PrintStream(bos, true, "UTF-8"));
		try {
			FortuneTelling.main(new String[0]);
		} finally {
			// Restored in finally, so a failing main cannot leave System.out captured for later
			// tests.
			System.setOut(out);
		}
		List<String> lines = Arrays.asList(bos.toString("UTF-8").split("\n"));
		int i = lines.indexOf(today.message);
		// The lucky items are expected on the line right after the message, and the whole output
		// is shown if the check fails.
		assertTrue(bos.toString("UTF-8"), i >= 0 && today.luckyitems.equals(lines.get(i + 1)));
	}
}
