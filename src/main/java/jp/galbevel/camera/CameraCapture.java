/*
 * Captures frames from a video device through the native libsotacamv4l2.so library loaded with
 * JNA. Constructors check the format and size and allocate imagedata. openDevice opens,
 * initialises and starts the device. snap() fills imagedata, retrying on failure, and starts a
 * background SaveCap that writes the frame as JPEG under /dev/shm/stream. The conversion and save
 * methods read imagedata in the current format. close() stops the device. Every device failure
 * goes through onThrowCamError, which logs and throws IOException.
 */
package jp.galbevel.camera;

import com.sun.jna.Native;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import jp.galbevel.RobotLib.CRobotUtil;

public class CameraCapture
{
	private static final String TAG = "CameraCapture";

	// 画像フォーマットの種類(YUV)
	public final static int CAP_FORMAT_YUV2 = 0;
	// 画像フォーマットの種類(MJPEG)
	public final static int CAP_FORMAT_MJPG = 1;
	// 画像フォーマットの種類(BGR)
	public final static int CAP_FORMAT_3BYTE_BGR = 2;
	// 画像フォーマットの種類(GRAY)
	public final static int CAP_FORMAT_BYTE_GRAY = 3;

	// 画像サイズ
	public final static int CAP_IMAGE_SIZE_QVGA = 0;    // QVGA     320*240 ( 0.1Mpixel) 4:3
	public final static int CAP_IMAGE_SIZE_VGA = 1;        // VGA      640*480 ( 0.3Mpixel) 4:3
	public final static int CAP_IMAGE_SIZE_SVGA = 2;        // SVGA     800*600 ( 0.5Mpixel) 4:3
	public final static int CAP_IMAGE_SIZE_XGA = 3;     // XGA    1024*768  ( 0.8Mpixel) 4:3
	public final static int CAP_IMAGE_SIZE_HD_720 = 4;        // HD_720  1280*720 ( 0.9Mpixel) 16:9
	public final static int CAP_IMAGE_SIZE_SXGA = 5;        // SXGA   1280*1024 ( 1.3Mpixel) 5:4
	public final static int CAP_IMAGE_SIZE_UXGA = 6;        // UXGA   1600*1200 ( 1.9Mpixel) 4:3
	public final static int CAP_IMAGE_SIZE_HD_1080 = 7;        // HD_1080 1920*1080 ( 2.1Mpixel) 16:9
	public final static int CAP_IMAGE_SIZE_QXGA = 8;        // QXGA   2048*1536 ( 3.1Mpixel) 4:3
	public final static int CAP_IMAGE_SIZE_5Mpixel = 9;        // 5Mpixel 2592*1944 ( 5.0Mpixel) 4:3

	/**
	 * Row i is the width and height for size constant i. setsize accepts only these exact pairs.
	 */
	static public final int[][] CAP_IMAGE_SIZE = {
			{320, 240 },
			{640, 480 },
			{800, 600 },
			{1024, 768 },
			{1280, 720 },
			{1280, 1024 },
			{1600, 1200 },
			{1920, 1080 },
			{2048, 1536 },
			{2592, 1944 },
	};


	LibCameraV4L2 snapcamera;

	public static class OperationLogTag
	{
		// Description : カメラの起動に失敗した場合の操作ログ情報
		public final static String CAMERAERR = "[sotalib][camera_open_error]";
	}
	
	private static final String FMT_TMP_PIC_NM = "%s/tmp%d.%s";
	
	private volatile int format;
	private volatile int fd;
	private volatile int width = 0;
	private volatile int height = 0;

	/**
	 * True from a successful openDevice until close() or a failed snap. changeFormt reopens the
	 * device only while it is true.
	 */
	private boolean b_capturing = false;
	/**
	 * Frame buffer sized by setsize for the current format and filled by get_capturing.
	 */
	private volatile byte[] imagedata;

	String device;
	Thread streamthread;

	/**
	 * fmt must be one of the four CAP_FORMAT values. w and h must match a CAP_IMAGE_SIZE row, or
	 * setsize throws IllegalArgumentException. fd stays -1 until openDevice.
	 */
	public CameraCapture(int w, int h, int fmt)
	{
		CRobotUtil.setDebugOut(TAG, false);
		CRobotUtil.Debug(TAG, "SotaCameraStill");
		if(!(fmt <= CAP_FORMAT_BYTE_GRAY && fmt >= CAP_FORMAT_YUV2))
		{
			throw new IllegalArgumentException("Illegal argument fmt");
		}
		format = fmt;
		snapcamera = Native.loadLibrary("libsotacamv4l2.so", LibCameraV4L2.class);

		fd = -1;

		setsize(w, h);
	}

