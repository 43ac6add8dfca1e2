/*
 * Uploads a log file in two stages. The file is encrypted in place and sent through Uploader under
 * a generated object key. When that upload succeeds, the returned uuid is posted with the business
 * type to the server's crash-file endpoint. The POST runs in a coroutine that wraps OkHttp's
 * enqueue callback in suspendCancellableCoroutine, so the coroutine resumes with a parsed result
 * or a failure. The local file is deleted only after that POST resumes with a value, and failures
 * before or during the file upload are reported to the user through showLongToast.
 */
package app.log

import android.content.Context
import config.AppSettings
import logging.Logger
import network.ErrorMapper
import network.ErrorReporter
import network.ResponseHandler
import network.ParseException
import network.JsonUtils
import network.NetworkException
import network.ServerException
import request.PostRequest
import request.RequestParams
import upload.UploadCallback
import upload.Uploader
import upload.UploadResult
import upload.FileUploadHelper
import app.util.MoshiProvider
import app.util.launchSafe
import app.util.showLongToast
import com.dorrerix.security.SecurityUtil
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.reflect.typeOf
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.suspendCancellableCoroutine
import com.squareup.moshi.Types
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

object LogUploader {
    /**
     * businessType defaults to empty and is used only in the uuid POST, which runs after a
     * successful upload.
     */
    fun upload(context: Context, file: File, userId: String, businessType: String = "") {
        // Runs before encryption and before AppSettings.baseUrl() is read for the object key and
        // the endpoint.
        AppSettings.prepare()
        try {
            // The encrypted bytes replace the file's contents, so the file on disk stays encrypted
            // from here on, whether or not the upload later succeeds.
            file.writeBytes(SecurityUtil.encryptFile(file))
        } catch (e: Exception) {
            // If encryption throws, the failure is logged with the user id and path, a toast is
            // shown and no upload starts.
            AppLog.logError("encryptLog failed ${userId}, ${file.absolutePath}, ${e.message}")
            context.showLongToast("上传失败，请稍后重新尝试")
            return
        }
        Uploader.upload(
            FileUploadHelper.getRequest(file, 0, "") {
                setFileType("app_logs")
                // The object key joins baseUrl, the file name without extension, the user id, and
                // that name again with an HHmmss suffix; for example baseUrl B, file app.log and
                // user 42 at 14:30:05 give B/app/42/app143005.
                val date = Date(System.currentTimeMillis())
                val formatter = SimpleDateFormat("HHmmss")
                val time = formatter.format(date)
                setObjectKey("${AppSettings.baseUrl()}/${file.nameWithoutExtension}/$userId/${file.nameWithoutExtension}${time}")
            },
            object : UploadCallback {
                // Start and progress notifications are ignored.
                override fun onStart(str: String) {

                }

                override fun onProgress(str: String, i: Int, i2: Int) {

                }

                // An upload failure only logs and shows a toast; the file is not deleted and no
                // uuid POST is made.
                override fun onError(str: String, errCode: Int, msg: String) {
                    Logger.log("ytylog upload log error $errCode $msg")
                    context.showLongToast("上传失败，请稍后重新尝试")
                }

                override fun onSuccess(str: String?, res: UploadResult?) {
                    Logger.log("ytylog upload log success ${res?.uuid()}")
                    // A null result skips the uuid POST, so the file is kept.
                    res?.run {
                        launchUuidUpload(file, uuid(), businessType)
                    }
                }
            }
        )
    }

    /**
     * The context is not used; the id is only forwarded to AppLog.
     */
    fun setUserId(context: Context, userId: String) {
        AppLog.postUserId(userId)
    }

