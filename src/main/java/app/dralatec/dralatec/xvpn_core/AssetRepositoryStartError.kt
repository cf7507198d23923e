package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

/**
 * Reports a failed assetRepositoryStart call to Flutter with error code -1 and the exception text,
 * then logs it.
 */
suspend fun AssetRepositoryStartError(e: java.lang.Exception, result: MethodChannel.Result, logger: XvpnCorePlugin) {
    result.error("-1", "assetRepositoryStart is error", e.toString())
    logger.logWithTag("assetRepositoryStart error, error:$e")
}
