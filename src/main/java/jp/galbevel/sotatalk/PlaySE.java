/*
 * Supplies sound-effect audio by key and builds spoken audio in which text-to-speech pieces and
 * sound effects are joined or overlaid. A key resolves to WAV audio bytes from a local resource
 * directory first, then a disk cache, then an HTTP POST to a cloud service; downloaded bytes are
 * handed to a CacheManager. Effect metadata lives in seMap, which is loaded from a JSON file,
 * merged with updates posted by the service, and written back to that file. getSETTSFilePath
 * splits text around effect markers, walks the pieces from last to first pairing markers with
 * keys, and writes the result to a rotating temporary WAV that play hands to the motion object.
 */
package jp.galbevel.sotatalk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import jp.galbevel.RobotLib.CRobotUtil;
import jp.galbevel.io.TextReader;
import jp.galbevel.io.TextWriter;
import jp.galbevel.util.StringUtils;

public class PlaySE {
    private static final String TAG = PlaySE.class.getSimpleName();
    // JSONファイルパス
    private static final String JSON_PATH = "/etc/sota/sotabaseapp/sota_se.json";

    // ローカルリソースのSEディレクトリ、保存パス
    private static final String LOCAL_SE_DIR = "/var/sota/sotabaseapp/sotase/localse";
    private static final String FMT_LOCAL_WAV = "/var/sota/sotabaseapp/sotase/localse/%s.wav";

    // Cloudからダウンロードしたデータのキャッシュディレクトリ、保存パス
    private static final String SE_CACHE_DIR = "/var/sota/sotabaseapp/sotase/cache";
    private static final String FMT_CACHE = "/var/sota/sotabaseapp/sotase/cache/%s.wav";
    // 保持するキャッシュの最大サイズ（単位：MB）
    private static final int CACHE_MAX_DIR_SIZE_MB = 50;

    // SE入りtext再生時に生成するWAVファイルのディレクトリ、保存パス
    private static final String SE_TTS_DIR = "/tmp/sotase";
    private static final String FMT_SE_TTS_WAV = "/tmp/sotase/setts_%d.wav";
    // 保持するSETTSの最大数
    private static final int MAX_SE_TTS_CNT = 10;
    /**
     * Rotating index for temporary output names; with the reset in genSETTSFilePath it yields
     * setts_0 through setts_10 (eleven names), after which the oldest file is overwritten.
     */
    private int cntSETTS = 0;

    // SETTSファイル作成待ち時間[millisecond]
    private static final int WAIT_TIME = 1000;
    // cloudから音データを取得する際のタイムアウト
    private static final int TIME_OUT = 60000;

    /**
     * Marker matched exactly by split and getSETTSFilePath; the effect is appended in sequence
     * with the surrounding speech.
     */
    private static final String SE_WORD = "【SE】";
    /**
     * Marker whose effect is overlaid with mix onto the audio that follows it, rather than
     * appended.
     */
    private static final String SE_AYNC_WORD = "【SE同時】";

    /** RequestURL */
    private static class RequestURL {
        private static final String INFO_UPDATE = "https://cloudse.example/SotaResource/cloudse/infos";
        private static final String SE_DATA = "https://cloudse.example/SotaResource/cloudse/data";
    }

    /** ResponseData */
    private static class ResponseData {
        /**
         * Filled only when post reads a binary body.
         */
        private byte[] body;
        /**
         * Filled only when post is asked for a string body.
         */
        private String bodyString;
        /**
         * Stays 0 when post fails before a response code is read.
         */
        private int code;
    }

    /** RequestParam*/
    private static class RequestParam {
        /**
         * Gson leaves null fields out by default, so an info request carries only lastDt and a
         * data request carries only key.
         */
        String lastDt;
        String key;
    }

    /** SotaSE */
    private static class SotaSE {
        /**
         * Used as the map key and formatted into the local and cache WAV file names.
         */
        private String key;
        /**
         * Compared as a plain string in load to find the newest cloud entry, so its format must
         * sort lexicographically by time.
         */
        private String lastDt;
        /**
         * True sends getSEData to the local resource directory first; false entries count toward
         * the newest cloud date.
         */
        private boolean isLocal;
    }

    // ローカルで保持している情報
    private Map<String, SotaSE> seMap = new HashMap<>();
    // クラウド側SE情報の最終更新日（最も新しい日付）
    private String sotaCloudSEInfoLastDt = null;
    private CacheManager cacheMng = null;

