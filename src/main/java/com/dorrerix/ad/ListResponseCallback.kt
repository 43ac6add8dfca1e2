/*
 * Turns the OkHttp response to the request made in getUsAd into a List<SplashAdItemEntity> and
 * resumes the suspended coroutine with that list or with an exception. Transport failures and
 * non-2xx codes other than 500 resume with a NetworkException at once; a 500 goes on only if its
 * body passes the error-body check. The body is read once and, when it is JSON, given to
 * ResponseHandler. It is then decoded either from a signed, encrypted envelope, when the request
 * options say encrypted, or from the plain body. Any exception raised while decoding is mapped,
 * reported through ErrorReporter and handed to the waiting coroutine.
 */
package com.dorrerix.ad

import com.squareup.moshi.Types
import com.dorrerix.ad.entity.SplashAdItemEntity
import com.dorrerix.security.SecurityUtil
import request.ApiRequest
import kotlinx.coroutines.CancellableContinuation
import logging.Logger
import network.NetworkException
import network.ServerException
import network.ErrorReporter
import network.ResponseHandler
import network.ParseException
import network.JsonUtils
import network.ErrorMapper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import app.util.MoshiProvider
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.reflect.KClass
import kotlin.reflect.typeOf

class ListResponseCallback(
    private val continuation: CancellableContinuation<List<SplashAdItemEntity>>,
    private val request: ApiRequest
) : Callback {
    /**
     * OkHttp calls this for connection errors, timeouts and cancellation. The IOException message,
     * or an empty string when there is none, becomes a NetworkException.
     */
    override fun onFailure(
        call: Call, e: IOException
    ) {
        Logger.d("networklog onFailure")
        continuation.resumeWithException(NetworkException(e.message ?: ""))
    }

    @Suppress("UNCHECKED_CAST")
    override fun onResponse(call: Call, response: Response) {
        Logger.d("networklog onResponse code: ${response.code}")
        val config = request.options
        Logger.d("networklog HandleResponseUtil handle code: ${response.code}")
        // Example: a 404 closes the response and resumes with a NetworkException that carries the
        // status message; 200 and 500 continue.
        if (!response.isSuccessful && response.code != 500) {
            response.close()
            continuation.resumeWithException(NetworkException(response.message))
            return
        }
        try {
            Logger.d("networklog handleResponse response code: ${response.code} body: ${response.body}")
            val url = response.request.url
            // string() reads the whole body and closes it, so the body can't be read again below;
            // a missing body becomes an empty string, which then raises a NetworkException.
            val bodyString = response.body?.string() ?: ""
            val resultClass: KClass<*> = List::class
            val result: List<SplashAdItemEntity>
            if (bodyString.isEmpty() && resultClass == Any::class) {
                result = Any() as List<SplashAdItemEntity>
            } else {
                if (bodyString.isEmpty()) {
                    throw NetworkException("response 数据为空")
                }
                // A 500 is only accepted when it carries a recognizable error body
                if (response.code == 500) {
                    // JSONObject is built only after isJson passes. A 500 whose body isn't JSON,
                    // or that hasErrorCode rejects, becomes a ServerException with code 500; if
                    // ResponseHandler.handle returns normally, the body is decoded like a success.
                    if (!JsonUtils.isJson(bodyString) || !ResponseHandler.hasErrorCode(JSONObject(bodyString))) {
                        throw ServerException("服务器错误", 500)
                    }
                    ResponseHandler.handle(bodyString, config.showError, url)
                } else if (JsonUtils.isJson(bodyString)) {
                    ResponseHandler.handle(bodyString, config.showError, url)
                }
                // config.encrypted picks between the signed envelope, with its sign and data
                // fields, and the plain body.
                result = if (config.encrypted) {
                    // Signed payload: verify, decrypt and match the request id
                    val json = JSONObject(bodyString)
                    val sign = json.optString("sign")
                    val securityData = json.optString("data")
                    if (!SecurityUtil.verifySignature(securityData, sign)) {
                        throw ServerException("服务器错误", 500)
                    }
                    val decrypted = JSONObject(SecurityUtil.decryptString(securityData))
                    // The decrypted payload must echo this request's requestId, so a payload meant
                    // for another request is refused as a server error.
                    if (decrypted.optString("qzRequestId") != config.requestId) {
                        throw ServerException("服务器错误", 500)
                    }
                    val data = decrypted.optString("data")
                    val parsed: List<SplashAdItemEntity>? = if (resultClass == List::class) {
                        // The element type comes from the reified List type. Its string form, the
                        // qualified class name, is loaded with Class.forName (String maps straight
                        // to String::class.java), and Moshi gets a List<element> parameterized
                        // type.
                        val elementType = typeOf<List<SplashAdItemEntity>?>().arguments.firstOrNull()?.type
                        if (elementType == null) {
                            null
                        } else {
                            val elementClass: Class<*> = if (elementType.toString() != String::class.qualifiedName)
                                Class.forName(elementType.toString()) else String::class.java
                            val type = Types.newParameterizedType(List::class.java, elementClass)
                            MoshiProvider.moshi.adapter<List<SplashAdItemEntity>>(type).fromJson(data)
                        }
                    } else {
                        val listClass = List::class.java as Class<List<SplashAdItemEntity>>
                        MoshiProvider.moshi.adapter(listClass).fromJson(data)
                    }
                    // A JSON null payload makes fromJson return null, which is turned into a
                    // ParseException.
                    parsed ?: throw ParseException("moshi fromJson return null json: $data")
                } else if (resultClass == Any::class) {
                    Any() as List<SplashAdItemEntity>
                } else if (resultClass == List::class) {
                    // Example: a body of "{}" is decoded as "[]" and yields an empty list, which
                    // getUsAd treats as nothing scheduled.
                    if (bodyString.isNotEmpty() && bodyString != "{}") {
                        // When the body is JSON, its data field holds the array; otherwise the
                        // body itself is taken as the array text.
                        val arrayDataString = if (JsonUtils.isJson(bodyString)) {
                            JSONObject(bodyString).optString("data")
                        } else {
                            bodyString
                        }
                        val elementType = typeOf<List<SplashAdItemEntity>>().arguments.firstOrNull()?.type
                            ?: throw ParseException("typeOf return null")
                        val elementClass: Class<*> = if (elementType.toString() != String::class.qualifiedName)
                            Class.forName(elementType.toString()) else String::class.java
                        val type = Types.newParameterizedType(List::class.java, elementClass)
                        // optString returns the data array as JSON text, so Moshi parses that text
                        // again into typed items.
                        MoshiProvider.moshi.adapter<List<SplashAdItemEntity>>(type).fromJson(arrayDataString)
                            ?: throw ParseException("moshi fromJson return null json: $arrayDataString")
                    } else {
                        val elementType = typeOf<List<SplashAdItemEntity>>().arguments.firstOrNull()?.type
                            ?: throw ParseException("typeOf return null")
                        val elementClass: Class<*> = if (elementType.toString() != String::class.qualifiedName)
                            Class.forName(elementType.toString()) else String::class.java
                        val type = Types.newParameterizedType(List::class.java, elementClass)
                        MoshiProvider.moshi.adapter<List<SplashAdItemEntity>>(type).fromJson("[]")
                            ?: throw ParseException("moshi fromJson return null json: []")
                    }
                } else {
                    val listClass = List::class.java as Class<List<SplashAdItemEntity>>
                    val adapter = MoshiProvider.moshi.adapter(listClass)
                    val json = JSONObject(bodyString)
                    val content = if (!json.isNull("data")) json.optString("data") else bodyString
                    val resultJavaClass: Class<*> = List::class.java
                    if (resultJavaClass == String::class.java) {
                        content as List<SplashAdItemEntity>
                    } else {
                        adapter.fromJson(content)
                            ?: throw ParseException("moshi fromJson return null content: $bodyString")
                    }
                }
                Logger.d("okhttp result :$result")
            }
            // Resumes the coroutine suspended in getUsAd with the decoded list.
            continuation.resume(result)
        } catch (e: Exception) {
            // Every failure inside the try, JSON and Moshi errors included, is reported in mapped
            // form and then delivered unchanged to the coroutine.
            ErrorReporter.report(ErrorMapper.map(e))
            continuation.resumeWithException(e)
        }
    }
}
