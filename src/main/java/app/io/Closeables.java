/*
 * Closes a resource after a block. With no earlier failure, close errors propagate; with one, they
 * are attached to it as suppressed. A null resource is ignored.
 */
package app.io;

import java.io.Closeable;
import java.io.IOException;

import app.lang.Exceptions;

public final class Closeables {
	public static final void closeSafely(Closeable closeable, Throwable th) throws IOException {
		if (closeable == null) {
			return;
		}
		if (th == null) {
			closeable.close();
			return;
		}
		try {
			closeable.close();
		} catch (Throwable th2) {
			Exceptions.addSuppressed(th, th2);
		}
	}
}
