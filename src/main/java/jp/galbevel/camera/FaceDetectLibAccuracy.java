/*
 * Face-detection variant loading libfacedetect_ac.so and naming its detection and feature
 * dictionary files. Each getINSTANCE call runs Native.loadLibrary again.
 */
package jp.galbevel.camera;

import com.sun.jna.Native;

class FaceDetectLibAccuracy extends FaceDetectLibBase{

	

	@Override
	public CInterfaceFaceDetect getINSTANCE() {
		return Native.loadLibrary("libfacedetect_ac.so", CInterfaceFaceDetect.class);
	}
	@Override
	String getPfdeRomName() {

		return "PFID_dict_detect_ha.bin";
	}
	@Override
	String getPfceRomName() {

		return "PFID_dict_feature_v3.bin";
	}

}
