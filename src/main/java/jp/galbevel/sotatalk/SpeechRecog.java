/*
 * Wraps a speech-recognition service reached through TCPIPClient at localhost and turns its
 * answers into values a robot dialogue can use: free text, names, yes or no, clock times, dates,
 * weekdays and kanji numerals. Every recognition goes through getRecognitionwithAbort, which sends
 * one request, logs the scored candidates and checks them against the instance's abort words. On a
 * hit it stores the result in AbortResult and throws; the non-throwing wrappers catch that. The
 * parsing helpers work on RecogResult's score maps, in which each candidate sentence's text is
 * tied to its best score.
 */
package jp.galbevel.sotatalk;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.galbevel.RobotLib.CRobotMotion;
import jp.galbevel.RobotLib.CRobotUtil;
import jp.galbevel.network.AppMngRequest;
import jp.galbevel.network.TCPIPClient;

/**
 * Each instance holds its own abort-word list and last abort result, so abort words added to one
 * instance do not affect another.
 */
public class SpeechRecog {
	private final static String TAG = "SpeechRecog";
	CRobotMotion motion;

	public SpeechRecog(CRobotMotion m) {
		motion = m;
		CRobotUtil.Log(TAG, "SpeechRecog");
		// The list starts empty rather than null, so checkAbort can call toArray before any abort
		// word is added.
		AbortWords = new ArrayList<String>();
	}


	/**
	 * The message is the abort word that matched, as returned by checkAbort.
	 */
	public static class SpeechRecogAbortException extends Exception {

		private static final long serialVersionUID = -7079665685505512792L;

		public SpeechRecogAbortException(String what) {
			super(what);
		}

	}

	/**
	 * Holds the recognized result that triggered the most recent abort; it is only replaced by a
	 * later abort, so after a normal recognition it still shows the earlier one.
	 */
	RecogResult AbortResult = null;

	public RecogResult getAbortResult() {
		return AbortResult;
	}

	ArrayList<String> AbortWords;

    /**
     * Words are appended as given, duplicates included; the null guard lets this run even if the
     * list was never created.
     */
    public void addAbortWords(String words[]){
        if(AbortWords == null){
            AbortWords = new ArrayList<String>();
        }
        for(String word:words){
            AbortWords.add(word);
        }
    }

	public void addAbortWord(String word) {
        addAbortWords(new String[]{word});
	}

	public void clearAbortWords() {
		AbortWords = new ArrayList<String>();
	}

	/**
	 * Returns the abort word found in a recognized result, or null. A whole-string regex match
	 * (CheckBestMatch) wins over a substring hit, so abort words are also read as regular
	 * expressions.
	 */
	private String checkAbort( RecogResult result) {

		if (result == null)
			return null;

		if (result.isRecognized() == false)
			return null;

		String ContainsMatch = result.CheckBestContains(AbortWords
				.toArray(new String[0]));
		String match = result.CheckBestMatch(AbortWords.toArray(new String[0]));
		if (match != null)
			return match;
		if (ContainsMatch != null)
			return ContainsMatch;
		return null;
	}

	/**
	 * Filled by deserialization from the service. Sentencelist holds the candidate sentences;
	 * index 0 of each word's Labels feeds the plain-text methods and index 1 the Kana ones.
	 */
	public static class RecogResult implements Serializable {

		private static final long serialVersionUID = -796158503525964488L;
		public boolean recognized = false;
		public String basicresult = null;
		public List<Sentence> Sentencelist;

		public String detectLang=null;

		public boolean isRecognized() {
			return recognized;
		}

		public String getBasicResult() {
			return basicresult;
		}

		public List<Sentence> getSentencelist() {
			return Sentencelist;
		}

		public HashMap<String, Double> getResultWithScore() {
			return getMap(0);
		}

		public HashMap<String, Double> getResultKanaWithScore() {
			return getMap(1);
		}

