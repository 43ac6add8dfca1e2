package photopicker2

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

object UriPathUtil {
    /**
     * A local path for a picked image: a file URI's own path, else a copy of the content in the
     * cache's "picked" folder under its display name; null when it cannot be read.
     */
    fun getPath(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) it.getString(0) else null
        } ?: uri.lastPathSegment ?: return null
        val file = File(File(context.cacheDir, "picked").apply { mkdirs() }, File(name).name)
        val input = context.contentResolver.openInputStream(uri) ?: return null
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file.path
    }
}
