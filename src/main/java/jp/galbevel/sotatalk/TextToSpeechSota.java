package jp.galbevel.sotatalk;

import java.io.File;

import jp.galbevel.RobotLib.CRobotUtil;
import jp.galbevel.util.StringUtils;

/**
 * Text to speech through espeak-ng, whose Japanese voice writes WavEdit.AUDIO_PLAY_FMT
 * (22050 Hz, 16-bit, mono).
 */
public class TextToSpeechSota {
	private static final String TAG = TextToSpeechSota.class.getSimpleName();

	/** Path of a WAV file of the spoken text, or null on failure. */
	public static String getTTSFile(String text) {
		if (StringUtils.isNullOrEmpty(text)) {
			return null;
		}
		try {
			File wav = File.createTempFile("sotatts", ".wav");
			wav.deleteOnExit();
			Process p = new ProcessBuilder("espeak-ng", "-v", "ja", "-w", wav.getPath(), text)
					.redirectErrorStream(true).start();
			if (p.waitFor() != 0 || wav.length() <= 44) {
				CRobotUtil.Err(TAG, "espeak-ng failed : " + text);
				return null;
			}
			return wav.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getHwCode() {
		return PlaySE.getHwCode();
	}
}
