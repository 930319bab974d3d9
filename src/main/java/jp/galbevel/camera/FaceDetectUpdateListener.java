package jp.galbevel.camera;

import java.util.ArrayList;
import java.util.EventListener;

import jp.zentelio.lib.PFDRLibrary.PFDR_FACE_ANGLE;
import jp.zentelio.lib.PFIDLibrary.PFID_POINT;

/**
 * 顔検知時のコールバックリスナー
 *
 */
public interface FaceDetectUpdateListener extends EventListener{
	/**
	 * 検知終了
	 * @param result	解析結果
	 * @param image		画像
	 */
	public void DetectFinish(FaceDetectResult result ,byte[] image);
	/**
	 * 笑顔推定終了
	 * @param detect	 笑顔が検出されたらtrue
	 * @param smilescore 笑顔スコア
	 */
	public void SmileFinish(boolean detect , int smilescore);
	/**
	 * 目ぱち終了
	 * @param detect	目ぱちが検出されたらtrue
	 * @param left_blinkscore 左目目ぱちスコア
	 * @param right_blinkscore 右目目ぱちスコア
	 */
	public void BlinkFinish(boolean detect , int left_blinkscore , int right_blinkscore);
	/**
	 * 年齢・性別推定終了
	 * @param detect 推定できたらtrue
	 * @param age	 推定年齢
	 * @param sex	 性別
	 */
	public void AgeandSexFinish(boolean detect , int age , int sex);
	/**
	 * 顔パーツ認識終了
	 * @param detect
	 * @param faceparts
	 * @param faceangle
	 */
	public void PartsDetectFinish(boolean detect , ArrayList<PFID_POINT> faceparts  , PFDR_FACE_ANGLE faceangle );

}