    private fun launchUuidUpload(file: File, uuid: String, businessType: String) {
        // The POST is started from GlobalScope through launchSafe rather than from a scope owned
        // by the caller.
        GlobalScope.launchSafe {
            val url = AppSettings.baseUrl() + "/log/crash/file"
            // The single uuid is wrapped in a one-element list under uuids.
            val param: Map<String, Any?> =
                mapOf("uuids" to listOf(uuid), "businessType" to businessType)

            val request = RequestParams(url, param, true, false)
            val httpRequest = PostRequest(request)
            // Suspends until the OkHttp callback or the catch below resumes it; each of those
            // paths resumes it with either a value or a failure.
            suspendCancellableCoroutine<Any?> {

                try {
                    val okHttpCall = httpRequest.newCall()
                    okHttpCall.enqueue(object : Callback {
                        override fun onResponse(call: Call, response: Response) {
                            Logger.log("networklog onResponse code: ${response.code}")
                            val handler = ResponseHandler
                            // options supplies showError, encrypted and requestId for the handling
                            // below.
                            val options = httpRequest.options

                            Logger.log("networklog HandleResponseUtil handle code: ${response.code}")
                            // A 500 is not treated as a plain failure: its body is read and may be
                            // routed through the error handler, while any other unsuccessful code
                            // goes to the else branch.
                            if (response.isSuccessful || response.code == 500) {
                                try {
                                    Logger.log("networklog handleResponse response code: ${response.code} body: ${response.body}")
                                    val url = response.request.url
                                    // string() consumes the body, and a missing body becomes an
                                    // empty string.
                                    val body = response.body?.string() ?: ""
                                    // The expected result type is fixed to Any here, which makes
                                    // canPassThrough true and decides which of the branches below
                                    // are taken.
                                    val type = Any::class
                                    var result: Any? = null
                                    // 是否不需要解析
                                    val canPassThrough = type == Any::class

                                    // An empty body therefore resumes with a bare Any() instead of
                                    // an error, even for a 500.
                                    if (body.isEmpty() && canPassThrough) {
                                        result = Any()
                                    } else {
                                        if (body.isEmpty()) {
                                            throw NetworkException("response 数据为空")
                                        }
                                        var json = body
                                        // For a 500, the body must be JSON for which the handler
                                        // reports an error code; it is then passed to
                                        // handler.handle, otherwise a ServerException with code
                                        // 500 is thrown.
                                        if (response.code == 500) {
                                            if (JsonUtils.isJson(json) && handler.hasErrorCode(
                                                    JSONObject(
                                                        body
                                                    )
                                                )
                                            ) {
                                                handler.handle(json, options.showError, url)
                                            } else {
                                                throw ServerException("服务器错误", 500)
                                            }
                                        } else if (JsonUtils.isJson(json)) {
                                            handler.handle(json, options.showError, url)
                                        }

                                        // Encrypted responses pass three checks: the outer data
                                        // string must verify against sign, its decryption must
                                        // parse as JSON whose qzRequestId equals this request's
                                        // requestId, and only then is the inner data field parsed;
                                        // any mismatch throws a ServerException with code 500.
                                        if (options.encrypted) {
                                            val jsonObject = JSONObject(json)
                                            val sign = jsonObject.optString("sign")
                                            val data = jsonObject.optString("data")
                                            if (!SecurityUtil.verifySignature(data, sign)) {
                                                throw ServerException("服务器错误", 500)
                                            }
                                            val decrypted =
                                                SecurityUtil.decryptString(data)
                                            val decryptObject = JSONObject(decrypted)
                                            val decryptQzRequestId =
                                                decryptObject.optString("qzRequestId")
                                            // 鉴权失败
                                            if (decryptQzRequestId != options.requestId) {
                                                throw ServerException("服务器错误", 500)
                                            }
                                            val decryptData =
                                                decryptObject.optString("data")
                                            // For a List type, a Moshi adapter for a List of the
                                            // element type is built from the type argument's name.
                                            // The Kotlin String name is mapped to the Java String
                                            // class, and any other name is loaded with
                                            // Class.forName.
                                            if (type == List::class) {
                                                val finalType = typeOf<Any>().arguments.first().type
                                                result = if (finalType == null) {
                                                    null
                                                } else {
                                                    if (finalType.toString() != String::class.qualifiedName) {
                                                        Class.forName(finalType.toString())
                                                    } else {
                                                        String::class.java
                                                    }
                                                        .let {
                                                            Types.newParameterizedType(
                                                                List::class.java,
                                                                it
                                                            )
                                                        }
                                                        .let {
                                                            MoshiProvider.moshi.adapter<Any>(it)
                                                        }.fromJson(decryptData)
                                                }
                                            } else {
                                                // Other types are parsed directly with an adapter
                                                // for the Java class of type.
                                                result = MoshiProvider.moshi
                                                    .adapter<Any>(type.java).fromJson(decryptData)
                                            }
                                            // A null from Moshi, for example for a JSON null,
                                            // becomes a ParseException, so the coroutine resumes
                                            // with a failure.
                                            result
                                                ?: throw ParseException("moshi fromJson return null json: $decryptData")
                                        } else {
                                            // On the unencrypted path, with type fixed to Any, any
                                            // non-empty body that passed the checks above resumes
                                            // with a bare Any(), so its content is not parsed.
                                            if (type == Any::class) {
                                                result = Any()
                                            } else if (type == List::class) { // List<T>
                                                // An empty body or an empty object is parsed as []
                                                // so the call resumes with an empty list instead of
                                                // failing.
                                                if (json.isEmpty() || json == "{}") {
                                                    // 返回一个空数组
                                                    val finalType = typeOf<Any>().arguments.first().type
                                                    if (finalType == null) {
                                                        throw ParseException("typeOf return null")
                                                    }
                                                    result = if (finalType.toString() != String::class.qualifiedName) {
                                                        Class.forName(finalType.toString())
                                                    } else {
                                                        String::class.java
                                                    }
                                                        .let {
                                                            Types.newParameterizedType(
                                                                List::class.java,
                                                                it
                                                            )
                                                        }
                                                        .let {
                                                            MoshiProvider.moshi.adapter<Any>(it)
                                                        }
                                                        .fromJson("[]")
                                                    result
                                                        ?: throw ParseException("moshi fromJson return null json: []")
                                                } else {
                                                    // A JSON body is replaced by its data field before
                                                    // it is parsed as a list; any other body is parsed
                                                    // as it is.
                                                    if (JsonUtils.isJson(json)) {
                                                        json = JSONObject(json).optString("data")
                                                    }
                                                    val finalType = typeOf<Any>().arguments.first().type
                                                    if (finalType == null) {
                                                        throw ParseException("typeOf return null")
                                                    }
                                                    result = if (finalType.toString() != String::class.qualifiedName) {
                                                        Class.forName(finalType.toString())
                                                    } else {
                                                        String::class.java
                                                    }
                                                        .let {
                                                            Types.newParameterizedType(
                                                                List::class.java,
                                                                it
                                                            )
                                                        }
                                                        .let {
                                                            MoshiProvider.moshi.adapter<Any>(it)
                                                        }
                                                        .fromJson(json)
                                                    result
                                                        ?: throw ParseException("moshi fromJson return null json: $json")
                                                }
                                            } else { // 普通泛型
                                                // The data field is used when it is present and not
                                                // null, otherwise the whole body is used. A String
                                                // result takes that text as it is, without Moshi. A
                                                // body that is not a JSON object throws at
                                                // JSONObject and resumes with a failure.
                                                val adapter =
                                                    MoshiProvider.moshi
                                                        .adapter<Any>(type.java)
                                                val realData =
                                                    if (!JSONObject(json).isNull("data")) {
                                                        JSONObject(json).optString("data")
                                                    } else {
                                                        json
                                                    }
                                                if (type.java == String::class.java) {
                                                    result = realData
                                                } else {
                                                    result = adapter.fromJson(realData)
                                                    result
                                                        ?: throw ParseException("moshi fromJson return null content: $json")
                                                }
                                            }
                                        }
                                        Logger.log("okhttp result :$result")
                                    }
                                    // Resumes with the parsed value, or with Any() for the
                                    // pass-through cases.
                                    it.resumeWith(Result.success(result))
                                } catch (e: Exception) {
                                    // Any exception from handling, verification or parsing is
                                    // mapped and reported, then the coroutine resumes with that
                                    // same exception.
                                    ErrorReporter.report(ErrorMapper.map(e))
                                    it.resumeWith(Result.failure(e))
                                }
                            } else {
                                // The body of these responses is never read, so the response is
                                // closed here before the call fails with its HTTP message.
                                response.close()
                                it.resumeWith(Result.failure(NetworkException(response.message)))
                            }
                        }

                        override fun onFailure(call: Call, e: IOException) {
                            Logger.log("networklog onFailure")
                            // Transport errors fail with a NetworkException, and a null message
                            // becomes an empty string.
                            it.resumeWith(Result.failure(NetworkException(e.message ?: "")))
                        }
                    })
                    // Registered after enqueue so that cancelling the coroutine also cancels the
                    // in-flight HTTP call.
                    it.invokeOnCancellation {
                        // cancel request if the suspend call was cancelled
                        if (!okHttpCall.isCanceled()) {
                            okHttpCall.cancel()
                        }
                    }
                } catch (e: Exception) {
                    // Errors from building or enqueuing the call fail the coroutine with a
                    // NetworkException that carries the message.
                    it.resumeWith(Result.failure(NetworkException(e.message ?: "")))
                }
            }

            // Reached only when the suspension resumed with a value. A failure is rethrown out of
            // suspendCancellableCoroutine and skips the delete, which leaves the encrypted file on
            // disk.
            file.delete()
        }
    }
}
