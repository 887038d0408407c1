/*
 * Immutable holder of a context, a string and an int, all set once by the constructor and exposed
 * through no accessor.
 */
package app.di2;

import android.content.Context;

/**
 * The object TargetFactory builds: a context with the string and the number it was given.
 */
public final class Target {
  private final Context context;

  private final String string;

  private final int strings;

  public Target(Context context, String string, int strings) {
    this.context = context;
    this.string = string;
    this.strings = strings;
  }
}
