/*
 * Both plain calls hold the whole content in memory as one byte array. writeTextWith instead
 * streams through a buffered writer, optionally under a lock the caller chooses.
 */
package app.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Reads and writes a whole file as text in the given charset; writing replaces the file's content.
 */
public final class TextFiles {

	private TextFiles() {
	}

	public static String readText(File receiver, Charset charset) throws IOException {
		// All bytes are read before decoding, so bytes that are invalid in the charset become
		// replacement characters instead of throwing.
		return new String(Files.readAllBytes(receiver.toPath()), charset);
	}

	public static void writeText(File receiver, String text, Charset charset) throws IOException {
		// Files.write with no options creates the file or truncates an existing one.
		Files.write(receiver.toPath(), text.getBytes(charset));
	}

	/**
	 * Writes through a buffer of bufferSize chars; when sync is not null, the write holds its lock,
	 * so writers sharing that lock do not interleave.
	 */
	public static void writeTextWith(File receiver, String text, Charset charset, int bufferSize,
			Object sync) throws IOException {
		if (sync == null) {
			write(receiver, text, charset, bufferSize);
			return;
		}
		synchronized (sync) {
			write(receiver, text, charset, bufferSize);
		}
	}

	private static void write(File receiver, String text, Charset charset, int bufferSize)
			throws IOException {
		// A FileOutputStream opened without append truncates the file. Try-with-resources closes,
		// and so flushes, the writer even when write throws.
		try (Writer writer = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(receiver), charset), bufferSize)) {
			writer.write(text);
		}
	}
}
