/*
 * Builds Target instances for injection from three providers: a Context, a String and an Integer.
 */
package app.di2;

import android.content.Context;

import app.di.ValueProvider;

import javax.inject.Provider;

public final class TargetFactory implements ValueProvider<Target> {
  private final Provider<Context> contextProvider;

  private final Provider<String> stringProvider;

  private final Provider<Integer> intProvider;

  public TargetFactory(
      Provider<Context> contextProvider, Provider<String> stringProvider,
      Provider<Integer> intProvider) {
    this.contextProvider = contextProvider;
    this.stringProvider = stringProvider;
    this.intProvider = intProvider;
  }

  @Override
  public Target get() {
    // Every call pulls new values from all three providers. The Integer is unboxed for
    // newInstance, so a null from intProvider throws NullPointerException.
    return newInstance(contextProvider.get(), stringProvider.get(), intProvider.get());
  }

  public static TargetFactory create(Provider<Context> contextProvider,
      Provider<String> stringProvider, Provider<Integer> intProvider) {
    return new TargetFactory(contextProvider, stringProvider, intProvider);
  }

  /**
   * Lets callers build a Target directly from plain values, without going through providers.
   */
  public static Target newInstance(Context context, String string, int strings) {
    return new Target(context, string, strings);
  }
}
