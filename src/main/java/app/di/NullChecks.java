/*
 * Two static guards that throw NullPointerException on null, one without a message and one with
 * the given message. Otherwise they return the reference, so a check can wrap a provider's return
 * value in place.
 */
package app.di;

/**
 * Null checks for the providers of this package; each returns its argument unchanged.
 */
final class NullChecks {

  private NullChecks() {
  }

  static <T> T requireNonNull(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }

  static <T> T requireNonNullWithMessage(T reference, String errorMessage) {
    if (reference == null) {
      throw new NullPointerException(errorMessage);
    }
    return reference;
  }
}
