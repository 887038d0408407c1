/*
 * A static check of whether a given file or directory exists.
 */
package app.io;

import java.io.File;

/**
 * File checks that FileOps inherits and forwards to.
 */
public class FileSupport {

	public static boolean exists(File receiver) {
		return receiver.exists();
	}
}