    /**
     * Created lazily on the first getInstance call, which therefore does file I/O and a network
     * request that may block for up to the 60000 ms connect and read timeouts.
     */
    private static PlaySE instance = null;
    private PlaySE() {
        // Must run before updateSotaSEInfo, because it sets sotaCloudSEInfoLastDt, which the
        // update request sends.
        load();
        // Creates the cache directory before the CacheManager is built on it.
        createSEDir();
        updateSotaSEInfo();
        cacheMng = new CacheManager(SE_CACHE_DIR, CACHE_MAX_DIR_SIZE_MB);
    }

    /** インスタンス取得 */
    public static PlaySE getInstance() {
        if (instance == null) {
            instance = new PlaySE();
        }
        return instance;
    }

    /** SEデータの取得（ローカル、キャッシュ、Cloudの順） */
    public byte[] getSEData(String key) {
        if (StringUtils.isNullOrEmpty(key)) {
            return null;
        }

        byte[] data = null;

        // Localの場合
        SotaSE sotase = getSotaSE(key);
        // Only entries flagged local are looked up in the local directory; a local key with no
        // file falls through to the cache and then the cloud.
        if (sotase != null && sotase.isLocal) {
            String localFilePath = getLocalSEFilePath(key);
            if (!StringUtils.isNullOrEmpty(localFilePath)) {
                data = readSEData(localFilePath);
            }
        }
        if (data != null) {
            return data;
        }

        // Cacheの場合
        String cacheFilePath = getCacheFilePath(key);
        // A null cache path (key rejected by isWithinDir) skips the cache read here and the cache
        // write below, leaving only the cloud request.
        if (!StringUtils.isNullOrEmpty(cacheFilePath) && new File(cacheFilePath).exists()) {
            data = cacheMng.read(cacheFilePath);
        } else {
            CRobotUtil.Log(TAG, String.format("file not exist : %s", cacheFilePath));
        }
        if (data != null) {
            return data;
        }

        // Cloudから取得
        data = requestSEData(key);
        if (data != null && !StringUtils.isNullOrEmpty(cacheFilePath)) {
            // Cached under the same path that the read above checks, so the next call for this key
            // is served from the cache.
            cacheMng.requestCache(new CacheManager.CacheInfo(cacheFilePath, data));
        }

        return data;
    }

    /** get key array */
    public String[] getKeyAry(String keysStr) {
        if (StringUtils.isNullOrEmpty(keysStr)) {
            CRobotUtil.Err(TAG, "keysStr is empty");
            return null;
        }

        // Removes every space, so " a, b " becomes "a,b" and then {"a","b"}; String.split drops
        // trailing empties ("a," gives {"a"}) but keeps inner ones ("a,,b" gives an empty key, for
        // which getSEData returns null).
        keysStr = keysStr.replace(" ", "");
        if (StringUtils.isNullOrEmpty(keysStr)) {
            CRobotUtil.Err(TAG, "keysStr is only space");
            return null;
        }

        return keysStr.split(",");
    }

    public void play(MotionAsSotaWish sotawish, String text, String[] keyAry) {
        // Uses the "talk" motion type by default.
        play(sotawish, text, keyAry, "talk");
    }
    public void play(MotionAsSotaWish sotawish, String text, String[] keyAry, String motionType) {
        // A null path means nothing could be built, and nothing is played.
        String ttsFilePath = getSETTSFilePath(text, keyAry);
        if (StringUtils.isNullOrEmpty(ttsFilePath)) {
            return;
        }
        sotawish.SayFile(ttsFilePath, motionType);
    }


