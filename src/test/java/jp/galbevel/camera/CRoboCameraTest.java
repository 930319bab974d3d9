/*
 * Drives CRoboCamera against a register device on RegisterDevice.PORT, reached through CRobotMem
 * and CSotaMotion, with the camera device path pointing at PGM files that FacePictures draws. The
 * tests cover face detection, head tracking seen through the servo target registers, motion
 * scoring over a folder of frames, stills and thumbnails, the saved user list, addUser error codes
 * in check order, and the stack of detection modes. A test changes what the camera sees by
 * redrawing the shared picture file, then polls with face or waitFor until results show the
 * change. stopCamera ends any task and closes capture after each test.
 */
package jp.galbevel.camera;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jp.galbevel.RobotLib.CRobotMem;
import jp.galbevel.RobotLib.CRobotPose;
import jp.galbevel.RobotLib.CSotaMotion;
import jp.galbevel.camera.FaceDetectLib.FaceUser;
import jp.galbevel.camera.FacePictures.Face;
import jp.zentelio.lib.PFDRLibrary.PFDR_FACE_ANGLE;
import stubs.RegisterDevice;

/** J12-J16 on the camera driver, face engine and register device stand-ins; addUser and mode stack rules. */
public class CRoboCameraTest {

	private static final int YAW = 5, PITCH = 6; // ServoTargetPos indexes of servo ids 6 and 7
	private static RegisterDevice device;
	private static CRobotMem mem;
	private static CSotaMotion motion;
	private static File dir, picture;
	private CRoboCamera camera;

	@BeforeClass
	public static void setUp() throws Exception {
		// The device, memory connection and motion object are shared by every test, and Connect
		// must succeed before CSotaMotion is built on it.
		device = new RegisterDevice(RegisterDevice.PORT);
		mem = new CRobotMem();
		assertTrue(mem.Connect());
		motion = new CSotaMotion(mem);
		// User data and photos are saved under this folder, so it exists before any camera starts.
		new File(FaceDetectLib.FACEFEATURE_LIST_DIR).mkdirs();
		dir = Files.createTempDirectory("robocam").toFile();
		picture = new File(dir, "frame.pgm");
		// j14 gets its own folder so it can give the camera several frames.
		new File(dir, "motion").mkdir();
	}

