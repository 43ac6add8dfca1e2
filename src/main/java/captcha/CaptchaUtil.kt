/*
 * Requests a captcha challenge for a scene and delivers the resulting ticket to a callback.
 * captcha signs a parameter map and posts it to the init endpoint. suspendCancellableCoroutine
 * turns OkHttp's enqueue callback into a suspending result. The returned type then picks the path:
 * type 0 hands the ticket over directly, type 1 runs verify, which posts a second request and
 * passes its ticket on, and type 4 opens a web view activity with the returned URL. Both requests
 * share one response pipeline: status filtering, error-body handling through ResponseHandler,
 * optional signature and request-id checks on an encrypted payload, then Moshi parsing. The
 * object-wide state is usePrimaryEnv, which picks the host label, and successCallback, which the
 * web page path relies on.
 */
package captcha

import android.content.Context
import android.content.Intent
import app.util.MoshiProvider
import com.squareup.moshi.Types
import com.dorrerix.sdk.common.captha.entity.CaptchaInitEntity
import com.dorrerix.sdk.common.captha.entity.CaptchaVerifyEntity
import com.dorrerix.sdk.common.captha.web.SecurityWebViewActivity
import com.dorrerix.security.SecurityUtil
import config.AppSettings
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.Logger
import network.ResponseHandler
import network.JsonUtils
import network.NetworkException
import network.ErrorReporter
import network.ParseException
import network.ServerException
import network.ErrorMapper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import request.PostRequest
import request.RequestParams
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.reflect.typeOf

object CaptchaUtil {
    const val logTag = "CaptchaUtilLog"
    /**
     * Only this object can change it and nothing here does, so getEnvName returns "alpha" and
     * every request goes to the alpha host label.
     */
    private var usePrimaryEnv = true

    fun getEnvName() = if (usePrimaryEnv) "alpha" else "beta"

    /**
     * Two switches pick the host: AppSettings.isTest() chooses between the security-d and security
     * prefixes, and getEnvName supplies the middle label. The result ends in a slash, so endpoint
     * paths such as captcha/init are appended without a separator.
     */
    fun getBaseUrl() = if (AppSettings.isTest()) "https://security-d.${getEnvName()}.example/" else "https://security.${getEnvName()}.example/"

