/*
 * Plain holder of head yaw and pitch IDs plus per-axis face-track and face-search limits, all as
 * strings. The nested types are inner classes, so each needs a HeadSetting instance.
 */
package jp.galbevel.RobotLib;

public class HeadSetting {
	public String yawID;
	public String pitchID;

	public FaceTrackSetting yawFaceTrack;
	public FaceTrackSetting pitchFaceTrack;

	public FaceSearchSetting yawFaceSearch;
	public FaceSearchSetting pitchFaceSearch;

	public class FaceTrackSetting{
		public String max;
		public String min;
		public String trackDirReverse;

	}

	public class FaceSearchSetting{
		public String max;
		public String min;
	}
}
