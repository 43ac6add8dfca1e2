/*
 * Shows log messages as long toasts and posts them to the server's crash-log endpoint, both only
 * while enabled is set. doMidiLog decides whether the toast is shown directly or moved to the main
 * dispatcher, and then hands the prefixed message to uploadLog. uploadLog launches a detached
 * coroutine that enqueues an OkHttp POST and suspends until the callback resumes it with a parsed
 * value or an exception. Response handling runs a status check, optional business-error handling,
 * an optional signature check and decryption, then Moshi decoding with the target type fixed to
 * Any.
 */
package app.logging

import android.content.Context
import config.AppSettings
import logging.Logger
import network.ErrorMapper
import network.ErrorReporter
import network.JsonUtils
import network.NetworkException
import network.ParseException
import network.ResponseHandler
import network.ServerException
import request.ApiRequest
import request.PostRequest
import request.RequestParams
import app.util.MoshiProvider
import app.util.launchSafe
import app.util.showLongToast
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import com.dorrerix.security.SecurityUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.lang.reflect.ParameterizedType
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.reflect.typeOf

object LogUtil {

    @JvmField
    var enabled = false

    /**
     * Shorthand for doMidiLog with isUpload false, so the toast is shown on the calling thread.
     */
    fun log(context: Context, message: String) = doMidiLog(context, message)

    fun doMidiLog(context: Context, message: String, isUpload: Boolean = false) {
        if (!enabled) return
        // When isUpload is true the toast is posted through a coroutine on Dispatchers.Main, so
        // callers on background threads can use it; otherwise the caller's own thread shows it.
        if (isUpload) {
            GlobalScope.launchSafe {
                withContext(Dispatchers.Main) {
                    context.showLongToast(message)
                }
            }
        } else {
            context.showLongToast(message)
        }
        // The upload runs whenever logging is enabled, whatever isUpload says; for example the
        // message "tap" is sent as "sdk_practice tap".
        uploadLog("sdk_practice $message")
    }

