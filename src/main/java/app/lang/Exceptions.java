/*
 * Throwable helpers. addSuppressed skips self-suppression, which Throwable.addSuppressed rejects
 * with IllegalArgumentException.
 */
package app.lang;

/**
 * Helpers for throwables.
 */
public final class Exceptions {

	private Exceptions() {
	}

	/**
	 * Records suppressed on th, unless both are the same throwable (which may not suppress itself).
	 */
	public static void addSuppressed(Throwable th, Throwable suppressed) {
		if (th != suppressed) {
			th.addSuppressed(suppressed);
		}
	}
}
