/*
 * Describes a native face library to JNA. PFDR_FACE_ANGLE mirrors a native struct of seven ints:
 * the three head angles and the front and gaze vectors.
 */
package jp.zentelio.lib;

import com.sun.jna.Library;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public interface PFDRLibrary extends Library {

	/*--------------------------------------*/
	/* 構造体									*/
	/*--------------------------------------*/
	public static class PFDR_FACE_ANGLE extends Structure implements Cloneable
	{
			public int pitch;
			public int roll;
			public int yaw;
			public int vector_front_x;
			public int vector_front_y;
			public int vector_gaze_x;
			public int vector_gaze_y;
			/**
			 * JNA lays the fields out in native memory in this order, so it must match the native
			 * struct and name each field exactly.
			 */
			@Override
			protected List getFieldOrder() {
				return Arrays.asList(new String[] { "pitch" , "roll" , "yaw" , "vector_front_x" , "vector_front_y" , "vector_gaze_x" , "vector_gaze_y" });
			}

			/**
			 * Object.clone makes a shallow copy. Because the class implements Cloneable, the catch
			 * is not reached.
			 */
			@Override
			public Object clone() {
				try {
					return super.clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
					return null;
				}
			}
	};

}