	public CameraCapture(int image_size, int fmt)
	{
		CRobotUtil.setDebugOut(TAG, false);
		CRobotUtil.Debug(TAG, "SotaCameraStill");
		if(!(fmt <= 9 && fmt >= 0))
		{
			throw new IllegalArgumentException("Illegal argument image size");
		}
		format = fmt;
		snapcamera = Native.loadLibrary("libsotacamv4l2.so", LibCameraV4L2.class);
		fd = -1;
		// An image_size outside 0..9 makes this array access throw.
		setsize(CAP_IMAGE_SIZE[image_size][0], CAP_IMAGE_SIZE[image_size][1]);
	}


	private void setsize(int w, int h)
	{
		CRobotUtil.Debug(TAG, "setsize");

		for(int[] size: CAP_IMAGE_SIZE)
		{
			if(w == size[0] && h == size[1])
			{
				width = w;
				height = h;

				// Bytes per pixel are 2 for YUV and MJPG, 3 for BGR, and 1 for gray, which takes
				// no case. For example, VGA in BGR gives 640×480×3 = 921600 bytes.
				int bufsize = width * height;
				switch(format)
				{
					case CAP_FORMAT_YUV2:
					case CAP_FORMAT_MJPG:
						bufsize *= 2;
						break;
					case CAP_FORMAT_3BYTE_BGR:
						bufsize *= 3;
						break;
				}
				// Size depends on format, so callers set format before calling setsize.
				imagedata = new byte[bufsize];
				return;
			}
		}
		throw new IllegalArgumentException("Illegal argument image size");
	}


	/**
	 * Open, init and start run in order. onThrowCamError throws, so later steps run only if
	 * earlier ones succeeded. Init failure closes the device, and start failure also uninitialises
	 * it. Returns the native descriptor.
	 */
	public int openDevice(String dev) throws IOException
	{
		int ret = 0;
		CRobotUtil.Debug(TAG, "openDevice "+dev);

		device = dev;

		CRobotUtil.Debug(TAG, "openDevice");
		fd = snapcamera.open_device(device);

		if(fd < 0)
		{
			CRobotUtil.Err(TAG, "open_device error " + fd);
			onThrowCamError("can not open video device");
		}

		CRobotUtil.Debug(TAG, "init_device");
		ret = snapcamera.init_device(fd, format, width, height);

		if(ret < 0)
		{
			CRobotUtil.Err(TAG, "init_device error " + ret);
			snapcamera.close_device(fd);
			onThrowCamError("can not init video device");
		}

		CRobotUtil.Debug(TAG, "start_capturing");
		ret = snapcamera.start_capturing(fd, format);
		if(ret < 0)
		{
			CRobotUtil.Err(TAG, "start_capturing error " + ret);
			snapcamera.close_device(fd);
			snapcamera.uninit_device(fd);
			onThrowCamError("can not start capturing video device");
		}

		b_capturing = true;
		CRobotUtil.Debug(TAG, "fd " + fd);
		return fd;
	}

	/**
	 * Format and size change first. The device is reopened and re-initialised only while
	 * capturing; otherwise the new settings apply at the next openDevice().
	 */
	public void changeFormt(int w, int h, int fmt) throws IOException
	{
		CRobotUtil.Debug(TAG, "changeFormt");
		format = fmt;
		setsize(w, h);

		if(b_capturing)
		{
			// Tears down in the same stop, close, uninit order as close(). If a reopen step throws
			// below, b_capturing stays false.
			snapcamera.stop_capturing(fd);
			snapcamera.close_device(fd);
			snapcamera.uninit_device(fd);
			b_capturing = false;

			// the closed device is opened again before it takes the new format
			fd = snapcamera.open_device(device);
			if(fd < 0)
			{
				onThrowCamError("can not open video device");
			}

			CRobotUtil.Debug(TAG, "init_device");
			if(snapcamera.init_device(fd, format, width, height) < 0)
			{
				onThrowCamError("can not init video device");
			}

			CRobotUtil.Debug(TAG, "start_capturing");
			if(snapcamera.start_capturing(fd, format) < 0)
			{
				onThrowCamError("can not start capturing video device");
			}
			b_capturing = true;

		}
	}

