/*
 * Computes two OpenCV image measures: a focus score from edge-contour length per pixel, and a
 * motion ratio from three-frame differencing. The focus-score overloads turn a file, JPEG buffer,
 * raw grayscale bytes or a result's first face into a grayscale Mat for getFocusScore(Mat). Motion
 * detection keeps the last three frames and scratch Mats in static fields shared by all callers;
 * ClearMotionDetectStack resets that history.
 */
package jp.galbevel.camera;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import jp.galbevel.RobotLib.CRobotUtil;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class OpenCVHelper {

	private static final String TAG = "OpenCVHelper";

	public static double getFocusScore(String filepath , int width , int height)  {
		Mat srcMat =  Imgcodecs.imread(filepath, Imgcodecs.CV_LOAD_IMAGE_COLOR);

		Mat gsImage = new Mat();
		Imgproc.cvtColor(srcMat, gsImage, Imgproc.COLOR_BGR2GRAY);
		
		// Scaling to 640x480 gives the score the same per-pixel divisor whatever the source size.
		Imgproc.resize(gsImage , gsImage, new Size(640,480));
		
		
		return getFocusScore(gsImage);
	}
	
	public static double getFocusScorefromJpegBuf(byte[] jpegdata , int width , int height)  {
		Mat rawData = Mat.zeros(1, jpegdata.length, CvType.CV_8UC1);
		rawData.put(0, 0, jpegdata);
		Mat srcimg = Imgcodecs.imdecode(rawData, Imgcodecs.CV_LOAD_IMAGE_COLOR);
		
	    Mat gsImage = new Mat();
		Imgproc.cvtColor(srcimg, gsImage, Imgproc.COLOR_BGR2GRAY);
		Imgproc.resize(gsImage , gsImage, new Size(640,480));

		return getFocusScore(gsImage);
	}

	
	public static Mat TrimImage(Mat image ,int x ,int y , int width ,int height) {
		Rect roi_rect = new Rect(x, y, width, height);
		// The returned Mat is a view into image's data, not a copy.
		return new Mat(image, roi_rect);

	}

	
	public static double getFocusScore(FaceDetectResult result) {

		Mat gsImage = Mat.zeros(new Size(640,480),CvType.CV_8UC1);
		// result.image is read as 640x480 single-channel bytes; only the first face is scored.
		gsImage.put(0, 0, result.image);
		

		
		Rectangle[] faces = result.getFaceList();
		if (faces.length <= 0)
			return 0;

		Mat faceimage = TrimImage(gsImage ,faces[0].x , faces[0].y, faces[0].width , faces[0].height);
		
		return getFocusScore(faceimage);
	}
	
	public static double getFocusScore(byte[] grayimage ,int width , int height) {
		Mat gsImage = Mat.zeros(new Size(width,height),CvType.CV_8UC1);
		gsImage.put(0, 0, grayimage);
		return getFocusScore(gsImage);
	}

	// エッジ輪郭の総延長を画素数で割った値をピントのスコアとする
	public static double getFocusScore(Mat grayimage) {
		if(!grayimage.empty()) {

			Mat hierarchy = Mat.zeros(new Size(5,5),CvType.CV_8UC1);

			// Canny writes its edge map back into the caller's Mat, replacing the grayscale
			// pixels.
			Imgproc.Canny(grayimage, grayimage, 50, 200);


			List<MatOfPoint> contours = new ArrayList<>();
			Imgproc.findContours(grayimage, contours, hierarchy, Imgproc.RETR_TREE, Imgproc.CHAIN_APPROX_TC89_L1);

			Mat findContoursImage = Mat.zeros(new Size(grayimage.width(),grayimage.height()),CvType.CV_8UC1);

			double sum = 0.0;

			for(MatOfPoint ps : contours) {
				Point[] points = ps.toArray();
				for(int i = 0 ; i < points.length - 1 ; i++)
				{
					Imgproc.line(findContoursImage, points[i], points[i+1], new Scalar(255));

					// Only consecutive points are joined; the segment back to the first point is
					// not counted.
					sum += Math.sqrt(Math.pow(points[i+1].x - points[i].x, 2) + Math.pow(points[i+1].y - points[i].y, 2));

				}
			}
			// Example: contour length 30720 in a 640x480 image gives 30720 / 640 / 480 * 10 = 1.0.
			return sum / grayimage.width() / grayimage.height() * 10d;

		}
		return 0;
	}
	

	/**
	 * These buffers are shared by every call. The Mat returned by frame_sub is overwritten by the
	 * next call.
	 */
	private static Mat dist1 = new Mat();
	private static Mat dist2 = new Mat();
	private static Mat diff = new Mat();
	private static Mat im_mask = new Mat();
	private static Mat mask = new Mat();


	/**
	 * Keeps pixels that differ by more than 5 in both frame pairs, via the per-pixel minimum; the
	 * second threshold turns the 0/1 mask into 0/255, and the median blur drops isolated pixels.
	 */
	private static Mat frame_sub(Mat image1 , Mat image2 , Mat image3) {

		Core.absdiff(image1,image2,dist1);
		Core.absdiff(image2,image3,dist2);

		Core.min(dist1, dist2, diff);

		Imgproc.threshold(diff, mask,5 , 1,Imgproc.THRESH_BINARY);

		Imgproc.threshold(mask, im_mask, 0 , 255,Imgproc.THRESH_BINARY);

		Imgproc.medianBlur(im_mask, im_mask, 5);
		
		return im_mask;
	}
	
	
	private static Mat[] images = new Mat[3];
	private static int imagepos = 0;

	/**
	 * 直近3フレームの差分から動きのあった画素の割合を返す
	 * @param grayimage 640x480 のグレースケール画像
	 * @return
	 */
	public static double MotionDetect(byte[] grayimage) {
		double ret = 0.0;
		
		if (images[imagepos] == null) {
			images[imagepos] = Mat.zeros(new Size(640,480),CvType.CV_8UC1);
		}
		
		images[imagepos].put(0, 0, grayimage);
		
		if( images[0] != null  && images[1] != null && images[2] != null) {
			// Slots run oldest to newest ending at imagepos: with imagepos 0 they are 1, 2, 0. The
			// first two calls after a reset return 0.0.
			Mat diff = frame_sub(images[(imagepos - 2  + images.length) % images.length],images[(imagepos - 1  + images.length) % images.length],images[imagepos]);
		
			
			int num = Core.countNonZero(diff); 
			CRobotUtil.Log(TAG, "diff:" + num);
			
			// Fraction of the 307200 pixels flagged as moving.
			ret = num / (480 * 640.0);
		}
		
		imagepos = (imagepos + 1) % images.length;
		
		return ret;
	}
	
	
	static void ClearMotionDetectStack() {
		for (int idx = 0 ; idx < images.length ; idx++) {
			if (images[idx] != null )
				images[idx].release();
			images[idx] = null;
		}
		imagepos = 0;
	}
	
	
	
	

}
