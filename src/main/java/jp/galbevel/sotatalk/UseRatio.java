/*
 * Queries a web API for per-device usage ratios and picks out entries by target code.
 * getUseRatioData posts the robot's serial code as JSON, with the hardware code as User-Agent,
 * through postJson, and parses the reply into an array of UseRatioData. Each public getter makes
 * one such request and then searches the array with getUseRatio. Nothing is cached, so every
 * getter call costs one HTTP round trip, and a failed request surfaces as null, or as an empty
 * array for the combined getter.
 */
package jp.galbevel.sotatalk;

import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import jp.galbevel.RobotLib.CRobotUtil;
import jp.galbevel.network.HttpHelper;
import jp.galbevel.network.HttpRequest;
import jp.galbevel.network.HttpResponse;

public class UseRatio {

    private static final String TAG = UseRatio.class.getSimpleName();
    private static final String URL = "https://api2.robotcloud.example/api/webapi/useratio";
    /** 利用対象 */
    public class Target {
        /** 音声認識 */
        public static final int SPEECH_RECOG = 1001;
        /** tts */
        public static final int TTS = 1002;
        /** 自然な会話 */
        public static final int NATURAL = 1003;
        /** sota Api */
        public static final int SOTA_API = 1004;
    }

    /**
     * Request body; Gson turns it into a JSON object with a single serialcode field.
     */
    public class UseRatioParam {

        public String serialcode;

        public UseRatioParam(String serialcode) {
            this.serialcode = serialcode;
        }
    }

    /**
     * 利用期間毎のデータ
     */
    public class UseRatioData {

        /** 対象 */
        public int targetCode;
        /** 当月デバイス利用率 */
        public float monthRatioPercent;
        /** 当日デバイス利用率 */
        public float datyRatioPercent;
        /** 当月デバイス利用数 */
        public int cntMonthUse;
        /** 当日デバイス利用数 */
        public int cntDayUse;

        public UseRatioData(int targetCode, float monthRatioPercent, float datyRatioPercent, int cntMonthUse, int cntDayUse) {
            this.targetCode = targetCode;
            this.monthRatioPercent = monthRatioPercent;
            this.datyRatioPercent = datyRatioPercent;
            this.cntMonthUse = cntMonthUse;
            this.cntDayUse = cntDayUse;
        }
    }

    /**
     * 音声認識の使用制限情報
     *
     * @return 使用制限情報
     */
    public UseRatioData getSpeechRecogUseRatio() {
        UseRatioData[] useRatioAry = getUseRatioData();
        return getUseRatio(useRatioAry, Target.SPEECH_RECOG);
    }

    /**
     * ttsの使用制限情報
     *
     * @return 使用制限情報
     */
    public UseRatioData getTTSUseRatio() {
        UseRatioData[] useRatioAry = getUseRatioData();
        return getUseRatio(useRatioAry, Target.TTS);
    }

    /**
     * 音声認識とttsの使用制限情報
     *
     * @return 使用制限情報
     */
    public UseRatioData[] getSpeechRecogAndTTSUseRatio() {
        // One request serves both lookups, so both entries come from the same response. The result
        // holds zero to two entries, speech recognition first, and is empty rather than null when
        // the fetch fails or neither code is present.
        UseRatioData[] useRatioAry = getUseRatioData();
        UseRatioData speech = getUseRatio(useRatioAry, Target.SPEECH_RECOG);
        UseRatioData tts = getUseRatio(useRatioAry, Target.TTS);

        ArrayList<UseRatioData> respList = new ArrayList<UseRatioData>();
        if(speech != null) {
            respList.add(speech);
        }
        if(tts != null) {
            respList.add(tts);
        }

        return respList.toArray(new UseRatioData[0]);
    }

    public UseRatioData[] getUseRatioData() {
        Gson gson = new Gson();
        String body = gson.toJson(new UseRatioParam(CRobotUtil.getSerialCode()));
        CRobotUtil.Log(TAG, body);
        String hwCode = TextToSpeechSota.getHwCode();
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("User-Agent", hwCode);
        // Uses a ten-second timeout. postJson yields null for any non-200 status or an empty body,
        // and the check below turns that into a null result.
        String rspBody = postJson(URL, body,10000,true, header);

        if (isNullOrEmpty(rspBody)) {
            return null;
        } else {
            return gson.fromJson(rspBody, UseRatioData[].class);
        }
    }

    private static boolean isNullOrEmpty(String val) {
        return val == null || val.length() <= 0;
    }

    /**
     * Returns the body decoded with the platform default charset. Returns null on a non-200
     * status, which is logged, or on a missing or zero-length body.
     */
    private String postJson(String urlstr, String poststr, int timeout, boolean getResponse, HashMap<String, String> requestHeader)
    {
        HttpRequest request = HttpRequest.createPostJson(urlstr, true, getResponse, timeout, poststr);
        request.requestHeader = requestHeader;
        HttpResponse response=HttpHelper.HttpProc(request);
        if(response.responseCode != HttpURLConnection.HTTP_OK){
            CRobotUtil.Log(TAG, "[ErrCode]"+String.valueOf(response.responseCode));
            return null;
        }else{
            if(response.responseBody == null || response.responseBody.length <=0){
                return null;
            }else {
                return new String(response.responseBody);
            }
        }
    }

    /**
     * Linear scan that returns the first entry whose targetCode matches. It returns null when the
     * array is null or nothing matches; for example, a reply holding only code 1002 gives null for
     * 1001.
     */
    private UseRatioData getUseRatio(UseRatioData[] useRatioAry, int targetCode) {
        UseRatioData useRatio = null;
        if (useRatioAry == null) {
            return useRatio;
        }
        for (UseRatioData data : useRatioAry) {
            if (data.targetCode == targetCode) {
                useRatio = data;
                break;
            }
        }
        return useRatio;
    }
}
