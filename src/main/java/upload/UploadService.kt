/*
 * Turns the callback-based Uploader into suspend functions. Each public entry point forwards to
 * upload. upload builds a request signed at the base URL's /oss/sign/once, with an object key made
 * of group, uuid and file name. It then suspends until the callback reports success or failure.
 * Only the video upload passes progress and failure listeners.
 */
package upload

import config.AppSettings
import android.net.Uri
import network.NetworkException
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The uploads that Dart asks for, as suspending calls over [Uploader]: each signs the file at the
 * server under its business, uuid and group, and returns where the file can be read and its id.
 */
object UploadService {
    suspend fun uploadVideoFile(
        path: String, uuid: String, group: String, biz: String, size: Long,
        listenerProgress: (Long) -> Unit, listenerFail: (String) -> Unit
    ): UploadResult = upload(path, uuid, group, biz, listenerProgress, listenerFail)

    suspend fun uploadAndroidImage(path: String, biz: String): UploadResult = upload(path, "", "", biz)

    suspend fun uploadImageFile(path: String, uuid: String, group: String, biz: String, size: Long) = upload(path, uuid, group, biz)

    suspend fun uploadPdfFile(path: String, uuid: String, group: String, biz: String, size: Long) = upload(path, uuid, group, biz)

    suspend fun uploadFile(path: String, uuid: String, group: String, biz: String, size: Long) = upload(path, uuid, group, biz)

    private suspend fun upload(
        path: String, uuid: String, group: String, biz: String,
        listenerProgress: (Long) -> Unit = {}, listenerFail: (String) -> Unit = {}
    ): UploadResult = suspendCancellableCoroutine { continuation ->
        val file = File(path)
        // Empty parts are dropped before joining. An empty group and uuid leave the key as just
        // the file name, such as a.jpg, while group g and uuid u give g/u/a.jpg.
        val request = UploadRequest.Builder(Uri.parse(AppSettings.baseUrl() + "/oss/sign/once"), UploadFile.create(file, biz, 0, 0).build(), 0)
            .setObjectKey(listOf(group, uuid, file.name).filter { it.isNotEmpty() }.joinToString("/"))
            .build()
        Uploader.upload(request, object : UploadCallback {
            override fun onStart(path: String) {}

            // Progress arrives as a percentage from 0 to 100 from Uploader's streaming body,
            // widened to Long.
            override fun onProgress(path: String, size: Int, p: Int) = listenerProgress(p.toLong())

            override fun onSuccess(path: String?, data: UploadResult?) = continuation.resume(data!!)

            override fun onError(path: String, code: Int, msg: String) {
                listenerFail(msg)
                // The failure listener hears the message before the coroutine resumes with a
                // NetworkException that carries the same text.
                continuation.resumeWithException(NetworkException(msg))
            }
        })
    }
}
