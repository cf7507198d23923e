/*
 * A file-system exception for a missing file that adds nothing to its base class.
 */
package io.filesystem

import java.io.File

class NoSuchFileException(
    file: File,
    other: File? = null,
    reason: String? = null,
) : FileSystemException(file, other, reason)
