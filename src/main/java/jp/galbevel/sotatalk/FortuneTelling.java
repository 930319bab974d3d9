/*
 * Calls a remote fortune-telling web API. postFortuneTelling formats a birthday and a target date
 * as yyyyMMdd and serializes them with Gson as a FortuneTellingParam body. It posts that body
 * through HttpHelper.PostJson, using the hardware code from TextToSpeechSota as the User-Agent
 * header. The JSON reply is mapped onto FortuneTellingResponse, and a null or empty reply gives
 * null. main runs one call with a fixed birthday.
 */
package jp.galbevel.sotatalk;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import jp.galbevel.RobotLib.CRobotMem;
import jp.galbevel.RobotLib.CRobotUtil;
import jp.galbevel.RobotLib.CSotaMotion;
import jp.galbevel.network.HttpHelper;

/**
 * 占い関連処理
 */
public class FortuneTelling {
	// デバッグログタグ
	private static final String TAG = "FortuneTelling";
	/**占いAPI URL */
	private static final String FTE_URL = "https://api.robot-service.example/api/webapi/fortunetelling";

	private CRobotMem mem;

	private CSotaMotion motion;

	private MotionAsSotaWish sotawish;
	
	private SpeechRecog recog;
	

	public static void main(String[] args)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {
			// 開発環境テスト用
			Date birthday = sdf.parse("19800101");
			// Null when the API returned nothing.
			FortuneTellingResponse fortuneResponse = postFortuneTelling(birthday);
			if (fortuneResponse == null) {
				return;
			}
			System.out.println(fortuneResponse.message);
			System.out.println(fortuneResponse.luckyitems);
		}catch  (ParseException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * API応答格納用構造体
	 */
	public static class FortuneTellingResponse {
		/**メッセージ */
		public String message;
		/**ラッキー要素 */
		public String luckyitems;
		/**お金 */
		public String money;
		/**仕事 */
		public String work;
		/**恋愛 */
		public String love;
		/**総合運 */
		public String synthesis;

		/**
		 * Gson fills these fields from the JSON keys of the same names; a key absent from the
		 * reply leaves its field null.
		 */
		public FortuneTellingResponse(String message, String luckyitems, String money, String work, String love, String synthesis) {
			this.message = message;
			this.luckyitems = luckyitems;
			this.money = money;
			this.work = work;
			this.love = love;
			this.synthesis = synthesis;
		}
	}

	/**
	 * Field names become the JSON keys of the request body.
	 */
	public static class FortuneTellingParam {
		/** 誕生日 */
		public String birthday;
		/** 占い対象日 */
		public String fortuneday;

		/**
		 * Uses today's date, formatted yyyyMMdd, as the target day.
		 */
		public FortuneTellingParam(String birthday) {
			this.birthday = birthday;
			
			// 占い対象日は現在の日付・時刻を使用
			this.fortuneday = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
		}

		public FortuneTellingParam(String birthday, String fortuneday) {
			this.birthday = birthday;
			this.fortuneday = fortuneday;
		}		
	}
	
	/**占いAPIを呼び出す */
	public static FortuneTellingResponse postFortuneTelling(Date birthday)
	{
		// Today's date is the target day.
		return postFortuneTelling(birthday, Calendar.getInstance().getTime());
	}


	public static FortuneTellingResponse postFortuneTelling(Date birthday, Date fortuneday)
	{
		Gson gson = new Gson();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Both dates are formatted in the default time zone, so one Date can give a different day
		// string on another machine.
		String bd = sdf.format(birthday);
		String fd = sdf.format(fortuneday);

		// 占いAPI文字列作成
		// {"birthday":"20170111","fortuneday":"20170101"}
		String body = gson.toJson(new FortuneTellingParam(bd, fd));
		// ログ出力
		CRobotUtil.Log(TAG, body);

		// HW CODE取得
		String hwCode = TextToSpeechSota.getHwCode();
		HashMap<String, String> header = new HashMap<>();
		header.put("User-Agent", hwCode);
		
		// API呼び出し
		String resBody = HttpHelper.PostJson(FTE_URL, body, 10000, true, header);
		// 応答チェック
		if (isNullOrEmpty(resBody)) {
			// Covers both a null result and an empty body from the HTTP call.
			return null;
		}
		// Malformed JSON makes Gson throw an unchecked exception, which reaches the caller.
		return gson.fromJson(resBody, FortuneTellingResponse.class);
	}

	/**
	 * 文字列が空、またはnullであるかを判定する
	 * 文字列が空の場合、長さ0とみなす
	 * @param text
	 * @return nullまたは、長さ0の文字列の場合はtrue それ以外の場合はfalse
	 */
	private static boolean isNullOrEmpty(String text) {
		if(text == null || text.length() <= 0)
			return true;
		return false;
	}
}
