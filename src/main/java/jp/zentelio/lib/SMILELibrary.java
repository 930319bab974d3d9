package jp.zentelio.lib;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public interface SMILELibrary extends Library
{
	/*
	 !
	 リターンコード（メインエラー）
	 */
	int SD_MAIN_ER_OK  = 0;							/*推定成功*/
	int SD_MAIN_ER_NG  = -1;							/*推定失敗*/
	int SD_MAIN_ER_EYE_POS  = -3;						/*渡してきた眼位置座標値が無効値です*/
	
	/*
	 !
	 顔情報(入）
	 */
	public static class SD_FACE_INFO extends Structure
	{
		public Pointer imgPixel; 	/*グレースケール画像		width * height * 8bit*/
		public short imgWidth;		/*画像の幅 						[pixel]*/
		public short imgHeight;	/*画像の高さ 					[pixel]*/
		public short facePosX;   /* 顔位置座標 X		（中央からのプラス、マイナスの値で渡してきてください。）  [pixel]*/
		public short faceSizeY;	/*顔高さ					[pixel]*/
		public short facePosY;	/* 顔位置座標 Y		（中央からのプラス、マイナスの値で渡してきてください。）	[pixel]*/
		public short faceSizeX;	/*顔幅						[pixel]*/
		public short faceAngle;	/*傾き角度					[degree]*/
		public short eyeLPosX;	/*左眼中心座標X		（中央からのプラス、マイナスの値で渡してきてください。）	[pixel]*/
		public short eyeLPosY;	/*左眼中心座標Y	（中央からのプラス、マイナスの値で渡してきてください。）		[pixel]*/
		public short eyeRPosX;	/*右眼中心座標X	（中央からのプラス、マイナスの値で渡してきてください。）	[pixel]*/
		public short eyeRPosY;	/*右眼中心座標Y	（中央からのプラス、マイナスの値で渡してきてください。）	[pixel]*/
		public short reserve;	/*予備 　			必ず値は０にしてください*/
		
		public SD_FACE_INFO( byte[] image )
		{
			// The pixels are copied into new native memory held by imgPixel, so later changes to
			// image are not seen. A 640×480 image needs 307200 bytes.
			imgPixel = new Memory(image.length);
			imgPixel.write(0, image, 0, image.length);//明示的に元画像をコピーする
		}

		@Override
		protected List getFieldOrder() {
			// Native layout follows this list, not declaration order: facePosY and faceSizeX come
			// before faceSizeY. The reserve field stays 0 unless set, since Java zero-initialises
			// shorts.
			return Arrays.asList(new String[] { "imgPixel" , "imgWidth" , "imgHeight" , "facePosX" , "facePosY" , "faceSizeX" , "faceSizeY" , "faceAngle" , "eyeLPosX" , "eyeLPosY" , "eyeRPosX" , "eyeRPosY" , "reserve" });
		}
	};
	
}
