/*
 * Face-detection variant loading libfacedetect_sp.so and naming its detection and feature
 * dictionary files. Each getINSTANCE call runs Native.loadLibrary again.
 */
package jp.galbevel.camera;

import com.sun.jna.Native;

class FaceDetectLibSpeed extends FaceDetectLibBase{

	

	@Override
	public CInterfaceFaceDetect getINSTANCE() {
		return Native.loadLibrary("libfacedetect_sp.so", CInterfaceFaceDetect.class);
	}
	@Override
	String getPfdeRomName() {

		return "PFID_dict_detect_hs.bin";
	}
	@Override
	String getPfceRomName() {

		return "PFID_dict_feature_ha2.bin";
	}

}
