package jp.galbevel.sotatalk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.google.gson.Gson;

import jp.galbevel.RobotLib.CRobotMem;
import jp.galbevel.RobotLib.CSotaMotion;
import jp.galbevel.sotatalk.SpeechRecog.RecogResult;
import jp.galbevel.sotatalk.SpeechRecog.Sentence;
import jp.galbevel.sotatalk.SpeechRecog.SpeechRecogAbortException;
import jp.galbevel.sotatalk.SpeechRecog.Word;
import stubs.AppManager;

public class SpeechRecogTest {
	/**
	 * One temporary folder serves the whole class and is removed after it.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static AppManager app;
	/**
	 * JUnit makes a new instance per test, so each test gets a fresh SpeechRecog while the app
	 * manager is shared.
	 */
	private final SpeechRecog recog = new SpeechRecog(new CSotaMotion(new CRobotMem()));

	@BeforeClass
	public static void startAppManager() throws Exception {
		app = new AppManager(null);
	}

	@AfterClass
	public static void stopAppManager() throws Exception {
		app.close();
	}

	private static Word w(String label, String kana, String... types) {
		Word w = new Word();
		// Index 0 is the written label and index 1 the kana; a kana label may hold several
		// readings separated by commas, as getNames uses.
		w.Labels = new String[] { label, kana };
		w.types = types;
		return w;
	}

	private static Sentence s(double score, Word... words) {
		Sentence s = new Sentence();
		s.score = score;
		s.wordlist = Arrays.asList(words);
		return s;
	}

	private static RecogResult r(String basic, Sentence... sentences) {
		RecogResult r = new RecogResult();
		r.recognized = true;
		r.basicresult = basic;
		r.Sentencelist = Arrays.asList(sentences);
		return r;
	}

	private static RecogResult said(String text, String kana, double score) {
		return r(text, s(score, w(text, kana)));
	}

