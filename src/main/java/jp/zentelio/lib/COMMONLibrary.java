/*
 * Holds shared constants: success and failure codes, path-component length limits, dictionary file
 * names grouped by processing mode, and three sizes under a MISC heading. It declares no native
 * functions, so it only carries values.
 */
package jp.zentelio.lib;

import com.sun.jna.Library;

public interface COMMONLibrary extends Library {
	
/*--------------------------------------*/
/* リターン定数								*/
/*--------------------------------------*/
public static final int FACE_U_EVAL_OK = 0;			/* 正常終了											*/
public static final int FACE_U_EVAL_NG = -1;		/* 異常終了 											*/

/*--------------------------------------*/
/* ドライブ/ディレクトリ/ファイル名/拡張子サイズ		*/
/*--------------------------------------*/                  
public static final int _MAX_DRIVE = 3;				/* ドライブ名の最大文字数							*/
public static final int _MAX_DIR = 256;				/* パスの最大文字数									*/
public static final int _MAX_FNAME = 256;			/* ファイル名の最大文字数 							*/
public static final int _MAX_EXT = 256;				/* 拡張子の最大文字数								*/

//辞書ROM名
public static final String PFID_ROM_FILES_ROOT = "/home/appuser/pux_faceu/bin/ROMfiles/";

/* パーツ点（全パーツ用） */
public static final String PFPE_ROM_NAME = "PFID_dict_parts.bin";

/**
 * The ACCURACY_SSE and ACCURACY pairs name the same two files, so choosing either pair yields
 * identical file names.
 */
public static final String PFDE_ROM_NAME_ACCURACY_SSE	= "PFID_dict_detect_ha.bin";			/* 顔検出 */
public static final String PFCE_ROM_NAME_ACCURACY_SSE	= "PFID_dict_feature_v3.bin";			/* 特徴抽出 */

public static final String PFDE_ROM_NAME_ACCURACY	= "PFID_dict_detect_ha.bin";			/* 顔検出 */
public static final String PFCE_ROM_NAME_ACCURACY	= "PFID_dict_feature_v3.bin";			/* 特徴抽出 */
 
/**
 * MONITORING and SPEED share one feature dictionary name and differ only in the detection
 * dictionary.
 */
public static final String PFDE_ROM_NAME_MONITORING	= "PFID_dict_detect_v3.bin";			/* 顔検出 */
public static final String PFCE_ROM_NAME_MONITORING	= "PFID_dict_feature_ha2.bin";			/* 特徴抽出 */

public static final String PFDE_ROM_NAME_SPEED	= "PFID_dict_detect_hs.bin";			/* 顔検出 */
public static final String PFCE_ROM_NAME_SPEED	= "PFID_dict_feature_ha2.bin";			/* 特徴抽出 */


/* MISC */
public final static int WS_PARTS		= 1385384;
/**
 * These sizes are listed alongside the parts, feature and detection dictionaries but are not tied
 * to them by any code shown here.
 */
public final static int WS_FEATURE	= 3841996;
public final static int WS_DETECT		= 1538380;

}