	public void snap() throws IOException
	{
		int length = -1;
		int retrycnt = 0;
		CRobotUtil.Debug(TAG, "snap");
		length = -1;
		// A negative length is a failed capture. The first two failures wait through
		// CRobotUtil.wait(1500) and retry. The third stops, closes and uninitialises the device
		// and throws, so there are at most three attempts.
		while((length < 0))
		{
			if(snapcamera == null)
			{
				onThrowCamError("invalid snap camera.");
			}
			length = snapcamera.get_capturing(fd, format, width, height, imagedata);
			if(length >= 0)
			{
				break;
			}else{
				retrycnt++;
				CRobotUtil.Debug(TAG, "retrycnt " + retrycnt);
				if(retrycnt < 3)
				{
					CRobotUtil.Debug(TAG, "Retry  openDevice" + retrycnt);
					CRobotUtil.wait(1500);
				}else{
					b_capturing = false;
					snapcamera.stop_capturing(fd);
					snapcamera.close_device(fd);
					snapcamera.uninit_device(fd);
					onThrowCamError("can not snap video device:" + length);
				}
			}
		}
		retrycnt = 0;
		// Only one SaveCap runs at a time; if the last one is still writing, this frame is not
		// saved to the stream files.
		if(streamthread == null || !streamthread.isAlive())
		{
			streamthread = new Thread(new SaveCap());
			streamthread.start();
		}
		
	}


	/**
	 * Encodes the current frame to image_stream_b.jpg and then copies it over image_stream.jpg, so
	 * the encoder never writes image_stream.jpg directly. Failures, such as the YUV format, are
	 * printed and not thrown.
	 */
	class SaveCap implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				File ramdir = new File("/dev/shm/stream");
				if (!ramdir.exists()){
					ramdir.mkdir();
				}
				BufferedImage writeImage = RawtoBufferedImage();
				ImageIO.write(writeImage, "jpeg", new File(ramdir.getPath()+"/image_stream_b.jpg"));
				Files.copy(new File(ramdir.getPath()+"/image_stream_b.jpg").toPath(),new File(ramdir.getPath()+"/image_stream.jpg").toPath(),StandardCopyOption.COPY_ATTRIBUTES,StandardCopyOption.REPLACE_EXISTING);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	

	//throwing Exception
	public void snapGetFile(String fname) throws IOException
	{
		int size = -1;
		CRobotUtil.Debug(TAG, "snapGetFile");
		// The native side writes the capture straight to fname; a negative size becomes an
		// IOException.
		size = snapcamera.getfile_capturing(fd, format, width, height, fname);
		if(size < 0)
		{
			onThrowCamError("can not snap file video device");
		}

	}

	/**
	 * Uses whatever fd holds, including -1 if openDevice never ran.
	 */
	public void close()
	{
		CRobotUtil.Debug(TAG, "close");
		snapcamera.stop_capturing(fd);
		snapcamera.close_device(fd);
		snapcamera.uninit_device(fd);
		b_capturing = false;
	}

	/**
	 * Never returns normally: logs the camera-error tag, writes the exception to the error log
	 * file, then throws it.
	 */
	private void onThrowCamError(String comment) throws IOException
	{
		CRobotUtil.Log(TAG, OperationLogTag.CAMERAERR);
		IOException ex = new IOException(comment);
		CRobotUtil.PutErrorLogFile(ex);
		throw ex;
	}

	// カメラの画像データをBufferedImageインスタンスに変換する.
	public BufferedImage RawtoBufferedImage() throws IllegalArgumentException
	{
		CRobotUtil.Debug(TAG, "RawtoBufferedImage");
		int type = BufferedImage.TYPE_3BYTE_BGR;
		switch(format)
		{
			case CAP_FORMAT_YUV2:
				//TODO YUV2対応
				throw new IllegalArgumentException("Illegal format. not support YUV. Please select BGR");
			case CAP_FORMAT_MJPG:
				return RawJpegtoBufferedImage();
			case CAP_FORMAT_3BYTE_BGR:
				type = BufferedImage.TYPE_3BYTE_BGR; //3byte
				break;
			case CAP_FORMAT_BYTE_GRAY:
				type = BufferedImage.TYPE_BYTE_GRAY; //1byte
				break;
		}
		//変換処理
		BufferedImage image = new BufferedImage(width, height, type);
		// The raster buffer is w×h×3 bytes for BGR and w×h for gray, which matches the imagedata
		// size from setsize. The copy gives each call its own image.
		byte[] imgData = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
		System.arraycopy(imagedata, 0, imgData, 0, imagedata.length);
		return image;
	}

