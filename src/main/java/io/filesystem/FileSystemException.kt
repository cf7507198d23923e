/*
 * A base IOException that keeps file, other and reason, and builds its message from all three.
 */
package io.filesystem

import java.io.File
import java.io.IOException

open class FileSystemException(
    val file: File,
    val other: File? = null,
    val reason: String? = null,
) : IOException(buildMessage(file, other, reason))
