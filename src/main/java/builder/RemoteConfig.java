package builder;

/**
 * The mutable configuration that ConfigFactory creates and hands to the caller's block before it
 * is wrapped in a BuiltConfig.
 */
public class RemoteConfig {
}
