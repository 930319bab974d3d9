/*
 * Builds little-endian 16-bit mono PCM from sample values and writes it as WAV files in a
 * temporary folder. It then checks WavEdit.combine and WavEdit.mix in both forms: on paths they
 * return whether they succeeded, and on byte arrays they return the result or null.
 */
package jp.galbevel.sotatalk;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** J20: combining and mixing WAV files and PCM. */
public class WavEditTest {
	static final AudioFormat FMT = new AudioFormat(22050f, 16, 1, true, false);

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The low byte is written first, then the high byte, in two's complement. For example, -1000
	 * becomes 0x18, 0xFC.
	 */
	static byte[] pcm(int... samples) {
		byte[] b = new byte[samples.length * 2];
		for (int i = 0; i < samples.length; i++) {
			b[2 * i] = (byte) samples[i];
			b[2 * i + 1] = (byte) (samples[i] >> 8);
		}
		return b;
	}

	String wav(int... samples) throws Exception {
		File f = tmp.newFile();
		byte[] b = pcm(samples);
		// In mono 16-bit audio each sample is one frame, so the frame length is the sample count.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), FMT, samples.length), AudioFileFormat.Type.WAVE, f);
		return f.getPath();
	}

	/** PCM of a 22050 Hz 16-bit mono WAV file. */
	static byte[] read(String path) throws Exception {
		try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(path))) {
			assertTrue(in.getFormat().matches(FMT));
			byte[] b = new byte[(int) in.getFrameLength() * 2];
			// A single read must fill the whole buffer, so a short or padded file fails here.
			assertEquals(b.length, in.read(b));
			return b;
		}
	}

	@Test
	public void combineAndMixWavFiles() throws Exception {
		String a = wav(1000, -1000, 2000), b = wav(300, 500), out = tmp.getRoot() + "/out.wav";
		assertTrue(WavEdit.combine(a, b, out));
		assertArrayEquals(pcm(1000, -1000, 2000, 300, 500), read(out));
		assertArrayEquals(pcm(1000, -1000, 2000, 300, 500), WavEdit.combine(pcm(1000, -1000, 2000), pcm(300, 500)));
		// samples averaged; past the shorter one the longer is copied
		assertTrue(WavEdit.mix(a, b, out));
		// (1000 + 300) / 2 = 650 and (-1000 + 500) / 2 = -250, while 2000 has no partner and is
		// copied.
		assertArrayEquals(pcm(650, -250, 2000), read(out));
	}

	@Test
	public void mixArithmeticAndRefusedInput() throws Exception {
		// the sum cannot overflow and halving truncates toward zero
		assertArrayEquals(pcm(32767, -32768, -1), WavEdit.mix(pcm(32767, -32768, -3), pcm(32767, -32768, 0)));
		// odd length, empty data, missing file, empty path
		assertNull(WavEdit.mix(new byte[] {1, 2, 3}, new byte[] {1, 2}));
		assertNull(WavEdit.combine(new byte[0], pcm(1)));
		String out = tmp.getRoot() + "/out.wav";
		assertFalse(WavEdit.combine(tmp.getRoot() + "/none.wav", wav(1), out));
		assertFalse(WavEdit.mix(pcm(1), pcm(1), ""));
		// No refused call may leave an output file behind.
		assertFalse(new File(out).exists());
	}
}