	@After
	public void stopCamera() {
		if (camera == null)
			return;
		// StopTask is repeated while a task stays alive, at most five times, so stacked modes do
		// not carry into the next test.
		for (int i = 0; i < 5 && camera.isAliveDetectTask(); i++)
			camera.StopTask();
		camera.closeCapture();
		camera = null;
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// The motion subfolder is emptied before the outer loop, because deleting a non-empty
		// folder fails and the final dir.delete would then fail too.
		mem.sock.disconnect();
		device.close();
		for (File f : new File(dir, "motion").listFiles())
			f.delete();
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	/** Read back over the socket the writes went through, so every earlier write has landed. */
	private static short reg(int index) {
		return mem.ServoTargetPos.get(index);
	}

	private static void playYaw(int value) {
		CRobotPose pose = new CRobotPose();
		pose.SetPose(new Byte[] {6}, new Short[] {(short) value});
		// Plays the pose over 100 ms. The tests then read the yaw register to see whether the
		// motion reached it or tracking held it.
		motion.play(pose, 100);
	}

	/** The next analysed result showing a face of this width (empty results come at once until the task runs). */
	private FaceDetectResult face(int width) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			FaceDetectResult r = camera.getDetectResult();
			// A result counts only if it has a face, a feature array and a width within 2 px of
			// the one asked for: for 240, both 239 and 242 match but 243 does not.
			if (r.isDetect() && r.getFacefuture() != null && Math.abs(r.getWidth(0) - width) <= 2)
				return r;
			Thread.sleep(20);
		}
		throw new AssertionError("no face " + width + " wide");
	}

	private static void waitFor(String what, long msec, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + msec;
		// The condition is tested before any sleep, so one already true returns at once; after the
		// deadline fail throws and ends the loop.
		while (!cond.call()) {
			if (System.currentTimeMillis() > end)
				fail(what);
			Thread.sleep(50);
		}
	}

	@Test
	public void j12_faceDetection() throws Exception {
		// Draws a face at x 200, y 100, 240 wide and 260 tall.
		camera = new CRoboCamera(FacePictures.pgm(picture, new Face(200, 100, 240, 260)).getPath(), motion);
		camera.StartFaceDetect();
		assertTrue(camera.isAliveFaceDetectTask());
		FaceDetectResult r = face(240);
		// 83 part points, and a box within 1 px of the drawn left edge.
		assertTrue(r.getFaceNum() == 1 && Math.abs(r.getRect(0).x - 200) <= 1 && r.getFaceparts().size() == 83);
		assertTrue(r.getSmile() > 0 && r.getSmile() < 30 && r.getFacefuture().length == 256);
		FaceDetectResult later = face(240);
		// Ids start above zero and grow, so the second call returned a newer analysis, not the
		// same one again.
		assertTrue(r.id > 0 && later.id > r.id);
		camera.StopFaceDetect();
		// Stopping face detection also closes capture.
		assertFalse(camera.isAliveDetectTask() || camera.isCaptureOpen());
	}

	@Test
	public void j13_faceTrackingFollowsAndSearches() throws Exception {
		// Zeroes 16 register bytes from address 0x20 before tracking, so values left there by
		// other tests do not carry in.
		device.write(0x20, new byte[16]);
		// The face spans 380..540 by 250..420, so its centre (460, 335) is right of and below the
		// frame centre (320, 240).
		camera = new CRoboCamera(FacePictures.pgm(picture, new Face(380, 250, 160, 170)).getPath(), motion);
		camera.StartFaceTraking();
		playYaw(777); // the head servos are locked to the tracking
		assertNotEquals(777, reg(YAW));
		// face right of and below the centre: the head turns right (yaw down) and down (pitch up)
		waitFor("head follows", 5000, () -> reg(YAW) < -100 && reg(PITCH) > 100);
		FacePictures.pgm(picture); // face gone: the search takes pitch into its range -300..0
		waitFor("head searches", 5000, () -> reg(PITCH) <= 0);
		camera.StopFaceTraking();
		assertFalse(camera.isAliveDetectTask());
		playYaw(777);
		// Once tracking stops, the servos are released and the motion's yaw of 777 lands.
		assertEquals(777, reg(YAW));
	}

	@Test
	public void j14_motionDetection() throws Exception {
		File frames = new File(dir, "motion");
		// The folder starts with a single frame; b and c are added later with the block moved.
		FacePictures.pgm(new File(frames, "a.pgm"), new Face(60, 60, 120, 120).flat());
		camera = new CRoboCamera(frames.getPath(), motion);
		camera.StartMotionDetection();
		assertTrue(camera.isAliveMotionDetectTask());
		waitFor("first score", 3000, () -> camera.getMotionDetectResult() != null);
		Thread.sleep(2500); // three still frames
		// With one frame in the folder each comparison sees identical pictures, so the score is
		// exactly 0.0.
		assertEquals(0.0, camera.getMotionDetectResult(), 0.0);
		FacePictures.pgm(new File(frames, "b.pgm"), new Face(260, 60, 120, 120).flat());
		FacePictures.pgm(new File(frames, "c.pgm"), new Face(460, 260, 120, 120).flat());
		// b and c each move the block by 200 px, which must lift the score above 0.01 within 8 s.
		waitFor("motion seen", 8000, () -> camera.getMotionDetectResult() > 0.01);
		camera.StopMotionDetection();
		// Stopping clears the result to null rather than leaving the last score.
		assertNull(camera.getMotionDetectResult());
	}

	@Test
	public void j15_stillPicturesAndThumbs() throws Exception {
		camera = new CRoboCamera(FacePictures.pgm(picture, new Face(200, 100, 240, 260).flat()).getPath(), motion);
		camera.initStill();
		camera.StillPicture(new File(dir, "still").getPath());
		// StillPicture(path) adds .jpg to the path, and stills come out 2592 wide.
		assertEquals(2592, ImageIO.read(new File(dir, "still.jpg")).getWidth());
		BufferedImage im = camera.StillPicture();
		assertEquals(1944, im.getHeight());
		// (1296, 972) is the centre of 2592 x 1944. In a gray picture the low byte equals the gray
		// level, bright in the face and dark at the corner.
		assertTrue((im.getRGB(1296, 972) & 0xff) > 200 && (im.getRGB(20, 20) & 0xff) < 40); // face in the middle
		CRoboCamera.saveImage(im, new File(dir, "shot.jpg").getPath(), true);
		// With true, the saved name gains 14 digits before .jpg, and the file may appear after the
		// call returns, hence the polling.
		waitFor("shot saved", 10000, () -> dir.list((d, n) -> n.matches("shot\\d{14}\\.jpg")).length == 1);
		File thumb = new File(dir, "thumb.jpg");
		CRoboCamera.SaveThumbs(new File(dir, "still.jpg"), thumb);
		BufferedImage t = ImageIO.read(thumb);
		// SaveThumbs writes a 320x240 picture.
		assertTrue(t.getWidth() == 320 && t.getHeight() == 240);
	}

	@Test
	public void j16_faceUsers() throws Exception {
		camera = new CRoboCamera(FacePictures.pgm(picture, new Face(250, 150, 150, 160)).getPath(), motion);
		camera.StartFaceDetect();
		camera.clearUser();
		FaceUser small = camera.getUser(face(150));
		// A 150 px wide face is new and fails the size check with -300; addUserChecksInOrder shows
		// 199 failing and 200 passing.
		assertTrue(small.isNewUser() && camera.addUserwithErrorCode(small) == -300);
		// lopsided turns the face to a yaw below -7, which fails the yaw check with -203.
		FacePictures.pgm(picture, new Face(190, 90, 250, 270).lopsided());
		assertEquals(-203, camera.addUserwithErrorCode(camera.getUser(face(250))));

		FacePictures.pgm(picture, new Face(200, 100, 240, 260));
		FaceDetectResult first = face(240);
		FaceUser u = camera.getUser(first);
		u.setName("hanako");
		// 1 means added; the user's id names its .user data file and .png photo.
		assertEquals(1, camera.addUserwithErrorCode(u));
		assertTrue(file(u, ".user").exists() && file(u, ".png").exists()); // data and photo
		FaceDetectResult again = face(240);
		// Two analyses of the same picture score 100.
		assertEquals(100, camera.getSimilarityScore(first, again));
		FaceUser found = camera.getUserFromList(again);
		assertTrue(found.getName().equals("hanako") && found.getAllEncounter() == 1);
		FacePictures.pgm(picture, new Face(205, 105, 230, 250).other());
		FaceDetectResult other = face(230);
		// other() changes the face enough to score under 75, so it is seen as a new user.
		assertTrue(camera.getSimilarityScore(first, other) < 75);
		FaceUser o = camera.getUser(other);
		assertTrue(o.isNewUser());
		o.setName("jiro");
		assertEquals(1, camera.addUserwithErrorCode(o));
		camera.reloadUser(); // from the saved files; sorted by encounters
		assertArrayEquals(new String[] {"hanako", "jiro"}, camera.getAllUserNames());
		camera.removeUser("ko"); // a part of a name removes no one
		assertArrayEquals(new String[] {"hanako", "jiro"}, camera.getAllUserNames());
		camera.removeUser("hanako"); // by name, with its files
		assertArrayEquals(new String[] {"jiro"}, camera.getAllUserNames());
		assertFalse(file(u, ".user").exists() || file(u, ".png").exists());
		camera.clearUser(); // data files go, photos stay
		camera.reloadUser();
		assertEquals(0, camera.getAllUserNames().length);
		// The delete both checks that the photo survived clearUser and removes it.
		assertTrue(!file(o, ".user").exists() && file(o, ".png").delete());
	}

	private static File file(FaceUser u, String ext) {
		// Concatenated directly, so user files sit in FACEFEATURE_LIST_DIR only if that constant
		// ends with a separator.
		return new File(FaceDetectLib.FACEFEATURE_LIST_DIR + "userlist_" + u.getId() + ext);
	}

	@Test
	public void addUserChecksInOrder() {
		camera = new CRoboCamera(picture.getPath(), motion);
		FaceUser u = new FaceUser();
		assertEquals(-100, camera.addUserwithErrorCode(u));
		u.result = new FaceDetectResult();
		assertEquals(-500, camera.addUserwithErrorCode(u));
		u.result.setDetect(true);
		u.result.image = new byte[640 * 480]; // flat: focus score 0
		u.result.rect_list.add(new Rectangle(100, 100, 199, 250));
		// Rows are pitch, roll, yaw and the expected code. Pitch 16 fails first although roll and
		// yaw are out too. Pitch -15 passes and roll 11 fails. Roll -10 passes and yaw -8 fails.
		// 15, 10 and 7 pass every angle, leaving the 199 px width to fail with -300.
		int[][] cases = {{16, 11, 8, -201}, {-15, 11, 8, -202}, {15, -10, -8, -203}, {15, 10, 7, -300}};
		for (int[] c : cases) {
			PFDR_FACE_ANGLE a = new PFDR_FACE_ANGLE();
			a.pitch = c[0];
			a.roll = c[1];
			a.yaw = c[2];
			u.result.setFaceangle(a);
			assertEquals(c[3], camera.addUserwithErrorCode(u));
		}
		// At 200 px wide the size check passes, so the flat image fails focus with -400.
		u.result.rect_list.set(0, new Rectangle(100, 100, 200, 200));
		assertEquals(-400, camera.addUserwithErrorCode(u));
	}

	@Test
	public void startStopTaskModeStack() throws Exception {
		camera = new CRoboCamera(FacePictures.pgm(picture, new Face(200, 100, 240, 260)).getPath(), motion);
		// An unknown mode starts nothing and pushes nothing.
		camera.StartTask("NO_SUCH_MODE");
		assertFalse(camera.isAliveDetectTask());
		camera.StopTask(); // nothing was pushed
		// Three modes stacked, with tracking on top.
		camera.StartFaceDetect();
		camera.StartMotionDetection();
		camera.StartFaceTraking();
		assertEquals("MODE_FACE_TRACK", camera.getDetectionMODE());
		camera.StopFaceTraking(); // unlocks, stops, and resumes only the mode below
		assertTrue(camera.isAliveMotionDetectTask());
		playYaw(555);
		// Yaw follows the motion again, so tracking's servo lock was released.
		assertEquals(555, reg(YAW));
		camera.StopMotionDetection(); // face detection, below it, was dropped
		assertFalse(camera.isAliveDetectTask());
		camera.StopTask();
		assertFalse(camera.isAliveDetectTask());
	}
}
