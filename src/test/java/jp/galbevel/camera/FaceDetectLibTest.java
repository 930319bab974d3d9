/*
 * Tests FaceDetectLib on gray frames drawn by FacePictures. One engine is built in setUp with
 * every analysis step initialised and shared by all tests. The main test adds a listener and runs
 * detection, parts, angles, smile, blink, age and sex, and feature scoring, then checks which
 * listener calls were made and in what order. Other tests cover FaceDetectResult move scores and
 * cloning, an engine built with no user folder, and FaceUser attachment levels and hourly
 * encounter counts.
 */
package jp.galbevel.camera;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jp.galbevel.RobotLib.CRobotUtil;
import jp.galbevel.camera.FaceDetectLib.FaceUser;
import jp.galbevel.camera.FacePictures.Face;
import jp.zentelio.lib.BlinkLibrary.Blink_Score;
import jp.zentelio.lib.PFDRLibrary.PFDR_FACE_ANGLE;
import jp.zentelio.lib.PFIDLibrary.PFID_POINT;

/** J11 on the face engine stand-in (libfacedetect_*.so); FaceDetectResult and FaceUser rules. */
public class FaceDetectLibTest {

	private static FaceDetectLib lib;

	@BeforeClass
	public static void setUp() {
		new File(FaceDetectLib.FACEFEATURE_LIST_DIR).mkdirs();
		// Each analysis step is initialised once for the whole class, and tearDown releases them
		// all with uninit.
		lib = new FaceDetectLib(0, FaceDetectLib.FACE_DETECT_MODE_ACCURACY);
		lib.initFaceDetect();
		lib.initPartsDetect();
		lib.initSmile();
		lib.initBlinkDetect();
		lib.initAgeandSex();
		lib.initFaceFeature();
	}

	@AfterClass
	public static void tearDown() {
		lib.uninit();
	}

	private static FaceDetectResult detect(byte[] image) {
		// The image is attached to the result before parts detection, and the parts call must
		// succeed.
		FaceDetectResult r = lib.FaceDetect(image);
		r.image = image;
		assertTrue(lib.FacePartsDetect(image, r, 0, true));
		return r;
	}

	@Test
	public void j11_detectPartsAngleSmileBlinkAgeSexFeature() {
		final List<String> calls = new ArrayList<String>();
		FaceDetectUpdateListener listener = new FaceDetectUpdateListener() {
			public void DetectFinish(FaceDetectResult result, byte[] image) {
				calls.add("detect " + result.getFaceNum());
			}
			public void SmileFinish(boolean detect, int smilescore) {
				calls.add("smile " + smilescore);
			}
			public void BlinkFinish(boolean detect, int left, int right) {
			}
			public void AgeandSexFinish(boolean detect, int age, int sex) {
				calls.add("sex " + sex);
			}
			public void PartsDetectFinish(boolean detect, ArrayList<PFID_POINT> parts, PFDR_FACE_ANGLE angle) {
				calls.add("parts " + parts.size());
			}
		};
		// Added before the first detection, so calls.get(0) records it.
		lib.addFaceDetectListener(listener);
		byte[] one = FacePictures.gray(new Face(200, 100, 240, 260));
		FaceDetectResult r = detect(one);
		Rectangle box = r.getRect(0);
		assertTrue(r.getFaceNum() == 1 && Math.abs(box.x - 200) <= 1 && Math.abs(box.height - 260) <= 2);
		for (PFID_POINT p : r.getFaceparts())
			assertTrue(p.x >= box.x && p.x <= box.getMaxX() && p.y >= box.y && p.y <= box.getMaxY());
		assertEquals(new Point(272, 204), new Point(r.getFaceparts().get(4).x, r.getFaceparts().get(4).y)); // eye centre
		assertEquals(368, r.getFaceparts().get(5).x);
		assertTrue(r.getAngleRoll() == 0 && Math.abs(r.getAngleYaw()) <= 3 && Math.abs(r.getAnglePitch()) <= 3);

		FaceDetectResult two = lib.FaceDetect(FacePictures.gray(new Face(420, 150, 120, 130), new Face(40, 100, 200, 220)));
		assertEquals(2, two.getFaceNum());
		// Faces come back largest first, so the 200 px face, drawn second, is index 0.
		assertEquals(200, two.getWidth(0), 2); // largest first
		assertFalse(lib.FaceDetect(FacePictures.gray(new Face(300, 300, 30, 30))).isDetect()); // below 40 px

		FaceDetectResult turned = detect(FacePictures.gray(new Face(200, 100, 240, 260).lopsided()));
		assertTrue(turned.getAngleYaw() < -7);
		// log_Yaw holds the yaw of each parts run in turn: the upright face, then this turned one.
		assertArrayEquals(new Integer[] {r.getAngleYaw(), turned.getAngleYaw()}, turned.log_Yaw);

		int smile = lib.getSmile(one, r.getFaceparts());
		byte[] wide = FacePictures.gray(new Face(200, 100, 240, 260).mouth(12));
		// mouth(12) widens the mouth, and the smile score must rise by more than 20.
		assertTrue(lib.getSmile(wide, detect(wide).getFaceparts()) > smile + 20);
		assertTrue(lib.getBlink(one, r.getFaceparts()).socre_left < 30);
		byte[] closed = FacePictures.gray(new Face(200, 100, 240, 260).closedEyes());
		Blink_Score shut = lib.getBlink(closed, detect(closed).getFaceparts());
		assertTrue(shut.socre_left > 70 && shut.socre_right > 70);
		assertTrue(lib.getAgeandSex(one, r.getFaceparts()).isMale());
		byte[] fringe = FacePictures.gray(new Face(200, 100, 240, 260).fringe());
		assertTrue(lib.getAgeandSex(fringe, detect(fringe).getFaceparts()).isFemale());

		byte[] feature = lib.getFaceFeatureParts(one, r, 0);
		// getFaceFeatureParts and getFaceFeature give the same feature for the same picture,
		// scoring 100.
		assertEquals(100, lib.getFaceFeatureScore(feature, lib.getFaceFeature(one, detect(one), 0)));
		byte[] other = FacePictures.gray(new Face(200, 100, 240, 260).other());
		assertTrue(lib.getFaceFeatureScore(feature, lib.getFaceFeatureParts(other, detect(other), 0)) < 75);

		lib.removeFaceDetectListener(listener);
		// The listener records calls in the order they fire, so index 1 is the parts call that
		// follows the first detection.
		assertEquals("parts 83", calls.get(1));
		// detect 0 comes from the 30 px face.
		assertTrue(calls.get(0).equals("detect 1") && calls.contains("detect 0"));
		// Both sex values must appear, one from the plain face and one from the fringe face.
		assertTrue(calls.contains("smile " + smile) && calls.contains("sex 1") && calls.contains("sex 0"));
	}

