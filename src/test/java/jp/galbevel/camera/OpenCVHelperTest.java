/*
 * Checks the OpenCV helper's focus score and motion score on synthetic 640x480 gray frames. setUp
 * loads the native library and makes a temp folder for JPEG files; tearDown empties that folder
 * and clears the motion-detect stack. board and jpeg build sharp and blurred checkerboards, and
 * the focus test feeds them in four forms: file path, JPEG buffer, raw gray bytes and a face
 * result. frame builds noisy frames with a bright square, and the motion test depends on the stack
 * keeping frames between MotionDetect calls in order.
 */
package jp.galbevel.camera;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opencv.core.Core;

/** J10 on the OpenCV natives (libopencv_java342.so on java.library.path). */
public class OpenCVHelperTest {

	private static File dir;

	@BeforeClass
	public static void setUp() throws Exception {
		// The OpenCV Java bindings need their natives loaded before any helper call runs native
		// code.
		System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
		dir = Files.createTempDirectory("cv").toFile();
	}

	@AfterClass
	public static void tearDown() {
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
		// The helper keeps earlier frames between MotionDetect calls, so the stack is emptied
		// after the class.
		OpenCVHelper.ClearMotionDetectStack();
	}

	/** 640x480 gray checkerboard of 40 px squares (40 and 220), box-blurred over 2*r+1 px when r > 0. */
	private static byte[] board(int r) {
		// Values are held as ints so the blur sum below cannot wrap; for example x=45, y=10 gives
		// (1+0)%2=1, so the pixel is 220.
		int[] v = new int[640 * 480];
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++)
				v[y * 640 + x] = ((x / 40 + y / 40) % 2 == 0) ? 40 : 220;
		byte[] out = new byte[v.length];
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++) {
				int sum = 0, n = 0;
				for (int dy = -r; dy <= r; dy++)
					for (int dx = -r; dx <= r; dx++) {
						// Neighbours are clamped to the edge, so every pixel averages exactly
						// (2r+1)^2 samples; r=6 gives 169.
						int yy = Math.min(479, Math.max(0, y + dy)), xx = Math.min(639, Math.max(0, x + dx));
						sum += v[yy * 640 + xx];
						n++;
					}
				// The average is at most 220, which fits in a byte: values above 127 are stored as
				// negative signed bytes but keep their unsigned bit pattern.
				out[y * 640 + x] = (byte) (sum / n);
			}
		return out;
	}

	private static byte[] jpeg(byte[] gray) throws Exception {
		BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_BYTE_GRAY);
		// The gray bytes go straight into the image's backing array, so the input must hold
		// exactly 640*480 bytes.
		System.arraycopy(gray, 0, ((DataBufferByte) img.getRaster().getDataBuffer()).getData(), 0, gray.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	@Test
	public void focusScoreRanksSharpAboveBlurred() throws Exception {
		byte[] sharp = board(0), blurred = board(6);
		byte[] sharpJpg = jpeg(sharp), blurredJpg = jpeg(blurred);

		File fs = new File(dir, "sharp.jpg"), fb = new File(dir, "blurred.jpg");
		Files.write(fs.toPath(), sharpJpg);
		Files.write(fb.toPath(), blurredJpg);
		double fileSharp = OpenCVHelper.getFocusScore(fs.getPath(), 640, 480);
		assertTrue(fileSharp > 0);
		assertTrue(fileSharp > OpenCVHelper.getFocusScore(fb.getPath(), 640, 480));

		assertTrue(OpenCVHelper.getFocusScorefromJpegBuf(sharpJpg, 640, 480)
				> OpenCVHelper.getFocusScorefromJpegBuf(blurredJpg, 640, 480));

		// Copies are passed, so sharp and blurred stay as built for the face checks below.
		assertTrue(OpenCVHelper.getFocusScore(sharp.clone(), 640, 480)
				> OpenCVHelper.getFocusScore(blurred.clone(), 640, 480));

		FaceDetectResult face = new FaceDetectResult(); // as face detection fills it: the gray frame and the faces
		face.image = sharp;
		assertEquals(0, OpenCVHelper.getFocusScore(face), 0); // no face scores 0
		// The 160x160 box lies inside the frame and spans several 40 px squares, so the sharp
		// frame has edges inside it.
		face.setRect_list(new ArrayList<>(Arrays.asList(new Rectangle(200, 120, 160, 160))));
		double faceSharp = OpenCVHelper.getFocusScore(face);
		face.image = blurred;
		assertTrue(faceSharp > OpenCVHelper.getFocusScore(face));
	}

	/** Gray 640x480 frame: fixed texture with +-2 noise, plus a bright 100x100 square at x (none if x < 0). */
	private static byte[] frame(Random rnd, int x) {
		byte[] f = new byte[640 * 480];
		for (int i = 0; i < f.length; i++)
			f[i] = (byte) (60 + (i % 640) / 8 + rnd.nextInt(5) - 2);
		if (x >= 0)
			for (int y = 190; y < 290; y++)
				Arrays.fill(f, y * 640 + x, y * 640 + x + 100, (byte) 230);
		return f;
	}

	@Test
	public void motionDetectScoresChangedRegion() {
		OpenCVHelper.ClearMotionDetectStack();
		// A fixed seed makes the noise, and so the still score, repeatable.
		Random rnd = new Random(7);
		// The first two frames score exactly 0; a score only comes from the third call onward.
		assertEquals(0, OpenCVHelper.MotionDetect(frame(rnd, -1)), 0);
		assertEquals(0, OpenCVHelper.MotionDetect(frame(rnd, -1)), 0);
		double still = OpenCVHelper.MotionDetect(frame(rnd, -1));
		assertTrue("still " + still, still < 0.001);
		// The squares at 100–199, 250–349 and 400–499 do not overlap.
		OpenCVHelper.MotionDetect(frame(rnd, 100));
		OpenCVHelper.MotionDetect(frame(rnd, 250));
		double moving = OpenCVHelper.MotionDetect(frame(rnd, 400));
		// the square seen in the middle frame of the three counts: 10000 of 307200 pixels
		assertEquals(10000 / 307200.0, moving, 0.005);

		// a square that changes by 16, then by 15: both changes count, whatever their bits
		byte[] a = new byte[640 * 480];
		Arrays.fill(a, (byte) 64);
		byte[] b = a.clone(), c = a.clone();
		for (int y = 190; y < 290; y++) {
			Arrays.fill(b, y * 640 + 100, y * 640 + 200, (byte) 80);
			Arrays.fill(c, y * 640 + 100, y * 640 + 200, (byte) 65);
		}
		OpenCVHelper.MotionDetect(a);
		OpenCVHelper.MotionDetect(b);
		// The square differs between a and b and again between b and c, so c scores 10000/307200,
		// about 0.0326, within 0.005.
		assertEquals(10000 / 307200.0, OpenCVHelper.MotionDetect(c), 0.005);
	}
}
