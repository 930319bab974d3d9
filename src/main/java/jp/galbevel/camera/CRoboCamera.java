/*
 * Drives a robot head camera through stacked modes: face tracking, face detection, motion
 * detection and still pictures. StartTask pushes a mode and, for the detection modes, opens a
 * grayscale VGA capture and starts a capture thread. StopTask pops the mode, undoes its servo lock
 * or motion state, stops the thread and restarts the mode beneath it. The capture thread detects
 * faces or motion, steers the pitch and yaw servos, and pushes each face result onto a stack. A
 * second thread enriches the newest result and queues a copy for getDetectResult. Face users are
 * registered and matched by feature score, and still images are captured, saved and thumbnailed.
 */
package jp.galbevel.camera;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import jp.zentelio.lib.PFIDLibrary;
import jp.galbevel.RobotLib.CRoboSetting;
import jp.galbevel.RobotLib.CRobotMotion;
import jp.galbevel.RobotLib.CRobotPose;
import jp.galbevel.RobotLib.CRobotUtil;
import jp.galbevel.RobotLib.CSotaMotion;
import jp.galbevel.RobotLib.HeadSetting;
import jp.galbevel.camera.FaceDetectLib.FaceUser;
import jp.galbevel.util.ImageUtil;
import jp.galbevel.util.StringUtils;

import org.opencv.core.Core;

/**
 * Camera系処理を補助する総合クラス
 * StartTask StopTaskで動作モード設定する
 *
 *
 */
public class CRoboCamera {


    private static final String TAG = "CRoboCamera";


    /**
     * Receives every head pose this class sends, and is also used to read current servo positions
     * and to lock or unlock the head servos.
     */
    private CRobotMotion motion = null;
    /**
     * The capture currently held, or null when none is held; isCaptureOpen tests only whether this
     * reference is set.
     */
    private CameraCapture cap = null;
    /**
     * Replaced by the constructor argument, and by openCapture with the first /dev/video* entry
     * when the configured path does not exist.
     */
    private String capdevice = "/dev/video0";
    /**
     * Created on the first StartFaceDetectProc. The user methods (addUser, removeUser,
     * getUserFromList and others) dereference it directly, so a detection mode must have been
     * started before they are called.
     */
    private FaceDetectLib flib = null;


    /**
     * 捕獲モジュールのクラス
     */
    private FaceDetectTask faceDetectTask;
    /**
     * Created by FaceDetectTask.run for each capture run and told to end by StopFaceDetectProc.
     */
    private FaceDetectSubTask faceDetectSubTask;
    /**
     * 捕獲Thread
     */
    private Thread faceDetectThread = null;
    /**
     * 機能拡張検出スレッド
     */
    private Thread faceDetectSubThread = null;


    //顔認識的調
    private boolean enable_smile = true;          //笑顔検出 ON/OFF
    private boolean enable_age_and_sex = false;    //AgeandSex 検出ON/OFF
    /**
     * When on, the enrichment thread adds a blink score to each frame whose face parts were found.
     */
    private boolean enable_blink = false;          //瞬き取得 ON/OFF
    /**
     * Read only in FACE_TRACK mode: when on, a frame with no face moves the head one FaceSearch
     * step.
     */
    private boolean enable_FaceSearch = true;      //顔探索 ON/OFF

    /**
     * Sotaのカメラサーボ情報
     */
    private byte SERVO_PITCH_ID = 7;
    /**
     * These defaults are overwritten per robot class in init, then again by any IDs given in the
     * settings file.
     */
    private byte SERVO_YAW_ID = 6;
    /**
     * 0 means no run of face-less frames is in progress. The first miss after a hit stamps the
     * clock here, and getNotDetectDuration and the three-minute home return are measured from it.
     */
    private Long TimeOfStartNotDetect = 0L;//顔発見されていない時間[msec]
    /**
     * 0 means no run of detected frames is in progress; set on the first detected frame after a
     * miss.
     */
    private Long TimeOfStartDetect = 0L;//顔発見された時間[msec]



    //共有(同期)
    ArrayBlockingQueue<FaceDetectResult> detectResultQueue;
    /**
     * The capture thread pushes every face-mode frame result here. The enrichment thread pops the
     * top and clears the rest, so only the newest frame is enriched and older ones are dropped.
     */
    Stack<FaceDetectResult> faceDetectSubTaskStack;

    /**
     * 動作モード保持
     */
    private Stack<String> ModeStack;

    //定義する動作モード
    private static final String MODE_FACE_TRACK="MODE_FACE_TRACK";
    /**
     * The mode constants are private, so outside callers reach these modes through the Start*
     * wrappers and initStill, or by passing equal strings to StartTask.
     */
    private static final String MODE_FACE_DETECTION="MODE_FACE_DETECTION";
    private static final String MODE_MOTION_DETECTION="MODE_MOTION_DETECTION";
    private static final String MODE_STILL_PIC ="MODE_STILL_PIC";

    /**
     * コンストラクタ
     * @param dev カメラ検出デバイス
     * @param mot カメラが連動する動作部
     */
    public CRoboCamera(String dev, CSotaMotion mot){
         // Both constructors share init. The motion object's runtime class, not the declared
         // parameter type, decides the servo layout.
         this.init(dev, mot);
    }

    /**
     * コンストラクタ
     * @param dev カメラ検出デバイス
     * @param mot カメラが連動する動作部
     */
    public CRoboCamera(String dev, CRobotMotion mot){
      this.init(dev, mot);
    }

