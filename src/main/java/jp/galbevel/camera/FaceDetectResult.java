/*
 * Holds what the analysis of one camera frame produced: face rectangles, a detection flag, frame
 * rate, smile score, face angle, blink scores, age and sex, face parts, identification data and
 * per-axis angle logs. Producers fill it through the setters and consumers read it through the
 * getters. Angle, blink and age/sex data stay null until set, so their getters need the matching
 * isXxx check or a prior set.
 */
package jp.galbevel.camera;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import jp.zentelio.lib.BlinkLibrary.Blink_Score;
import jp.zentelio.lib.PFAGRLibrary.AgeSexResult;
import jp.zentelio.lib.PFDRLibrary.PFDR_FACE_ANGLE;
import jp.zentelio.lib.PFIDLibrary.FacePosition;
import jp.zentelio.lib.PFIDLibrary.PFID_FACE_DETECT;
import jp.zentelio.lib.PFIDLibrary.PFID_POINT;

/**
 * 画像解析結果
 *
 */
public class FaceDetectResult {

	public int id = 0;
	// 検知結果
	boolean detect = false;
	/**
	 * カメラが出力する FPS
	 */
	private double fps = 0;
	/**
	 * 笑顔のスコア
	 */
	private int smile = 0;;
	/**
	 * 顔の角度
	 */
	private PFDR_FACE_ANGLE faceangle = null;
	/**
	 * 目ぱちスコア
	 */
	private Blink_Score blinkscore = null;

	/**
	 * 男女判定結果
	 */
	private AgeSexResult ageresult = null;

	/**
	 * 画像
	 */
	byte[] image = null;

	/**
	 * Returns the stored array itself, so writes by the caller change this result's data.
	 */
	public byte[] getFacefuture() {
		return facefuture;
	}

	/**
	 * 顔特徴量
	 */
	byte[] facefuture = null;

	// 顔認識結果
	ArrayList<Rectangle> rect_list = null;

	/**
	 * 顔パーツ検出結果
	 */
	ArrayList<PFID_POINT> faceparts = null;

	/**
	 * 顔識別結果
	 */
	PFID_FACE_DETECT faces = null;;

	/**
	 * 角度ログ
	 */
	Integer[] log_Pitch = null;
	Integer[] log_Roll = null;
	Integer[] log_Yaw = null;

	/**
	 * 性別。男性を示す値
	 */
	public static final int SEX_MALE	= 0;
	/**
	 * 性別。女性を示す値
	 */
	public static final int SEX_FEMALE	= 1;


	/**
	 * Copies field by field: byte and Integer arrays are cloned, the two lists go into new
	 * ArrayLists, library objects use their own clone, and null fields stay null.
	 */
	@Override
	public FaceDetectResult clone() {
		FaceDetectResult ret = new FaceDetectResult();
		ret.id = id;
		ret.detect = detect;
		ret.fps = fps;
		ret.smile = smile;
		if (image != null)
			ret.image = image.clone();
		if (facefuture != null)
			ret.facefuture = facefuture.clone();
		if (log_Pitch != null)
			ret.log_Pitch = log_Pitch.clone();
		if (log_Roll != null)
			ret.log_Roll = log_Roll.clone();
		if (log_Yaw != null)
			ret.log_Yaw = log_Yaw.clone();
		// The new list holds the same Rectangle objects, so changing a rectangle's fields is seen
		// by both results; only adding or removing entries is independent.
		if (rect_list != null)
			ret.rect_list = new ArrayList<Rectangle>(rect_list);
		if (faceparts != null)
			ret.faceparts = new ArrayList<PFID_POINT>(faceparts);
		if (faces != null)
			ret.faces = faces.clone();
		if (faceangle != null)
			ret.faceangle = (PFDR_FACE_ANGLE) faceangle.clone();
		if (blinkscore != null)
			ret.blinkscore = (Blink_Score) blinkscore.clone();
		if (ageresult != null)
			ret.ageresult = (AgeSexResult) ageresult.clone();
		return ret;
	}


	/**
	 * Starts with an empty face list so getFaceNum returns 0 and getFaceList an empty array before
	 * any result is stored.
	 */
	public FaceDetectResult() {
		faces = new PFID_FACE_DETECT();
		rect_list = new ArrayList<>();
	}

	/**
	 * 指定したインデックスのfaceの中心を返す
	 * @param num
	 * @return
	 */
	public Point getCenterPoint(int num) {
		// Integer division rounds the center down: x=10 with width 21 gives 10 + 10 = 20.
		return new Point(rect_list.get(num).x + rect_list.get(num).width / 2 , rect_list.get(num).y + rect_list.get(num).height / 2);
	}

	/**
	 * 指定したインデックスのfaceの長方形を返す
	 * @param num
	 * @return
	 */
	public Rectangle getRect(int num) {
		return rect_list.get(num);
	}

	/**
	 * 指定したインデックスのfaceの幅を返す
	 * @param num
	 * @return
	 */
	public int getWidth(int num) {
		return rect_list.get(num).width;
	}

	/**
	 * 指定したインデックスのfaceの高さを返す
	 * @param num
	 * @return
	 */
	public int getHeight(int num) {
		return rect_list.get(num).height;
	}

	/**
	 * 画面内にある顔の数を返す
	 * @return
	 */
	public int getFaceNum() {
		return rect_list.size();
	}

	/**
	 * 認識した顔のリストを返す
	 * @return
	 */
	public Rectangle[] getFaceList() {
		return rect_list.toArray(new Rectangle[0]);
	}

