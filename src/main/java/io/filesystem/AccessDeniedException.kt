/*
 * A file-system exception for denied access that adds nothing beyond its base class.
 */
package io.filesystem

import java.io.File

class AccessDeniedException(
    file: File,
    other: File? = null,
    reason: String? = null,
) : FileSystemException(file, other, reason)
