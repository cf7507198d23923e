package io.filesystem

import java.io.File

// Length of the root prefix of a path, such as "/", "//server/share/", "C:/" or "C:"; 0 when relative.
internal fun String.getRootLength(): Int {
    val separator = File.separatorChar
    var idx = indexOf(separator)
    if (idx == 0) {
        if (length > 1 && this[1] == separator) {
            // A UNC-style root needs two more separators: "//server/share/x" gives 15.
            idx = indexOf(separator, startIndex = 2)
            if (idx >= 0) {
                idx = indexOf(separator, startIndex = idx + 1)
                // "//server/share" with no trailing separator counts whole as root.
                return if (idx >= 0) idx + 1 else length
            }

            // "//server" with no further separator gives 1.
            return 1
        }
        return 1
    } else {
        // "C:/x" gives 3.
        if (idx > 0 && this[idx - 1] == ':') {
            return idx + 1
        }

        // A drive with no separator, such as "C:", is all root.
        if (idx == -1 && endsWith(':')) {
            return length
        }
    }

    return 0
}

internal fun File.isRooted() = path.getRootLength() > 0
