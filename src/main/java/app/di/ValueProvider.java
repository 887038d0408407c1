/*
 * A Provider subtype that adds no methods of its own.
 */
package app.di;

import javax.inject.Provider;

public interface ValueProvider<T> extends Provider<T> {}
