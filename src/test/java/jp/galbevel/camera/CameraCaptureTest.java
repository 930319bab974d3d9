/*
 * Tests CameraCapture with a device path that is a 640x480 PPM file, written once in setUp from
 * four colour blocks. The main test snaps a frame and checks raw BGR bytes, conversion to an
 * image, PNG saving, gray resizing, file snapshots and format changes. Other tests cover a missing
 * device, argument checks, and saving through a temporary file. rgbAt gives every expected colour,
 * and luma the gray level expected from it.
 */
package jp.galbevel.camera;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** J9 on the camera driver stand-in (libsotacamv4l2.so, device = a PPM file). */
public class CameraCaptureTest {

	private static File dir;
	private static File device;

	/** 640x480 picture of four 320x240 blocks: red, green, blue, white. */
	static int rgbAt(int x, int y) {
		int[] c = {0xC81E1E, 0x1EC81E, 0x1E1EC8, 0xF0F0F0};
		// y picks 0 or 2 and x adds 0 or 1: (600, 20) gives index 1, green; (30, 400) gives 2,
		// blue; (500, 470) gives 3, white.
		return c[(y < 240 ? 0 : 2) + (x < 320 ? 0 : 1)];
	}

	static int luma(int rgb) {
		// Rec.601 weights scaled by 1000, plus 500 to round to nearest. For green 0x1EC81E:
		// (299*30 + 587*200 + 114*30 + 500) / 1000 = 130.
		return (299 * (rgb >> 16 & 255) + 587 * (rgb >> 8 & 255) + 114 * (rgb & 255) + 500) / 1000;
	}