		/**
		 * Builds each sentence's text by joining labels[pos] of its words, then keeps one entry
		 * per distinct text at its highest score; e.g. two candidates that both join to "ハイ",
		 * scored 0.6 and 0.9, give a single key at 0.9.
		 */
		private HashMap<String, Double> getMap(int pos) {
			HashMap<String, Double> scoreMap = new HashMap<String, Double>();
			for (Sentence sentence : Sentencelist) {
				String s_text = "";
				List<Word> word_list = sentence.getWordlist();
				for (Word word : word_list) {
					s_text += word.getLabels()[pos];
				}

				Double score = scoreMap.get(s_text);
				if(score == null){
					scoreMap.put(s_text, sentence.getScore());
				}else{
					if(score < sentence.getScore()){
						scoreMap.put(s_text, sentence.getScore());
					}
				}

			}
			for(String string:scoreMap.keySet()){
			        CRobotUtil.Debug(TAG,string);
			}
			return scoreMap;

		}

        /**
         * Keys come out in HashMap iteration order, not ordered by score.
         */
        public String[] getStrings(int pos){
            HashMap<String,Double> scoreMap = getMap(pos);
            if(scoreMap != null)
                return scoreMap.keySet().toArray(new String[0]);
            return null;
        }

		public String[] getStrings() {
            return getStrings(0);
		}

        public String[] getStringsKana() {
            return getStrings(1);
        }

		public String CheckBestContains(String strs[]) {
			return CheckBest(strs, false);
		}

		public String CheckBestMatch(String strs[]) {
			return CheckBest(strs, true);
		}

		/**
		 * Searches both the text map and the kana map for the best-scoring candidate that contains
		 * (useRegex false) or wholly matches (useRegex true) one of strs, and returns that element
		 * of strs. Scores must beat 0.0 to count, and a strict comparison lets the earlier strs
		 * index keep a tie. Empty entries are skipped.
		 */
		public String CheckBest(String strs[], boolean useRegex) {
			if (!recognized)
				return null;
			if (strs == null)
				return null;

			HashMap<String, Double> recog_result = getMap(0);
            HashMap<String, Double> recog_result_kana = getMap(1);

			double max = 0.0;
			int max_pos = -1;
			for (int i = 0; i < strs.length; i++) {
				if (strs[i].length() > 0) {
					for (String rec : recog_result.keySet()) {
						if (!useRegex) {
							if (rec.contains(strs[i])){
							        if(max < recog_result.get(rec) ){
							        max_pos = i;
							        max = recog_result.get(rec);
							        }
							}
						} else {
							if (rec.matches(strs[i]))
                                if(max < recog_result.get(rec) ){
                                    max_pos = i;
                                    max = recog_result.get(rec);
                                }
						}
					}
				}
			}

            double max_kana = 0.0;
            int max_pos_kana = -1;
            for (int i = 0; i < strs.length; i++) {
                if (strs[i].length() > 0) {
                    for (String rec : recog_result_kana.keySet()) {
                        if (!useRegex) {
                            if (rec.contains(strs[i])){
                                if(max_kana < recog_result_kana.get(rec) ){
                                    max_pos_kana = i;
                                    max_kana = recog_result_kana.get(rec);
                                }
                            }
                        } else {
                            if (rec.matches(strs[i]))
                                if(max_kana < recog_result_kana.get(rec) ){
                                    max_pos_kana = i;
                                    max_kana = recog_result_kana.get(rec);
                                }
                        }
                    }
                }
            }
            CRobotUtil.Debug(TAG,"max_pos "+max_pos);
            CRobotUtil.Debug(TAG,"max_pos_kana "+max_pos_kana);
            CRobotUtil.Debug(TAG,"max "+max);
            CRobotUtil.Debug(TAG,"max_kana "+max_kana);

            // The map with the higher best score decides, and a tie goes to kana. E.g. strs
            // {"ハイ","イイエ"}, no text hit (max 0.0) and kana "ハイ" at 0.9 (max_kana 0.9) returns
            // "ハイ".
            if(max> max_kana) {
                if (max_pos >= 0) {
                    CRobotUtil.Debug(TAG, "ret" + strs[max_pos]);
                    return strs[max_pos];
                } else if (max_pos_kana >= 0) {
                    CRobotUtil.Debug(TAG, "ret " + strs[max_pos_kana]);
                    return strs[max_pos_kana];
                }
            }else{
                if (max_pos_kana >= 0) {
                    CRobotUtil.Debug(TAG, "ret " + strs[max_pos_kana]);
                    return strs[max_pos_kana];
                } else if (max_pos >= 0) {
                    CRobotUtil.Debug(TAG, "ret" + strs[max_pos]);
                    return strs[max_pos];
                }
            }

            CRobotUtil.Debug(TAG, "ret " + null);
            return null;

		}

	}

