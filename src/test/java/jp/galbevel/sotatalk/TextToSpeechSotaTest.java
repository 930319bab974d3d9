/*
 * Checks that TextToSpeechSota.getTTSFile turns Japanese text into a WAV file in
 * WavEdit.AUDIO_PLAY_FMT's format, holding over a second of clearly audible samples, and that
 * empty or null text gives null.
 */
package jp.galbevel.sotatalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/** J25 through espeak-ng. */
public class TextToSpeechSotaTest {
	@Test
	public void speaksTextIntoAPlayFormatWavAndEmptyTextGivesNull() throws Exception {
		String path = TextToSpeechSota.getTTSFile("こんにちは。今日はいい天気ですね。");
		AudioInputStream ais = AudioSystem.getAudioInputStream(new File(path));
		AudioFormat f = ais.getFormat();
		AudioFormat want = WavEdit.AUDIO_PLAY_FMT;
		// all but the frame size, which AUDIO_PLAY_FMT gives as 1
		assertEquals(want.getEncoding(), f.getEncoding());
		assertEquals(want.getSampleRate(), f.getSampleRate(), 0);
		assertEquals(want.getSampleSizeInBits(), f.getSampleSizeInBits());
		assertEquals(want.getChannels(), f.getChannels());
		assertEquals(want.isBigEndian(), f.isBigEndian());
		// a second or more of speech, not silence
		byte[] b = new byte[(int) ais.getFrameLength() * 2];
		assertTrue(b.length + " bytes", b.length > 22050 * 2);
		new java.io.DataInputStream(ais).readFully(b);
		int peak = 0;
		// Each sample is rebuilt little-endian: the signed high byte is shifted up and the low
		// byte masked. For example, bytes 0x18, 0xFC give -1000, which counts as a peak of 1000.
		for (int i = 0; i < b.length; i += 2) peak = Math.max(peak, Math.abs((short) ((b[i + 1] << 8) | (b[i] & 0xff))));
		assertTrue("peak " + peak, peak > 3000);
		assertNull(TextToSpeechSota.getTTSFile(""));
		assertNull(TextToSpeechSota.getTTSFile(null));
	}
}
