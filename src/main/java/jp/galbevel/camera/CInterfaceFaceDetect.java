/*
 * JNA mapping of a native face-analysis library. The FaceDetectLib variants load it under
 * different shared-object names. Entry points fall into groups, each with its own init call: face
 * detection, facial parts, smile level, blink, age/gender/ethnicity, face direction, and feature
 * extraction with pair scoring. Image arguments are byte arrays with explicit width and height as
 * shorts. JNA passes each Structure argument to native code and reads it back after the call, so
 * results arrive in the passed objects as well as in the int or short return codes.
 */
package jp.galbevel.camera;

import com.sun.jna.Library;
import com.sun.jna.Pointer;

import jp.zentelio.lib.BlinkLibrary;
import jp.zentelio.lib.PFAGRLibrary;
import jp.zentelio.lib.PFDRLibrary;
import jp.zentelio.lib.PFIDLibrary;
import jp.zentelio.lib.SMILELibrary;

interface CInterfaceFaceDetect extends Library {
	
	public int init();
	public void uninit();
	public int initPfid(String dirname,int mode);
	public int setPfidOptison(short option,short val);
	public int pfid_detect(byte[] img,short width,short height,short num,PFIDLibrary.PFID_FACE_DETECT face);
	public int initPfidParts(String dirname,int mode);
	public int pfid_parts_detect(byte[] img,short width,short height,short num,PFIDLibrary.FacePosition fp,Pointer p);
	public int pfid_parts_detect_with_PFDR(byte[] img, short width, short height, short num, PFIDLibrary.FacePosition fp,Pointer p,PFDRLibrary.PFDR_FACE_ANGLE angle);
	public int initSmile();
	public short get_smile_level(SMILELibrary.SD_FACE_INFO info);
	
	public int initBD();
	public short get_blink(byte[] img,short width,short height,BlinkLibrary.BD_EYE_INFO info,BlinkLibrary.Blink_Score score);
	
	public int initPfagr();
	// pos: 入力の顔座標情報, age/gen/eth: 推定結果の格納先
	public short get_PFAGR_Recog(byte[] img, short width, short height, PFAGRLibrary.PFAGR_FACE_POSITION pos, PFAGRLibrary.PFAGR_AGE_RESULT age, PFAGRLibrary.PFAGR_GEN_RESULT gen, PFAGRLibrary.PFAGR_ETH_RESULT eth);
	
	
	public int initPfdr();
	public short get_PFDR(byte[] img,short width,short height,Pointer p,PFDRLibrary.PFDR_FACE_ANGLE angle);
	public short get_PFDR2(byte[] img,short width,short height,PFIDLibrary.FacePosition fp,PFDRLibrary.PFDR_FACE_ANGLE angle);

	public int initPffe(String dirname,int mode);
	public int pffe_get_feature_size();
	/**
	 * Takes a row stride separate from width and writes into a caller-sized feature array.
	 * pffe_get_feature_size reports the size it needs.
	 */
	public int pffe_get_feature_from_parts_B(byte[] img, short width, short height, short stride, short[] parts,byte[] feature);
	public int pffe_get_feature(byte[] img, short width, short height, short stride, PFIDLibrary.FacePosition fp, byte[] feature);
	/**
	 * Compares two feature arrays produced by the pffe_get_feature calls.
	 */
	public int pffe_getScore(byte[] feature1,byte[] feature2);

}
