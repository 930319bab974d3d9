/*
 * Plays an AudioInputStream through a SourceDataLine on a background thread. The constructor can
 * convert the input to 16-bit signed little-endian PCM, finds a playback mixer that all instances
 * share, opens the line and starts the thread, so playback begins during construction. run()
 * copies the stream to the line in 32 KB chunks, writing only whole frames, then drains the line
 * and calls stop(). stop() clears the playing flag, which also ends the loop when called from
 * another thread, and closes the line and the stream.
 */
package jp.galbevel.RobotLib;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public class CWavePlayer implements Runnable
{

	private AudioInputStream ais;
	private AudioInputStream decode_ais = null;
	AudioInputStream useais = null;
	AudioFormat decodedFormat;
	private int frameSize;
	private byte[] buffer = new byte[0x8000];
	private Thread playThread;
	private boolean playing;
	private boolean notYetEOF;
	int readPoint = 0;
	int bytesRead = 0;

	private SourceDataLine line;
	boolean enable_decode = true;

	static Mixer.Info[] mixiers = null;
	static Mixer mixer = null;

	public CWavePlayer(AudioInputStream _ais) throws IOException, UnsupportedAudioFileException, LineUnavailableException
	{

		System.out.println("init");
		ais = _ais;
		System.out.println("ais");
		AudioFormat format = ais.getFormat();

		if(enable_decode)
		{
			// Target format keeps the source sample rate and channel count at 2 bytes per sample,
			// so the frame size is channels × 2. For example, stereo gives 4-byte frames, and the
			// frame rate equals the sample rate.
			decodedFormat = new AudioFormat(
					AudioFormat.Encoding.PCM_SIGNED,
					format.getSampleRate(),
					16,
					format.getChannels(),
					format.getChannels() * 2,
					format.getSampleRate(),
					false);
			System.out.println("getAudioInputStream");
			// AudioSystem throws IllegalArgumentException here if it has no conversion from the
			// source format to the target.
			decode_ais = AudioSystem.getAudioInputStream(decodedFormat, ais);
			format = decode_ais.getFormat();

			useais = decode_ais;

		}else{
			useais = ais;
		}

		// Frame size of the stream actually played; run() uses it to cut each write on a frame
		// boundary.
		frameSize = format.getFrameSize();
		DataLine.Info linfo = new DataLine.Info(SourceDataLine.class, format);
		System.out.println("mixer");
		// The mixer is chosen once per process and kept in static fields, looked for again while
		// none is found. The first entry whose description contains one of the listed substrings
		// wins, in list order.
		if(mixer == null)
		{
			mixiers = AudioSystem.getMixerInfo();
			System.out.println("mixiers");
			for (Mixer.Info info : mixiers)
			{
				CRobotUtil.Log("", info.getDescription());
				if (info.getDescription().indexOf("USB") >= 0)
				{
					mixer = AudioSystem.getMixer(info);
					break;
	
				}
				// ALSA use.
				if (info.getDescription().indexOf("rpi_mbed") >= 0)
				{
					mixer = AudioSystem.getMixer(info);
					break;
				}
				// Win Use
				if (info.getDescription().indexOf("DirectSound Playback") >= 0)
				{
					mixer = AudioSystem.getMixer(info);
					break;
					
				}
			}
		}
		System.out.println("line");
		// Because mixer is static, a failed search here is repeated by the next instance.
		if(mixer == null) throw new LineUnavailableException("no playback mixer");
		line = (SourceDataLine) mixer.getLine(linfo);
		line.open();

		System.out.println("playThread");
		// playing stays false until run() sets it, so isUsed() can report false briefly after
		// construction.
		playThread = new Thread(this);
		playing = false;
		notYetEOF = true;
		playThread.start();
		System.out.println("init end");

	}

	@Override
	public void run()
	{
		System.out.println("run");
		// Bytes carried over in buffer count from the front; starting at zero means nothing is
		// carried yet.
		readPoint = bytesRead = 0;

		playing = true;

		line.start();
		try
		{
			// Ends at end of stream, or when stop() clears playing.
			while(notYetEOF && playing)
			{
				// Reads into the space after the carried partial frame, so that frame's bytes stay
				// in front.
				bytesRead = useais.read(buffer, readPoint, buffer.length - readPoint);
				if (bytesRead != -1)
				{
					// Only whole frames are written, counting the carried bytes. With 4-byte frames, 2
					// carried and 10 bytes read, 12 are written from the start and none are kept.
					bytesRead += readPoint;
					int leftOvers = bytesRead % frameSize;
					line.write(buffer, 0, bytesRead - leftOvers);
					System.arraycopy(buffer, bytesRead - leftOvers, buffer, 0, leftOvers);
					readPoint = leftOvers;
				}else{
					notYetEOF = false;
				}
			}
			// drain() blocks until the queued audio has played; the finally block then closes the
			// line and stream through stop().
			line.drain();
			playing = false;
			notYetEOF = true;
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			stop();
		}
		System.out.println("HOGE*run END");
	}

	public void stop()
	{
		// Exceptions from the line or stream are swallowed, so a second call, such as the one from
		// run's finally after an external stop, ends quietly.
		System.out.println("HOGE*STOP");
		playing = false;
		try
		{
			line.stop();
			line.flush();
			line.close();
			useais.close();
		}catch(Exception e){}
		System.out.println("HOGE*STOPEND");
	}

	public SourceDataLine getLine()
	{
		return line;
	}

	/**
	 * True only while run() is between its start and its end or a stop().
	 */
	public boolean isUsed()
	{
		return playing;
	}

}
