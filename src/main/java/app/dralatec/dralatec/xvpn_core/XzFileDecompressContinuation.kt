/*
 * Decompresses an xz file from inputPath to outputPath, both read from a Flutter argument map,
 * through Selvefen.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import selvefen.Selvefen

internal suspend fun XzFileDecompressContinuation(call: MethodCall, result: MethodChannel.Result) {
    val params = call.arguments as Map<*, *>
    val inputPath = params["inputPath"] as String
    val outputPath = params["outputPath"] as String
    Selvefen.xzFileDecompress(inputPath, outputPath);
    // Success is sent only after xzFileDecompress returns; if it throws, the exception propagates.
    result.success(true);
}
