package config;

/**
 * A finished configuration, as a config builder returns it (builder.ConfigFactory builds one
 * from a RemoteConfig). Callers only pass it on; it has no members of its own.
 */
public interface Config {
}
