package jp.galbevel.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageUtil {
	/** The picture in the file, or null when it cannot be read. */
	public static BufferedImage readImageFile(File file) {
		try {
			return ImageIO.read(file);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** A copy scaled to w x h, in RGB so that it can be written as JPEG. */
	public static BufferedImage resize(BufferedImage image, int w, int h) {
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, w, h, null);
		g.dispose();
		return out;
	}

	/** Writes the image in the format named ("JPG", "PNG", ...); false when it cannot. */
	public static boolean writeImage(BufferedImage image, File file, String format) {
		try {
			return ImageIO.write(image, format, file);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
