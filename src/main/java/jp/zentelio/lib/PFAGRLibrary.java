/*
 * Mirrors an estimation API for JNA with status codes, gender and ethnicity codes, and a score
 * range. It maps a face-position structure carrying confidence, rotation, a bounding rectangle and
 * two eye centres. Three result structures each pair one estimated value with a score.
 * AgeSexResult is a plain Java holder, not a JNA structure, so age and sex can be copied with
 * clone and checked against the gender codes.
 */
package jp.zentelio.lib;

import com.sun.jna.Library;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public interface PFAGRLibrary extends Library {

  // ライブラリ固有エラー
	public static final int PFAGR_STATUS_OK = ( 0);		// API成功
	public static final int PFAGR_STATUS_NG = (-1);		// 致命的エラー（何もできない）
	
	/* 数値系定数 */
	public static final int PFAGR_MALE = 0;
	public static final int PFAGR_FEMALE = 1;

	public static final int PFAGR_CAUCASOID = 0x00000002;
	public static final int PFAGR_MONGOLOID = 0x00000001;
	public static final int PFAGR_NEGROID = 0x00000000;

	public static final int PFAGR_MIN_SCORE = 0; // 各種スコアの最小値
	public static final int PFAGR_MAX_SCORE = 1000; // 各種スコアの最大値

	public static final int PFAGR_AGE_MUXNUM = 14;

	/*--------------------------------------*/
	/* 構造体									*/
	/*--------------------------------------*/
	/*--------------------------------------*/
	/* PFAGR_FACE_POSITION						  */
	/*---------------------------------------*/
	public static class PFAGR_FACE_POSITION extends Structure {
		public short	flag;				/* 1:有効/0:無効	*/

		public short 	conf;				/* 顔情報の信頼度		*/
		public short	rotate;				/* 回転角度(degree)		*/

		public short	rect_l;				/* 顔情報の左座標			*/
		public short	rect_r;				/* 顔情報の右座標			*/
		public short	rect_t;				/* 顔情報の上座標			*/
		public short	rect_b;				/* 顔情報の下座標			*/

		/* ２点の眼位置座標	*/
		public short	eye_lx;				/* 左眼の中心座標X座標値	*/
		public short	eye_ly;				/* 左眼の中心座標Y座標値	*/
		public short	eye_rx;				/* 右眼の中心座標X座標値	*/
		public short	eye_ry;				/* 右眼の中心座標Y座標値	*/
		@Override
		protected List getFieldOrder() {
			// The order must match the native struct. Eleven 2-byte fields give 22 bytes per
			// record with no padding.
			return Arrays.asList(new String[] { "flag" , "conf" , "rotate" , "rect_l" , "rect_r" , "rect_t" , "rect_b" , "eye_lx" , "eye_ly" , "eye_rx" , "eye_ry" });
		}

	};

	/*--------------------------------------*/
	/* PFAGR_AGE_RESULT							  */
	/*---------------------------------------*/
	public static class PFAGR_AGE_RESULT extends Structure {
		public short	age;				/* 年齢	*/
		public short	score;				/* 信頼度	*/
		@Override
		protected List getFieldOrder() {
			// Every result structure is two shorts, value then score, so each occupies 4 bytes.
			return Arrays.asList(new String[] { "age" , "score"});
		}
	};

	/*--------------------------------------*/
	/* PFAGR_GEN_RESULT							  */
	/*---------------------------------------*/
	public static class PFAGR_GEN_RESULT extends Structure {
		public short	gen;				/* 性別	*/
		public short	score;				/* 信頼度	*/
		@Override
		protected List getFieldOrder() {
			return Arrays.asList(new String[] { "gen" , "score"});
		}
	};

	/*--------------------------------------*/
	/* PFAGR_ETH_RESULT						  */
	/*---------------------------------------*/
	public static class PFAGR_ETH_RESULT extends Structure {
		public short	eth;				/* 人種	*/
		public short	score;				/* 信頼度	*/
		@Override
		protected List getFieldOrder() {
			return Arrays.asList(new String[] { "eth" , "score"});
		}
	};

	// Clone可能な年齢・性別の結果クラス
	public static class AgeSexResult  implements Cloneable{
		/**
		 * Stored as int, which is wider than the short fields of the result structures, so copying
		 * a short value in never truncates.
		 */
		public int age;
		public int sex;
		
		/**
		 * Returns true only when sex equals PFAGR_MALE (0). Any value other than 0 or 1 makes both
		 * isMale and isFemale return false.
		 */
		public boolean isMale() {
			if( this.sex == PFAGR_MALE ) {
				return true;
			}
			return false;
		}
		
		public boolean isFemale() {
			if( this.sex == PFAGR_FEMALE ) {
				return true;
			}
			return false;
		}

		@Override
		public Object clone() {
			// This is a shallow copy through Object.clone, but with only two int fields the copy
			// is fully independent. The class implements Cloneable, so the null return is not
			// reached.
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				return null;
			}
		}

	}
}
