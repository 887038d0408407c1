/*
 * Creates a fresh RemoteConfig, lets the caller's block configure it, then wraps it in
 * BuiltConfig.
 */
package builder

import config.Config
import config.ConfigBuilder

object ConfigFactory : ConfigBuilder<RemoteConfig> {
    override fun build(block: (RemoteConfig) -> Unit): Config {
        val remoteConfig = RemoteConfig()
        block(remoteConfig)
        return BuiltConfig(remoteConfig)
    }
}
