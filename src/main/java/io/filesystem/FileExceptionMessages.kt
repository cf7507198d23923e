/*
 * Builds messages as the file, then an optional " -> other", then an optional ": reason", for
 * example "/a -> /b: denied".
 */
package io.filesystem

import java.io.File

internal fun buildMessage(
    file: File,
    other: File?,
    reason: String?,
): String {
    return buildString {
        append(file)
        other?.let { append(" -> $it") }
        reason?.let { append(": $it") }
    }
}