	/** Writes the results as the app manager's results file for this run (null: nobody speaks). */
	private static void feed(RecogResult... results) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), new Gson().toJson(results).getBytes(StandardCharsets.UTF_8));
		app.load(f);
	}

	/** J17 on results from a file: abort words, retry past a null reply, answers, name, parsers, language, stop. */
	@Test
	public void recognitionAndAnswersFromAppManager() throws Exception {
		// The results are taken in this order: ストップ aborts, null and もう一度 serve the two tries of
		// getResponse, はい gives yes, 田中です gives the name, then one result each for the time, the
		// date (used twice) and the number.
		feed(said("ストップ", "ストップ", 0.9), null, said("もう一度", "モウイチド", 0.9), said("はい", "ハイ", 0.9),
				r("田中です", s(0.8, w("田中", "タナカ", "名詞", "固有", "姓"), w("です", "デス", "助動詞"))),
				said("三時半", "サンジハン", 0.9), said("三月五日金曜日", "サンガツイツカキンヨービ", 0.9),
				said("二十五", "ニジューゴ", 0.9));
		recog.addAbortWords(new String[] { "ストップ", "やめて" });
		try {
			// The abort word in the first result ends the request with an exception whose message
			// is that word.
			recog.getRecognitionwithAbort(200);
			fail("no abort");
		} catch (SpeechRecogAbortException e) {
			assertEquals("ストップ", e.getMessage());
		}
		assertEquals("ストップ", recog.getAbortResult().getBasicResult());
		// With two tries, the null reply is retried and もう一度 is returned.
		assertEquals("もう一度", recog.getResponse(200, 2));
		assertEquals(SpeechRecog.ANSWER_YES, recog.getYesorNo(200, 1));
		// The name is the kana of the word typed noun, proper and surname.
		assertEquals("タナカ", recog.getName(200, 1));

		Calendar t = recog.getTime(recog.getRecognition(200));
		assertEquals(3, t.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, t.get(Calendar.MINUTE));
		// One result is read by both getDate and getDay, so no extra result is taken.
		RecogResult day = recog.getRecognition(200);
		Calendar d = recog.getDate(day);
		assertEquals(Calendar.MARCH, d.get(Calendar.MONTH));
		assertEquals(5, d.get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.FRIDAY, recog.getDay(day));
		assertEquals(Long.valueOf(25), recog.getNumber(recog.getRecognition(200)));

		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			recog.setLang("en-US");
		} finally {
			System.setOut(old);
		}
		// setLang's confirmation is only visible on stdout, so it is captured.
		assertTrue(buf.toString("UTF-8").contains("[Info][SpeechRecog]setLangSET_ASR_LANG en-US OK"));

		// results used up: the request waits up to its timeout, and stopping detection ends it
		final RecogResult[] got = new RecogResult[1];
		// The 10 s timeout outlasts the 5 s loop, so an ending within it must come from
		// stopRecognitionRequest.
		Thread listen = new Thread(() -> got[0] = recog.getRecognition(10000));
		long start = System.currentTimeMillis();
		listen.start();
		while (listen.isAlive() && System.currentTimeMillis() - start < 5000) {
			Thread.sleep(100);
			// Stop is sent again on every pass because the listener may not be waiting yet at the
			// first call.
			recog.stopRecognitionRequest();
			listen.join(200);
		}
		assertFalse(listen.isAlive());
		// A stopped request returns a result that is not recognized, rather than null.
		assertFalse(got[0].isRecognized());
	}

	@Test
	public void checkBestKanaSideWinsTieAndRegexMatchesWhole() {
		// The 0.9 sentence is the best one; the 0.5 sentence holds ネコ.
		RecogResult res = r("犬です", s(0.9, w("犬です", "イヌデス")), s(0.5, w("猫", "ネコ")));
		// 犬 and イヌ both appear in the best sentence, and the kana key is returned.
		assertEquals("イヌ", res.CheckBestContains(new String[] { "犬", "イヌ" }));
		// The empty key is passed over, and ネコ is only in the lower-scored sentence, so 犬 is
		// returned.
		assertEquals("犬", res.CheckBestContains(new String[] { "", "犬", "ネコ" }));
		// The pattern must match the whole text 犬です, so 犬 alone fails, while 犬.* matches and the
		// pattern itself is returned.
		assertNull(res.CheckBestMatch(new String[] { "犬" }));
		assertEquals("犬.*", res.CheckBestMatch(new String[] { "犬.*" }));
		assertNull(res.CheckBestContains(new String[] { "鳥" }));
	}

	@Test
	public void yesOrNoNeedsThreshold() throws Exception {
		feed(said("はい", "ハイ", 0.7), said("だめ", "ダメ", 0.9), said("はいそうです", "ハイソウデス", 0.45),
				r("はい", s(0.8, w("はい", "ハイ")), s(0.8, w("だめ", "ダメ"))));
		// This call must take the first two results, since the next call gets はいそうです and answers
		// yes; the last result, where yes and no tie at 0.8, gives null.
		assertEquals(SpeechRecog.ANSWER_NO, recog.getYesorNo(200, 2));
		assertEquals(SpeechRecog.ANSWER_YES, recog.getYesorNo(200, 1));
		assertNull(recog.getYesorNo(200, 1));
	}

	@Test
	public void nameNeedsNounProperAndSurnameOrGivenName() throws Exception {
		feed(r("花子", s(0.9, w("花子", "ハナコ", "名詞", "人名", "名"))),
				r("花子", s(0.9, w("花子", "ハナコ", "名詞", "固有", "人名", "名"))),
				r("田中", s(0.9, w("田中", "タナカ,ダナカ", "名詞", "固有", "人名", "姓"))));
		// The first 花子 lacks 固有 and is not taken as a name, so the second try returns ハナコ.
		assertEquals("ハナコ", recog.getName(200, 2));
		// The comma-separated kana splits into one name per reading.
		assertArrayEquals(new String[] { "タナカ", "ダナカ" }, recog.getNames(200, 1));
	}

	@Test
	public void numberReadsKanjiNumerals() {
		// 三百二十五 reads as 3*100 + 20 + 5 = 325, and the trailing 円 is ignored.
		assertEquals(Long.valueOf(325), recog.getNumber(said("三百二十五円", "", 0.9)));
		assertEquals(Long.valueOf(15), recog.getNumber(said("十五", "", 0.9)));
		// Text with no numeral gives 0, not null.
		assertEquals(Long.valueOf(0), recog.getNumber(said("こんにちは", "", 0.9)));
		// The higher-scored sentence (0.6, 五個) is read even though the basic result is empty.
		assertEquals(Long.valueOf(5), recog.getNumber(r("", s(0.4, w("三個", "")), s(0.6, w("五個", "")))));
	}

	private void assertTime(String text, int h, int m, int sec) {
		Calendar c = recog.getTime(said(text, "", 0.9));
		// Times are compared as seconds of the day, for example 3:15:20 gives 11720.
		assertEquals(text, h * 3600 + m * 60 + sec,
				c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND));
	}

	@Test
	public void timeFallsThroughToHour() {
		assertTime("三時十五分二十秒", 3, 15, 20);
		assertTime("十時五分です", 10, 5, 0);
		// 午後 adds no 12 hours: the result is 11:30.
		assertTime("午後十一時半", 11, 30, 0);
		// 五 without 分 sets no minutes, so only the hour counts.
		assertTime("九時五", 9, 0, 0);
		assertNull(recog.getTime(said("こんにちは", "", 0.9)));
	}

	@Test
	public void dateRelativeWordsWin() {
		// The index is the offset in days from today, 0 for 今日 to 3 for 明明後日; 明日の三月五日 shows that
		// the relative word beats the explicit date.
		String[] words = { "今日", "明日の三月五日", "明後日", "明明後日" };
		for (int i = 0; i < words.length; i++) {
			Calendar want = Calendar.getInstance();
			want.add(Calendar.DAY_OF_MONTH, i);
			Calendar c = recog.getDate(said(words[i], "", 0.9));
			assertEquals(words[i], want.get(Calendar.DAY_OF_YEAR), c.get(Calendar.DAY_OF_YEAR));
			// Dates come back at midnight.
			assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
		}
		// 二千二十四 reads as 2000 + 20 + 4 = 2024.
		Calendar c = recog.getDate(said("二千二十四年十二月三十一日", "", 0.9));
		assertEquals(2024, c.get(Calendar.YEAR));
		assertEquals(Calendar.DECEMBER, c.get(Calendar.MONTH));
		assertEquals(31, c.get(Calendar.DAY_OF_MONTH));
	}
}
