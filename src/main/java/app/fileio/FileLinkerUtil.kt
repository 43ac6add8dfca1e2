/*
 * Copies a shared content URI into the app's cache folder and passes the copy's path to the
 * channel bridge. onReceivedSharedFile picks the URI, then runs createCacheFile and getLocalPath
 * in a coroutine tied to the activity lifecycle. dispatchPath keeps the path in a single pending
 * slot until prepareForFlush has marked the bridge ready. A second path that arrives before then
 * overwrites the first, and once ready is set it stays set.
 */
package app.fileio

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.calratro.ChannelBridgeHolder
import logging.Logger
import app.util.launchSafe
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object FileLinkerUtil {
    /**
     * An empty string means nothing is pending.
     */
    private var pendingPath: String = ""
    private var ready = false

    /**
     * Returns the copied file's absolute path. Returns an empty string if there is no output file,
     * no stream opens, an IOException occurs, or closing the output fails.
     */
    suspend fun getLocalPath(uri: Uri, context: Context, outputFile: File?): String {
        if (outputFile == null) return ""
        // Set only after the whole stream is copied and flushed, and cleared again if the output
        // fails to close.
        var success = false
        // copy on the IO dispatcher
        withContext(Dispatchers.IO) {
            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null

            try {
                val st1 = System.currentTimeMillis()
                // A null stream still creates or truncates the output file, but success stays
                // false, so the result is "".
                inputStream = context.contentResolver.openInputStream(uri)
                outputStream = FileOutputStream(outputFile)

                if (inputStream != null) {
                    val buffer = ByteArray(4 * 1024) // or other buffer size

                    var read: Int
                    // For a 10,000-byte source, the reads return 4096, 4096, 1808 and then -1.
                    while (((inputStream.read(buffer)).also { read = it }) != -1) {
                        outputStream.write(buffer, 0, read)
                    }
                    outputStream.flush()
                    success = true
                }
                val et1 = System.currentTimeMillis() - st1
                Logger.info("$this 耗时：$et1")
            } catch (e: IOException) {
                Logger.error(e)
            } finally {
                // Each close has its own try, so a failure closing the input does not stop the
                // output from being closed.
                try {
                    inputStream?.close()
                } catch (e: IOException) {
                }
                try {
                    outputStream?.close()
                } catch (e: IOException) {
                    // A failed close may leave buffered bytes unwritten, so the copy counts as
                    // failed.
                    success = false
                }
            }
        }
        return if (!success) "" else outputFile?.absolutePath ?: ""
    }

    fun createCacheFile(context: Context, uri: Uri): File? {

        // With no document or no name there is no target file, and getLocalPath then returns "".
        val srcDocument: DocumentFile = DocumentFile.fromSingleUri(context, uri) ?: return null

        if (srcDocument.name == null) return null

        val cacheFilePath = context.cacheDir.absolutePath
        // Only the last path segment of the shared name is used, so the file stays in the cache folder.
        val outputFile = File(cacheFilePath, File(srcDocument.name!!).name)
        // This only schedules deletion for when the process exits, so the copy stays in the cache
        // while the app runs.
        outputFile.deleteOnExit()

        return outputFile
    }

    fun onReceivedSharedFile(activity: Activity, intent: Intent) {
        val uri = if (Intent.ACTION_SEND == intent.action) {
            intent.clipData?.getItemAt(0)?.uri
        } else {
            intent.data
        } ?: return

        // Shares received by an activity that is not a LifecycleOwner are dropped.
        if (activity is LifecycleOwner) {
            activity.lifecycleScope.launchSafe {
                val outputFile = createCacheFile(activity, uri)
                val path = getLocalPath(uri, activity, outputFile)
                if (path.isNotEmpty()) {
                    dispatchPath(path)
                }
            }
        }
    }

    fun prepareForFlush() {
        ready = true
        if (pendingPath.isEmpty()) return
        dispatchPath(pendingPath)
        pendingPath = ""
    }

    fun dispatchPath(path: String) {
        if (ready) {
            ChannelBridgeHolder.getBridge().sendFilePath(path) {}
        } else {
            pendingPath = path
        }
    }
}