	/**
	 * One recognition candidate: its score and its words in spoken order.
	 */
	public static class Sentence implements Serializable {

		private static final long serialVersionUID = 8548691360696851316L;
		public double score;
		public List<Word> wordlist;

		public double getScore() {
			return score;
		}

		public List<Word> getWordlist() {
			return wordlist;
		}

        /**
         * Collects the first label of each word, skipping words whose Labels is null or empty.
         */
        public String[] getWordListBasic(){
            ArrayList<String> ret = new ArrayList<>();
            for(Word word:wordlist){
                String labels[] = word.getLabels();
                if(labels != null) {
                    if (labels.length > 0) {
                        ret.add(labels[0]);
                    }
                }
            }
            return ret.toArray(new String[0]);
        }

	}

	/**
	 * Labels holds parallel forms of the word; types holds part-of-speech strings, which
	 * getNamesProc reads.
	 */
	public static class Word implements Serializable {

		private static final long serialVersionUID = -6087692949797383123L;
		public String[] Labels;
		public String[] types;

		public String[] getLabels() {
			return Labels;
		}

		public String[] getTypes() {
			return types;
		}
	}

	/**
	 * An abort does not reach the caller as an exception; the stored abort result is returned in
	 * place of the normal result.
	 */
	public RecogResult getRecognition(int timeout) {
		RecogResult result=null;
		try {
			result = getRecognitionwithAbort(timeout);
		} catch (SpeechRecogAbortException e) {
			e.printStackTrace();
			result = AbortResult;
		}

		return result;
	}

