/*
 * Serves the Dart-side photo picker calls on Android. A gallery video pick starts an ACTION_PICK
 * activity and stores the caller's callback in a field. When onActivityResult is called with the
 * matching request code, it copies the chosen content into a cache file and answers with that
 * file's path. If no callback is set when the copy ends, the file is kept for retrieveLostData,
 * which hands over its bytes once. Camera and image gallery picks are delegated to PhotoPicker2
 * inside a lifecycle coroutine.
 */
package photopicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.lifecycle.lifecycleScope
import flutter.plugin.base.ActivityHolder
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import photopicker2.PhotoPicker2
import pigeon.PhotoPickerMessages

class PhotoPickerImpl : ActivityHolder(), PhotoPickerMessages.PhotoPickerApi {

  /**
   * onActivityResult ignores results with any other request code, so this value tells this
   * picker's result apart from others.
   */
  private val requestCode = 4

  /**
   * Set by pickGalleryVideoAndroid and answered by onActivityResult; a later pick replaces it.
   */
  private var resultCallback: PhotoPickerMessages.Result<String>? = null

  /** The file of a pick whose result came when no callback waited for it, until Dart retrieves it. */
  private var lostFile: File? = null

  override fun pickGalleryVideoAndroid(callback: PhotoPickerMessages.Result<String>?) {
    lifecycleOwner?.lifecycleScope?.launch {
      resultCallback = callback
      val intent = Intent(Intent.ACTION_PICK)
      intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*")
      activity?.startActivityForResult(
        intent,
        requestCode
      )
    }

  }

  /**
   * Only the DISPLAY_NAME column is queried, and no bytes are copied here; a missing, null or
   * failing name lookup yields null.
   */
  private fun getLocalFile(uri: Uri): File? {

    val filename = try {
      activity
        ?.contentResolver
        ?.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { cursor ->
          if (cursor.moveToFirst() && !cursor.isNull(0)) {
            cursor.getString(0)
          } else {
            ""
          }
        } ?: ""
    } catch (e: Exception) {
      Logger.error(e)
      ""
    }

    if (filename.isEmpty()) {
      Logger.debug("getLocalFile error $uri")
      return null
    }

    val cacheDir = activity!!.cacheDir
    // File(filename).name keeps only the last path segment, so "a/b.mp4" becomes "b.mp4"; the
    // canonical parent check then rejects any name, such as "..", that resolves outside cacheDir.
    val file = File(cacheDir, File(filename).name)
    if (file.canonicalFile.parentFile != cacheDir.canonicalFile) {
      Logger.debug("getLocalFile error $uri")
      return null
    }

    return file.apply {
      deleteOnExit()
    }
  }

  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (requestCode != this.requestCode) return

    // A cancelled pick, or one that gives no local file, answers null.
    if (resultCode != Activity.RESULT_OK || data == null) {
      resultCallback?.success(null)
      return
    }

    // A result that carries no content URI also answers null.
    val uri = data.data ?: run { resultCallback?.success(null); return }

    getLocalFile(uri)?.also { file ->
      // Copy the picked content into the cache file off the main thread, then answer with it
      lifecycleOwner?.lifecycleScope?.launch {
        withContext(Dispatchers.IO) {
          file.outputStream().use { outputStream ->
            activity?.contentResolver?.openInputStream(uri)?.use { input ->
              input.copyTo(outputStream)
            }
          }
        }

        // The callback is read after the IO copy, so if it is null at that point the file goes to
        // lostFile.
        val callback = resultCallback
        if (callback == null) lostFile = file else callback.success(file.path)
      }
    } ?: resultCallback?.success(null)
  }

  override fun pickCameraAndroid(reason: String, callback: PhotoPickerMessages.Result<String>?) {
    lifecycleOwner?.lifecycleScope?.launch {
      val path = PhotoPicker2.pickFromCameraWithPermission(
        reason = reason,
        activity = activity!!
      )
      callback?.success(path)
    }
  }

  override fun pickGalleryAndroid(reason: String, callback: PhotoPickerMessages.Result<String>?) {
    lifecycleOwner?.lifecycleScope?.launch {
      val paths = PhotoPicker2.pickFromGalleryWithPermission(
        reason = reason,
        activity = activity!!
      )
      // Only the first path is answered, or null when the list is empty.
      callback?.success(paths.firstOrNull())
    }
  }

  override fun retrieveLostData(callback: PhotoPickerMessages.Result<ByteArray>?) {
    // Answers null when nothing is stored; clearing after answering means each lost file is
    // delivered at most once.
    callback?.success(lostFile?.readBytes())
    lostFile = null
  }
}