    /***
     * 初期化処理
     * @param dev
     */
    private void init(String dev, CRobotMotion mot){

        // On JVM exit the hook stops the detection threads, releases the face library and closes
        // the capture.
        Runtime.getRuntime().addShutdownHook(new Shutdown());
        // The OpenCV native library must be loaded before any org.opencv class does native work.
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
        capdevice = dev;

        // 機種ごとにサーボの設定値を変更する Start
        this.motion = mot;
        // Class.toString gives "class " plus the qualified name, so the substring checks below
        // match the simple name anywhere in it. A class matching none of them keeps the field
        // defaults, which are the Sota values.
        String motionClassName = mot.getClass().toString();
        CRobotUtil.Log(TAG, motionClassName);

        // Returning here also skips setHeadSettings, so the settings file is not applied.
        if(StringUtils.isNullOrEmpty(motionClassName)){
            return;
        }

        // class名が供給されたモーションは基本Sotaとする
        // その他のロボットの場合はclass名を検出した場合に上書きする
        if(motionClassName.indexOf("CSotaMotion")>=0){
            // yaw:6, pitch:7
            SERVO_PITCH_ID = 7;
            SERVO_YAW_ID   = 6;
            // Ranges are in servo units: Sota tracks pitch within ±300, while CommU and Telenoid
            // use ±200.
            FaceTrack_YawMax = 900;         // Yaw回転追従最大値
            FaceTrack_YawMin = -900;        // Yaw回転追従最小値
            FaceTrack_PitchMax = 300;       // Pitch回転追従最大値
            FaceTrack_PitchMin = -300;      // Pitch回転追従最小値
        }else if(motionClassName.indexOf("CCommUMotion")>=0){
            // yaw:9, pitch:7
            SERVO_PITCH_ID = 7;
            SERVO_YAW_ID   = 9;
            FaceTrack_YawMax = 900;         // Yaw回転追従最大値
            FaceTrack_YawMin = -900;        // Yaw回転追従最小値
            FaceTrack_PitchMax = 200;       // Pitch回転追従最大値
            FaceTrack_PitchMin = -200;      // Pitch回転追従最小値
        }else if(motionClassName.indexOf("CTelenoidMotion")>=0){
            // yaw:6, pitch:7
            SERVO_PITCH_ID = 7;
            SERVO_YAW_ID   = 6;
            FaceTrack_YawMax = 900;         // Yaw回転追従最大値
            FaceTrack_YawMin = -900;        // Yaw回転追従最小値
            FaceTrack_PitchMax = 200;       // Pitch回転追従最大値
            FaceTrack_PitchMin = -200;      // Pitch回転追従最小値
            // The reverse flags negate the PD outputs in FaceTrack, so the head turns the opposite
            // way for the same image offset.
            TrackRevDirFlag_Y = true;       // Yaw回転追従方向逆転
            TrackRevDirFlag_P = true;       // Pitch回転追従方向逆転
        }

        // 動作設定値の調整
        setHeadSettings();

        //デバッグ
        CRobotUtil.Debug(TAG, String.format("[ServoID]yaw:%d, pitch:%d\n[FaceTrack][yaw]max:%d, min:%d dir:%b [pitch]max:%d, min:%d dir:%b\n[FaceSearch][yaw]max:%d, min:%d [pitch]max:%d, min:%d",
                SERVO_YAW_ID, SERVO_PITCH_ID,
                FaceTrack_YawMax, FaceTrack_YawMin, TrackRevDirFlag_Y, FaceTrack_PitchMax, FaceTrack_PitchMin, TrackRevDirFlag_P,
                mFaceSearchYawMax, mFaceSearchYawMin, mFaceSearchPitchMax, mFaceSearchPitchMin));

        return;
    }
    // 設定ファイルを読み込み動作設定値を調整する
    private void setHeadSettings() {

        // If the file fails to load or has no HeadSetting, the per-robot values chosen in init
        // stay in force.
        CRoboSetting robosetting = CRoboSetting.LoadSettingFile();
        if(robosetting == null ){
            // 設定ファイルが読み込めなかった場合はデフォルト値を使用する
        }else if(robosetting.HeadSetting == null ){
            // 有効なHeadSettingが読み込めなかった場合はデフォルト値を使用する
        }else{
            // 読み込めたHeadSettingを使って各種設定値を変更する。

            HeadSetting setting = robosetting.HeadSetting;

            // ServoIDを変更する
            if(StringUtils.isNullOrEmpty(setting.yawID)){}else{SERVO_YAW_ID = (byte) StringUtils.toInt(setting.yawID, SERVO_YAW_ID);}
            // Each value overrides the current one only when it is non-empty, and toInt is given
            // the current value as its fallback. The byte cast wraps IDs outside -128..127; for
            // example 200 becomes -56.
            if(StringUtils.isNullOrEmpty(setting.pitchID)){}else{SERVO_PITCH_ID = (byte) StringUtils.toInt(setting.pitchID, SERVO_PITCH_ID);}

            // FaceTrackを変更する
            HeadSetting.FaceTrackSetting yaw_ft_setting = setting.yawFaceTrack;
            // The tracking limits and the search limits are configured separately; the search
            // limits below apply only to the FaceSearch sweep.
            if( yaw_ft_setting != null ){
                if(StringUtils.isNullOrEmpty(yaw_ft_setting.max)){}else{ FaceTrack_YawMax      = StringUtils.toInt(     yaw_ft_setting.max, FaceTrack_YawMax); }
                if(StringUtils.isNullOrEmpty(yaw_ft_setting.min)){}else{ FaceTrack_YawMin      = StringUtils.toInt(     yaw_ft_setting.min, FaceTrack_YawMin); }
                // The direction flag is parsed with the current flag as its fallback.
                if(StringUtils.isNullOrEmpty(yaw_ft_setting.trackDirReverse)){}else{ TrackRevDirFlag_Y = StringUtils.toBoolean(yaw_ft_setting.trackDirReverse, TrackRevDirFlag_Y); }
            }
            HeadSetting.FaceTrackSetting pitch_ft_setting = setting.pitchFaceTrack;
            if( pitch_ft_setting != null ){
                if(StringUtils.isNullOrEmpty(pitch_ft_setting.max)){}else{ FaceTrack_PitchMax    = StringUtils.toInt(     pitch_ft_setting.max, FaceTrack_PitchMax); }
                if(StringUtils.isNullOrEmpty(pitch_ft_setting.min)){}else{ FaceTrack_PitchMin    = StringUtils.toInt(     pitch_ft_setting.min, FaceTrack_PitchMin); }
                if(StringUtils.isNullOrEmpty(pitch_ft_setting.trackDirReverse)){}else{ TrackRevDirFlag_P   = StringUtils.toBoolean(pitch_ft_setting.trackDirReverse, TrackRevDirFlag_P); }
            }

            // FaceSearchを変更する
            HeadSetting.FaceSearchSetting yaw_fs_setting = setting.yawFaceSearch;
            if( yaw_fs_setting != null ){
                if(StringUtils.isNullOrEmpty(yaw_fs_setting.max)){}else{ mFaceSearchYawMax   = StringUtils.toInt(     yaw_fs_setting.max, mFaceSearchYawMax); }
                if(StringUtils.isNullOrEmpty(yaw_fs_setting.min)){}else{ mFaceSearchYawMin   = StringUtils.toInt(     yaw_fs_setting.min, mFaceSearchYawMin); }
            }
            HeadSetting.FaceSearchSetting pitch_fs_setting = setting.pitchFaceSearch;
            if( pitch_fs_setting != null ){
                if(StringUtils.isNullOrEmpty(pitch_fs_setting.max)){}else{ mFaceSearchPitchMax   = StringUtils.toInt(     pitch_fs_setting.max, mFaceSearchPitchMax); }
                if(StringUtils.isNullOrEmpty(pitch_fs_setting.min)){}else{ mFaceSearchPitchMin   = StringUtils.toInt(     pitch_fs_setting.min, mFaceSearchPitchMin); }
            }

        }

        return;

    }



    /**
     * Order matters: the threads are stopped first, so they are no longer using flib or cap when
     * the library is released and the capture is closed.
     */
    class Shutdown extends Thread {
        public void run() {
            StopFaceDetectProc();
            uninitFaceDetect();
            closeCapture();

        }

    }

