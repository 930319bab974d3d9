package jp.galbevel.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class TextWriter {
	/** Writes text as UTF-8, replacing the file. */
	public void write(String text, String path) throws IOException {
		Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