    /**
     * Suspends until the init request finishes, and for type 1 until verify finishes too;
     * exceptions from either request propagate to the caller. It returns without calling success
     * when type 0 carries an empty ticket, when type 4 has no URL, or when type is any other
     * value.
     */
    suspend fun captcha(context: Context, scene: String, params: String = "", success: (ticket: String) -> Unit) {
        // Only the web page (type 4) hands its ticket back through this shared callback, so a
        // second page captcha started before the first finishes takes the first one's ticket.
        successCallback = success
        // Mutable because sign is added after the other fields have been signed.
        val paramMap = mutableMapOf<String, String>()
        paramMap["scene"] = scene
        // The millisecond timestamp is part of the signed fields, so two calls for the same scene
        // produce different signs.
        paramMap["timestamp"] = System.currentTimeMillis().toString()
        // An empty params string leaves the key out of the map entirely, so it is neither signed
        // nor sent.
        if (params.isNotEmpty()) {
            paramMap["params"] = params
        }
        val signResult: String = SecurityUtil.signParams(paramMap)
        Logger.log("$logTag signResult :$signResult  ${Thread.currentThread().name}")
        // Added only after signResult is computed, so the sign is never part of its own input.
        paramMap["sign"] = signResult
        Logger.log("$logTag,captcha 1")
        val request = PostRequest(RequestParams(getBaseUrl() + "captcha/init", paramMap, true, false))
        // Bridges the asynchronous enqueue to the coroutine. The continuation is completed by
        // onResponse with a value or a parse error, by onFailure, or by the outer catch when
        // setting up the call throws.
        val initEntity = suspendCancellableCoroutine<CaptchaInitEntity> { continuation ->
            try {
                val call = request.newCall()
                call.enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        Logger.log("networklog onResponse code: " + response.code)
                        val requestInfo = request.options
                        Logger.log("networklog HandleResponseUtil handle code: " + response.code)
                        // Any non-2xx status other than 500 fails at once with the HTTP reason
                        // phrase. For example, a 404 closes the response without reading the body
                        // and resumes with NetworkException, while a 500 falls through to the body
                        // checks below.
                        if (!response.isSuccessful && response.code != 500) {
                            response.close()
                            continuation.resumeWithException(NetworkException(response.message))
                        } else {
                            try {
                                // Logs the body object, not its text. The text is read once on the
                                // next lines, because an OkHttp body can be consumed only once.
                                Logger.log("networklog handleResponse response code: " + response.code + " body: " + response.body)
                                val url = response.request.url
                                // A missing body becomes an empty string, which then fails with
                                // NetworkException just below.
                                val body = response.body?.string() ?: ""
                                val isAnyType = CaptchaInitEntity::class == Any::class
                                val result: Any?
                                if (body.isEmpty() && isAnyType) {
                                    result = Any() as CaptchaInitEntity
                                } else {
                                    if (body.isEmpty()) {
                                        throw NetworkException("response \u6570\u636e\u4e3a\u7a7a")
                                    }
                                    // a 500 response is only accepted when it carries a readable error body
                                    if (response.code == 500) {
                                        // Once the error-code check passes, handle receives the
                                        // body, the request's showError flag and the URL. If it
                                        // returns normally, parsing continues with the same body.
                                        if (!JsonUtils.isJson(body) || !ResponseHandler.hasErrorCode(JSONObject(body))) {
                                            throw ServerException("\u670d\u52a1\u5668\u9519\u8bef", 500)
                                        }
                                        ResponseHandler.handle(body, requestInfo.showError, url)
                                    } else if (JsonUtils.isJson(body)) {
                                        ResponseHandler.handle(body, requestInfo.showError, url)
                                    }
                                    if (requestInfo.encrypted) {
                                        // signed and encrypted payload: verify the sign and the request id before parsing
                                        val json = JSONObject(body)
                                        // optString yields an empty string for a missing key, so a
                                        // body lacking sign or data still reaches verifySignature
                                        // instead of throwing here.
                                        val sign = json.optString("sign")
                                        val securityData = json.optString("data")
                                        if (!SecurityUtil.verifySignature(securityData, sign)) {
                                            throw ServerException("\u670d\u52a1\u5668\u9519\u8bef", 500)
                                        }
                                        val decrypted = JSONObject(SecurityUtil.decryptString(securityData))
                                        // The decrypted object must echo the request id kept in
                                        // the request options. A reply carrying another request's
                                        // id is rejected with the same ServerException as a bad
                                        // signature.
                                        if (decrypted.optString("qzRequestId") != requestInfo.requestId) {
                                            throw ServerException("\u670d\u52a1\u5668\u9519\u8bef", 500)
                                        }
                                        // The entity is parsed from the inner data field of the
                                        // decrypted object, not from the decrypted object itself.
                                        val data = decrypted.optString("data")
                                        if (CaptchaInitEntity::class == List::class) {
                                            val itemType = typeOf<CaptchaInitEntity>().arguments.first().type
                                            if (itemType == null) {
                                                result = null
                                            } else {
                                                val itemClass = if (itemType.toString() != String::class.qualifiedName) Class.forName(itemType.toString()) else String::class.java
                                                result = MoshiProvider.moshi.adapter<List<Any>>(Types.newParameterizedType(List::class.java, itemClass)).fromJson(data)
                                            }
                                        } else {
                                            // If data holds the JSON literal null, Moshi returns
                                            // null and the check below turns that into
                                            // ParseException.
                                            result = MoshiProvider.moshi.adapter(CaptchaInitEntity::class.java).fromJson(data)
                                        }
                                        if (result == null) {
                                            throw ParseException("moshi fromJson return null json: " + data)
                                        }
                                    } else {
                                        val entityClass = CaptchaInitEntity::class
                                        if (entityClass == Any::class) {
                                            result = Any() as CaptchaInitEntity
                                        } else if (entityClass == List::class) {
                                            if (body.isNotEmpty() && body != "{}") {
                                                val arrayDataString = if (JsonUtils.isJson(body)) JSONObject(body).optString("data") else body
                                                val itemType = typeOf<CaptchaInitEntity>().arguments.first().type
                                                    ?: throw ParseException("typeOf return null")
                                                val itemClass = if (itemType.toString() != String::class.qualifiedName) Class.forName(itemType.toString()) else String::class.java
                                                result = MoshiProvider.moshi.adapter<List<Any>>(Types.newParameterizedType(List::class.java, itemClass)).fromJson(arrayDataString)
                                                    ?: throw ParseException("moshi fromJson return null json: " + arrayDataString)
                                            } else {
                                                val itemType = typeOf<CaptchaInitEntity>().arguments.first().type
                                                    ?: throw ParseException("typeOf return null")
                                                val itemClass = if (itemType.toString() != String::class.qualifiedName) Class.forName(itemType.toString()) else String::class.java
                                                result = MoshiProvider.moshi.adapter<List<Any>>(Types.newParameterizedType(List::class.java, itemClass)).fromJson("[]")
                                                    ?: throw ParseException("moshi fromJson return null json: []")
                                            }
                                        } else {
                                            val adapter = MoshiProvider.moshi.adapter(CaptchaInitEntity::class.java)
                                            val json = JSONObject(body)
                                            // Unwraps an envelope. For {"data":{"type":0}}, data
                                            // is present and not null, so its string form
                                            // {"type":0} is parsed. When data is absent or JSON
                                            // null, the whole body is parsed as the entity.
                                            val content = if (!json.isNull("data")) json.optString("data") else body
                                            if (CaptchaInitEntity::class.java == String::class.java) {
                                                result = content as CaptchaInitEntity
                                            } else {
                                                // A null from Moshi becomes ParseException, and its
                                                // message carries the whole body rather than only
                                                // the data part.
                                                result = adapter.fromJson(content)
                                                    ?: throw ParseException("moshi fromJson return null content: " + body)
                                            }
                                        }
                                    }
                                    Logger.log("okhttp result :" + result)
                                }
                                // Completes the suspended captcha call with the parsed entity;
                                // execution continues at the type switch below.
                                continuation.resume(result as CaptchaInitEntity)
                            } catch (e: Exception) {
                                // Any failure while reading or parsing is reported through
                                // ErrorMapper and ErrorReporter. This includes the ServerException
                                // and ParseException thrown above and JSONException from malformed
                                // text. The same exception then resumes the coroutine, so captcha
                                // rethrows it.
                                ErrorReporter.report(ErrorMapper.map(e))
                                continuation.resumeWithException(e)
                            }
                        }
                    }

                    override fun onFailure(call: Call, e: IOException) {
                        Logger.log("networklog onFailure")
                        // Transport failures are wrapped as NetworkException, which keeps only the
                        // message text; a null message becomes an empty string.
                        continuation.resumeWithException(NetworkException(e.message ?: ""))
                    }
                })
                // Cancelling the coroutine also cancels the in-flight HTTP call, and the
                // isCanceled check skips a repeat cancel. The hook is registered after enqueue, so
                // the call already exists when it runs.
                continuation.invokeOnCancellation {
                    if (!call.isCanceled()) {
                        call.cancel()
                    }
                }
            } catch (e: Exception) {
                // Reached when building the call, enqueuing it or registering the cancel hook
                // throws synchronously. The original exception type is replaced by
                // NetworkException.
                continuation.resumeWithException(NetworkException(e.message ?: ""))
            }
        }
        // Values other than 0, 1 and 4 match no branch, so captcha returns normally and no ticket
        // is produced.
        when (initEntity.type) {
            0 -> {
                // With an empty ticket the function returns silently and success is never called.
                if (initEntity.ticket.isNotEmpty()) {
                    success(initEntity.ticket)
                }
            }
            1 -> {
                // rawContent is passed as recognizeContent and is decrypted inside verify before
                // being sent.
                verify(initEntity.captchaId, initEntity.rawContent, success)
            }
            4 -> {
                val webViewUrl = initEntity.rawContent
                // An empty URL returns without opening the page, so neither success nor
                // successCallback will be invoked for this call.
                if (webViewUrl.isEmpty()) return
                val intent = Intent(context, SecurityWebViewActivity::class.java)
                // The URL travels to SecurityWebViewActivity under this extra key. A ticket from
                // that page can reach the caller only through successCallback, which was set at
                // the start of captcha.
                intent.putExtra("extra_web_view_url", webViewUrl)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Public and shared by all callers; the default is a no-op. captcha overwrites it on every
     * call, including types 0 and 1, which deliver their ticket through success directly.
     */
    var successCallback: (ticket: String) -> Unit = { }

    /**
     * Second step for type 1: posts captchaId and the decrypted recognizeContent to the verify
     * endpoint, then passes the returned ticket to success. Unlike the init request, its
     * parameters carry no timestamp or sign.
     */
    private suspend fun verify(captchaId: String, recognizeContent: String, success: (ticket: String) -> Unit) {
        Logger.log("$logTag,verify start")
        // Decryption runs before the request is built, so if decryptString throws, verify fails
        // before any network call is made.
        val paramMap = mapOf(
                "captchaId" to captchaId,
                "recognizeContent" to recognizeContent.let { SecurityUtil.decryptString(it) }
        )
        Logger.log("$logTag,verify 1")
        val request = PostRequest(RequestParams(getBaseUrl() + "captcha/verify", paramMap, true, false))
        // Runs the same response pipeline as the init request; only the target type
        // CaptchaVerifyEntity differs. A change to one copy must be mirrored in the other so both
        // steps check responses alike.
        val verifyEntity = suspendCancellableCoroutine<CaptchaVerifyEntity> { continuation ->
            try {
                val call = request.newCall()
                call.enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        Logger.log("networklog onResponse code: " + response.code)
                        val requestInfo = request.options
                        Logger.log("networklog HandleResponseUtil handle code: " + response.code)
                        // As in init, a non-2xx status other than 500 fails without reading the
                        // body, and a 500 must carry a JSON error code.
                        if (!response.isSuccessful && response.code != 500) {
                            response.close()
                            continuation.resumeWithException(NetworkException(response.message))
                        } else {
                            try {
                                Logger.log("networklog handleResponse response code: " + response.code + " body: " + response.body)
                                val url = response.request.url
                                // The body text is read only once here and reused by every check
                                // below.
                                val body = response.body?.string() ?: ""
                                val isAnyType = CaptchaVerifyEntity::class == Any::class
                                val result: Any?
                                if (body.isEmpty() && isAnyType) {
                                    result = Any() as CaptchaVerifyEntity
                                } else {
                                    if (body.isEmpty()) {
                                        throw NetworkException("response \u6570\u636e\u4e3a\u7a7a")
                                    }
                                    // a 500 response is only accepted when it carries a readable error body
                                    if (response.code == 500) {
                                        if (!JsonUtils.isJson(body) || !ResponseHandler.hasErrorCode(JSONObject(body))) {
                                            throw ServerException("\u670d\u52a1\u5668\u9519\u8bef", 500)
                                        }
                                        ResponseHandler.handle(body, requestInfo.showError, url)
                                    } else if (JsonUtils.isJson(body)) {
                                        ResponseHandler.handle(body, requestInfo.showError, url)
                                    }
                                    if (requestInfo.encrypted) {
                                        // signed and encrypted payload: verify the sign and the request id before parsing
                                        val json = JSONObject(body)
                                        val sign = json.optString("sign")
                                        val securityData = json.optString("data")
                                        // A signature mismatch or a foreign request id both end in
                                        // ServerException, which the catch below reports before
                                        // failing verify.
                                        if (!SecurityUtil.verifySignature(securityData, sign)) {
                                            throw ServerException("\u670d\u52a1\u5668\u9519\u8bef", 500)
                                        }
                                        val decrypted = JSONObject(SecurityUtil.decryptString(securityData))
                                        if (decrypted.optString("qzRequestId") != requestInfo.requestId) {
                                            throw ServerException("\u670d\u52a1\u5668\u9519\u8bef", 500)
                                        }
                                        val data = decrypted.optString("data")
                                        if (CaptchaVerifyEntity::class == List::class) {
                                            val itemType = typeOf<CaptchaVerifyEntity>().arguments.first().type
                                            if (itemType == null) {
                                                result = null
                                            } else {
                                                val itemClass = if (itemType.toString() != String::class.qualifiedName) Class.forName(itemType.toString()) else String::class.java
                                                result = MoshiProvider.moshi.adapter<List<Any>>(Types.newParameterizedType(List::class.java, itemClass)).fromJson(data)
                                            }
                                        } else {
                                            result = MoshiProvider.moshi.adapter(CaptchaVerifyEntity::class.java).fromJson(data)
                                        }
                                        if (result == null) {
                                            throw ParseException("moshi fromJson return null json: " + data)
                                        }
                                    } else {
                                        val entityClass = CaptchaVerifyEntity::class
                                        if (entityClass == Any::class) {
                                            result = Any() as CaptchaVerifyEntity
                                        } else if (entityClass == List::class) {
                                            if (body.isNotEmpty() && body != "{}") {
                                                val arrayDataString = if (JsonUtils.isJson(body)) JSONObject(body).optString("data") else body
                                                val itemType = typeOf<CaptchaVerifyEntity>().arguments.first().type
                                                    ?: throw ParseException("typeOf return null")
                                                val itemClass = if (itemType.toString() != String::class.qualifiedName) Class.forName(itemType.toString()) else String::class.java
                                                result = MoshiProvider.moshi.adapter<List<Any>>(Types.newParameterizedType(List::class.java, itemClass)).fromJson(arrayDataString)
                                                    ?: throw ParseException("moshi fromJson return null json: " + arrayDataString)
                                            } else {
                                                val itemType = typeOf<CaptchaVerifyEntity>().arguments.first().type
                                                    ?: throw ParseException("typeOf return null")
                                                val itemClass = if (itemType.toString() != String::class.qualifiedName) Class.forName(itemType.toString()) else String::class.java
                                                result = MoshiProvider.moshi.adapter<List<Any>>(Types.newParameterizedType(List::class.java, itemClass)).fromJson("[]")
                                                    ?: throw ParseException("moshi fromJson return null json: []")
                                            }
                                        } else {
                                            val adapter = MoshiProvider.moshi.adapter(CaptchaVerifyEntity::class.java)
                                            val json = JSONObject(body)
                                            // The verify reply is unwrapped the same way: the data
                                            // field when present and not null, otherwise the whole
                                            // body.
                                            val content = if (!json.isNull("data")) json.optString("data") else body
                                            if (CaptchaVerifyEntity::class.java == String::class.java) {
                                                result = content as CaptchaVerifyEntity
                                            } else {
                                                result = adapter.fromJson(content)
                                                    ?: throw ParseException("moshi fromJson return null content: " + body)
                                            }
                                        }
                                    }
                                    Logger.log("okhttp result :" + result)
                                }
                                continuation.resume(result as CaptchaVerifyEntity)
                            } catch (e: Exception) {
                                // The mapped error is reported, and the original exception resumes
                                // verify; from there it propagates up through captcha.
                                ErrorReporter.report(ErrorMapper.map(e))
                                continuation.resumeWithException(e)
                            }
                        }
                    }

                    override fun onFailure(call: Call, e: IOException) {
                        Logger.log("networklog onFailure")
                        continuation.resumeWithException(NetworkException(e.message ?: ""))
                    }
                })
                continuation.invokeOnCancellation {
                    if (!call.isCanceled()) {
                        call.cancel()
                    }
                }
            } catch (e: Exception) {
                // Setup failures of the verify call surface as NetworkException, just as for the
                // init call.
                continuation.resumeWithException(NetworkException(e.message ?: ""))
            }
        }
        // Reached only after verify parsed successfully; a failure has already thrown out of the
        // suspension above.
        Logger.log("$logTag,verify 2")
        // The ticket goes to this flow's own callback. If the verify request throws, the callback
        // is not called and the exception propagates out of captcha.
        success(verifyEntity.ticket)
    }
}
