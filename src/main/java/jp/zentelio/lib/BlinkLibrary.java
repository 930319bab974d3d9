/*
 * Declares three return codes and three JNA structure mappings. The first structure is a byte
 * image buffer with a 16-bit width and height, the second holds a left and right pair of short
 * scores, and the third holds four short eye coordinates. The interface declares no native
 * functions.
 */
package jp.zentelio.lib;

import com.sun.jna.Library;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public interface BlinkLibrary extends Library {

	/*--------------------------------------*/
	/* リターン定数								*/
	/*--------------------------------------*/
	public static final int BD_STATUS_OK = 0;
	public static final int BD_STATUS_NG = -1;
	public static final int BD_STATUS_INVALID_EYE = -2;

	/*--------------------------------------*/
	/* 構造体									*/
	/*--------------------------------------*/
	public static class BD_IMAGE_INFO extends Structure
	{
			public byte[] gray;
			public short width;
			public short height;
			/**
			 * JNA lays out the native struct in exactly this list order, so the order must match
			 * the C declaration, and a renamed field must be renamed in this list as well.
			 */
			@Override
			protected List getFieldOrder() {
				return Arrays.asList(new String[] { "gray" , "width" , "height" });
			}
		  
	};
	public static class Blink_Score  extends Structure implements Cloneable
	{
			public short socre_left;
			public short socre_right;
			@Override
			protected List getFieldOrder() {
				return Arrays.asList(new String[] { "socre_left" , "socre_right" });
			}

			@Override
			public Object clone() {
				// Object.clone copies every field, and this class implements Cloneable, so the
				// catch branch and its null return are not reached.
				try {
					return super.clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
					return null;
				}
			}
	};
	public static class BD_EYE_INFO extends Structure
	{
			public short erx;
			public short ery;
			public short elx;
			public short ely;
			@Override
			protected List getFieldOrder() {
				return Arrays.asList(new String[] { "erx" , "ery" , "elx" , "ely" });
			}
	};

}