	@Test
	public void faceDetectResultMoveScoresAndClone() {
		FaceDetectResult r = lib.FaceDetect(FacePictures.gray(new Face(200, 100, 240, 260)));
		assertEquals(0, r.getAngleYawMoveScore()); // no log yet
		r.log_Yaw = new Integer[] {10, 13, 9};
		r.log_Pitch = new Integer[] {5};
		r.log_Roll = new Integer[] {0, -2, 2, 2};
		// A move score sums the squared steps between log entries. Yaw 10, 13, 9 gives 9 + 16 =
		// 25; roll 0, -2, 2, 2 gives 4 + 16 + 0 = 20; a single pitch entry has no step, so 0.
		assertTrue(r.getAngleYawMoveScore() == 9 + 16 && r.getAnglePitchMoveScore() == 0 && r.getAngleRollMoveScore() == 20);

		PFDR_FACE_ANGLE angle = new PFDR_FACE_ANGLE();
		angle.yaw = 4;
		r.setFaceangle(angle);
		r.facefuture = new byte[] {1, 2};
		// Changes made after the clone to the angle, log, feature and rect list must not reach the
		// copy.
		FaceDetectResult c = r.clone();
		angle.yaw = 30;
		r.log_Yaw[0] = 0;
		r.facefuture[0] = 9;
		r.rect_list.clear();
		assertTrue(c.getAngleYaw() == 4 && c.getAngleYawMoveScore() == 25 && c.getFacefuture()[0] == 1); // own copies
		assertTrue(c.isDetect() && c.getFaceNum() == 1 && c.getFacePosition(0).rect_l == 200);
	}

	@Test
	public void noUserFolderYetGivesNoUsers() {
		File dir = new File(FaceDetectLib.FACEFEATURE_LIST_DIR), moved = new File(dir.getPath() + ".moved");
		// Moves the user folder aside to build an engine without it; finally puts it back so other
		// tests still find it.
		assertTrue(dir.renameTo(moved));
		try {
			FaceDetectLib first = new FaceDetectLib(0, FaceDetectLib.FACE_DETECT_MODE_MONITORING);
			assertEquals(0, first.getUsers().size());
			first.uninit();
		} finally {
			assertTrue(moved.renameTo(dir));
		}
	}

	@Test
	public void faceUserAttachmentLevelsAndEncounterHours() {
		FaceUser u = new FaceUser();
		u.id = System.currentTimeMillis() + 10;
		assertTrue(lib.saveFaceUser(u)); // no result: the data file only
		int[] lv = new int[152];
		// Records the level after each of 151 experience steps: FRIEND at 20, GOOD_FRIEND from 21
		// through 150, VERY_GOOD_FRIEND at 151.
		for (int i = 1; i <= 151; i++) {
			u.incrementExperience();
			lv[i] = u.getAttachmentLv();
		}
		assertEquals(FaceUser.AttachmentLv.FRIEND, lv[20]);
		assertEquals(FaceUser.AttachmentLv.GOOD_FRIEND, lv[21]);
		assertEquals(FaceUser.AttachmentLv.GOOD_FRIEND, lv[150]);
		assertEquals(FaceUser.AttachmentLv.VERY_GOOD_FRIEND, lv[151]);
		assertEquals(FaceUser.AttachmentLv.VERY_GOOD_FRIEND, u.pullUserData().getAttachmentLv()); // kept in the file
		assertTrue(new File(u.getFilePath()).delete());

		// The hour is read before and after, because the two encounters may fall either side of an
		// hour change; the sum over both hours is 2 either way.
		int before = Calendar.getInstance(CRobotUtil.getTimeZone()).get(Calendar.HOUR_OF_DAY);
		u.incrementEncounter();
		u.incrementEncounter();
		int after = Calendar.getInstance(CRobotUtil.getTimeZone()).get(Calendar.HOUR_OF_DAY);
		assertEquals(2, u.getEncounter(before) + (after != before ? u.getEncounter(after) : 0));
		assertEquals(2, u.getAllEncounter());
		// Hours outside 0..23 give -1.
		assertEquals(-1, u.getEncounter(24));
		assertEquals(-1, u.getEncounter(-1));
		if (after == before)
			assertEquals(String.valueOf(before), u.getSortedEncounterTimes()[0]);
		// The last-found time lies within 5 s of now.
		assertTrue(Math.abs(u.getLastTime_Found().getTime() - System.currentTimeMillis()) < 5000);
	}
}
