/*
 * Carries a file upload from request to result. The UploadFile and UploadRequest builders gather
 * the file, its name, MIME type, business, object key and signing headers. FileUploadHelper fills
 * in a default signing address. Uploader runs both HTTP steps on a new thread. The signing POST
 * sends name, file type, key, numeric type and size, and its data object supplies the upload URL,
 * the public file URL and the uuid. The bytes then go by PUT in a body that reports progress after
 * every chunk, and any exception along the way becomes one onError call.
 */
package upload

import android.net.Uri
import config.AppSettings
import network.ErrorMapper
import network.JsonUtils
import network.ResponseHandler
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink
import org.json.JSONObject
import request.ApiRequest
import java.io.File
import kotlin.concurrent.thread

/** What an upload reports, each call with the local path of the file. */
interface UploadCallback {
    fun onStart(path: String)

    fun onProgress(path: String, size: Int, p: Int)

    fun onSuccess(path: String?, data: UploadResult?)

    fun onError(path: String, code: Int, msg: String)
}

/** Where the uploaded file can be read, and the id that the server gave it. */
class UploadResult(private val url: String, private val uuid: String) {
    fun fileUrl() = url

    fun uuid() = uuid
}

/** A local file to upload, with the business it belongs to. */
class UploadFile private constructor(val file: File, val biz: String, val fileName: String, val mimeType: String) {
    class Builder internal constructor(private val file: File, private val biz: String) {
        private var fileName = file.name
        private var mimeType = "application/octet-stream"

        fun fileName(fileName: String) = apply { this.fileName = fileName }

        /**
         * A null MIME type keeps the previous value, so a failed lookup leaves
         * application/octet-stream.
         */
        fun mimeType(mimeType: String?) = apply { if (mimeType != null) this.mimeType = mimeType }

        fun build() = UploadFile(file, biz, fileName, mimeType)
    }

    companion object {
        /** The width and height describe an image or a video; 0 for other files. */
        fun create(file: File, biz: String, width: Int, height: Int) = Builder(file, biz)
    }
}

/** A file to upload through the server's signing address [signUri], with the headers to sign it with. */
class UploadRequest private constructor(
    val signUri: Uri, val file: UploadFile, val type: Int, val headers: Map<String, String>,
    val fileType: String, val objectKey: String
) {
    class Builder(private val signUri: Uri, private val file: UploadFile, private val type: Int) {
        private val headers = mutableMapOf<String, String>()
        /**
         * fileType defaults to the file's business, so setFileType is needed only when the server
         * expects a different value.
         */
        private var fileType = file.biz
        private var objectKey = ""

        fun header(name: String, value: String) = apply { headers[name] = value }

        fun setFileType(fileType: String) = apply { this.fileType = fileType }

        fun setObjectKey(objectKey: String) = apply { this.objectKey = objectKey }

        fun build() = UploadRequest(signUri, file, type, headers, fileType, objectKey)
    }
}

/** Builds the upload request of a file, signed at [signUrl] or else at the server's own address. */
object FileUploadHelper {
    fun getRequest(file: File, type: Int, signUrl: String, block: UploadRequest.Builder.() -> Unit): UploadRequest {
        // An empty signUrl falls back to the base URL's /oss/sign/once, the same address
        // UploadService uses.
        val uri = Uri.parse(signUrl.ifEmpty { AppSettings.baseUrl() + "/oss/sign/once" })
        // The block runs on the builder before build, so it can set headers, file type or object
        // key; the business here is always empty.
        return UploadRequest.Builder(uri, UploadFile.create(file, "", 0, 0).build(), type).apply(block).build()
    }
}

/**
 * Uploads a file in two steps: the server signs it (`{uuid, uploadUrl, fileUrl}`), then the bytes
 * go to the signed address, with progress. The callback hears start, progress, and success or
 * failure, on the upload's own thread.
 */
object Uploader {
    fun upload(request: UploadRequest, callback: UploadCallback) {
        val path = request.file.file.path
        // Each upload gets its own thread, so every callback, onStart included, runs off the
        // caller's thread.
        thread(name = "upload") {
            callback.onStart(path)
            try {
                val sign = JSONObject()
                    .put("fileName", request.file.fileName).put("fileType", request.fileType)
                    .put("objectKey", request.objectKey).put("type", request.type)
                    .put("size", request.file.file.length())
                val signed = call(
                    Request.Builder().url(request.signUri.toString())
                        .apply { request.headers.forEach { (k, v) -> header(k, v) } }
                        .post(sign.toString().toRequestBody("application/json".toMediaTypeOrNull()))
                )
                // A response without a data object, or without uploadUrl, fileUrl or uuid, throws
                // JSONException here and ends in onError.
                val data = JSONObject(signed).getJSONObject("data")
                val body = ProgressBody(request.file, callback)
                // The PUT's returned body is discarded, so only call's own checks can fail this
                // step.
                call(Request.Builder().url(data.getString("uploadUrl")).put(body))
                callback.onSuccess(path, UploadResult(data.getString("fileUrl"), data.getString("uuid")))
            } catch (e: Exception) {
                // Only a ServerException keeps its HTTP code; every other failure reports -1, and
                // a missing message becomes an empty string.
                val error = ErrorMapper.map(e)
                callback.onError(path, (error as? network.ServerException)?.code ?: -1, error.message ?: "")
            }
        }
    }

    private fun call(builder: Request.Builder): String {
        ApiRequest.client.newCall(builder.build()).execute().use { response ->
            val body = response.body?.string().orEmpty()
            // A JSON body is handed to ResponseHandler before the HTTP status is checked; a
            // non-JSON body, such as an empty PUT answer, skips it.
            if (JsonUtils.isJson(body)) ResponseHandler.handle(body, false, response.request.url)
            // A non-2xx status throws with the status message and code, and onError later reports
            // them.
            if (!response.isSuccessful) throw network.ServerException(response.message, response.code)
            return body
        }
    }

    /** The file's bytes, reporting the share sent so far in percent. */
    private class ProgressBody(private val file: UploadFile, private val callback: UploadCallback) : RequestBody() {
        override fun contentType(): MediaType? = file.mimeType.toMediaTypeOrNull()

        override fun contentLength() = file.file.length()

        override fun writeTo(sink: BufferedSink) {
            val size = contentLength()
            var sent = 0L
            file.file.inputStream().use { input ->
                val buffer = ByteArray(8192)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    sink.write(buffer, 0, read)
                    sent += read
                    // A 0-byte file reports 100 so nothing is divided by zero. Otherwise 8192 of
                    // 20000 bytes sent gives 8192 × 100 / 20000 = 40.
                    callback.onProgress(file.file.path, size.toInt(), if (size == 0L) 100 else (sent * 100 / size).toInt())
                }
            }
        }
    }
}
