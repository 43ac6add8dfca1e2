/*
 * Looks up a MIME type from a path's extension, lowercased first so that A.JPG and a.jpg match.
 */
package util

import android.webkit.MimeTypeMap
import java.io.File

object MimeUtil {
    /** The MIME type of a file by its extension, or any type when the extension is unknown. */
    fun getMimeType(path: String): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(path).extension.lowercase()) ?: "*/*"
}
