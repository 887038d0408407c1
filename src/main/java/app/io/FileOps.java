/*
 * Static file helpers that forward text reads and writes to TextFiles and existence checks to
 * FileSupport, giving callers one entry point.
 */
package app.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

public final class FileOps extends FileSupport {
	/**
	 * bufferSize and sync are passed to TextFiles unchanged.
	 */
	public static void writeTextWith(File receiver, String text, Charset charset, int bufferSize,
			Object sync) throws IOException {
		TextFiles.writeTextWith(receiver, text, charset, bufferSize, sync);
	}

	public static String readText(File receiver, Charset charset) throws IOException {
		return TextFiles.readText(receiver, charset);
	}

	public static void writeText(File receiver, String text, Charset charset) throws IOException {
		TextFiles.writeText(receiver, text, charset);
	}

	public static boolean exists(File receiver) {
		return FileSupport.exists(receiver);
	}
}