	/**
	 * Any transport or cast exception returns null, while an empty reply becomes a RecogResult
	 * that is not recognized, so callers must handle both.
	 */
	public RecogResult getRecognitionwithAbort(int timeout)
			throws SpeechRecogAbortException {
		AppMngRequest.ASRRequest rq = new AppMngRequest.ASRRequest();
		rq.timeout = timeout;
		RecogResult result;
		try {
			// The client call is allowed an extra 10000 beyond the recognition timeout that goes
			// into the request.
			result = (RecogResult) TCPIPClient.getObject("localhost", 6495,
					timeout + 10000, rq.getJsonRequest());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (result == null) {
			result = new RecogResult();
			result.recognized = false;
			CRobotUtil.Log(TAG, "[getRecognition] null");
			// The pause comes before returning an empty reply, so the retry loops below do not
			// issue their next request at once.
			CRobotUtil.wait(500);
		} else if (result.isRecognized() == true) {

			HashMap<String, Double> map = result
					.getResultWithScore();
			for (String str : map.keySet()) {
				CRobotUtil.Log(TAG,
						"[getRecognition][Score:" + map.get(str) + "]" + str);
			}
			CRobotUtil.Log(TAG,
					"[getRecognition][BasicResult] " + result.getBasicResult());
			// Abort words are checked only on recognized results; the exception is thrown after
			// AbortResult is set, so getAbortResult sees it in the catch block.
			String abortstr = checkAbort(result);
			if (abortstr != null) {
				AbortResult = result;
				CRobotUtil.Log(TAG, "[getRecognition][Abort]");
				throw new SpeechRecogAbortException(abortstr);
			}
		} else {
			CRobotUtil.Log(TAG, "[getRecognition] null");
		}
		return result;
	}

	/**
	 * Sends a VAD_STOP_DETECT command; failures are printed and the method returns normally.
	 */
	public void stopRecognitionRequest(){
		AppMngRequest.JsonRequest rq = new AppMngRequest.JsonRequest();		rq.cmd="VAD_STOP_DETECT";

		String result=null;
		try {
			result = (String)TCPIPClient.getObject("localhost", 6495, 10000, new Gson().toJson(rq));
			CRobotUtil.Log(TAG, "stopRecognitionRequest" + result);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * retry is capped at 10, and zero or negative gives no attempt and null. The first recognized
	 * result's basic text is returned; null and unrecognized results use up an attempt.
	 */
	public String getResponsewithAbort(int timeout, int retry)
			throws SpeechRecogAbortException {
		if (retry > 10)
			retry = 10;

		for (int i = 0; i < retry; i++) {

			RecogResult result = getRecognitionwithAbort(timeout);

			if (result == null)
				continue;
			if (result.isRecognized() == false) {
				continue;
			}
			return result.getBasicResult();
		}
		return null;

	}

	/**
	 * Unlike getRecognition, an abort here yields null, not the abort result.
	 */
	public String getResponse(int timeout, int retry) {
		try {
			return getResponsewithAbort(timeout, retry);
		} catch (SpeechRecogAbortException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Sends the language setting; any error is only printed.
	 */
	public void setLang(String lang) {
		AppMngRequest.SetASRLangRequest rq = new AppMngRequest.SetASRLangRequest();
		rq.lang = lang;
		try {
			String result = (String) TCPIPClient.getObject("localhost", 6495,
					10000, rq.getJsonRequest());
			CRobotUtil.Log(TAG, "setLang" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getNamewithAbort(int timeout, int retry)
			throws SpeechRecogAbortException {
		String ret[] = getNameswithAbort(timeout, retry);

		// Keeps only the first name when the label held a comma-separated list.
		return (ret != null) ? ret[0] : null;
	}

	public String getName(int timeout, int retry) {
		String ret[] = getNames(timeout, retry);

		return (ret != null) ? ret[0] : null;
	}

	/**
	 * Repeats recognition, up to 10 tries, until getNamesProc finds a name. An abort from any
	 * attempt ends the loop by propagating.
	 */
	public String[] getNameswithAbort(int timeout, int retry)
			throws SpeechRecogAbortException {
		String ret[] = null;
		if (retry > 10)
			retry = 10;

		for (int i = 0; i < retry; i++) {

			RecogResult result = getRecognitionwithAbort(timeout);

			if (result == null)
				continue;

			if (result.isRecognized() == false) {
				continue;
			}

			ret = getNamesProc(result);
			if (ret != null)
				return ret;
		}
		return ret;
	}

	public String[] getNames(int timeout, int retry) {
		try {
			return getNameswithAbort(timeout, retry);
		} catch (SpeechRecogAbortException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Scans sentences in list order, not by score, and takes the reading label (index 1) of the
	 * first word whose type bits are exactly noun+proper+surname (0x07) or noun+proper+given name
	 * (0x0B). E.g. types {"名詞","固有","人名","名"} set 0x01, 0x02, nothing, 0x08, giving 0x0B.
	 */
	private static String[] getNamesProc(RecogResult result) {
		CRobotUtil.Log(TAG, "getName");

		if (result != null) {
			if (result.isRecognized() == true) {

				List<Sentence> sentence_list = result.getSentencelist();
				CRobotUtil.Debug(TAG, "sentense list " + sentence_list.size());

				// 名詞,固有,人名,名
				String name = null;
				for (Sentence sentence : sentence_list) {
					List<Word> word_list = sentence.getWordlist();
					for (Word word : word_list) {
						String types[] = word.getTypes();
						int flags = 0;
						for (String type : types) {
							CRobotUtil.Debug(TAG, type);

							// "名" must be the whole type, so "名詞" and "人名" don't set its bit. The
							// else-if chain lets each type string set at most one bit.
							if (type.contains("名詞")) {
								flags |= 0x01;
							} else if (type.contains("固有")) {
								flags |= 0x02;
							} else if (type.contains("姓")) {
								flags |= 0x04;
							} else if (type.equals("名")) {
								flags |= 0x08;
							}

						}
						CRobotUtil.Debug(TAG, "flags " + flags);
						// An exact comparison rejects words with extra bits, such as both surname
						// and given name (0x0F).
						if (flags == 0x07 || flags == 0x0B) {
							name = word.getLabels()[1];
							// This leaves only the word loop; the check below then returns for
							// this sentence.
							break;
						}
					}
					if (name != null) {

                        // A reading with commas is returned as several names.
                        if(name.contains(",")){
                            return name.split(",");
                        }else {
                            return new String[]{name};
                        }
                    }
				}

				return null;
			}
		}
		return null;
	}

	/**
	 * Matched as substrings of the kana candidates, so one candidate can hit several entries and
	 * add its score once for each; e.g. "イイヨ" contains both "イイヨ" and "イヨ".
	 */
	private static final String Yeslsit[] = { "ハイ", "ハーイ", "イエス", "ｙｅｓ",
			"ソウデス", "ソウダヨ", "オッケー", "OK", "ＯＫ", "ｏｋ", "イイデス", "イーヨ",
			"イイヨ", "イヨ", "イーオー", "イヨウ", "ウン", "アッテル", "アッテマ", "ドウゾ"};
	/**
	 * "イエ" also occurs inside "イエス", so a candidate containing "イエス" adds to both the yes and the
	 * no totals.
	 */
	private static final String Nolsit[] = { "イイエ", "チガウ", "チガイ",
			"ソウジャナイ", "ｎｏ", "ノー", "イエ", "ダメデス", "ダメ", "イヤ" };

	/**
	 * A recognized result that is neither yes nor no uses up one of the at most 10 attempts.
	 */
	public String getYesorNowithAbort(int timeout, int retry)
			throws SpeechRecogAbortException {
		String ret = null;
		if (retry > 10)
			retry = 10;

		for (int i = 0; i < retry; i++) {

			RecogResult result = getRecognitionwithAbort(timeout);

			if(result != null && result.isRecognized()) {
                ret = getYesorNo(result);
                if (ret != null)
                    return ret;
            }
		}

        return ret;
    }

	public String getYesorNo(int timeout, int retry) {
		try {
			return getYesorNowithAbort(timeout, retry);
		} catch (SpeechRecogAbortException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * At least one side's summed score must reach this value for an answer to be given.
	 */
	private static final double ANSWER_TH = 0.8;
    public static final String ANSWER_YES = "YES";
    public static final String ANSWER_NO = "NO";

	/**
	 * Sums the kana map's scores per list hit. E.g. {"ハイ":0.9, "イイエ":0.3} gives yes 0.9 and no
	 * 0.6, since "イイエ" also contains "イエ"; yes reaches 0.8 and is larger, so YES. Equal totals
	 * give null.
	 */
	private static String getYesorNo(RecogResult result) {

		if (result != null) {
			if (result.recognized == true) {
				double YesPoint = 0;
				double NoPoint = 0;

				HashMap<String, Double> map = result.getResultKanaWithScore();
				for (String text : map.keySet()) {
					for(String word:Yeslsit) {
						if(text.contains(word))
							YesPoint+=map.get(text);
					}
					for(String word:Nolsit) {
						if(text.contains(word))
							NoPoint+=map.get(text);
					}
				}
				if (NoPoint < ANSWER_TH && YesPoint < ANSWER_TH) {
					return null;
				}
				if (YesPoint > NoPoint) {
					return ANSWER_YES;
				} else if (YesPoint < NoPoint) {
					return ANSWER_NO;
				} else {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Digits 〇 to 九 in value order, place-value characters, and weekday characters.
	 */
	private static final String def_kansuji = "〇一二三四五六七八九";
	private static final String def_kansuji_keta = "十百千万億兆京垓";
	private static final String def_kansuji_day = "月火水木金土日";

	/**
	 * Splits a candidate into leading non-time text, the first run of numeral, 十, 時, 分, 秒 or 半
	 * characters, and the rest. E.g. "明日の三時です" gives group 2 "三時".
	 */
	private Pattern bacepattern_time = Pattern
			.compile("([^"
					+ def_kansuji
					+ "十分時秒半]*)([" + def_kansuji
					+ "十分時秒半]*)([^" + def_kansuji
					+ "十分時秒半]*)");
	/**
	 * Index order is most specific first, and getTime's switch relies on it: 0 hour-minute-second,
	 * 1 hour-minute with trailing digits, 2 hour-minute, 3 half past, 4 hour with trailing digits,
	 * 5 hour only.
	 */
	private Pattern patterns_time[] = {
			Pattern.compile("([" + def_kansuji + "十]*)時([" + def_kansuji
					+ "十]*)分([" + def_kansuji + "十]*)秒"),
			Pattern.compile("([" + def_kansuji + "十]*)時([" + def_kansuji
					+ "十]*)分([" + def_kansuji + "十]*)"),
			Pattern.compile("([" + def_kansuji + "十]*)時([" + def_kansuji
					+ "十]*)分"), Pattern.compile("([" + def_kansuji + "十]*)時半"),
			Pattern.compile("([" + def_kansuji + "十]*)時([" + def_kansuji
					+ "十]*)"), Pattern.compile("([" + def_kansuji + "十]*)時") };

	/**
	 * For each pattern in order, finds the highest-scoring candidate whose extracted time run
	 * fully matches it. The first pattern with any hit ends the search, so specificity outranks
	 * score. The result is today's date with that hour, minute and second.
	 */
	public Calendar getTime(RecogResult recogresult) {

		HashMap<String, Double> recog_result = recogresult
				.getResultWithScore();

		double max = 0.0;
		int max_pos = -1;
		String key = null;
		for (int i = 0; i < patterns_time.length; i++) {

			if (patterns_time[i].pattern().length() > 0) {
				for (String rec : recog_result.keySet()) {

					Matcher basemach = bacepattern_time.matcher(rec);
					if (basemach.find()) {
						CRobotUtil.Debug(TAG, "basemach");
						String base = basemach.group(2);
						CRobotUtil.Debug(TAG, base);
						if (base.matches(patterns_time[i].pattern())) {
							CRobotUtil.Debug(TAG, "found mache");
							CRobotUtil.Debug(TAG, patterns_time[i].pattern());
							if (max < recog_result.get(rec)) {
								max_pos = i;
								max = recog_result.get(rec);
								key = rec;
							}
						}
					}
				}
				// Stopping here keeps a weaker but more specific pattern from being overridden by
				// a later, looser one.
				if (key != null)
					break;
			}
		}
		if (max_pos < 0)
			return null;

		CRobotUtil.Debug(TAG, "get mache String");
		CRobotUtil.Debug(TAG, key);
		CRobotUtil.Debug(TAG, patterns_time[max_pos].pattern());
		Matcher m = patterns_time[max_pos].matcher(key);
		if (m.find() == false)
			return null;

		Long hour = 0L;
		Long min = 0L;
		Long sec = 0L;
		// The cases fall through on purpose: seconds, then minutes, then hour. E.g. "三時十五分"
		// matches pattern 1 with an empty third group, giving minute 15 and hour 3; "十時半" takes
		// case 3, giving 10:30.
		switch (max_pos) {

		case 0:
			sec = CovKansuji2Aravic(m.group(3));
			if (sec == null)
				sec = 0L;
		case 1:
		case 2:
			min = CovKansuji2Aravic(m.group(2));
			if (min == null)
				min = 0L;
		case 4:
		case 5:
			hour = CovKansuji2Aravic(m.group(1));
			if (hour == null)
				return null;
			break;
		case 3:
			hour = CovKansuji2Aravic(m.group(1));
			if (hour == null)
				return null;
			min = 30L;
			break;
		}

		// Only hour, minute and second are set; date and milliseconds stay as of now.
		Calendar calender = Calendar.getInstance();
		calender.set(Calendar.HOUR_OF_DAY, hour.intValue());
		calender.set(Calendar.MINUTE, min.intValue());
		calender.set(Calendar.SECOND, sec.intValue());

		return calender;
	}

	/**
	 * Listed longest first so the offset near_date.length - i - 1 gives 今日 0, 明日 1, 明後日 2, 明明後日 3
	 * days. The order also makes "明明後日", which contains "明後日", win ties in CheckBest.
	 */
	private static final String near_date[] = { "明明後日", "明後日", "明日", "今日" };
	/**
	 * Same three-part split as the time pattern, using the characters of a written date.
	 */
	private Pattern bacepatterns_date = Pattern
			.compile("([^"
					+ def_kansuji
					+ "十百千年月日]*)([" + def_kansuji
					+ "十百千年月日]*)([^" + def_kansuji + "十百千年月日]*)");
	/**
	 * Index 0 has a year part; index 1, month and day only, takes the current year in getDate.
	 */
	private Pattern patterns_date[] = { Pattern.compile("([" + def_kansuji
			+ "十百千]*)年([" + def_kansuji + "十]*)月([" + def_kansuji
			+ "十]*)日"), Pattern.compile("([" + def_kansuji + "十]*)月([" + def_kansuji
			+ "十]*)日") };

	/**
	 * 年月日形式 Calendarのmonthは０から始まる
	 */
	public Calendar getDate(RecogResult recogresult) {

		// Truncated to midnight so relative and explicit dates both carry no time of day.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		String ret = recogresult.CheckBestContains(near_date);
		if (ret != null) {

			for (int i = 0; i < near_date.length; i++) {
				if (ret.contains(near_date[i])) {
					// ret is an element of near_date, so this finds its own index, skipping longer
					// entries that merely contain it.
					cal.add(Calendar.DAY_OF_MONTH, near_date.length - i - 1);
					return cal;
				}
			}
		}

		HashMap<String, Double> recog_result = recogresult
				.getResultWithScore();

		double max = 0.0;
		int max_pos = -1;
		String key = null;
		for (int i = 0; i < patterns_date.length; i++) {
			if (patterns_date[i].pattern().length() > 0) {
				for (String rec : recog_result.keySet()) {

					Matcher basemach = bacepatterns_date.matcher(rec);
					if (basemach.find()) {
						CRobotUtil.Debug(TAG, "basemach");
						String base = basemach.group(2);
						CRobotUtil.Debug(TAG, base);
						if (base.matches(patterns_date[i].pattern())) {
							CRobotUtil.Debug(TAG, "found mache");
							CRobotUtil.Debug(TAG, patterns_date[i].pattern());
							if (max < recog_result.get(rec)) {
								max_pos = i;
								max = recog_result.get(rec);
								key = rec;
							}
						}
					}
				}
				if (key != null)
					break;
			}
		}
		if (max_pos < 0)
			return null;

		CRobotUtil.Debug(TAG, "get mache String");
		CRobotUtil.Debug(TAG, key);
		CRobotUtil.Debug(TAG, patterns_date[max_pos].pattern());
		Matcher m = patterns_date[max_pos].matcher(key);
		if (m.find() == false)
			return null;

		Long year = 0L;
		Long month = 0L;
		Long date = 0L;
		switch (max_pos) {
		case 0:
			year = CovKansuji2Aravic(m.group(1));
			month = CovKansuji2Aravic(m.group(2));
			date = CovKansuji2Aravic(m.group(3));
			if (year == null || month == null || date == null) {
				return null;
			}
			cal.set(year.intValue(), month.intValue() - 1, date.intValue());
			break;
		case 1:
			year = new Long(cal.get(Calendar.YEAR));
			month = CovKansuji2Aravic(m.group(1));
			date = CovKansuji2Aravic(m.group(2));
			if (year == null || month == null || date == null) {
				return null;
			}
			cal.set(year.intValue(), month.intValue() - 1, date.intValue());
			break;
		default:
			cal = null;
			break;
		}

		return cal;
	}

	private static final String days[] = { "日曜", "月曜", "火曜", "水曜", "木曜", "金曜",
			"土曜" };

	/**
	 * Returns 1 for Sunday through 7 for Saturday, which lines up with Calendar's DAY_OF_WEEK
	 * constants, or -1 when no weekday word is found.
	 */
	public int getDay(RecogResult recogresult) {

		String ret = recogresult.CheckBestContains(days);
		if (ret != null) {
			for (int i = 0; i < days.length; i++) {
				if (ret.contains(days[i])) {
					return i + 1;
				}
			}

		}
		return -1;
	}

	/**
	 * Picks the first run of numeral and place-value characters from a candidate.
	 */
	private Pattern bacepattern_number = Pattern.compile("([^"
			+ def_kansuji + def_kansuji_keta
			+ "]*)([" + def_kansuji + def_kansuji_keta + "]*)([^"
			+ def_kansuji + def_kansuji_keta + "]*)");

	/**
	 * Keeps the number from the highest-scoring candidate; max starts below zero, so a candidate
	 * scored 0.0 can still be chosen.
	 */
	public Long getNumber(RecogResult recogresult) {

		HashMap<String, Double> recog_result = recogresult
				.getResultWithScore();

		double max = -1.0;
		Long result = null;
		for (String rec : recog_result.keySet()) {
			Matcher basemach = bacepattern_number.matcher(rec);
			if (basemach.find()) {
				CRobotUtil.Debug(TAG, "basemach");
				String base = basemach.group(2);
				CRobotUtil.Debug(TAG, base);
				Long num = CovKansuji2Aravic(base);
				if (num != null) {
					CRobotUtil.Debug(TAG, "found mache");
					if (max < recog_result.get(rec)) {
						max = recog_result.get(rec);
						result = num;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Reads each digit together with the place character that follows it and adds up the pieces; a
	 * lone place character counts as its own value. E.g. "三百二十五": 3×100 + 2×10 + 5 = 325, and "十五"
	 * = 10 + 5 = 15. An empty string gives 0.
	 */
	private static Long CovKansuji2Aravic(String kansuji) {
		Long ret = 0L;

		for (int i = 0; i < kansuji.length(); i++) {

			String ch = kansuji.substring(i, i + 1);
			if (def_kansuji.indexOf(ch) >= 0) {
				long num = getAravic(ch);
				if (i + 1 < kansuji.length()) {

					String keta = kansuji.substring(i + 1, i + 2);
					if (def_kansuji_keta.indexOf(keta) >= 0) {
						num *= getAravicKeta(keta);
						// Skips the place character just used so it is not added again on its own.
						i++;
					} else {
						num = 0L;
					}
				}
				ret += num;
			} else if (def_kansuji_keta.indexOf(ch) >= 0) {
				long num = getAravicKeta(ch);
				ret += num;
			}
		}

		return ret;
	}

	/**
	 * Characters not in the digit list give 0.
	 */
	private static long getAravic(String ch) {
		switch (ch) {
		case "〇":
			return 0;
		case "一":
			return 1;
		case "二":
			return 2;
		case "三":
			return 3;
		case "四":
			return 4;
		case "五":
			return 5;
		case "六":
			return 6;
		case "七":
			return 7;
		case "八":
			return 8;
		case "九":
			return 9;
		}
		return 0;
	}

	/**
	 * Characters not listed here give 1.
	 */
	private static long getAravicKeta(String ch) {
		switch (ch) {
		case "十":
			return 10;
		case "百":
			return 100;
		case "千":
			return 1000;
		case "万":
			return 10000;
		case "億":
			return 100000000;
		case "兆":
			return 1000000000000l;
		case "京":
			return 10000000000000000l;
		}
		return 1;
	}

}