    /**
     * Returns right after launching the coroutine, and the value or exception the request resumes
     * with is never passed back to the caller.
     */
    fun uploadLog(content: String) {
        GlobalScope.launchSafe {
            val url = AppSettings.baseUrl() + "/log/crash"
            val params = mapOf(
                "content" to content
            )
            // POSTs to the crash-log path of the configured base URL with a single content field.
            val request: ApiRequest = PostRequest(RequestParams(url, params, true, false))
            // Bridges OkHttp's callback API to a suspension, and the coroutine stays suspended
            // until one of the paths below resumes it.
            suspendCancellableCoroutine<Any?> { continuation ->
                try {
                    // Creating or enqueuing the call can throw; such failures are caught at the
                    // outer catch and surfaced as NetworkException.
                    val call = request.newCall()
                    call.enqueue(object : Callback {
                        override fun onResponse(call: Call, response: Response) {
                            Logger.d("networklog onResponse code: " + response.code)
                            val handler = ResponseHandler
                            val options = request.options
                            Logger.d("networklog HandleResponseUtil handle code: " + response.code)
                            // Any unsuccessful status other than 500 fails at once with the HTTP
                            // message. For example, a 404 closes the response and resumes with
                            // NetworkException, while a 500 goes on to body inspection.
                            if (!response.isSuccessful && response.code != 500) {
                                response.close()
                                continuation.resumeWithException(NetworkException(response.message))
                            } else {
                                try {
                                    Logger.d("networklog handleResponse response code: " + response.code + " body: " + response.body)
                                    val url = response.request.url
                                    // The body can be read only once, so it is captured as a
                                    // string here; a missing body becomes an empty string.
                                    val body = response.body?.string() ?: ""
                                    // Compares the target class with Any; for this Any-typed call
                                    // an empty body therefore resolves to a bare Any() instead of
                                    // an error.
                                    val isAnyType = Any::class == Any::class
                                    val result: Any?
                                    if (body.isEmpty() && isAnyType) {
                                        result = Any()
                                    } else {
                                        if (body.isEmpty()) {
                                            throw NetworkException("response 数据为空")
                                        }
                                        // A 500 response is only accepted when it carries a business error body
                                        if (response.code == 500) {
                                            // Non-JSON bodies, and JSON bodies for which
                                            // hasErrorCode finds no error code, raise
                                            // ServerException with code 500. Because ||
                                            // short-circuits, JSONObject is only built after
                                            // isJson has passed.
                                            if (!JsonUtils.isJson(body) || !handler.hasErrorCode(JSONObject(body))) {
                                                throw ServerException("服务器错误", 500)
                                            }
                                            handler.handle(body, options.showError, url)
                                        } else if (JsonUtils.isJson(body)) {
                                            // Successful bodies go to the handler only when they
                                            // are JSON; other text skips it and goes straight to
                                            // decoding.
                                            handler.handle(body, options.showError, url)
                                        }
                                        if (options.encrypted) {
                                            // Verify the signature, decrypt and match the request id before parsing
                                            val json = JSONObject(body)
                                            // optString returns an empty string for a missing key,
                                            // so an absent sign or data field is still passed to
                                            // the signature check.
                                            val sign = json.optString("sign")
                                            val securityData = json.optString("data")
                                            if (!SecurityUtil.verifySignature(securityData, sign)) {
                                                throw ServerException("服务器错误", 500)
                                            }
                                            val decrypted = SecurityUtil.decryptString(securityData)
                                            val decryptedJson = JSONObject(decrypted)
                                            // The id compared is the qzRequestId field of the
                                            // decrypted JSON against options.requestId; a missing
                                            // field reads as an empty string and fails unless
                                            // requestId is also empty.
                                            if (decryptedJson.optString("qzRequestId") != options.requestId) {
                                                throw ServerException("服务器错误", 500)
                                            }
                                            val data = decryptedJson.optString("data")
                                            val moshiProvider = MoshiProvider
                                            if (Any::class == List::class) {
                                                // For a list target the element type comes from the
                                                // first type argument; with no argument, result
                                                // stays null and the check below throws
                                                // ParseException.
                                                val argType = typeOf<Any>().arguments.firstOrNull()?.type
                                                if (argType == null) {
                                                    result = null
                                                } else {
                                                    // Element classes are loaded by name through
                                                    // Class.forName, except kotlin.String, which maps to
                                                    // java.lang.String directly.
                                                    val elementClass = if (argType.toString() != String::class.qualifiedName)
                                                        Class.forName(argType.toString()) else String::class.java
                                                    val type: ParameterizedType = Types.newParameterizedType(List::class.java, elementClass)
                                                    val adapter: JsonAdapter<Any> = moshiProvider.moshi.adapter(type)
                                                    result = adapter.fromJson(data)
                                                }
                                            } else {
                                                val adapter: JsonAdapter<Any> = moshiProvider.moshi.adapter(Any::class.java)
                                                result = adapter.fromJson(data)
                                            }
                                            // Moshi returns null when the text is a JSON null
                                            // literal, and that is treated as a parse failure
                                            // here.
                                            if (result == null) {
                                                throw ParseException("moshi fromJson return null json: $data")
                                            }
                                        } else {
                                            // Without encryption the body is decoded according to
                                            // the target class; for Any the result is a bare Any()
                                            // and the body is not parsed.
                                            val kClass = Any::class
                                            if (kClass == Any::class) {
                                                result = Any()
                                            } else if (kClass == List::class) {
                                                // A list target whose body is "{}" decodes "[]"
                                                // instead, giving an empty list; a JSON body
                                                // contributes its data field, and other text is
                                                // decoded as it stands.
                                                if (body.isNotEmpty() && body != "{}") {
                                                    var arrayDataString = body
                                                    if (JsonUtils.isJson(body)) {
                                                        arrayDataString = JSONObject(body).optString("data")
                                                    }
                                                    val argType = typeOf<Any?>().arguments.firstOrNull()?.type
                                                        ?: throw ParseException("typeOf return null")
                                                    val elementClass = if (argType.toString() != String::class.qualifiedName)
                                                        Class.forName(argType.toString()) else String::class.java
                                                    val type: ParameterizedType = Types.newParameterizedType(List::class.java, elementClass)
                                                    val adapter: JsonAdapter<Any> = MoshiProvider.moshi.adapter(type)
                                                    result = adapter.fromJson(arrayDataString)
                                                        ?: throw ParseException("moshi fromJson return null json: $arrayDataString")
                                                } else {
                                                    val argType = typeOf<Any?>().arguments.firstOrNull()?.type
                                                        ?: throw ParseException("typeOf return null")
                                                    val elementClass = if (argType.toString() != String::class.qualifiedName)
                                                        Class.forName(argType.toString()) else String::class.java
                                                    val type: ParameterizedType = Types.newParameterizedType(List::class.java, elementClass)
                                                    val adapter: JsonAdapter<Any> = MoshiProvider.moshi.adapter(type)
                                                    result = adapter.fromJson("[]")
                                                        ?: throw ParseException("moshi fromJson return null json: " + "[]")
                                                }
                                            } else {
                                                val adapter: JsonAdapter<Any> = MoshiProvider.moshi.adapter(Any::class.java)
                                                val json = JSONObject(body)
                                                // isNull is true both for a missing data field and
                                                // for a JSON-null one, and in either case the whole
                                                // body is decoded. For example, {"data":{"a":1}}
                                                // decodes {"a":1}, while {"data":null} decodes the
                                                // full body.
                                                val dataContent = if (!json.isNull("data")) {
                                                    json.optString("data")
                                                } else {
                                                    body
                                                }
                                                // A String target takes the extracted text verbatim,
                                                // without going through Moshi.
                                                if (Any::class.java == String::class.java) {
                                                    result = dataContent as Any
                                                } else {
                                                    result = adapter.fromJson(dataContent)
                                                        ?: throw ParseException("moshi fromJson return null content: $body")
                                                }
                                            }
                                        }
                                        Logger.d("okhttp result :$result")
                                    }
                                    // Resumes the suspended coroutine in uploadLog with the
                                    // decoded value.
                                    continuation.resume(result)
                                } catch (e: Exception) {
                                    // Every exception from the handler, decryption or parsing is
                                    // mapped and reported before it is handed to the coroutine.
                                    ErrorReporter.report(ErrorMapper.map(e))
                                    continuation.resumeWithException(e)
                                }
                            }
                        }

                        override fun onFailure(call: Call, e: IOException) {
                            Logger.d("networklog onFailure")
                            // A transport failure becomes NetworkException, and a null message is
                            // replaced with an empty string.
                            continuation.resumeWithException(NetworkException(e.message ?: ""))
                        }
                    })
                    // Cancelling the launched coroutine also cancels the in-flight HTTP call,
                    // skipping a call that is already cancelled.
                    continuation.invokeOnCancellation {
                        if (!call.isCanceled()) {
                            call.cancel()
                        }
                    }
                } catch (e: Exception) {
                    // Covers exceptions thrown while creating or enqueuing the call, before any
                    // callback has been registered.
                    continuation.resumeWithException(NetworkException(e.message ?: ""))
                }
            }
        }
    }
}
