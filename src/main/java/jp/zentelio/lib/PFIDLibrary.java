/*
 * Maps the constants and structures of a face API for JNA and adds helpers that move face and
 * point records between Java lists and contiguous native memory. The constants cover status codes,
 * bit flags for face-information parts, roll angles and functions, option levels, and indices of
 * 83 landmark points. They also cover setting codes, image-size classes and face directions.
 * FacePosition and PFID_POINT each offer a pair of converters: one packs a list into a newly
 * allocated native array and returns its start, the other walks a native buffer at a fixed byte
 * stride and builds a list. PFID_FACE_DETECT pairs a count with twenty inline face slots.
 */
package jp.zentelio.lib;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.PointerByReference;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public interface PFIDLibrary extends Library {

	/*--------------------------------------*/
	/* API関連 定数								*/
	/*--------------------------------------*/
	// ライブラリ固有エラー
	public static final int PFID_STATUS_OK = ( 0);		// API成功
	public static final int PFID_STATUS_NG = (-1);		// 致命的エラー（何もできない）
	public static final int PFID_STATUS_INVALID_EYE = (-3);	// 無効な眼情報（特徴抽出時に正しくない眼情報が渡された場合）
	public static final int PFID_STATUS_NO_FACE = (-2);	// 入力画像に顔が無い（顔検出でエラー最大値が渡された場合）
	public static final int PFID_STATUS_INVALID_DICT = (-4);	// 必要な辞書が読み込まれていない

	// 顔情報の構成フラグ
	public static final int PFID_SFLG_NONE = ( 0x0000);		// 構成なし
	public static final int PFID_SFLG_CONF = ( 0x0001);		// 信頼度あり
	public static final int PFID_SFLG_ROTATE = ( 0x0002);		// 回転角度あり
	public static final int PFID_SFLG_RECT = ( 0x0008);		// 顔情報の左上右下座標あり
	public static final int PFID_SFLG_EYE = ( 0x0010);		// 両眼位置座標あり
	/**
	 * 0x001B equals 0x01 | 0x02 | 0x08 | 0x10 = 1 + 2 + 8 + 16 = 27. Bit 0x04 is not assigned to
	 * any part flag.
	 */
	public static final int PFID_SFLG_ALL = ( 0x001B);		//( PFID_SFLG_CONF | PFID_SFLG_ROTATE | PFID_SFLG_RECT | PFID_SFLG_EYE )

	// 顔の回転角度
	public static final int	PFID_OP_FACE_ROLL_0				= ( 0x0010);		// 顔の回転角度 0度
	public static final int	PFID_OP_FACE_ROLL_90			= ( 0x0020);		// 顔の回転角度 90度
	public static final int	PFID_OP_FACE_ROLL_180			= ( 0x0040);		// 顔の回転角度 180度
	public static final int	PFID_OP_FACE_ROLL_270			= ( 0x0080);		// 顔の回転角度 270度
	/**
	 * Covers bits 0x10 through 0x80, so masking an option value with it keeps only the four roll
	 * bits.
	 */
	public static final int	PFID_OP_FACE_ROLL_MASK			= ( 0x00F0);		// 顔の回転角度指定

	// 各機能
	public static final int	PFID_FUNC_DETECT					= ( 0x0001);		// 顔検出
	public static final int	PFID_FUNC_PARTS					= ( 0x0002);		// パーツ抽出
	public static final int	PFID_FUNC_FEATURE					= ( 0x0004);		// 特徴抽出

	// 顔検出時のオプション指定
	public static final int	PFID_OP_FD_CONF_ORDER_OFF		= 0;					// 顔検出結果を信頼度順に並び変えない
	public static final int	PFID_OP_FD_CONF_ORDER_ON		= ( 0x0002);	// 顔検出結果を信頼度順に並び変える

	// パーツ抽出（特徴抽出）時のオプション指定
	public static final int	PFID_OP_TRACKING_OFF			= 0;					// 前フレームとのトラッキングをしない
	public static final int	PFID_OP_TRACKING_ON			= ( 0x0001);	// 前フレームとのトラッキングをする

	// パーツ抽出時のオプション指定
	public static final int	PFID_OP_PARTS_LVL00				= 0;					// パーツ抽出 機能利用なし（低速モード専用）
	public static final int	PFID_OP_PARTS_LVL01				= ( 0x0001);	// パーツ抽出 輪郭線抽出 利用あり（低速モード専用）
	public static final int	PFID_OP_PARTS_LVL02				= ( 0x0002);	// パーツ抽出 階層構造マッチング　利用あり（高速・接近型高速モード共用）
	public static final int	PFID_OP_PARTS_LVL03				= ( 0x0004);	// パーツ抽出 トラッキング 利用あり
	public static final int	PFID_OP_PARTS_LVL04				= ( 0x0008);	// パーツ抽出  顔列戦判定　利用あり
	public static final int	PFID_OP_PARTS_LVL05				= ( 0x0010);	// パーツ抽出 ２４点パーツ　利用あり

	// 特徴抽出時のオプション指定
	public static final int	PFID_OP_FEAT_LVL00				= 0;					// 特徴抽出 機能利用なし
	public static final int	PFID_OP_FEAT_LVL01				= ( 0x0001);	// 特徴抽出 統計的正規化　利用あり
	public static final int	PFID_OP_FEAT_LVL02				= ( 0x0002);	// 特徴抽出 キャッシュ利用あり（観測値モード)

	// PFID_FACE_DETECT
	/* --------------------------------------*/
	/* 顔分析結果（顔情報）用定数				*/
	/* --------------------------------------*/
	public static final int	PFID_MAX_FACE_NUM					= 20;				/* 検出対象枚数の最大								*/

	// PFID_POINT
	/* --------------------------------------*/
	/* マスク用定数							*/
	/* --------------------------------------*/
	public static final int	PFID_FN_BBOX_UPPER_LEFT			= 0;				/* バウンディングボックス左上	*/
	public static final int	PFID_FN_BBOX_UPPER_RIGHT		= 1;				/* バウンディングボックス右上	*/
	public static final int	PFID_FN_BBOX_LOWER_RIGHT		= 2;				/* バウンディングボックス右下	*/
	public static final int	PFID_FN_BBOX_LOWER_LEFT			= 3;				/* バウンディングボックス左下	*/

	public static final int	PFID_FN_L_EYE_CENTER				= 4;				/* 左眼中心						*/
	public static final int	PFID_FN_R_EYE_CENTER				= 5;				/* 右眼中心						*/

	/**
	 * Refers to PFID_FN_L_CHEEK1 by its qualified name because that constant is declared further
	 * down. A simple name would be an illegal forward reference. The value is 6, the first index
	 * after the box corners and eye centres.
	 */
	public static final int	PFID_FN_TOTAL_POINTS0				= PFIDLibrary.PFID_FN_L_CHEEK1;	/* 顔のパーツ基準点 */

	public static final int	PFID_FN_L_CHEEK1					= 6;				/* 左頬1 						*/
	public static final int	PFID_FN_L_CHEEK2				= 7;				/* 左頬2 						*/
	public static final int	PFID_FN_L_CHEEK3				= 8;				/* 左頬3 						*/
	public static final int	PFID_FN_L_CHEEK4				= 9;				/* 左頬4 						*/
	public static final int	PFID_FN_L_CHEEK5				= 10;				/* 左頬5 						*/
	public static final int	PFID_FN_L_CHEEK6				= 11;				/* 左頬6 						*/
	public static final int	PFID_FN_L_CHEEK7				= 12;				/* 左頬7 						*/
	public static final int	PFID_FN_CHIN					= 13;				/* あご							*/
	public static final int	PFID_FN_R_CHEEK7				= 14;				/* 右頬7 						*/
	public static final int	PFID_FN_R_CHEEK6				= 15;				/* 右頬6 						*/
	public static final int	PFID_FN_R_CHEEK5				= 16;				/* 右頬5 						*/
	public static final int	PFID_FN_R_CHEEK4				= 17;				/* 右頬4 						*/
	public static final int	PFID_FN_R_CHEEK3				= 18;				/* 右頬3 						*/
	public static final int	PFID_FN_R_CHEEK2				= 19;				/* 右頬2 						*/
	public static final int	PFID_FN_R_CHEEK1				= 20;				/* 右頬1 						*/
	public static final int	PFID_FN_TOP						= 21;				/* 頭頂部						*/

	public static final int	PFID_FN_R_BROW_OUTER			= 22;				/* 右眉外側						*/
	public static final int	PFID_FN_R_BROW_TOP_OUTER		= 23;				/* 右眉上外側					*/
	public static final int	PFID_FN_R_BROW_TOP_INNER		= 24;				/* 右眉上内側					*/
	public static final int	PFID_FN_R_BROW_INNER			= 25;				/* 右眉内側						*/
	public static final int	PFID_FN_R_BROW_BOT_INNER		= 26;				/* 右眉下内側					*/
	public static final int	PFID_FN_R_BROW_BOT_OUTER		= 27;				/* 右眉下外側					*/
	public static final int	PFID_FN_L_BROW_OUTER			= 28;				/* 左眉外側						*/
	public static final int	PFID_FN_L_BROW_TOP_OUTER		= 29;				/* 左眉上外側					*/
	public static final int	PFID_FN_L_BROW_TOP_INNER		= 30;				/* 左眉上内側					*/
	public static final int	PFID_FN_L_BROW_INNER			= 31;				/* 左眉内側						*/
	public static final int	PFID_FN_L_BROW_BOT_INNER		= 32;				/* 左眉下内側					*/
	public static final int	PFID_FN_L_BROW_BOT_OUTER		= 33;				/* 左眉下外側					*/
	public static final int	PFID_FN_L_EYE_OUTER				= 34;				/* 左眼外側						*/
	public static final int	PFID_FN_L_EYE_TOP_OUTER			= 35;				/* 左眼上外側					*/
	public static final int	PFID_FN_L_EYE_TOP_CENTER		= 36;				/* 左眼上中央					*/
	public static final int	PFID_FN_L_EYE_TOP_INNER			= 37;				/* 左眼上内側					*/
	public static final int	PFID_FN_L_EYE_INNER				= 38;				/* 左眼内側						*/
	public static final int	PFID_FN_L_EYE_BOT_INNER			= 39;				/* 左眼下内側					*/
	public static final int	PFID_FN_L_EYE_BOT_CENTER		= 40;				/* 左眼下中央					*/
	public static final int	PFID_FN_L_EYE_BOT_OUTER			= 41;				/* 左眼下外側					*/
	public static final int	PFID_FN_R_EYE_OUTER				= 42;				/* 右眼外側						*/
	public static final int	PFID_FN_R_EYE_TOP_OUTER			= 43;				/* 右眼上外側					*/
	public static final int	PFID_FN_R_EYE_TOP_CENTER		= 44;				/* 右眼上中央					*/
	public static final int	PFID_FN_R_EYE_TOP_INNER			= 45;				/* 右眼上内側					*/
	public static final int	PFID_FN_R_EYE_INNER				= 46;				/* 右眼内側						*/
	public static final int	PFID_FN_R_EYE_BOT_INNER			= 47;				/* 右眼下内側					*/
	public static final int	PFID_FN_R_EYE_BOT_CENTER		= 48;				/* 右眼下中央					*/
	public static final int	PFID_FN_R_EYE_BOT_OUTER			= 49;				/* 右眼下外側					*/

	public static final int	PFID_FN_NOSE_LTOP				= 50;				/* 鼻左上外側					*/
	public static final int	PFID_FN_NOSE_LMID				= 51;				/* 鼻左中央							*/
	public static final int	PFID_FN_NOSE_LBOT0				= 52;				/* 鼻左下外側					*/
	public static final int	PFID_FN_NOSE_LBOT1				= 53;				/* 鼻左下内側					*/
	public static final int	PFID_FN_NOSE_BOT				= 54;				/* 鼻下							*/
	public static final int	PFID_FN_NOSE_RBOT1				= 55;				/* 鼻右下内側					*/
	public static final int	PFID_FN_NOSE_RBOT0				= 56;				/* 鼻右下外側					*/
	public static final int	PFID_FN_NOSE_RMID				= 57;				/* 鼻右中央							*/
	public static final int	PFID_FN_NOSE_RTOP				= 58;				/* 鼻右上外側					*/
	public static final int	PFID_FN_NOSE_LNARSE				= 59;				/* 鼻左孔の位置					*/
	public static final int	PFID_FN_NOSE_RNARSE				= 60;				/* 鼻右孔の位置					*/
	public static final int	PFID_FN_NOSE_TIP				= 61;				/* 鼻先の位置					*/
	public static final int	PFID_FN_NOSE_CENTER0			= 62;				/* 鼻根（目間中央の点）			*/
	public static final int	PFID_FN_NOSE_CENTER1			= 63;				/* 鼻頭（鼻上下中央の点）                */

	public static final int	PFID_FN_MOUTH_LEFT				= 64;				/* 口左端 							*/
	public static final int	PFID_FN_ULIP_LTOP_OUTER			= 65;				/* 上唇左上外側						*/
	public static final int	PFID_FN_ULIP_LTOP_INNER			= 66;				/* 上唇左上内側						*/
	public static final int	PFID_FN_MOUTH_TOP				= 67;				/* 口上				 				*/
	public static final int	PFID_FN_ULIP_RTOP_INNER			= 68;				/* 上唇右上内側						*/
	public static final int	PFID_FN_ULIP_RTOP_OUTER			= 69;				/* 上唇右上外側						*/
	public static final int	PFID_FN_MOUTH_RIGHT				= 70;				/* 口右端 							*/
	public static final int	PFID_FN_LLIP_RBOT_OUTER			= 71;				/* 下唇右下外側						*/
	public static final int	PFID_FN_LLIP_RBOT_INNER			= 72;				/* 下唇右下内側						*/
	public static final int	PFID_FN_MOUTH_BOT				= 73;				/* 口下				 				*/
	public static final int	PFID_FN_LLIP_LBOT_INNER			= 74;				/* 下唇左下内側						*/
	public static final int	PFID_FN_LLIP_LBOT_OUTER			= 75;				/* 下唇左下外側						*/
	public static final int	PFID_FN_ULIP_LBOT				= 76;				/* 上唇左下							*/
	public static final int	PFID_FN_ULIP_BOT				= 77;				/* 上唇下							*/
	public static final int	PFID_FN_ULIP_RBOT				= 78;				/* 上唇右下							*/
	public static final int	PFID_FN_LLIP_RTOP				= 79;				/* 下唇右上							*/
	public static final int	PFID_FN_LLIP_TOP				= 80;				/* 下唇上							*/
	public static final int	PFID_FN_LLIP_LTOP				= 81;				/* 下唇左上							*/

	public static final int	PFID_FN_MOUTH_CENTER			= 82;				/* 口中央 							*/

	/**
	 * The last index is 82, so the count is 83. A full set of points therefore needs 83 PFID_POINT
	 * entries, which is 332 bytes at 4 bytes each.
	 */
	public static final int	PFID_FN_TOTAL_POINTS1			= ( PFID_FN_MOUTH_CENTER + 1 );	/* 顔のパーツ基準点 数 */

	public static final int	PFID_FN_TOTAL_POINTS	= PFID_FN_TOTAL_POINTS1;	/* 顔のパーツ基準点 数 */

	/*------------------------------------------------*/
	/* 初期化パラメータ 定数							*/
	/*------------------------------------------------*/
	public static final int PFID_CODE_START				= 0;			/* 機能別設定開始コード									*/
	public static final int PFID_CODE_MINFACEWIDTH		= (PFID_CODE_START+1);			/* PFID_MINFACEWIDTH：最小サイズ指定				*/
	/**
	 * With START at 0 and MAX at 2, the only code strictly between them is MINFACEWIDTH (1).
	 */
	public static final int PFID_CODE_MAX				= (PFID_CODE_START+2);			/* 機能別設定最大コード									*/

	/* --------------------------------------*/
	/* 画像サイズ定義用定数						*/
	/* --------------------------------------*/
	/* 画像サイズ定義用 */
	public static final int	PFID_IMAGE_SIZE_VGA				= 0;	/* VGA (640*480) 以下 	*/
	public static final int	PFID_IMAGE_SIZE_FULLHD			= 1;	/* VGA (640*480)超 FULL-HD (1920*1080) 以下	*/
	public static final int	PFID_IMAGE_SIZE_4K				= 2;	/* FULL-HD (1920*1080） 超 4K (3840*2160) 以下	*/
	public static final int	PFID_IMAGE_SIZE_8K				= 3;	/* 4K (3840*2160） 超 8K (7680*4320) 以下				*/
	/**
	 * Terminator one past the last size class, so the classes run from 0 to 3.
	 */
	public static final int	PFID_IMAGE_SIZE_TERM			= 4;	/*終端コード										*/

	/* --------------------------------------*/
	/* 向き用定数								*/
	/* --------------------------------------*/
	public static final int	PFID_FACE_FRONT					= 0;				/* その他顔方向					*/
	public static final int	PFID_FACE_ROT_R_30DEG			= 1;				/* 右回転30度									*/
	public static final int	PFID_FACE_ROT_L_30DEG			= 2;				/* 左回転30度									*/
	public static final int	PFID_FACE_DIR_R_45DEG			= 3;				/* 右方向45度									*/
	public static final int	PFID_FACE_DIR_L_45DEG			= 4;				/* 左方向45度									*/
	public static final int	PFID_FACE_DIR_R_75DEG			= 5;				/* 右方向75度									*/
	public static final int	PFID_FACE_DIR_L_75DEG			= 6;				/* 左方向75度									*/

	// コンバート

	public static class FacePosition extends Structure {
		
		public short flag;				/* 1:有効/0:無効	*/

		public short conf;				/* 顔情報の信頼度		*/
		public short rotate;				/* 回転角度(degree)		*/

		public short rect_l;				/* 顔情報の左座標			*/
		public short rect_r;				/* 顔情報の右座標			*/
		public short rect_t;				/* 顔情報の上座標			*/
		public short rect_b;				/* 顔情報の下座標			*/

		/* ２点の眼位置座標	*/
		public short eye_lx;				/* 左眼の中心座標X座標値	*/
		public short eye_ly;				/* 左眼の中心座標Y座標値	*/
		public short eye_rx;				/* 右眼の中心座標X座標値	*/
		public short eye_ry;				/* 右眼の中心座標Y座標値	*/
		
		/**
		 * JNA backs this instance with its own memory, for records built on the Java side.
		 */
		public FacePosition() {
		}

		/**
		 * Wraps the existing native memory at p instead of allocating, then read copies those
		 * bytes into the Java fields. Later changes to that memory are not seen until read is
		 * called again.
		 */
		public FacePosition(Pointer p) {
			useMemory(p);
			read();
		}

		/**
		 * Same eleven shorts in the same order as PFAGR_FACE_POSITION, giving 22 bytes per record.
		 * That is the stride Pointer2Structures hard-codes, so both must change together.
		 */
		@Override
		protected List getFieldOrder() {
			return Arrays.asList(new String[] { "flag" , "conf" , "rotate" , "rect_l" , "rect_r" , "rect_t" , "rect_b" , "eye_lx" , "eye_ly" , "eye_rx" , "eye_ry" });
		}

		/**
		 * Averages opposite edges with int division, which truncates. For example, rect_l 100,
		 * rect_r 201, rect_t 50 and rect_b 151 give (150, 100). The shorts are widened to int
		 * before adding, so the sum cannot overflow.
		 */
		public Point getCenterPoint() {
			return new Point( ( this.rect_l + this.rect_r ) / 2 , ( this.rect_t + this.rect_b ) / 2 );
		}
		
		/**
		 * The two-argument Rectangle constructor sets only width and height and leaves x and y at
		 * 0. With the edges above, the result is 101 by 101 at (0, 0).
		 */
		public Rectangle getRect() {
			return new Rectangle( this.rect_r - this.rect_l ,  this.rect_b - this.rect_t ) ;
		}

		/**
		 * Package-private, so it is callable only from jp.zentelio.lib. head.toArray allocates one
		 * contiguous block of list.size() records with head as element 0. Each element is filled
		 * field by field, and the start of the block is returned.
		 */
		static Pointer Structures2Pointer( List<FacePosition> list ) {
			FacePosition head = new FacePosition();
			
			FacePosition[] array = (FacePosition[])head.toArray(list.size());
			
			int i = 0;
			
			for( FacePosition frompos : list )
			{
				// A new wrapper over array[i]'s address is filled and written, so array[i]'s own
				// Java fields are left untouched and only the native block receives the copied
				// values.
				FacePosition topos = new FacePosition(array[i++].getPointer());
				
				topos.flag = frompos.flag;
				topos.conf = frompos.conf;
				topos.rotate = frompos.rotate;
				topos.eye_lx = frompos.eye_lx;
				topos.eye_ly = frompos.eye_ly;
				topos.eye_rx = frompos.eye_rx;
				topos.eye_ry = frompos.eye_ry;
				topos.rect_b = frompos.rect_b;
				topos.rect_l = frompos.rect_l;
				topos.rect_r = frompos.rect_r;
				topos.rect_t = frompos.rect_t;

				// Without write, the values would stay in the wrapper's Java fields and the native
				// block would remain unchanged.
				topos.write();
			}

			return head.getPointer();
		}

		/**
		 * Reads size consecutive 22-byte records starting at pointer; for example, record i = 2
		 * sits at byte offset 44. The size argument must not exceed the number of records actually
		 * present in the buffer.
		 */
		static List<FacePosition> Pointer2Structures( Pointer pointer ,  int size ) {
			int SIZE = 22;// FacePosition 1件のバイト数（short×11）
			List<FacePosition> results = new ArrayList<FacePosition>();
			for( int i = 0 ; i < size ; i++ )
			{
				Pointer pt = pointer.share((long)i * SIZE);
				FacePosition frompos = new FacePosition(pt);
				// Copying into a separately allocated structure detaches each result from the
				// source buffer, whereas frompos still views that buffer.
				FacePosition topos = new FacePosition();

				topos.flag = frompos.flag;
				topos.conf = frompos.conf;
				topos.rotate = frompos.rotate;
				topos.eye_lx = frompos.eye_lx;
				topos.eye_ly = frompos.eye_ly;
				topos.eye_rx = frompos.eye_rx;
				topos.eye_ry = frompos.eye_ry;
				topos.rect_b = frompos.rect_b;
				topos.rect_l = frompos.rect_l;
				topos.rect_r = frompos.rect_r;
				topos.rect_t = frompos.rect_t;
				
				results.add(topos);
			}
			return results;
		}
	};
	
	public static class PFID_POINT extends Structure {

		/**
		 * Used as the stride in Pointer2List, so point i lies at byte offset 4 * i, and point 10
		 * starts at byte 40.
		 */
		static final int SIZE = 4;// PFID_POINT 1件のバイト数（short×2）
		
		public PFID_POINT() {
		}

		/**
		 * Views the memory at p without allocating, then loads x and y from it.
		 */
		public PFID_POINT(Pointer p) {
			useMemory(p);
			read();
		}

		public short x;
		public short y;

		@Override
		protected List getFieldOrder() {
			return Arrays.asList(new String[] { "x" , "y" });
		}

		/**
		 * Each element gets its own separate memory, so the list is not one contiguous native
		 * array. List2Pointer performs that packing.
		 */
		public static ArrayList<PFID_POINT> makeArray(int size) {
			ArrayList<PFID_POINT> list = new ArrayList<PFID_POINT>();
			for( int i = 0 ; i < size ; i++ ) {
				list.add(new PFID_POINT());
			}
			return list;
		}

		/**
		 * Packs source into one contiguous block of source.size() four-byte points and returns its
		 * start. array[0] is head itself, so the result equals head.getPointer(). The source must
		 * hold at least one point, because the result is taken from array[0].
		 */
		public static Pointer List2Pointer(ArrayList<PFID_POINT> source) {
			PFID_POINT head = new PFID_POINT();
			PFID_POINT[] array = (PFID_POINT[]) head.toArray(source.size());
			for( int i = 0 ; i < array.length ; i++ ) {
				PFID_POINT dst = new PFID_POINT(array[i].getPointer());
				
				dst.x = source.get(i).x;
				dst.y = source.get(i).y;
				dst.write();
			}

			return array[0].getPointer();
		}
		

		/**
		 * Unlike FacePosition.Pointer2Structures, each returned point is a view on source's memory
		 * rather than a detached copy. Its Java fields are read once, and any later read or write
		 * on it touches source's memory.
		 */
		public static ArrayList<PFID_POINT> Pointer2List(Pointer source , int size) {
			ArrayList<PFID_POINT> results = new ArrayList<PFID_POINT>();
			for( int i = 0 ; i < size ; i++ ) {
				Pointer pt = source.share((long)i * SIZE);
				PFID_POINT part = new PFID_POINT(pt);
				results.add(part);
			}
			return results;
		}
	};

	/**
	 * The count is followed inline by PFID_MAX_FACE_NUM FacePosition slots, so the native size is
	 * 2 + 20 × 22 = 442 bytes.
	 */
	public static class PFID_FACE_DETECT extends Structure {
		public PFID_FACE_DETECT() {
		}

		public PFID_FACE_DETECT(Pointer p) {
			useMemory(p);
			read();
		}

		public short num;        /* (I)顔検出数 */
		public FacePosition[] pos = new FacePosition[PFID_MAX_FACE_NUM]; /* (I)顔情報配列 サイズはMAX_FACE */

		@Override
		protected List getFieldOrder() {
			return Arrays.asList(new String[] { "num" , "pos" });
		}

		/**
		 * Builds a new structure with its own memory and copies num and a new pos array.
		 * Arrays.copyOf copies references, so both objects share the same FacePosition elements,
		 * and a change to one element shows in both.
		 */
		@Override
		public PFID_FACE_DETECT clone() {
			PFID_FACE_DETECT ret = new PFID_FACE_DETECT();
			
			  ret.num = this.num                            ;
			  ret.pos = Arrays.copyOf( this.pos , this.pos.length );	

			return ret;
		}
	};

	public static class PFID_FACE_FEATURE_DB extends Structure {
		public PFID_FACE_FEATURE_DB() {
		}

		/**
		 * Stores the count and the given PointerByReference object itself, so the referenced
		 * feature memory is shared with the caller and not copied.
		 */
		public PFID_FACE_FEATURE_DB(short num, PointerByReference features) {
			this.num = num;
			this.features = features;
		}

		/**
		 * ByReference maps the structure as a pointer and ByValue maps it inline by value. Choose
		 * the variant that matches how the native signature declares the parameter or field.
		 */
		public static class ByReference extends PFID_FACE_FEATURE_DB implements Structure.ByReference {}
		public static class ByValue extends PFID_FACE_FEATURE_DB implements Structure.ByValue {}

		public short num;          /* features に含まれる特徴数 */
		public PointerByReference features; /* 特徴の配列            */
		@Override
		protected List getFieldOrder() {
			return Arrays.asList(new String[] { "num" , "features" });
		}
	};

}
