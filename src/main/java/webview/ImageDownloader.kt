/*
 * Fetches the image on a new thread with the shared client. It saves the image under
 * cacheDir/web_images with a millisecond prefix, so repeated names don't collide, and posts the
 * saved path to the main looper. Failures are only logged, so the callback never hears of them.
 */
package webview

import android.os.Handler
import android.os.Looper
import config.AppSettings
import logging.Logger
import okhttp3.Request
import request.ApiRequest
import java.io.File
import kotlin.concurrent.thread

/** Downloads a page's image into the app's cache and hands its path on, on the main thread. */
object ImageDownloader {
    fun download(imageUrl: String, onDownloaded: (String) -> Unit) {
        thread(name = "image-download") {
            try {
                // The query is cut before the last path segment is taken, so a path ending in
                // /b.png?x=1 gives b.png and a path ending in a slash gives image.
                val name = imageUrl.substringBefore('?').substringAfterLast('/').ifEmpty { "image" }
                val file = File(AppSettings.context.cacheDir, "web_images/${System.currentTimeMillis()}_$name")
                file.parentFile?.mkdirs()
                ApiRequest.client.newCall(Request.Builder().url(imageUrl).build()).execute().use { response ->
                    if (!response.isSuccessful) throw java.io.IOException("download failed: ${response.code}")
                    file.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
                }
                Handler(Looper.getMainLooper()).post { onDownloaded(file.path) }
            } catch (e: Exception) {
                Logger.error(e)
            }
        }
    }
}
