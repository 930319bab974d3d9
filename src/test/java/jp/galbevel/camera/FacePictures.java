package jp.galbevel.camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Test pictures for the face engine stand-in: 640x480 gray, faces are bright ovals on a dark ground. */
final class FacePictures {

	/** One face: an oval of shade with dark eyes (30%/70% across, 40% down) and a dark mouth bar (74% down). */
	static final class Face {
		int x, y, w, h, shade = 230, mouth = 3;
		boolean stripes = true, closedEyes, fringe, lopsided, other;

		Face(int x, int y, int w, int h) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}

		Face mouth(int percent) { // mouth bar percent% of the height high
			mouth = percent;
			return this;
		}

		Face closedEyes() {
			closedEyes = true;
			return this;
		}

		Face fringe() { // dark, above the eyes
			fringe = true;
			return this;
		}

		Face lopsided() { // right half dimmer (still bright), like a turned head
			lopsided = true;
			return this;
		}

		Face other() { // another person: eyes higher and closer, a round mouth, upright stripes
			other = true;
			return this;
		}

		Face flat() {
			stripes = false;
			return this;
		}

		void draw(Graphics2D g) {
			g.setColor(gray(shade));
			g.fillOval(x, y, w, h);
			if (lopsided) {
				g.setClip(x + w / 2, y, w, h);
				g.setColor(gray(150));
				g.fillOval(x, y, w, h);
				g.setClip(null);
			}
			if (stripes) { // bright-on-bright texture: edges for the focus score, no dark pixels
				g.setColor(gray(shade - 60));
				for (int k = 0; k < (other ? w * 3 / 5 : h * 4 / 5); k += 12)
					if (other)
						g.fillRect(x + w / 5 + k, y + h / 5, 4, h * 3 / 5);
					else
						g.fillRect(x + w / 5, y + h / 10 + k, w * 3 / 5, 4);
			}
			g.setColor(gray(30));
			int r = other ? w / 12 : w / 18, ey = y + h * (other ? 33 : 40) / 100;
			for (int ex : other ? new int[] {x + w * 36 / 100, x + w * 64 / 100} : new int[] {x + w * 3 / 10, x + w * 7 / 10}) {
				if (closedEyes)
					g.fillRect(ex - r, ey - 1, 2 * r, 3);
				else
					g.fillOval(ex - r, ey - r, 2 * r, 2 * r);
			}
			if (other)
				g.fillOval(x + w * 42 / 100, y + h * 64 / 100, w * 16 / 100, h * 16 / 100);
			else
				g.fillRect(x + w * 8 / 25, y + h * 37 / 50, w * 9 / 25, Math.max(2, h * mouth / 100));
			if (fringe)
				g.fillRect(x + w * 3 / 10, y + h * 8 / 100, w * 2 / 5, h * 14 / 100);
		}
	}

	static Color gray(int v) {
		return new Color(v, v, v);
	}

	static byte[] gray(Face... faces) {
		BufferedImage im = new BufferedImage(640, 480, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = im.createGraphics();
		g.setColor(gray(20));
		g.fillRect(0, 0, 640, 480);
		for (Face f : faces)
			f.draw(g);
		return ((DataBufferByte) im.getRaster().getDataBuffer()).getData();
	}

	/** Writes the picture as a PGM for the camera stand-in, replacing the file in one step. */
	static File pgm(File file, Face... faces) throws IOException {
		File tmp = new File(file.getParentFile(), "." + file.getName() + ".tmp"); // hidden: a folder device skips it
		try (FileOutputStream out = new FileOutputStream(tmp)) {
			out.write("P5\n640 480\n255\n".getBytes("US-ASCII"));
			out.write(gray(faces));
		}
		Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		return file;
	}
}
