/*
 * Shared shape of the face-detection variants: a library loader, two dictionary names and an
 * INSTANCE field.
 */
package jp.galbevel.camera;

abstract class FaceDetectLibBase{
	CInterfaceFaceDetect INSTANCE;

	public abstract CInterfaceFaceDetect getINSTANCE();
	abstract String getPfdeRomName();
	abstract String getPfceRomName();
	
}
