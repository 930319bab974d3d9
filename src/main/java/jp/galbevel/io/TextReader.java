/*
 * Reads a whole file into one string, decoding its bytes as UTF-8 whatever the platform's default
 * charset.
 */
package jp.galbevel.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class TextReader {
	/** The whole file as UTF-8 text. */
	public String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}
}
