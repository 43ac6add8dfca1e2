/*
 * Turns a picked image's URI into a readable local file path, copying the content when it is not a
 * plain file.
 */
package photopicker2

import android.content.Context
import android.net.Uri
import app.fileio.FileLinkerUtil

object UriPathUtil {
    /**
     * A local path for a picked image: a file URI's own path, else a copy of the content in the
     * cache under its display name; null when it cannot be read.
     */
    fun getPath(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        // null here means no cache file could be made for the URI.
        val file = FileLinkerUtil.createCacheFile(context, uri) ?: return null
        // use closes both streams even when the copy throws; if openInputStream gives null, the
        // result is null.
        context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return null
        return file.path
    }
}
