package jp.galbevel.RobotLib;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

public class CRecordMic {
	private static final boolean D = false;
	static final String TAG = "CRecordMic";
	// record conditions
	int sampleRate = 22050;
	int bit = 16; // sample bit: 8, 16, 32
	static final int CHANNEL_MONO = 1;
	static final int CHANNEL_STELEO = 2;
	int channels = CHANNEL_MONO; // monoral
	boolean b_signed = true;
	boolean b_bigendian = false;
	boolean b_recoding = false;
	boolean b_taskstart = false;
	MyTask task;
	Thread thread;
	SaveTask savetask;
	private AudioFileFormat.Type m_targetType = AudioFileFormat.Type.WAVE;
	// Lines:A Line is an element of the digital audio signal path within
	// audio-input or audio-output hardware.
	// A Line's function is to pass a digital audio stream,transferring between
	// system memory and an I/O connection
	// AudioInputStream: AudioInputStream helps your Java program read
	// (record) a sound from the microphone.
	private TargetDataLine m_targetDataLine; // The target data line.
	private AudioInputStream m_audioInputStream; // The audio input stream
	private File m_outputFile;		//The output file

	private Shutdown shutdown = null;

	/**
	 * Holds only a weak reference, so the registered hook does not keep the recorder alive. If the
	 * recorder was already collected, the hook does nothing.
	 */
	private static class Shutdown extends Thread {
		WeakReference<CRecordMic> cRecordMicWeakRef;

		public Shutdown(CRecordMic cRecordMic) {
			this.cRecordMicWeakRef = new WeakReference<CRecordMic>(cRecordMic);
		}

		public void run() {
			CRecordMic cRecordMic = cRecordMicWeakRef.get();
			if (cRecordMic != null) {
				cRecordMic.stopRecording();
			}
		}
	}

	/**
	 * Registers no shutdown hook and keeps the default format: 22050 Hz, 16-bit, mono.
	 */
	public CRecordMic() {

	}

	/**
	 * Constructor
	 * @param _samplingRate
	 * @param _bit
	 * @param _channels
	 */
	public CRecordMic(int _samplingRate, int _bit, int _channels) {
		shutdown = new Shutdown(this);

		Runtime.getRuntime().addShutdownHook(shutdown);
		setFormat(_samplingRate, _bit, _channels);
	}

	/**
	 * Removes the shutdown hook and stops recording.
	 *
	 * @throws Throwable
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			if (shutdown != null) {
				Runtime.getRuntime().removeShutdownHook(shutdown);
			}
			shutdown = null;
			CRobotUtil.Log(TAG, "removeShutdownHook");
			stopRecording();
		} finally {
			super.finalize();
		}
	}

	/**
	 * startRecording: define an audio format, open the target data line, get
	 * the audio input stream from it,and start recording. Use AudioInputStream
	 * and AudioSystem to write the input data to a file
	 * @param filename
	 * @param time
	 * @return
	 */
	public boolean startRecording(String filename, int time) {
		// Only one recording at a time. stopRecording or a failed start clears task and thread to
		// allow the next one.
		if (task != null) {
			return false;
		}
		if (thread != null) {
			return false;
		}
		b_taskstart = false;
		task = new MyTask();
		task.filename = filename;
		task.time = time;
		thread = new Thread(task);
		thread.start();

		// Blocks until the worker sets b_taskstart. MyTask sets it on both success and failure, so
		// this loop ends.
		while (b_taskstart == false) {
			CRobotUtil.wait(10);
		}
		return b_recoding;
	}

	/**startRecording_wait : starts recording and waits until it ends; returns false if recording could not start
	 * @param filename
	 * @param time
	 * @return whether recording started
	 */
	public boolean startRecording_wait(String filename, int time) {
		// Blocks for the whole recording only when it actually started.
		boolean b = startRecording(filename, time);
		if (b == false) {
			return b;
		} else {
			waitend();
		}
		return b;
	}

	/**
	 * @param filename
	 * @return boolean
	 */
	private boolean startRecording(String filename) {
		m_outputFile = new File(filename);
		// The format is built here, so setFormat affects the next recording only.
		AudioFormat audioFormat = new AudioFormat(sampleRate, bit, channels, b_signed, b_bigendian);
		DataLine.Info linfo = new DataLine.Info(TargetDataLine.class, audioFormat);
		Mixer mixer = null;
		Mixer.Info[] mixiers = AudioSystem.getMixerInfo();
		for (Mixer.Info info : mixiers) {

			// The first mixer with "USB" in its description wins at once. Failing that, the last
			// "DirectSound Capture" mixer is used.
			if (info.getDescription().indexOf("USB") >= 0) {
				mixer = AudioSystem.getMixer(info);

				break;
			} else if (info.getDescription().indexOf("DirectSound Capture") >= 0) {
				mixer = AudioSystem.getMixer(info);
			}
		}

		if (mixer != null) {
			CRobotUtil.Log(TAG, "Set Device:" + mixer.getMixerInfo().getDescription());
		} else {
			// no capture device found
			return false;
		}

		try {
			m_targetDataLine = (TargetDataLine) mixer.getLine(linfo);
			// The line must be open and started before SaveTask reads from the stream.
			m_targetDataLine.open(audioFormat);
			m_audioInputStream = new AudioInputStream(m_targetDataLine);
			m_targetDataLine.start();
			CRobotUtil.Log(TAG, "Start Mic Rec");
			savetask = new SaveTask();
			savetask.start();
		} catch (LineUnavailableException e) {
			CRobotUtil.Log(TAG, "Error:can not get Target Data Line" + mixer.getMixerInfo().getDescription());
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * stopRecording: close and stop all vital objects.
	 */
	public void stopRecording() {
		if (m_audioInputStream != null) {
			try {
				// Closing the stream first lets AudioSystem.write in SaveTask finish the file.
				m_audioInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (savetask != null) {
			try {
				savetask.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			savetask = null;
		}
		if (m_targetDataLine != null) {
			m_targetDataLine.stop();
			m_targetDataLine.close();
			CRobotUtil.Log(TAG, "Stop Mic Rec");
		}
		// The line and stream fields are not cleared, so a repeated call closes them again.
		thread = null;
		task = null;
	}

	/**
	 * isRacoding
	 * @return boolean
	 */
	public boolean isRacoding() {
		return b_recoding;
	}

	/**
	 * waitend
	 */
	public void waitend() {
		while (isRacoding())
			CRobotUtil.wait(100);
	}

	class MyTask implements Runnable {
		String filename;
		int time;

		/**
		 * run
		 */
		public void run() {
			// b_recoding stays true for the entire run, including the timed wait; waitend relies
			// on this.
			b_recoding = true;

			if (startRecording(filename) == true) {
				b_taskstart = true;
				CRobotUtil.wait(time);
				stopRecording();
			} else {
				// a failed start frees the recorder for the next one
				thread = null;
				task = null;
			}
			// Reached on failure too, so the caller's polling loop never hangs. b_recoding is
			// cleared first, so the caller that sees b_taskstart reads the failure.
			b_recoding = false;
			b_taskstart = true;
		}
	}

	/**
	 * <p> SaveTask
	 */
	class SaveTask extends Thread {
		/**
		 * run
		 */
		public void run() {
			try {
				// Writes until the input stream is closed by stopRecording.
				AudioSystem.write(m_audioInputStream, m_targetType, m_outputFile);
			} catch (IOException e) {
				System.out.println(e);
			}

		}

	}

	public void setFormat(int _samplingRate, int _bit, int _channels) {
		sampleRate = _samplingRate;
		bit = _bit;
		channels = _channels;
	}
}
