/*
 * Wraps a single non-null value fixed at creation and returns that same reference from every get
 * call; of rejects null with a message.
 */
package app.di;

public final class InstanceProvider<T> implements ValueProvider<T> {
  private static final InstanceProvider<Object> EMPTY = new InstanceProvider<>(null);

  private final T instance;

  private InstanceProvider(T instance) {
    this.instance = instance;
  }

  public static <T> ValueProvider<T> of(T instance) {
    return new InstanceProvider<>(NullChecks.requireNonNullWithMessage(instance, "instance cannot be null"));
  }

  @Override
  public T get() {
    return instance;
  }
}
