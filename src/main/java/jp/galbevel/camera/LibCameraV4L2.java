/*
 * Maps a native camera library's C functions to Java methods through JNA, so each call passes its
 * ints, strings or byte buffer straight to native code.
 */
package jp.galbevel.camera;

import com.sun.jna.Library;

/**
 * 
 * JNA カメラインターフェース
 * カメラ用ネイティブライブラリを JNAで使うためのクラス
 *
 */
interface LibCameraV4L2 extends Library {
	/**
	 * カメラインターフェースを開く
	 * @param fileName デバイスファイル名
	 * @return
	 */
	public int open_device(String fileName);
	public int init_device(int d, int format, int width, int height);
	public int start_capturing(int d, int buf_num);
	/**
	 * JNA passes the byte array as a native buffer and copies what was written back into it after
	 * the call.
	 */
	public int get_capturing(int d, int format, int width, int height, byte[] data);
	public int getfile_capturing(int d, int format, int width, int height, String path);
	public void stop_capturing(int d);
	public void uninit_device(int d);
	public void close_device(int d);

}
