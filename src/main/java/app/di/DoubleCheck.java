package app.di;

import javax.inject.Provider;

/**
 * A lazily caching provider: once a value is stored, the delegate is never called again, and
 * readers see it through the volatile field.
 */
public final class DoubleCheck<T> implements Provider<T> {
  private static final Object UNINITIALIZED = new Object();

  private volatile Provider<T> delegate;
  private volatile Object instance = UNINITIALIZED;

  private DoubleCheck(Provider<T> delegate) {
    this.delegate = delegate;
  }

  /** Returns a {@link Provider} that caches the value from the given delegate provider. */
  public static <P extends Provider<T>, T> Provider<T> provider(P delegate) {
    NullChecks.requireNonNull(delegate);
    // An existing DoubleCheck is returned as is, so a provider is never wrapped twice.
    return delegate instanceof DoubleCheck ? delegate : new DoubleCheck<>(delegate);
  }

  @SuppressWarnings("unchecked") // cast only happens when result comes from the delegate
  @Override
  public T get() {
    // Fast path that reads the volatile field without locking. The lock is taken only while
    // uninitialized.
    Object result = instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          result = delegate.get();
          instance = reconcile(instance, result);

          // Null out the reference to the provider. We are never going to need it again, so we
          // can make it eligible for GC.
          delegate = null;
        }
      }
    }

    return (T) result;
  }

  /**
   * If a recursive get already stored a value, a different result throws. The same instance is
   * accepted.
   */
  public static Object reconcile(Object currentInstance, Object newInstance) {
    boolean isInstantiated = currentInstance != UNINITIALIZED;
    if (isInstantiated && currentInstance != newInstance) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning different results: "
              + currentInstance
              + " & "
              + newInstance
              + ". This is likely due to a circular dependency.");
    }
    return newInstance;
  }
}
