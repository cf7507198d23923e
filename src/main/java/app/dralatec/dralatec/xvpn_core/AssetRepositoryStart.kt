/*
 * Starts the Selvefen asset repository with the call's argument and answers true once that start
 * returns without throwing.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import selvefen.Selvefen

suspend fun AssetRepositoryStart(call: MethodCall, result: MethodChannel.Result) {
    // The argument must be a String, or the cast throws before anything starts.
    Selvefen.assetRepositoryStart(call.arguments as String)
    result.success(true)
}
