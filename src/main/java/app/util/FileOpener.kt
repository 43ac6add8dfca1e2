/*
 * Opens a file in another app through a chooser, granting read access to the content URI from
 * FileUriUtil and passing the MIME type from MimeUtil.
 */
package app.util

import android.app.Activity
import android.content.Intent
import fileutil.FileUriUtil
import java.io.File
import util.MimeUtil

object FileOpener {
    /** Lets the user open the file with another app, which may read it through the file provider. */
    fun openFile(activity: Activity, path: String) {
        val file = File(path)
        val type = MimeUtil.getMimeType(path)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(FileUriUtil.getUri(activity, file), type)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // A null title gives the chooser its default title.
        activity.startActivity(Intent.createChooser(intent, null))
    }
}
