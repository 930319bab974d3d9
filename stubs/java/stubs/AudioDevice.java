package stubs;

// Stand-in for the robot's USB sound card (none exists here): a Java Sound mixer provider whose one
// mixer plays into a WAV file (-Dstubs.audio.out) and records from one (-Dstubs.audio.in), in real time.

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Registered in META-INF/services. Each property is read when a line is opened. A SourceDataLine
 * keeps half a second of queued sound, plays it at the format's frame rate and, at drain() and
 * close(), writes what it has played so far into the file -Dstubs.audio.out names (nothing when
 * unset). A TargetDataLine delivers the file -Dstubs.audio.in names (converted to the line's
 * format), then silence, at the frame rate from start(); after stop() or close() a read that finds
 * nothing left returns -1, which ends an AudioInputStream over the line.
 */
public class AudioDevice extends MixerProvider {
	public static final String OUT = "stubs.audio.out";
	public static final String IN = "stubs.audio.in";
	static final Mixer.Info INFO = new Mixer.Info("Stand-in USB Audio", "stubs", "USB audio device stand-in", "1") {
	};
	static final Mixer MIXER = new StubMixer();

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] {INFO};
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info != null && info != INFO) {
			throw new IllegalArgumentException("not this provider's mixer: " + info);
		}
		return MIXER;
	}

	static class StubMixer implements Mixer {
		private static final Line.Info[] SOURCES = {new Line.Info(SourceDataLine.class)};
		private static final Line.Info[] TARGETS = {new Line.Info(TargetDataLine.class)};

		public Line getLine(Line.Info info) throws LineUnavailableException {
			AudioFormat f = null;
			if (info instanceof DataLine.Info && ((DataLine.Info) info).getFormats().length > 0) {
				f = ((DataLine.Info) info).getFormats()[0];
			}
			if (info.getLineClass() == SourceDataLine.class) return new Out(f);
			if (info.getLineClass() == TargetDataLine.class) return new In(f);
			throw new IllegalArgumentException("no such line: " + info);
		}

		public Mixer.Info getMixerInfo() { return INFO; }
		public Line.Info[] getSourceLineInfo() { return SOURCES; }
		public Line.Info[] getTargetLineInfo() { return TARGETS; }
		public Line.Info[] getSourceLineInfo(Line.Info i) { return i.matches(SOURCES[0]) ? SOURCES : new Line.Info[0]; }
		public Line.Info[] getTargetLineInfo(Line.Info i) { return i.matches(TARGETS[0]) ? TARGETS : new Line.Info[0]; }
		public boolean isLineSupported(Line.Info i) { return i.matches(SOURCES[0]) || i.matches(TARGETS[0]); }
		public int getMaxLines(Line.Info i) { return isLineSupported(i) ? AudioSystem.NOT_SPECIFIED : 0; }
		public Line[] getSourceLines() { return new Line[0]; }
		public Line[] getTargetLines() { return new Line[0]; }
		public void synchronize(Line[] l, boolean b) { throw new IllegalArgumentException("no synchronization"); }
		public void unsynchronize(Line[] l) { }
		public boolean isSynchronizationSupported(Line[] l, boolean b) { return false; }
		public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
		public void open() { }
		public void close() { }
		public boolean isOpen() { return true; }
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type t) { return false; }
		public Control getControl(Control.Type t) { throw new IllegalArgumentException("no controls"); }
		public void addLineListener(LineListener l) { }
		public void removeLineListener(LineListener l) { }
	}

	/** Clock and state shared by both lines; positions are in bytes, whole frames. */
	abstract static class StubLine implements DataLine {
		AudioFormat format;
		int bufferSize;
		boolean open, running, stopped;
		long base; // bytes passed before the last start()
		long startNanos;

		StubLine(AudioFormat format) {
			this.format = format;
		}

		abstract Class<?> lineClass();

		/** Called by open with format and bufferSize set. */
		abstract void opened() throws LineUnavailableException;

		long clock() {
			if (!running) return base;
			long frames = (long) ((System.nanoTime() - startNanos) / 1e9 * format.getFrameRate());
			return base + frames * format.getFrameSize();
		}

		long pos() {
			return clock();
		}

		/** Waits about as long as the given bytes take to pass. */
		void waitFor(long bytes) {
			long ms = (long) (bytes * 1000 / (format.getFrameRate() * format.getFrameSize())) + 1;
			try {
				wait(Math.max(1, ms));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		public void open() throws LineUnavailableException {
			open(format);
		}

		public void open(AudioFormat f) throws LineUnavailableException {
			open(f, AudioSystem.NOT_SPECIFIED);
		}

		public synchronized void open(AudioFormat f, int size) throws LineUnavailableException {
			if (open) return;
			if (f == null) throw new LineUnavailableException("no format given");
			format = f;
			bufferSize = size > 0 ? size - size % f.getFrameSize() : (int) (f.getFrameRate() / 2) * f.getFrameSize();
			base = 0;
			opened();
			open = true;
		}

		public synchronized void start() {
			if (!open || running) return;
			startNanos = System.nanoTime();
			running = true;
			stopped = false;
			notifyAll();
		}

		public synchronized void stop() {
			base = pos();
			running = false;
			stopped = true;
			notifyAll();
		}

		public synchronized void close() {
			if (!open) return;
			stop();
			closed();
			open = false;
			notifyAll();
		}

		void closed() {
		}

		public AudioFormat getFormat() { return format; }
		public int getBufferSize() { return bufferSize; }
		public boolean isOpen() { return open; }
		public synchronized boolean isActive() { return running; }
		public synchronized boolean isRunning() { return running; }
		public synchronized long getLongFramePosition() { return pos() / format.getFrameSize(); }
		public int getFramePosition() { return (int) getLongFramePosition(); }
		public long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1e6 / format.getFrameRate()); }
		public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
		public Line.Info getLineInfo() { return new DataLine.Info(lineClass(), format); }
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type t) { return false; }
		public Control getControl(Control.Type t) { throw new IllegalArgumentException("no controls"); }
		public void addLineListener(LineListener l) { }
		public void removeLineListener(LineListener l) { }
	}

	/** Speaker: bytes written are queued, played at the frame rate, and the played ones go to the file. */
	static class Out extends StubLine implements SourceDataLine {
		private File file;
		private final ByteArrayOutputStream data = new ByteArrayOutputStream();

		Out(AudioFormat f) {
			super(f);
		}

		Class<?> lineClass() { return SourceDataLine.class; }

		void opened() {
			String path = System.getProperty(OUT);
			file = path == null ? null : new File(path);
			data.reset();
		}

		/** Played bytes: the clock, but never past what was written. */
		long pos() {
			return Math.min(clock(), data.size());
		}

		public synchronized int write(byte[] b, int off, int len) {
			if (len % format.getFrameSize() != 0) {
				throw new IllegalArgumentException("not a whole number of frames: " + len);
			}
			if (running && clock() > data.size()) { // the queue ran dry: play on from now
				base = data.size();
				startNanos = System.nanoTime();
			}
			data.write(b, off, len);
			while (open && running && data.size() - pos() > bufferSize) {
				waitFor(data.size() - pos() - bufferSize);
			}
			return len;
		}

		public synchronized void drain() {
			while (open && running && pos() < data.size()) {
				waitFor(data.size() - pos());
			}
			save();
		}

		public synchronized void flush() {
			long played = pos();
			byte[] kept = Arrays.copyOf(data.toByteArray(), (int) played);
			data.reset();
			data.write(kept, 0, kept.length);
			notifyAll();
		}

		public synchronized int available() {
			return (int) Math.max(0, bufferSize - (data.size() - pos()));
		}

		void closed() {
			save();
		}

		/** Writes the played bytes as a WAV file. */
		private void save() {
			if (file == null || !open) return;
			int n = (int) pos();
			AudioInputStream ais = new AudioInputStream(new ByteArrayInputStream(data.toByteArray(), 0, n), format,
					n / format.getFrameSize());
			try {
				// written beside it and moved over it, so a reader never sees a half-written file
				File part = new File(file.getPath() + ".part");
				AudioSystem.write(ais, AudioFileFormat.Type.WAVE, part);
				Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (Exception e) {
				System.err.println("[AudioDevice] can't write " + file + ": " + e);
			}
		}
	}

	/** Microphone: the input file's bytes, then silence, captured at the frame rate from start(). */
	static class In extends StubLine implements TargetDataLine {
		private byte[] input;
		private long consumed;
		private long flushes;

		In(AudioFormat f) {
			super(f);
		}

		Class<?> lineClass() { return TargetDataLine.class; }

		void opened() throws LineUnavailableException {
			consumed = 0;
			input = new byte[0];
			String path = System.getProperty(IN);
			if (path == null) return;
			try {
				AudioInputStream src = AudioSystem.getAudioInputStream(new File(path));
				if (!src.getFormat().matches(format)) {
					src = AudioSystem.getAudioInputStream(format, src);
				}
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = src.read(buf)) > 0;) {
					bos.write(buf, 0, n);
				}
				src.close();
				input = bos.toByteArray();
			} catch (Exception e) {
				throw (LineUnavailableException) new LineUnavailableException("can't read " + path + " as " + format)
						.initCause(e);
			}
		}

		/** Takes bytes as they are captured until it has len; stop(), flush() or close() end it early. */
		public synchronized int read(byte[] b, int off, int len) {
			len -= len % format.getFrameSize();
			int got = 0;
			long flushCount = flushes;
			boolean unsigned = format.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED);
			while (flushes == flushCount) { // what was captured before a flush is discarded
				int n = (int) Math.min(len - got, pos() - consumed);
				Arrays.fill(b, off + got, off + got + n, (byte) (unsigned ? 0x80 : 0));
				if (consumed < input.length) {
					System.arraycopy(input, (int) consumed, b, off + got, (int) Math.min(n, input.length - consumed));
				}
				consumed += n;
				got += n;
				if (got == len || !open || stopped) break;
				waitFor(Math.min(len - got, (long) (format.getFrameRate() / 50) * format.getFrameSize()));
			}
			return got == 0 && (!open || stopped) ? -1 : got;
		}

		public synchronized void flush() {
			consumed = pos();
			flushes++;
			notifyAll();
		}

		public synchronized int available() {
			return (int) Math.min(bufferSize, pos() - consumed);
		}

		public void drain() {
		}
	}
}
