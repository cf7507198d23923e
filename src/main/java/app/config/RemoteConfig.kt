/*
 * Gives Services a remoteConfig property, and adds an inline builder helper that runs init on a
 * fresh builder and then builds the settings.
 */
package app.config

import services.Services

val Services.remoteConfig: RemoteConfig
    get() = RemoteConfig.getInstance()

inline fun buildConfig(init: RemoteConfigSettings.Builder.() -> Unit): RemoteConfigSettings {
    val builder = RemoteConfigSettings.Builder()
    builder.init()
    return builder.build()
}
