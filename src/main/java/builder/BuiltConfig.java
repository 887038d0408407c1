package builder;

import config.Config;

/**
 * The finished Config that ConfigFactory returns; it keeps the RemoteConfig it was built from.
 */
public class BuiltConfig implements Config {

    private final RemoteConfig remoteConfig;

    public BuiltConfig(RemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
    }
}
