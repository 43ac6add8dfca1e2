/*
 * Builds content URIs under the authority of the package name plus ".fileprovider". The file must
 * lie under a path that provider declares, and a null context throws here.
 */
package fileutil

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

object FileUriUtil {
    /** A content URI of the app's file provider, which another app (the camera) may write to. */
    fun getUri(context: Context?, file: File): Uri =
        FileProvider.getUriForFile(context!!, context.packageName + ".fileprovider", file)
}
