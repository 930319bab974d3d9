package jp.galbevel.sotatalk;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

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
			// The text goes through stdin as UTF-8: an argument would take the JVM's locale charset.
			Process p = new ProcessBuilder("espeak-ng", "-b", "1", "-v", "ja", "-w", wav.getPath(), "--stdin")
					.redirectErrorStream(true).start();
			OutputStream os = p.getOutputStream();
			os.write(text.getBytes(StandardCharsets.UTF_8));
			os.close();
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