	//mjpeg時
	private BufferedImage RawJpegtoBufferedImage()
	{
		CRobotUtil.Debug(TAG, "RawJpegtoBufferedImage");

		//変換処理
		ByteArrayInputStream bi = new ByteArrayInputStream(imagedata);
		//デコード
		try
		{
			// ImageIO.read returns null when no reader fits; errors are printed and also yield
			// null.
			return ImageIO.read(bi);
		}catch(IOException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	public byte[] getResizedGrayImage(int _width, int _height) throws Exception
	{

		CRobotUtil.Debug(TAG, "getResizedGrayImage");
		// Converts the current frame and then scales it with the static overload.
		BufferedImage image = RawtoBufferedImage();
		return getResizedGrayImage(image, _width, _height);
	}



	// 画像をリサイズしてグレースケール(TYPE_BYTE_GRAY)のバイト列に変換する.
	public static byte[] getResizedGrayImage(BufferedImage image, int _width, int _height) throws Exception
	{

		CRobotUtil.Debug(TAG, "getResizedGrayImage");
		image.getWidth();
		image.getHeight();
		// drawImage scales the source to the requested size while converting to gray. The returned
		// array is the output raster's own buffer.
		BufferedImage output = new BufferedImage(_width, _height, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g2d = output.createGraphics();

		//リサイズしつつ書き込み
		g2d.drawImage(image, 0, 0, _width, _height, null);
		return ((DataBufferByte) output.getRaster().getDataBuffer()).getData();
	}



	public void saveImage(String filename) throws IOException
	{

		CRobotUtil.Debug(TAG, "saveImage");
		String str_type = "png";
		switch(format)
		{
			// YUV is written raw to filename.yuv with no image encoding.
			case CAP_FORMAT_YUV2:
			{
				str_type = "yuv";
				try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(filename + "." + str_type)))) {
					out.write(imagedata, 0, imagedata.length);
				}
				return;
			}
			case CAP_FORMAT_MJPG:
				str_type = "jpg";
				break;
			case CAP_FORMAT_3BYTE_BGR:
				str_type = "png";
				break;
			case CAP_FORMAT_BYTE_GRAY:
				str_type = "png";
				break;
		}
		if(str_type.equals("jpg"))
		{
		}
		// A name with no directory has a null parent, which becomes ".". For example, "cap" in BGR
		// is written to ./tmp<millis>.png and then renamed to cap.png.
		File fNew = new File(filename + "." + str_type);
		String dirPath = fNew.getParent();
		if(dirPath == null)
		{
			dirPath = ".";
		}
		// 一時ファイルに書き出してからリネームする
		String tmpFilePath = String.format(FMT_TMP_PIC_NM, dirPath, System.currentTimeMillis(), str_type);

		BufferedImage image = RawtoBufferedImage();

		ImageWriter writer = ImageIO.getImageWritersByFormatName(str_type).next();
		File file = new File(tmpFilePath);
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(ios);
			writer.write(image);
			writer.dispose();
		}
		CRobotUtil.Debug(TAG, "saveImage output complete");
		file.renameTo(fNew);
		CRobotUtil.Debug(TAG, "saveImage renamed");
	}

	public byte[] getImageRawData()
	{
		CRobotUtil.Debug(TAG, "getImageRawData");
		// Returns the internal buffer itself; later snaps refill it, and setsize replaces it.
		return imagedata;
	}

	public static byte[] convBufferedImage2Y8(BufferedImage image)
	{
		int w = image.getWidth();
		int h = image.getHeight();
		BufferedImage output = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g2d = output.createGraphics();
		g2d.drawImage(image, 0, 0, w, h, null);
		// Unlike getResizedGrayImage, getData() returns a copy of the raster, so this array is not
		// tied to output.
		return ((DataBufferByte) output.getData().getDataBuffer()).getData();
	}


	public int getWidth()
	{
		CRobotUtil.Debug(TAG, "getWidth");
		return width;
	}

	public int getHeight()
	{
		CRobotUtil.Debug(TAG, "getHeight");
		return height;
	}
}