    /** SE付きのtextの音データを生成し、そのWAVファイルのパスを返す */
    public String getSETTSFilePath(String text, String[] keyAry) {
        if (StringUtils.isNullOrEmpty(text) || keyAry == null || keyAry.length <= 0) {
            CRobotUtil.Err(TAG, "text or keyAry is empty");
            return null;
        }

        String[] textAry = split(text);

        byte[] sumData = null;

        // Markers are paired with keys from the end: for "A【SE】B【SE】" with keys {x,y}, the last
        // marker takes y and the first takes x. Extra markers at the start are skipped once the
        // keys run out, and extra leading keys are never used.
        int seIdx = keyAry.length - 1;
        // Backdated by WAIT_TIME so that the first speech piece does not wait.
        long start = System.currentTimeMillis() - WAIT_TIME;
        for (int idx = textAry.length-1; 0 <= idx; idx--) {
            String txt = textAry[idx];
            if (StringUtils.isNullOrEmpty(txt)) {
                continue;
            }

            byte[] data = null;
            if (SE_WORD.equals(txt) || SE_AYNC_WORD.equals(txt)) {
                if (seIdx < 0) {
                    continue;
                }

                String key = keyAry[seIdx];

                data = getSEData(key);
                seIdx--;
            } else {
                // Keeps at least WAIT_TIME (1000 ms) between the end of one speech file read and
                // the next getTTSFile call; for example, 300 ms elapsed leads to a 700 ms wait.
                long elapsedTime = System.currentTimeMillis() - start;
                if (elapsedTime < WAIT_TIME) {
                    int waitTime = WAIT_TIME-(int)elapsedTime;
                    CRobotUtil.wait(waitTime);
                }

                String path = TextToSpeechSota.getTTSFile(txt);
                // readSEData strips the WAV header, so only raw frames are collected for joining.
                data = readSEData(path);

                // Taken after the read so the next gap is measured from when this file was
                // finished.
                start = System.currentTimeMillis();
            }
            // Because pieces arrive last to first, each new piece goes in front: sumData always
            // holds the audio that follows the current piece.
            if (sumData == null) {
                sumData = data;
            } else {
                if (SE_AYNC_WORD.equals(txt)) {
                    // Overlays the effect onto all audio that follows the marker instead of
                    // placing it before that audio.
                    sumData = WavEdit.mix(data, sumData);
                } else {
                    sumData = WavEdit.combine(data, sumData);
                }
            }
        }
        if (sumData == null || sumData.length <= 0) {
            CRobotUtil.Err(TAG, "play data is empty");
            return null;
        }

        String outPath = genSETTSFilePath();

        CRobotUtil.Log(TAG, String.format("se_tts tmp file path:%s", outPath));

        AudioInputStream ais = null;
        try {
            // Wraps the collected raw frames in WavEdit.AUDIO_PLAY_FMT, so every piece is expected
            // to share that format.
            ais = new AudioInputStream(new ByteArrayInputStream(sumData), WavEdit.AUDIO_PLAY_FMT, sumData.length);

            // Writes a WAVE header plus the data to the rotating path, replacing any earlier file
            // with the same index.
            AudioSystem.write(ais, AudioFileFormat.Type.WAVE, new File(outPath));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (ais != null) {
                    ais.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outPath;
    }

    // textを【SE】、【SE同時】で分割。ただし、【SE】【SE同時】は分割しない
    // 例）今日は【SE】です。 →　今日は、【SE】、です。
    // 例）今日【SE同時】は。 →　今日、【SE同時】、は。
    private String[] split(String text) {
        // Text between two adjacent markers and after a final marker is empty and is not added, so
        // "A【SE同時】【SE】" gives {"A","【SE同時】","【SE】"}.
        List<String> list = new ArrayList<>();

        String str = text;
        while (true) {
            int seIdx = str.indexOf(SE_WORD);
            int asyncIdx = str.indexOf(SE_AYNC_WORD);
            if (seIdx < 0 && asyncIdx < 0) {
                if (!StringUtils.isNullOrEmpty(str)) {
                    list.add(str);
                }
                break;
            }

            int idx = -1;
            String word = "";
            // Picks whichever marker occurs first in the remaining text, so the markers keep their
            // original order.
            if (0 <= seIdx && (seIdx < asyncIdx || asyncIdx < 0)) {
                idx = seIdx;
                word = SE_WORD;
            } else if (0 <= asyncIdx && ((asyncIdx < seIdx) || seIdx < 0)) {
                idx = asyncIdx;
                word = SE_AYNC_WORD;
            } else {
                continue;
            }

            String addStr = str.substring(0, idx);
            if (!StringUtils.isNullOrEmpty(addStr)) {
                list.add(addStr);
            }
            list.add(word);
            // Continues after the marker; each pass removes at least one marker, so the loop ends.
            str = str.substring(idx+word.length());
        }

        return list.toArray(new String[0]);
    }

    /** SEのJSONファイルの読み込み */
    private void load() {
        CRobotUtil.Log(TAG, "load");

        // 全体のロードは一度きりなので、mapの初期化を行う
        if (seMap == null) {
            seMap = new HashMap<>();
        } else {
            seMap.clear();
        }
        try {
            SotaSE[] sotaSEAry = read();
            if (sotaSEAry == null) {
                return;
            }
            for (SotaSE sotase : sotaSEAry) {
                seMap.put(sotase.key, sotase);
                if (!sotase.isLocal) {
                    // Keeps the greatest lastDt among cloud entries by string order, e.g. "2"
                    // beats "10". An exception stops the loop but keeps the entries already added.
                    if (sotaCloudSEInfoLastDt == null || sotaCloudSEInfoLastDt.compareTo(sotase.lastDt) < 0) {
                        sotaCloudSEInfoLastDt = sotase.lastDt;
                    }
                }
            }
            CRobotUtil.Log(TAG, "loaded");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** SEのディレクトリ作成 */
    private void createSEDir() {
        // ローカルリソースのSEディレクトリ
        File dir = new File(LOCAL_SE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Cloudからダウンロードしたデータのキャッシュディレクトリ
        File cacheDir = new File(SE_CACHE_DIR);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // SE入りtext再生時に生成するWAVファイルのディレクトリ
        File seTTSDir = new File(SE_TTS_DIR);
        if (!seTTSDir.exists()) {
            seTTSDir.mkdirs();
        }
    }

    /** SotaSE取得 */
    private SotaSE getSotaSE(String key) {
        // Returns null for an empty key, an empty map or an unknown key.
        if (StringUtils.isNullOrEmpty(key) || seMap == null || seMap.size() <= 0 || !seMap.containsKey(key)) {
            return null;
        }
        return seMap.get(key);
    }

    /** CloudからSE情報を取得し、JSONファイルを更新 */
    private void updateSotaSEInfo() {
        CRobotUtil.Log(TAG, "updateSotaSEInfo");
        try {
            RequestParam param = new RequestParam();
            // Null on the first run (no file or no cloud entries), in which case the request body
            // is an empty JSON object.
            param.lastDt = sotaCloudSEInfoLastDt;
            Gson gson = new Gson();
            String jsonStr = gson.toJson(param);
            ResponseData resp = post(RequestURL.INFO_UPDATE, jsonStr, TIME_OUT, true);
            if (resp != null && resp.code == HttpURLConnection.HTTP_OK) {
                if (StringUtils.isNullOrEmpty(resp.bodyString)) {
                    CRobotUtil.Log(TAG, "no SEInfo");
                    return;
                }
            } else {
                CRobotUtil.Err(TAG, String.format("get SEInfo err : %d", resp.code));
            }

            CRobotUtil.Log(TAG, resp.bodyString);

            // Each returned entry replaces any map entry with the same key.
            SotaSE[] sotaSEAry = gson.fromJson(resp.bodyString, SotaSE[].class);
            if (sotaSEAry == null || sotaSEAry.length <= 0) {
                CRobotUtil.Log(TAG, "no update SEInfo");
                return;
            }
            if (seMap == null) {
                seMap = new HashMap<>();
            }
            for (SotaSE sotase : sotaSEAry) {
                seMap.put(sotase.key, sotase);

                // キャッシュに該当seInfoのファイルが存在する場合は削除
                // →再生時に最新のファイルをキャッシュするようにするため
                String cachePath = getCacheFilePath(sotase.key);
                // Removing the cached WAV makes the next getSEData for this key fetch fresh data
                // from the cloud.
                File cacheFile = (cachePath != null) ? new File(cachePath) : null;
                if (cacheFile != null && cacheFile.exists()) {
                    CRobotUtil.Log(TAG, String.format("exists cache file : %s", sotase.key));
                    try {
                        if (cacheFile.delete()) {
                            CRobotUtil.Log(TAG, String.format("deleted cache file : %s", sotase.key));
                        } else {
                            CRobotUtil.Err(TAG, String.format("failed to delete cache file : %s", sotase.key));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // jsonファイルへ書き込み
            List<SotaSE> list = new ArrayList<>(seMap.values());
            write(list.toArray(new SotaSE[0]));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** SEのデータを読み込み */
    private byte[] readSEData(String filePath) {
        CRobotUtil.Log(TAG, String.format("readSEData filePath:%s", filePath));

        if (StringUtils.isNullOrEmpty(filePath)) {
            return null;
        }
        if (!new File(filePath).exists()) {
            return null;
        }

        AudioInputStream ais = null;
        byte[] data = null;
        try {
            // Parsing through AudioSystem drops the WAV header, so data holds only audio frames.
            ais = AudioSystem.getAudioInputStream(new File(filePath));

            // Sizes the buffer from available() and fills it with a single read.
            data = new byte[ais.available()];

            ais.read(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ais != null) {
                    ais.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /** ローカルのSEファイルのパス */
    private String getLocalSEFilePath(String key) {
        CRobotUtil.Log(TAG, String.format("localSEFilePath key:%s", key));

        if (StringUtils.isNullOrEmpty(key)) {
            return null;
        }

        // Keys containing path parts are checked next: "../cache/a" resolves into the cache
        // directory, fails isWithinDir, and gives null.
        String filePath = String.format(FMT_LOCAL_WAV, key);
        if (!isWithinDir(LOCAL_SE_DIR, filePath)) {
            CRobotUtil.Err(TAG, String.format("invalid key : %s", key));
            return null;
        }
        if (!new File(filePath).exists()) {
            CRobotUtil.Err(TAG, String.format("file not exist : %s", filePath));
            return null;
        }
        return filePath;
    }

    /** Cacheファイルのパス */
    private String getCacheFilePath(String key) {
        CRobotUtil.Log(TAG, String.format("cacheFilePath key:%s", key));

        if (StringUtils.isNullOrEmpty(key)) {
            return null;
        }

        // Existence is not checked because this path also serves as the write target for newly
        // downloaded data.
        String filePath = String.format(FMT_CACHE, key);
        if (!isWithinDir(SE_CACHE_DIR, filePath)) {
            CRobotUtil.Err(TAG, String.format("invalid key : %s", key));
            return null;
        }
        return filePath;
    }

    /** ファイルパスが指定ディレクトリ配下か判定 */
    private static boolean isWithinDir(String dirPath, String filePath) {
        try {
            File dir = new File(dirPath).getCanonicalFile();
            File file = new File(filePath).getCanonicalFile();
            // Canonical paths resolve ".." and symbolic links. Path.startsWith compares whole name
            // elements, so ".../localse2/x" is not inside ".../localse". The directory itself is
            // rejected, and an IOException counts as outside.
            return !file.equals(dir) && file.toPath().startsWith(dir.toPath());
        } catch (IOException e) {
            return false;
        }
    }

    /** SETTSのファイルパス */
    private synchronized String genSETTSFilePath() {
        // Synchronized so that concurrent callers never receive the same index.
        if (MAX_SE_TTS_CNT < cntSETTS) {
            cntSETTS = 0;
        }
        String path = String.format(FMT_SE_TTS_WAV, cntSETTS);
        cntSETTS++;

        File seTTSDir = new File(SE_TTS_DIR);
        // Recreates the directory in case it was removed after construction.
        if (!seTTSDir.exists()) {
            seTTSDir.mkdirs();
        }

        return path;
    }

    /** SEのデータ取得 */
    private byte[] requestSEData(String key) {
        CRobotUtil.Log(TAG, "requestSEData");
        try {
            RequestParam param = new RequestParam();
            param.key = key;
            Gson gson = new Gson();
            String jsonStr = gson.toJson(param);
            // Uses the binary form of post, so the WAV file bytes come back in resp.body.
            ResponseData resp = post(RequestURL.SE_DATA, jsonStr, TIME_OUT);
            if (resp != null && resp.code == HttpURLConnection.HTTP_OK) {
                if (resp.body == null || resp.body.length <= 0) {
                    CRobotUtil.Log(TAG, "no data");
                    return null;
                }
            } else {
                CRobotUtil.Err(TAG, String.format("get data err : %d", resp.code));
            }
            return resp.body;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** jsonファイルの読み込み */
    private SotaSE[] read() {
        CRobotUtil.Log(TAG, "read");
        try {
            File jsonfile = new File(JSON_PATH);
            // A missing or empty file, or a parse failure caught below, gives null, and load then
            // leaves seMap empty.
            if (!jsonfile.exists()){
                return null;
            }
            TextReader tr = new TextReader();
            String jsonStr = tr.read(JSON_PATH);
            if (StringUtils.isNullOrEmpty(jsonStr)) {
                return null;
            }
            Gson gson = new Gson();
            SotaSE[] sotaSEAry = gson.fromJson(jsonStr, SotaSE[].class);
            if (sotaSEAry != null) {
                return sotaSEAry;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** jsonファイルの書き込み */
    private void write(SotaSE[] sotaSEAry) {
        CRobotUtil.Log(TAG, "write");
        // An empty list returns early, so the JSON file is never overwritten with an empty array.
        if (sotaSEAry == null || sotaSEAry.length <= 0) {
            CRobotUtil.Err(TAG, "no sotase info");
            return;
        }
        try {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String jsonStr = gson.toJson(sotaSEAry);

            TextWriter tw = new TextWriter();
            tw.write(jsonStr, JSON_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** HTTP POST
     * @param urlstr リクエストURL
     * @param poststr POSTデータ
     * @param timeout タイムアウト
     * @return HTTP戻りBody
     */
    private ResponseData post(String urlstr, String poststr, int timeout){
        return post(urlstr, poststr, timeout, false);
    }
    private ResponseData post(String urlstr, String poststr, int timeout, boolean isRespBodyString){
        ResponseData response = new ResponseData();
        HttpURLConnection urlconn = null;

        if(urlstr == null){
            return response;
        }
        InputStream is = null;
        try{
            URL url = new URL(urlstr);
            urlconn = (HttpURLConnection) url.openConnection();
            urlconn.setRequestMethod("POST");
            // Redirects are not followed, so a 3xx reply returns with its code and no body.
            urlconn.setInstanceFollowRedirects(false);
            urlconn.setRequestProperty("Accept-Language", "ja;q=0.7,en;q=0.3");
            // Every request identifies the robot with its serial code and with the first output
            // line of getHwCode as User-Agent.
            String serialCode = CRobotUtil.getSerialCode();
            String hwCode = getHwCode();
            urlconn.setRequestProperty("SerialCode", serialCode);
            urlconn.setRequestProperty("User-Agent", hwCode);
            // The same timeout applies separately to connecting and to each read.
            urlconn.setConnectTimeout(timeout);
            urlconn.setReadTimeout(timeout);

            urlconn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            urlconn.setDoOutput(true);

            urlconn.connect();

            // The body is sent only when non-empty; the request is still a POST.
            if( !StringUtils.isNullOrEmpty(poststr) ){

                PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(urlconn.getOutputStream(), StandardCharsets.UTF_8)));
                pw.write(poststr);
                pw.close();
            }

            response.code = urlconn.getResponseCode();
            // Any non-200 reply returns with only code set.
            if(response.code != HttpURLConnection.HTTP_OK) {
                CRobotUtil.Log(TAG, String.valueOf(response.code));
                return response;
            }
            is = urlconn.getInputStream();
            if(is == null){
                return response;
            }

            if (isRespBodyString) {
                response.bodyString = getString(new InputStreamReader(is, StandardCharsets.UTF_8));
            } else {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] tmp = new byte[2048];
                int len = 0;
                // A read error partway through keeps the bytes received so far.
                try{
                    while ((len = is.read(tmp)) != -1) {
                        bos.write(tmp, 0, len);
                        bos.flush();
                    }
                }catch(Exception e){e.printStackTrace();}
                response.body = bos.toByteArray();
                bos.close();
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs on every path after urlconn is assigned, including failures.
                urlconn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /** InputStreamを文字型に変換 */
    public String getString(InputStreamReader inputStreamReader) throws IOException {
        if (inputStreamReader == null) {
            return null;
        }

        BufferedReader br = new BufferedReader(inputStreamReader);
        StringBuilder sb=new StringBuilder();
        String line;
        // readLine strips line terminators and the lines are joined with no separator, so "a\nb"
        // becomes "ab".
        while((line = br.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }

    /** HWコード取得 */
    static String getHwCode() {
        String hwCode = "";
        String cmd = "/home/robotuser/robotmagic/sotalcc SOTALCC_KEY_PLACEHOLDER";
        // Runs the helper in its own directory; the first line of its standard output becomes the
        // code.
        Process process = runCmd(cmd, "/home/robotuser/robotmagic/");
        try {
            // If the command could not be started, the resulting exception is caught here and ""
            // is returned.
            ArrayList<String> list = getResultList(process.getInputStream());
            if(list != null && 0 < list.size()){
                hwCode = list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hwCode;
    }

    /** コマンドを実行 */
    private static Process runCmd(String cmd,String pCurrnetDir) {
        Process process = null;

        // Linux用
        String[] cmds = {"/bin/sh","-c",cmd};
        try{
            process = Runtime.getRuntime().exec (cmds, null, new File(pCurrnetDir));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (process != null) {
            try {
                // Blocks until the command exits; the output is read only after that.
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return process;
    }

    /** 結果リストを取得 */
    private static ArrayList<String> getResultList(InputStream is) throws IOException {
        ArrayList<String> list = new ArrayList<String>();
        // Reads with the platform default charset; the finally block closes the reader, and with
        // it the process output stream.
        BufferedReader br = new BufferedReader(new InputStreamReader(is));

        try {
            String line;
            while ((line = br.readLine()) != null) {
                list.add(line);
            }
        } finally {
            br.close();
        }

        return list;
    }
}
