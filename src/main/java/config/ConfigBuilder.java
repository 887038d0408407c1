/*
 * Defines the contract of a builder that makes a Config from a T that the caller's block fills in.
 */
package config;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Builds a finished Config from a configuration object of type T that the given block fills in
 * (builder.ConfigFactory builds one from a RemoteConfig).
 */
public interface ConfigBuilder<T> {
    Config build(Function1<T, Unit> block);
}