	@BeforeClass
	public static void setUp() throws IOException {
		dir = Files.createTempDirectory("cam").toFile();
		device = new File(dir, "frame.ppm");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Binary PPM: P6, width, height and a maximum of 255, then RGB bytes row by row.
		out.write("P6\n640 480\n255\n".getBytes("US-ASCII"));
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++) {
				int c = rgbAt(x, y);
				out.write(c >> 16 & 255);
				out.write(c >> 8 & 255);
				out.write(c & 255);
			}
		try (FileOutputStream f = new FileOutputStream(device)) {
			out.writeTo(f);
		}
	}

	@AfterClass
	public static void tearDown() {
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	@Test
	public void captureSaveConvertAndChangeFormat() throws Exception {
		CameraCapture cap = new CameraCapture(CameraCapture.CAP_IMAGE_SIZE_VGA, CameraCapture.CAP_FORMAT_3BYTE_BGR);
		assertTrue(cap.openDevice(device.getPath()) >= 0);
		try {
			cap.snap();
			byte[] raw = cap.getImageRawData();
			int[][] points = {{10, 10}, {600, 20}, {30, 400}, {500, 470}};
			for (int[] p : points) {
				// Raw data is row-major at 3 bytes a pixel in B, G, R order, so byte i is blue and
				// i + 2 is red.
				int c = rgbAt(p[0], p[1]), i = (p[1] * 640 + p[0]) * 3;
				assertEquals(c & 255, raw[i] & 255);
				assertEquals(c >> 8 & 255, raw[i + 1] & 255);
				assertEquals(c >> 16 & 255, raw[i + 2] & 255);
			}
			// The mask drops the alpha byte.
			assertEquals(rgbAt(600, 20), cap.RawtoBufferedImage().getRGB(600, 20) & 0xFFFFFF);

			// For this format saveImage adds .png to the path.
			cap.saveImage(new File(dir, "shot").getPath());
			BufferedImage png = ImageIO.read(new File(dir, "shot.png"));
			assertEquals(640, png.getWidth());
			assertEquals(rgbAt(30, 400), png.getRGB(30, 400) & 0xFFFFFF);

			byte[] small = cap.getResizedGrayImage(80, 60);
			assertEquals(4800, small.length);
			// At 80x60 the scale is 1/8, so (70, 5) covers (560, 40) in the green block and (5,
			// 50) covers (40, 400) in the blue one, each within 3 levels.
			assertEquals(luma(rgbAt(600, 20)), small[5 * 80 + 70] & 255, 3);
			assertEquals(luma(rgbAt(30, 400)), small[50 * 80 + 5] & 255, 3);

			File got = new File(dir, "got.ppm");
			cap.snapGetFile(got.getPath());
			byte[] file = Files.readAllBytes(got.toPath());
			String head = "P6\n640 480\n255\n";
			assertEquals(head, new String(file, 0, head.length(), "US-ASCII"));
			// The file holds the header and exactly 640 * 480 * 3 = 921600 pixel bytes.
			assertEquals(head.length() + 640 * 480 * 3, file.length);

			cap.changeFormt(320, 240, CameraCapture.CAP_FORMAT_BYTE_GRAY);
			cap.snap();
			raw = cap.getImageRawData();
			assertEquals(320 * 240, raw.length);
			// Gray data is one byte a pixel; at 320x240, (250, 235) covers (500, 470), the white
			// block.
			assertEquals(luma(rgbAt(500, 470)), raw[235 * 320 + 250] & 255);

			// MJPG frames decode lossily, so (100, 100) in the red block is checked within 8 of
			// 0xC8 red and 0x1E blue.
			cap.changeFormt(640, 480, CameraCapture.CAP_FORMAT_MJPG);
			cap.snap();
			BufferedImage jpg = cap.RawtoBufferedImage();
			assertEquals(480, jpg.getHeight());
			int c = jpg.getRGB(100, 100);
			assertEquals(0xC8, c >> 16 & 255, 8);
			assertEquals(0x1E, c & 255, 8);
		} finally {
			cap.close();
		}
	}

	@Test
	public void missingDeviceThrows() {
		CameraCapture cap = new CameraCapture(640, 480, CameraCapture.CAP_FORMAT_BYTE_GRAY);
		try {
			cap.openDevice(new File(dir, "none.ppm").getPath());
			fail("opened a missing device");
		} catch (IOException e) {
			assertEquals("can not open video device", e.getMessage());
		}
	}

	@Test
	public void sizeAndFormatChecks() throws IOException {
		// Format 4 lies past the four formats 0..3.
		assertIllegal(() -> new CameraCapture(640, 480, 4), "Illegal argument fmt");
		// 640x481 is refused, though 640x480 is allowed.
		assertIllegal(() -> new CameraCapture(640, 481, CameraCapture.CAP_FORMAT_BYTE_GRAY), "Illegal argument image size");
		assertIllegal(() -> new CameraCapture(1, -1), "Illegal argument image size");
		try {
			// A size index of 10 ends in ArrayIndexOutOfBoundsException, not
			// IllegalArgumentException.
			new CameraCapture(10, CameraCapture.CAP_FORMAT_BYTE_GRAY);
			fail("size index 10 accepted");
		} catch (ArrayIndexOutOfBoundsException expected) {
		}
		// Buffer size follows the format: 2, 2, 3 and 1 bytes a pixel.
		int[] bpp = {2, 2, 3, 1};
		for (int fmt = 0; fmt < 4; fmt++)
			assertEquals(320 * 240 * bpp[fmt], new CameraCapture(0, fmt).getImageRawData().length);
		CameraCapture cap = new CameraCapture(0, CameraCapture.CAP_FORMAT_BYTE_GRAY);
		// changeFormt checks size with the same message as the constructor.
		assertIllegal(() -> cap.changeFormt(100, 100, CameraCapture.CAP_FORMAT_BYTE_GRAY), "Illegal argument image size");
	}

	@Test
	public void saveImageWritesTempFileThenRenames() throws IOException {
		CameraCapture cap = new CameraCapture(CameraCapture.CAP_IMAGE_SIZE_QVGA, CameraCapture.CAP_FORMAT_MJPG);
		cap.openDevice(device.getPath());
		File cwd = new File("camtest_h5.jpg");
		try {
			cap.snap();
			cap.saveImage(new File(dir, "still").getPath());
			// no parent folder: the temporary file goes to "." and is renamed there
			cap.saveImage("camtest_h5");
			assertEquals(320, ImageIO.read(cwd).getWidth());
			assertEquals(240, ImageIO.read(new File(dir, "still.jpg")).getHeight());
			// No tmp<digits>.jpg file may be left in either folder.
			for (String name : dir.list())
				assertFalse(name, name.matches("tmp\\d+\\.jpg"));
			for (String name : new File(".").list())
				assertFalse(name, name.matches("tmp\\d+\\.jpg"));
		} finally {
			cap.close();
			cwd.delete();
		}
	}

	interface Call {
		void run() throws Exception;
	}

	/**
	 * fail throws an Error, which neither handler catches; any other exception becomes an
	 * AssertionError rather than passing as the expected one.
	 */
	private static void assertIllegal(Call call, String message) {
		try {
			call.run();
			fail("accepted: " + message);
		} catch (IllegalArgumentException e) {
			assertEquals(message, e.getMessage());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