    private boolean openCapture(CameraCapture capture) {
        cap = capture;
        try {
            // When the configured device is missing, the first /dev entry whose name matches
            // video.* is used. listFiles gives no ordering guarantee, so with several cameras the
            // choice is not fixed.
            if (!new File(capdevice).exists()) {
                File f = new File("/dev");
                File videos[] = f.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        if (name.matches("video.*")) {
                            return true;
                        }
                        return false;
                    }
                });
                if (videos != null && videos.length > 0) {
                    // getCanonicalPath resolves links and may throw IOException, which the catch
                    // below handles.
                    capdevice = videos[0].getCanonicalPath();
                    CRobotUtil.Log(TAG, "Chenge Camere Device " + videos[0].getCanonicalPath());
                }
            }
            // This second check covers the case where /dev held no video device at all.
            if (capdevice == null || new File(capdevice).exists() == false) {
                CRobotUtil.Err(TAG, "NotFound Camera Device");
                CRobotUtil.Log(TAG,"[sotalib][camera_open_error]");

                return false;
            }
            // If openDevice throws, the catch closes the capture, logs the error and reports
            // false.
            cap.openDevice(capdevice);

        } catch (IOException e) {
            closeCapture();
            e.printStackTrace();
            CRobotUtil.PutErrorLogFile(e);
            CRobotUtil.Log(TAG,"[sotalib][camera_open_error]");

            return false;
        }

        return true;
    }

    /**
     * Closes only when a capture is held, then clears the field, so repeated calls do nothing
     * further.
     */
    public void closeCapture(){
        if(cap!=null){
            cap.close();
        }
        cap = null;
    }

    public boolean isCaptureOpen(){
        if(cap!=null){
            return true;
        }
        return false;
    }

    private void initFaceDetect(FaceDetectUpdateListener listener) {
        // VGA size, matching the 640x480 capture opened in StartFaceDetectProc and the width and
        // height that FaceTrack uses as the image centre.
        flib = new FaceDetectLib(PFIDLibrary.PFID_IMAGE_SIZE_VGA, FaceDetectLib.FACE_DETECT_MODE_SPEED);

        flib.initFaceDetect();
        flib.initPartsDetect();

        flib.initSmile();
        flib.initBlinkDetect();
        flib.initAgeandSex();

        // The listener may be null; StartFaceDetectProc passes null.
        flib.addFaceDetectListener(listener);
        flib.initFaceFeature();

    }

    /**
     * The capture thread reads this on every frame to choose its processing, so changing it while
     * the thread runs switches behaviour without a restart.
     */
    private String DetectionMODE = MODE_MOTION_DETECTION;


    /**
     *
     * @param Mode 実行するモード
     */
    public synchronized void StartTask(String Mode) {
        // Debug output for this tag is switched off at every start.
        CRobotUtil.setDebugOut(TAG, false);
        CRobotUtil.Log(TAG, "StartTask " + Mode);
        // A fresh mode stack is made only when no capture thread is running, so modes stack up
        // while it runs and are discarded once it has stopped.
        if(!isAliveDetectTask()) {
            ModeStack = new Stack<String>();
        }
        switch (Mode) {
            // Both timers are cleared. On a fresh start, pitch and yaw are seeded from the servos'
            // actual positions so tracking continues from where the head is, and the D-term
            // history is zeroed.
            case MODE_FACE_TRACK:
                TimeOfStartDetect = 0L;
                TimeOfStartNotDetect = 0L;
                //開始点の記録
                if (!isAliveDetectTask()) {
                    Short[] pos = motion.getReadpos();

                    pitch = pos[motion.ServoID_to_Index(SERVO_PITCH_ID)];
                    yaw = pos[motion.ServoID_to_Index(SERVO_YAW_ID)];

                    old_pitch = 0;
                    old_yaw = 0;
                }
                //顔追従中はServoのHandleをロック
                CRobotUtil.Debug(TAG, "LockServoHandle");
                // The lock uses the same key that FaceTrack, FaceSearch and the home return pass
                // to motion.play; StopTask unlocks with that key.
                motion.LockServoHandle("FaceDetectSubTask", new Byte[]{SERVO_PITCH_ID, SERVO_YAW_ID});
                break;
            case MODE_FACE_DETECTION:
                TimeOfStartDetect = 0L;
                TimeOfStartNotDetect = 0L;
                break;
            case MODE_MOTION_DETECTION:
                // Clears OpenCVHelper's accumulated motion state so the score starts fresh.
                OpenCVHelper.ClearMotionDetectStack();
                break;
            case MODE_STILL_PIC:
                OpenCVHelper.ClearMotionDetectStack();
                // A running capture thread is stopped so initStill can reopen the device at still
                // resolution; the mode stack is kept because the liveness test at the top ran
                // earlier.
                if (isAliveDetectTask())
                    StopFaceDetectProc();
                break;
            default:
                // An unknown mode returns before anything is pushed.
                return;
        }
        // The detection modes update DetectionMODE and start the thread only if it is not running;
        // an already running thread picks up the new mode on its next frame.
        switch (Mode) {
            case MODE_FACE_TRACK:
            case MODE_FACE_DETECTION:
            case MODE_MOTION_DETECTION:
                setDetectionMODE(Mode);
                if (!isAliveDetectTask()) {
                    StartFaceDetectProc();
                }
                break;
            case MODE_STILL_PIC:
                break;
            default:
                return;
        }
        // The push lets StopTask know which mode to undo.
        ModeStack.push(Mode);
        return;
    }

    /**
     * Example: FACE_DETECTION and then initStill leave the stack as [DET, STILL] with the thread
     * stopped. StopTask pops STILL and undoes nothing, then pops DET and passes it to StartTask.
     * With no thread alive, StartTask makes a new stack, restarts capture and pushes DET again.
     */
    public synchronized void StopTask() {
        String mode = null;
        if(ModeStack != null && !ModeStack.empty()) {
            mode = ModeStack.pop();
            CRobotUtil.Log(TAG, "StopTask " + mode);
            switch (mode) {
                case MODE_FACE_TRACK:
                    CRobotUtil.Debug(TAG, "UnLockServoHandle");
                    motion.UnLockServoHandle("FaceDetectSubTask", new Byte[]{SERVO_PITCH_ID, SERVO_YAW_ID});
                    break;
                case MODE_MOTION_DETECTION:
                    OpenCVHelper.ClearMotionDetectStack();
                    break;
                case MODE_FACE_DETECTION:
                case MODE_STILL_PIC:
                default:
                    ;
            }
            switch (mode) {
                case MODE_FACE_TRACK:
                case MODE_FACE_DETECTION:
                case MODE_MOTION_DETECTION:
                    StopFaceDetectProc();
                    break;
                case MODE_STILL_PIC:
                default:
            }
        }
        // StartTask is synchronized on the same object, and Java locks are reentrant, so this
        // nested call does not block.
        if(!ModeStack.empty()){
            String lastmode = ModeStack.pop();
            StartTask(lastmode);
        }
    }
    /**
     * 顔追従用
     */
    public void StartFaceTraking() {
        this.StartTask(MODE_FACE_TRACK);
    }

    /**
     * 顔認識用
     */
    public void StartFaceDetect() {
       this.StartTask( MODE_FACE_DETECTION);
    }

    public void StartMotionDetection() {
        this.StartTask( MODE_MOTION_DETECTION);

    }

    public void StopFaceTraking() {
        StopTask();
    }

    public void StopFaceDetect() {

        StopTask();
    }

    public void StopMotionDetection() {
        StopTask();
    }

    /**
     * Polls every 100 ms, setting the stop flag and ending the enrichment task on each pass until
     * the capture thread exits; that thread closes the capture itself. It always sleeps at least
     * once when a task exists.
     */
    private void StopFaceDetectProc() {
        if (faceDetectTask != null) {
            while (faceDetectThread.isAlive()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                faceDetectTask.do_break = true;
                faceDetectSubTask.end();
            }
            faceDetectTask = null;
            faceDetectThread = null;
        }
    }

    public void uninitFaceDetect() {
        if (flib != null)
            flib.uninit();
    }

    /**
     * True only when the current mode is a face mode and the capture thread is alive.
     */
    public boolean isAliveFaceDetectTask() {
        if ((DetectionMODE == MODE_FACE_DETECTION) || (DetectionMODE == MODE_FACE_TRACK)) {
            return isAliveDetectTask();
        }
        return false;
    }

    public boolean isAliveMotionDetectTask() {
        if (DetectionMODE == MODE_MOTION_DETECTION) {
            return isAliveDetectTask();
        }
        return false;
    }

    /**
     * Reports on the capture thread whatever the mode.
     */
    public boolean isAliveDetectTask() {

        if (faceDetectThread != null) {

            return faceDetectThread.isAlive();
        }
        return false;
    }

    private boolean isAliveDetectSubTask() {

        if (faceDetectSubThread != null) {

            return faceDetectSubThread.isAlive();
        }
        return false;
    }


    /**
     * Time of the previous enrichment cycle, used only for the debug interval log.
     */
    long last = 0;
    /**
     * The enrichment worker. It takes the newest raw face result, adds parts, smile, blink,
     * age/sex and feature data, and queues a copy for getDetectResult.
     */
    private class FaceDetectSubTask implements Runnable {
        private final static String key = "FaceDetectSubTask";

            private boolean end = false;

            /**
             * Sets the flag and clears both buffers, then offers an empty FaceDetectResult so a
             * getDetectResult caller blocked in poll is woken with it.
             */
            public void end() {
                end = true;
                detectResultQueue.clear();
                faceDetectSubTaskStack.clear();
                try {
                    detectResultQueue.offer(new FaceDetectResult(), 2, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void run() {
                // New buffers are made for each capture run, replacing those of the previous run.
                detectResultQueue = new ArrayBlockingQueue<FaceDetectResult>(10);
                faceDetectSubTaskStack = new Stack<FaceDetectResult>();
                    // The loop runs until end() is called or the capture thread dies.
                    while (!end && isAliveDetectTask()) {
                        FaceDetectResult result;
                        CRobotUtil.Debug(TAG, "faceDetectSubTaskQueue poll wait");
                        // Waits in 50 ms steps until the capture thread pushes a frame.
                        while (faceDetectSubTaskStack.isEmpty() && (!end)) {
                            CRobotUtil.wait(50);
                        }
                        if(!end) {
                            try {
                                // Taking the top and clearing the rest keeps enrichment on the
                                // newest frame even when capture runs faster than enrichment.
                                result = faceDetectSubTaskStack.pop();
                                faceDetectSubTaskStack.clear();
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                        }else{
                            try {
                                faceDetectSubTaskStack.clear();
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                            break;
                        }

                        // A null entry is replaced by a non-detected result, so the queue still
                        // receives one item per cycle.
                        if (result == null) {
                            CRobotUtil.Debug(TAG, "faceDetectSubTaskQueue poll null");
                            result = new FaceDetectResult();
                            result.detect = false;
                        }

                        if (result.isDetect()) {

                            CRobotUtil.Debug(TAG, "faceDetectSubTaskQueue poll " + result.id);

                            // Parts detection on face 0 comes first because smile, blink, age and
                            // feature extraction all take its face parts.
                            boolean res = flib.FacePartsDetect(result.image, result, 0, true);

                            if (!res) {
                                CRobotUtil.Err(TAG, "FacePartsDetect Error");
                            }else{

                                if (enable_smile)
                                    result.setSmile(flib.getSmile(result.image, result.getFaceparts()));
                                if (enable_blink)
                                    result.setBlinkscore(flib.getBlink(result.image, result.getFaceparts()));
                                // Age/sex and the face feature used by getUser are filled in on
                                // every frame whose parts detection succeeded.
                                result.setAgeresult(flib.getAgeandSex(result.image, result.getFaceparts()));
                                result.facefuture = flib.getFaceFeatureParts(result.image, result, 0);

                            }
                        }

                        // Drops the oldest entry when full so the offer below does not wait.
                        if (detectResultQueue.remainingCapacity() <= 0) {
                            detectResultQueue.poll();
                        }

                        long now = System.currentTimeMillis();
                        CRobotUtil.Debug(TAG, "sub dtect end　" + (now - last));
                        last = now;

                        try {
                            // A clone is queued rather than the object popped from the stack.
                            detectResultQueue.offer(result.clone(), 2, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            CRobotUtil.wait(1000);
                        }

                    }
                    CRobotUtil.Debug(TAG, "FaceDetectSubTask End");
            }
        }

    /**
     * Any open capture, such as a still-mode one, is closed and the device is reopened as
     * grayscale VGA. If that fails, no thread starts and the detection modes report not alive. The
     * face library is made only once.
     */
    private void StartFaceDetectProc() {

        //カメラがすでに開かれなら閉じる
        if (isCaptureOpen()) {
            closeCapture();
        }

        CRobotUtil.Debug(TAG, "openCapture");
        if (!openCapture(new CameraCapture(CameraCapture.CAP_IMAGE_SIZE_VGA, CameraCapture.CAP_FORMAT_BYTE_GRAY))) {
            return;
        }
        CRobotUtil.Log(TAG,"openCapture");

        if (flib == null) {
            CRobotUtil.Debug(TAG, "initFaceDetect");
            initFaceDetect(null);
        }
        CRobotUtil.Debug(TAG, "faceDetectThread start");
        faceDetectTask = new FaceDetectTask();
        faceDetectThread = new Thread(faceDetectTask);
        faceDetectThread.start();
    }
    public void setDetectionMODE(String mode) {
        this.DetectionMODE = mode;
    }

    public String getDetectionMODE() {
        return this.DetectionMODE;
    }

    private Double MotionDetectScore = null;

    /**
     * The capture loop. It runs until do_break is set or an exception occurs, then closes the
     * capture.
     */
    private class FaceDetectTask implements Runnable {
        byte[] image;
        public boolean do_break = false;
        boolean do_pause = false;

        public void end() {
            do_break = true;
        }

        long starttime = 0;

        @Override
        public void run() {
            int id = 0;
            // Each capture run starts its own enrichment thread.
            faceDetectSubTask = new FaceDetectSubTask();
            faceDetectSubThread = new Thread(faceDetectSubTask);

            faceDetectSubThread.start();


            Long thid = Thread.currentThread().getId();
            CRobotUtil.Log(TAG, "Strat FaceDetectTask " + thid);
            while (!do_break) {
                if (do_pause) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                try {

                    long now = System.currentTimeMillis();

                    CRobotUtil.Debug(TAG, "cap start　" + (now - starttime));
                    starttime = now;


                    // Two snaps are taken per cycle, and only the data left after the second is
                    // read.
                    cap.snap();
                    cap.snap();

                    image = cap.getImageRawData();
                    switch (DetectionMODE) {
                        case MODE_FACE_DETECTION:
                        case MODE_FACE_TRACK:
                            // Cleared in the face modes; getMotionDetectResult also checks the
                            // mode before returning it.
                            MotionDetectScore = null;
                            FaceDetectResult result = flib.FaceDetect(image);
                            result.image = image;
                            if (result != null && result.isDetect()) {
                                // Only FACE_TRACK moves the head toward the face; FACE_DETECTION
                                // only records the timing.
                                if (DetectionMODE == MODE_FACE_TRACK) {
                                    FaceTrack(result);
                                }

                                //　顔検出された時
                                if (TimeOfStartDetect == 0) {
                                    // Only the first detected frame of a run stamps the start and
                                    // clears the miss timer, so getDetectDuration keeps growing
                                    // while faces keep appearing.
                                    synchronized (TimeOfStartNotDetect) {
                                        TimeOfStartNotDetect = 0L;
                                    }
                                    TimeOfStartDetect = Calendar.getInstance().getTimeInMillis();
                                }

                            } else {
                                if (DetectionMODE == MODE_FACE_TRACK && enable_FaceSearch) {
                                    FaceSearch();
                                }
                                // 顔検出されなかった場合
                                if (TimeOfStartNotDetect == 0) {
                                    synchronized (TimeOfStartDetect) {
                                        TimeOfStartDetect = 0L;
                                    }
                                    TimeOfStartDetect = 0L;
                                    // The first miss of a run stamps the miss start.
                                    TimeOfStartNotDetect = Calendar.getInstance().getTimeInMillis();
                                }
                                // 顔検出されていない時間が3分を超えたらPitch,Yawを0に戻す
                                if (getNotDetectDuration() > 1000 * 60 * 3) {
                                    // After 180000 ms without a face, pitch and yaw 0 are sent
                                    // over 1000 ms on every face-less frame in both face modes.
                                    // The pitch and yaw fields themselves are left unchanged.
                                    CRobotPose pose = new CRobotPose();
                                    pose.SetPose(new Byte[]{SERVO_PITCH_ID, SERVO_YAW_ID}, new Short[]{0, 0});
                                    motion.play(pose, 1000, FaceDetectSubTask.key);
                                }
                            }
                            // Ids start at 1 for each capture run and count face-mode frames,
                            // detected or not.
                            ++id;
                            result.id = id;
                            CRobotUtil.Debug(TAG, "faceDetectSubTaskQueue offer wait " + id);
                            // Frames without a face are pushed too, so the queue also reports
                            // misses.
                            faceDetectSubTaskStack.push(result);
                            CRobotUtil.Debug(TAG, "faceDetectSubTaskQueue offer");
                            break;
                        case MODE_MOTION_DETECTION:
                            // Motion mode grabs one frame, stores its score and sleeps 1 s, giving
                            // roughly one score per 1.1 s with the pause below.
                            MotionDetectScore = OpenCVHelper.MotionDetect(image);
                            Thread.sleep(1000);
                            break;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CRobotUtil.PutErrorLogFile(e);
                    // Any exception ends the loop; the capture is then closed and the detection
                    // modes report not alive.
                    break;
                }
                try {
                    // A 75 ms pause between cycles.
                    Thread.sleep(75);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }


            }
            try {

                CRobotUtil.Log(TAG, "closeCapture ");
                // The thread closes the capture itself, so StopFaceDetectProc only has to wait for
                // it to exit.
                closeCapture();

            } catch (Exception e) {
                e.printStackTrace();
            }
            CRobotUtil.Log(TAG, "Stop  FaceDetectTask " + thid);
        }
    }


    /**
     * The P gain acts on the pixel offset of the face from the image centre; the D gain acts on
     * the change of that offset since the previous frame.
     */
    double FaceTrack_P_GAIN = 0.25;
    double FaceTrack_D_GAIN = 0.55;

    /**
     * Multiplies the whole new yaw value rather than the step; 1.0 leaves it unchanged.
     */
    double FaceTrack_Y_GAIN = 1.0;

    boolean TrackRevDirFlag_Y = false;
    boolean TrackRevDirFlag_P = false;

    /**
     * The commanded head position, shared by FaceTrack, FaceSearch and StartTask, which reseeds it
     * from the servos.
     */
    int pitch = -150;
    int yaw = 0;
    /**
     * VGA frame size; the image centre is (320, 240).
     */
    int width = 640;
    int height = 480;

    /**
     * The previous frame's pixel offsets, used for the D term; 0 means no history.
     */
    double old_pitch = 0;
    double old_yaw = 0;

    /**
     * Per-frame cap on the PD output, in servo units.
     */
    private double maxspeed_yaw = 100.0;
    private double maxspeed_pitch = 100.0;

    /**
     * Tracking limits; init and the settings file may override them.
     */
    private int FaceTrack_YawMax = 900;         // Yaw回転追従最大値
    private int FaceTrack_YawMin = -900;        // Yaw回転追従最小値
    private int FaceTrack_PitchMax = 300;       // Pitch回転追従最大値
    private int FaceTrack_PitchMin = -300;      // Pitch回転追従最小値



    /**
     * 顔追従
     *
     * @param result
     */
    private void FaceTrack(FaceDetectResult result) {


        // Only the first face, index 0, is tracked.
        PFIDLibrary.FacePosition pos = result.getFacePosition(0);
        Point center = pos.getCenterPoint();

        FaceTrack(center);
    }


    private void FaceTrack(Point center) {
        CRobotUtil.Debug(TAG, "FaceTrack");
        double d_pitch = center.getY() - (height / 2);
        double d_yaw = center.getX() - (width / 2);

        // Example with no history: a centre at (420, 200) gives d_yaw 100 and d_pitch -40, so
        // out_yaw = 0.25*100 + 0.55*100 = 80 and out_pitch = -32. If the next centre is (340,
        // 220), d_yaw is 20 and out_yaw = 5 + 0.55*(20-100) = -39, so the D term brakes the turn.
        double out_pitch = (FaceTrack_P_GAIN * d_pitch + FaceTrack_D_GAIN
                * (d_pitch - old_pitch));//PD制御
        double out_yaw = (FaceTrack_P_GAIN * d_yaw + FaceTrack_D_GAIN
                * (d_yaw - old_yaw));
        if(TrackRevDirFlag_P){
            out_pitch*=-1;
        }
        if(TrackRevDirFlag_Y){
            out_yaw*=-1;
        }

        // Clamped to ±100: a fresh offset of 300 gives 0.8*300 = 240, which is cut to 100.
        if (out_yaw > maxspeed_yaw) {
            out_yaw = maxspeed_yaw;
        } else if (out_yaw < -maxspeed_yaw) {
            out_yaw = -maxspeed_yaw;
        }

        if (out_pitch > maxspeed_pitch) {
            out_pitch = maxspeed_pitch;
        } else if (out_pitch < -maxspeed_pitch) {
            out_pitch = -maxspeed_pitch;
        }

        // Compound assignment narrows to int by truncating toward zero; for example -150 plus
        // -32.7 gives -182.
        pitch += out_pitch;

        pitch = (short) (pitch);
        // Yaw subtracts the output while pitch adds it, so a face right of centre (positive d_yaw)
        // lowers yaw. Continuing the example, yaw 0 becomes -80.
        yaw = (short) ((yaw - out_yaw)*FaceTrack_Y_GAIN);


        // The offsets are kept for the next D term. StartTask and FaceSearch reset them to 0, so
        // the first frame after either gets P + D on the full offset.
        old_pitch = d_pitch;
        old_yaw = d_yaw;

        // Clamped to the tracking range after the offsets are stored, so the clamp does not affect
        // the D history.
        if (pitch > FaceTrack_PitchMax)
            pitch = FaceTrack_PitchMax;
        else if (pitch < FaceTrack_PitchMin) {
            pitch = FaceTrack_PitchMin;
        }

        if (yaw > FaceTrack_YawMax)
            yaw = FaceTrack_YawMax;
        else if (yaw < FaceTrack_YawMin)
            yaw = FaceTrack_YawMin;

        // 前回のヨー値を取得。勢いよく動いて危険・・・なので距離の差が大きい場合、
        // 動作範囲の半分までにする。
        if(motion.getReadPose() != null &&
                motion.getReadPose().getPose() != null &&
                motion.getReadPose().getPose().containsKey(SERVO_YAW_ID) ){
            // The current yaw read from the servo is compared with the target. If they are more
            // than half of YawMax apart, the target is replaced by ±YawMax/2, signed like the
            // target. Example: nowYaw 0 and target 600 give a difference of 600, over 450, so yaw
            // becomes 450.
            short nowYaw = motion.getReadPose().getPose().get(SERVO_YAW_ID);
            int sub = Math.abs(yaw - nowYaw);
            CRobotUtil.Debug(TAG, String.format("yaw:%d, nowYaw:%d, abs(yaw - nowYaw):%d", yaw, nowYaw, sub));

            // Integer division, so 900 gives 450.
            int maxSub = (FaceTrack_YawMax/2);
            if(maxSub < sub){
                CRobotUtil.Debug(TAG, "Yaw position difference too large.");

                if(0 <= yaw){
                    yaw = maxSub;
                }else{
                    yaw = -maxSub;
                }

            }
        }

        CRobotPose pose = new CRobotPose();
        pose.SetPose(new Byte[]{SERVO_PITCH_ID, SERVO_YAW_ID}, new Short[]{(short) pitch, (short) yaw});

        // The 400 ms move time is longer than the 75 ms frame pause, so each new command
        // supersedes a move still in progress.
        motion.play(pose, 400, FaceDetectSubTask.key);
    }

    /**
     * The sweep state cycles 0 to 3 (UP, LEFT, DOWN, RIGHT) and advances whenever a search limit
     * is hit.
     */
    int searchMode = 0;
    final static int SEARCH_MODE_UP = 0;
    final static int SEARCH_MODE_LEFT = 1;
    final static int SEARCH_MODE_DOWN = 2;
    final static int SEARCH_MODE_RIGHT = 3;
    /**
     * Step sizes per face-less frame: 50 for pitch, 100 for yaw.
     */
    final static int SEARCH_SPEED_V = 50;
    final static int SEARCH_SPEED_H = 100;
    /**
     * Search range: pitch from -300 to 0 and yaw within ±700 by default.
     */
    private int mFaceSearchYawMax = 700;
    private int mFaceSearchYawMin = -700;
    private int mFaceSearchPitchMax = 0;
    private int mFaceSearchPitchMin = -300;

    /**
     * Steps in the current direction first. If the last tracked offset was non-zero, the next
     * direction is set toward where the face was last seen: old_yaw > 0 selects RIGHT, which
     * lowers yaw just as tracking would. Clamping at a limit advances the mode; for example UP at
     * pitch -300 goes to -350, is clamped to -300 and switches to LEFT.
     */
    private void FaceSearch() {
        switch (searchMode) {
            case SEARCH_MODE_UP:
                pitch -= SEARCH_SPEED_V;
                break;
            case SEARCH_MODE_LEFT:
                yaw += SEARCH_SPEED_H;
                break;
            case SEARCH_MODE_DOWN:
                pitch += SEARCH_SPEED_V;
                break;
            case SEARCH_MODE_RIGHT:
                yaw -= SEARCH_SPEED_H;
                break;
        }
        if (old_yaw > 0) {
            searchMode = SEARCH_MODE_RIGHT;
        } else if (old_yaw < -0) {
            searchMode = SEARCH_MODE_LEFT;
        }
        if (pitch > mFaceSearchPitchMax) {
            pitch = mFaceSearchPitchMax;
            searchMode++;
            searchMode %= 4;
        } else if (pitch < mFaceSearchPitchMin) {
            pitch = mFaceSearchPitchMin;
            searchMode++;
            searchMode %= 4;
        }
        if (yaw > mFaceSearchYawMax) {
            yaw = mFaceSearchYawMax;
            searchMode++;
            searchMode %= 4;
        } else if (yaw < mFaceSearchYawMin) {
            yaw = mFaceSearchYawMin;
            searchMode++;
            searchMode %= 4;
        }
        CRobotPose pose = new CRobotPose();
        pose.SetPose(new Byte[]{SERVO_PITCH_ID, SERVO_YAW_ID}, new Short[]{(short) pitch, (short) yaw});

        motion.play(pose, 250, FaceDetectSubTask.key);
        // Zeroing the offsets means the direction override fires only on the first miss after
        // tracking, and the next tracked frame starts without D history.
        old_pitch = 0;
        old_yaw = 0;

    }

    /**
     * Returns the newest enriched result while a face mode runs. When the queue is empty it waits
     * up to 10 s, and when it is not it polls until empty, keeping the last item. On timeout, a
     * dead thread or a wrong mode it returns a fresh non-detected result, never null.
     */
    public FaceDetectResult getDetectResult() {

        FaceDetectResult result = null;
        if(isAliveFaceDetectTask()&&faceDetectThread.isAlive()){
            if(detectResultQueue != null){
                try {
                    if(detectResultQueue.isEmpty()) {
                        result = detectResultQueue.poll(10, TimeUnit.SECONDS);
                    }else{
                        while(!detectResultQueue.isEmpty()){
                            result = detectResultQueue.poll(10, TimeUnit.SECONDS);
                        }
                    }
                    if(result!=null) {
                        return result;
                    }
                }catch(InterruptedException e){
                        e.printStackTrace();
                }
            }
        }
        result = new FaceDetectResult();
        result.setDetect(false);
        return result;
    }

    /**
     * Null outside motion mode or before the first motion frame has been scored.
     */
    public Double getMotionDetectResult() {
        if(isAliveMotionDetectTask()){
            return MotionDetectScore;
        }
        return null;
    }

    /**
     * 笑顔検出enable/disable
     * @param enable
     */
    public void setEnableSmileDetect(boolean enable){
        // The enrichment thread reads this for each frame, so a change applies from the next
        // enriched frame.
        enable_smile = enable;
    }

    /**
     * 年齢/性別検出enable/disable
     * @param enable
     */
    public void setEnableAgeSexDetect(boolean enable){
        enable_age_and_sex = enable;
    }

    /**
     * 瞬き検出enable/disable
     * @param enable
     */
    public void setEnableBlinkDetect(boolean enable){
        enable_blink = enable;
    }

    /**
     * 顔探索 ON/OFF
     *
     * @param en_FaceSearch true:ON, false:OFF
     */
    public void setEnableFaceSearch(boolean en_FaceSearch) {
        // Matters only in FACE_TRACK mode, on face-less frames.
        this.enable_FaceSearch = en_FaceSearch;
    }
    /**
     * 顔検出している時間[msec]
     *
     * @return
     */
    public long getDetectDuration() {
        try {
            synchronized(TimeOfStartDetect) {
                if (TimeOfStartDetect != 0) {

                    // Elapsed time since the first frame of the current detected run; for example,
                    // a stamp at 10000 ms and now at 12500 gives 2500.
                    return Calendar.getInstance().getTimeInMillis() - TimeOfStartDetect;
                }
            }
        }catch(NoSuchElementException e){};
        return 0L;
    }

    /**
     * 顔検出していない時間をカウント[msec]
     *
     * @return
     */
    public long getNotDetectDuration() {
        try {
            synchronized(TimeOfStartNotDetect) {
                // Returns 0 unless a face-less run is in progress.
                if (TimeOfStartNotDetect != 0) {
                    return Calendar.getInstance().getTimeInMillis() - TimeOfStartNotDetect;
                }
            }
        }catch(NoSuchElementException e){};
        return 0L;
    }


    /**
     * カウントクリア
     */
    public void clearDetectDuration() {
        // After clearing, the next frame starts a new run and stamps its own time.
        synchronized(TimeOfStartNotDetect) {
            TimeOfStartNotDetect = 0L;
        }
        synchronized(TimeOfStartDetect) {
            TimeOfStartDetect = 0L;
        }
    }


    public boolean addUser(FaceUser user) {
        CRobotUtil.Log(TAG, "addUser");
        // True only for code 1; every failure code is negative.
        if(addUserwithErrorCode(user)>0){
            return true;
        }
        return false;
    }

    /**
     * Checks run in order and the first failure wins: -100 no result, -201 pitch outside ±15, -202
     * roll outside ±10, -203 yaw outside ±7, -300 face width or height under 200, -400 focus score
     * at most 0.3, -500 not detected, 1 success. For example pitch 10 with roll 12 gives -202.
     */
    public int addUserwithErrorCode(FaceUser user){
        CRobotUtil.Log(TAG,"addUser");

        if (user.result == null) {
            CRobotUtil.Err(TAG, "FaceResult not Found");
            CRobotUtil.Err(TAG, "Maybe, I know this face.");
            return -100;
        }
        if (user.result.isDetect()) {
            if (user.result.getAnglePitch() > 15
                    || user.result.getAnglePitch() < -15) {
                CRobotUtil.Err(TAG, "Out of Range Angle Pitch");
                return -201;
            } else if (user.result.getAngleRoll() > 10
                    || user.result.getAngleRoll() < -10) {
                CRobotUtil.Err(TAG, "Out of Range Angle Roll");
                return -202;
            } else if (user.result.getAngleYaw() > 7
                    || user.result.getAngleYaw() < -7) {
                CRobotUtil.Err(TAG, "Out of Range Angle Yaw");
                return -203;
            } else if (user.result.getWidth(0) < 200 || user.result.getHeight(0) < 200) {
                CRobotUtil.Err(TAG, "Out of Range Face Size");
                return -300;
            } else {

                double score = OpenCVHelper.getFocusScore(user.result);
                CRobotUtil.Log(TAG, "FocusScore is " + score);
                if (score > 0.3) {
                    // The current time in milliseconds becomes the id before the user is added to
                    // the library and saved.
                    user.id = Calendar.getInstance().getTimeInMillis();
                    flib.addUser(user);
                    flib.saveFaceUser(user);

                    CRobotUtil.Log(TAG, "addUser true");
                    return 1;
                } else {
                    CRobotUtil.Err(TAG, "Low FocusScore");
                    return -400;
                }
            }
        } else {
            return -500;
        }
    }


    public void removeUser(String name){
        flib.removeUser(name);
        flib.saveUserList();
    }

    public void clearUser(){
        flib.clearUser();
        flib.saveUserList();
    }

    public void reloadUser(){
        flib.loadUserList();
    }


    public FaceUser getUser(FaceDetectResult result){

        // Returns null without a feature. Otherwise it returns the stored match, or a new FaceUser
        // built from this result that is not added to the list; pass it to addUser to register it.
        if(result.facefuture != null) {
            FaceUser user = getUserFromList(result);
            if (user != null) {
                return user;
            } else {
                user = new FaceUser();
                user.facefeature = result.facefuture.clone();
                user.age = result.getAge();
                user.result = result.clone();
                if(result.isMale()){
                    user.sex = FaceDetectResult.SEX_MALE;
                }else{
                    user.sex = FaceDetectResult.SEX_FEMALE;
                }
                return user;
            }
        }else{
            return null;
        }
    }

    public FaceUser getUserFromList(FaceDetectResult result ){
        ArrayList<FaceUser> users = flib.getUsers();
        // Linear scan keeping the highest score; ties keep the earliest, so scores 60, 82, 82 pick
        // index 1. An empty list leaves maxpos at -1 and returns null.
        int max=-1;
        int maxpos=-1;
        for(int i=0;i<users.size();++ i){
            int score = flib.getFaceFeatureScore(users.get(i).facefeature,result.facefuture);
            CRobotUtil.Debug(TAG,"name "+users.get(i).name);
            if(max < score){
                max = score;
                maxpos = i;
            }
        }
        // A match needs a score above 75. A match whose data file is gone makes the list reload
        // from storage, and null is returned.
        if(0 <= maxpos && max > 75) {
            FaceUser user = users.get(maxpos);
            if(!flib.existFaceUserDataFile(user)){
                CRobotUtil.Debug(TAG,"not found user data file.");
                reloadUser();
                return null;
            }
            // On a match the score and encounter count are updated and saved before the user is
            // returned.
            user.setScore(max);
            user.incrementEncounter();
            flib.saveFaceUser(user);
            CRobotUtil.Log(TAG,"[name:"+user.name+"]"+"[score :"+max+"]");
            return user;
        }else{
            return null;
        }
    }

    public int getSimilarityScore(FaceDetectResult src1, FaceDetectResult src2) {
        // Returns 0 when either result or either feature is missing.
        if(src1 != null && src2 != null && src1.facefuture != null && src2.facefuture != null) {
            return flib.getFaceFeatureScore(src1.facefuture,src2.facefuture);
        }else{
            return 0;
        }
    }


    public String[] getAllUserNames() {

        ArrayList<String> ret = new ArrayList<String>();
        ArrayList<FaceUser> users = flib.getUsers();

        // Keyed by name, so users sharing a name collapse to one entry holding the last one's
        // encounter count; users without a name are skipped.
        HashMap<String, Long> names = new HashMap<String, Long>();
        for(FaceUser user: users){
            if(user.name!=null)
                names.put(user.name, user.getAllEncounter());
        }
        List<Map.Entry<String, Long>> entries = new ArrayList<Map.Entry<String, Long>>(names.entrySet());
        // Sorted by encounters, highest first: A=5 and B=12 give [B, A].
        Collections.sort(entries, new Comparator<Map.Entry<String, Long>>() {
            //比較関数Comparatorをオーバーライド
            public int compare(Map.Entry<String, Long> entry1, Map.Entry<String, Long> entry2) {
                //compareToで比較
                return entry2.getValue().compareTo(entry1.getValue());
            }
        });

        for (Map.Entry<String, Long> e : entries) {
            ret.add(e.getKey());
            System.out.println(e.getKey() + " = " + e.getValue());
        }

        return ret.toArray(new String[0]);
    }


    public void initStill(){
        // The default still capture is 5 megapixels in MJPG.
        initStill(new CameraCapture(CameraCapture.CAP_IMAGE_SIZE_5Mpixel, CameraCapture.CAP_FORMAT_MJPG));

    }

    public void initStill(CameraCapture cameracap){
        CRobotUtil.Log(TAG, "initStill");

        // Stops any detection thread and pushes the still mode; a later StopTask pops it and
        // restarts the previous detection mode at VGA.
        StartTask(MODE_STILL_PIC);

        if(isCaptureOpen()) {
            CRobotUtil.Log(TAG, "close Capture");
            closeCapture();
            // The 1 s wait follows closing the detection capture and comes before reopening the
            // device.
            CRobotUtil.wait(1000);
        }
        if(openCapture(cameracap)){
            try {
                // Three warm-up snaps 10 ms apart after opening.
                for (int i = 0; i < 3; ++i) {
                    cap.snap();
                    CRobotUtil.wait(10);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public void StillPicture(String filename){
        try {
            // Requires initStill first so cap is set; six snaps 50 ms apart are taken before the
            // image is saved.
            for(int i=0;i<6;++i) {
                cap.snap();
                CRobotUtil.wait(50);
            }
            cap.saveImage(filename);
        } catch (IOException  e) {
            e.printStackTrace();
            CRobotUtil.PutErrorLogFile(e);
        }
    }

    public BufferedImage StillPicture(){
        try {

            // Four snaps 50 ms apart, then the last frame is converted; on IOException it waits
            // 500 ms and returns null.
            for(int i=0;i<2;++i) {
                cap.snap();
                CRobotUtil.wait(50);
            }
            for(int i=0;i<2;++i) {
                cap.snap();
                CRobotUtil.wait(50);
            }
            return cap.RawtoBufferedImage();
        } catch (IOException  e) {
            e.printStackTrace();
            CRobotUtil.wait(500);
        }
        return null;
    }

    /**
        image を別スレッドで jpeg ファイルに保存する
        @param image
        @param filename
        @param useTimeStamp
     */
    public static void saveImage(BufferedImage image,String filename,boolean useTimeStamp){
        // Returns at once; write errors are only printed on the worker thread.
        SaveImageTask t = new SaveImageTask(image,filename,useTimeStamp);
        Thread th = new Thread(t);
        th.start();
    }

    private static class SaveImageTask implements Runnable{
        BufferedImage image;
        String filename = "";
        boolean UseTimeStamp = true;
        /**
         * A 14-digit timestamp appended to the file name when requested.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        public SaveImageTask(BufferedImage image,String filepath,boolean useTimeStamp){
            this.image = image;
            filename = filepath;
            UseTimeStamp = useTimeStamp;
        }
        @Override
        public void run(){
            try {
                // Every ".jpg" in the path is removed, the timestamp is appended if enabled, then
                // ".jpg" is added, so "pics/face.jpg" becomes "pics/face" plus 14 digits plus
                // ".jpg".
                String name = filename;
                if(name.contains(".jpg"))
                    name = name.replace(".jpg", "");
                if(UseTimeStamp)
                    name += sdf.format(Calendar.getInstance().getTime());
                name +=".jpg";
                ImageIO.write( image ,"jpeg", new File(name));
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }



    public CameraCapture getcap(){
        // Null when no capture is held.
        return this.cap;
    }

    /**
     * サムネイル作成 320 x ? で dist_jpg に保存する
     * @param src_jpg
     * @param dist_jpg
     */
    public static void SaveThumbs(File src_jpg, File dist_jpg) {
        BufferedImage image = ImageUtil.readImageFile(src_jpg);
        BufferedImage thumbnail;
        // The width becomes 320 and the height is scaled and truncated: 1000x333 gives 333*0.32 =
        // 106.56, so 106.
        thumbnail = ImageUtil.resize(image,320,(int)(image.getHeight() *(320.0 /image.getWidth())));
        ImageUtil.writeImage(thumbnail,dist_jpg, "JPG");
    }

}