	/**
	 * 顔識別で使う顔座標モデルを返す
	 * @param num
	 * @return
	 */
	public FacePosition getFacePosition(int num) {
		// An index at or past the end of pos yields null; a negative index still throws
		// ArrayIndexOutOfBoundsException.
		if (faces.pos.length <= num)
			return null;
		return faces.pos[num];
	}

	/**
	 * 現在のFPSを返す
	 * @return
	 */
	public double getFPS() {
		return fps;
	}
	/**
	 * 顔が検出されたかを返す
	 * @return
	 */
	public boolean isDetect() {
		return detect;
	}
	/**
	 * 目ぱちが検出されたかを返す
	 * @return
	 */
	public boolean isBlinkDetect() {
		if (blinkscore != null)
			return true;
		return false;
	}
	/**
	 * 左目の目ぱちスコアを返す
	 * @return
	 */
	public int getBlinkLeft() {
		// Reads blinkscore without a check, so callers must first see isBlinkDetect return true;
		// getBlinkRight has the same precondition.
		return blinkscore.socre_left;
	}
	/**
	 * 右目の目ぱちスコアを返す
	 * @return
	 */
	public int getBlinkRight() {
		return blinkscore.socre_right;
	}

	/**
	 * 笑顔スコアを返す
	 * @return
	 */
	public int getSmile() {
		return smile;
	}
	/**
	 * 男女推定ができるかを返す
	 * @return
	 */
	public boolean isAgeSexDetect() {
		if (ageresult != null)
			return true;
		return false;
	}
	/**
	 * 年齢を推定して返す
	 * @return
	 */
	public int getAge() {
		if (ageresult == null)
			return -1;
		return ageresult.age;
	}
	/**
	 * 男性かを返す
	 * @return
	 */
	public Boolean isMale() {
		// The boxed Boolean lets null mean no estimate; unboxing it into a primitive boolean
		// without a check throws NullPointerException.
		if (ageresult == null)
			return null;
		return ageresult.isMale();
	}
	/**
	 * 女性かを返す
	 * @return
	 */
	public Boolean isFemale() {
		if (ageresult == null)
			return null;
		return ageresult.isFemale();
	}

	/**
	 * 顔の角度を返す
	 * @return
	 */
	public int getAnglePitch() {
		// These angle getters and the vector getters below need setFaceangle to have stored a
		// non-null value first.
		return faceangle.pitch;
	}
	public int getAngleRoll() {
		return faceangle.roll;
	}
	public int getAngleYaw() {
		return faceangle.yaw;
	}


	/**
	 * Pitchに対する顔の動作スコアを取得する
	 * ログの差分 2 乗の総和を返す
	 * @return
	 */
	public int getAnglePitchMoveScore() {
		return getAngleMoveScore(log_Pitch);
	}
	/**
	 * Rollに対する顔の動作スコアを取得する
	 * ログの差分 2 乗の総和を返す
	 * @return
	 */
	public int getAngleRollMoveScore() {
		return getAngleMoveScore(log_Roll);
	}
	/**
	 * Yawに対する顔の動作スコアを取得する
	 * ログの差分 2 乗の総和を返す
	 * @return
	 */
	public int getAngleYawMoveScore() {
		return getAngleMoveScore(log_Yaw);
	}
	/**
	 * Sums squared differences of neighbouring entries: 3, 5, 4 gives (3-5)*(3-5) + (5-4)*(5-4) =
	 * 5. A null log, or one with zero or one entry, gives 0; a null entry throws on unboxing.
	 */
	private int getAngleMoveScore(Integer[] list) {
		if (list == null)
			return 0;

		int sum = 0 ;
		for (int i = 0;i<list.length-1;i++) {
			sum += (list[i] - list[i+1] )*(list[i] - list[i+1] );
		}
		return sum;
	}

	/**
	 * 顔の向きを示すベクトルを返す
	 * (座標系はCvMatの座標系)
	 * @return
	 */
	public Point getFaceVectoer() {
		return new Point(faceangle.vector_front_x,faceangle.vector_front_y);
	}
	/**
	 *目線の向きを示すベクトルを返す
	 * (座標系はCvMatの座標系)
	 * @return
	 */
	public Point getGazeVectoer() {
		return new Point(faceangle.vector_gaze_x,faceangle.vector_gaze_y);
	}

	public void setDetect(boolean detect) {
		this.detect = detect;
	}
	public void setAgeresult(AgeSexResult ageresult) {
		this.ageresult = ageresult;
	}
	public void setBlinkscore(Blink_Score blinkscore) {
		this.blinkscore = blinkscore;
	}
	public void setFaceangle(PFDR_FACE_ANGLE faceangle) {
		this.faceangle = faceangle;
	}
	public void setFaceparts(ArrayList<PFID_POINT> faceparts) {
		this.faceparts = faceparts;
	}
	public void setFaces(PFID_FACE_DETECT faces) {
		this.faces = faces;
	}
	public void setFps(double fps) {
		this.fps = fps;
	}
	/**
	 * Stores the caller's list itself, so later edits to it show here; null makes the face-count
	 * and rectangle getters throw.
	 */
	public void setRect_list(ArrayList<Rectangle> rect_list) {
		this.rect_list = rect_list;
	}
	/**
	 * 笑顔のスコアを更新する
	 * @param smile
	 */
	public void setSmile(int smile) {
		this.smile = smile;
	}

	/**
	 * 顔パーツ認識結果を返す
	 * @return
	 */
	public ArrayList<PFID_POINT> getFaceparts() {
		return faceparts;
	}


	/**
	 * 生画像取得
	 * @return
	 */
	public byte[] getRawImage() {
		return image;
	}
}
