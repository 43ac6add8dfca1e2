/*
 * Turns the OkHttp response to the main splash request made in SplashManager.getAdConfig into one
 * SplashAdEntity and resumes the waiting coroutine with it. The status gate, the single body read,
 * the ResponseHandler pass and the encrypted-envelope check run in that order before decoding.
 * With encryption on, the decrypted inner data is decoded as one object; without it, the body's
 * data field, or the whole body, is decoded. Any exception along the way is mapped, reported and
 * passed to the coroutine instead of a result.
 */
package com.dorrerix.ad

import com.squareup.moshi.Types
import com.dorrerix.ad.entity.SplashAdEntity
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

class ResponseCallback(
    private val continuation: CancellableContinuation<SplashAdEntity>,
    private val request: ApiRequest
) : Callback {
    /**
     * Network-level failures, timeouts from the one-second client and cancellation all arrive here
     * as a NetworkException built from the IOException message.
     */
    override fun onFailure(
        call: Call, e: IOException
    ) {
        Logger.d("networklog onFailure")
        continuation.resumeWithException(NetworkException(e.message ?: ""))
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("networklog onResponse code: ${response.code}")
        val config = request.options
        Logger.d("networklog HandleResponseUtil handle code: ${response.code}")
        // Only 2xx responses and 500 go on; any other code, such as 404, closes the response and
        // resumes with the status message.
        if (!response.isSuccessful && response.code != 500) {
            response.close()
            continuation.resumeWithException(NetworkException(response.message))
            return
        }
        try {
            Logger.d("networklog handleResponse response code: ${response.code} body: ${response.body}")
            val url = response.request.url
            // Reading with string() consumes and closes the body; an absent body reads as empty
            // and then raises a NetworkException.
            val bodyString = response.body?.string() ?: ""
            val resultClass: KClass<*> = SplashAdEntity::class
            val result: SplashAdEntity
            if (bodyString.isEmpty() && resultClass == Any::class) {
                result = Any() as SplashAdEntity
            } else {
                if (bodyString.isEmpty()) {
                    throw NetworkException("response 数据为空")
                }
                // A 500 is only accepted when it carries a recognizable error body
                if (response.code == 500) {
                    // A 500 is kept only when its body is JSON and hasErrorCode accepts it;
                    // ResponseHandler.handle then sees it, and if handle returns normally decoding
                    // goes on as for a 200.
                    if (!JsonUtils.isJson(bodyString) || !ResponseHandler.hasErrorCode(JSONObject(bodyString))) {
                        throw ServerException("服务器错误", 500)
                    }
                    ResponseHandler.handle(bodyString, config.showError, url)
                } else if (JsonUtils.isJson(bodyString)) {
                    ResponseHandler.handle(bodyString, config.showError, url)
                }
                // The encrypted path verifies the outer data against sign, decrypts it and
                // requires the request's own requestId before it decodes the inner data field.
                result = if (config.encrypted) {
                    // Signed payload: verify, decrypt and match the request id
                    val json = JSONObject(bodyString)
                    val sign = json.optString("sign")
                    val securityData = json.optString("data")
                    if (!SecurityUtil.verifySignature(securityData, sign)) {
                        throw ServerException("服务器错误", 500)
                    }
                    val decrypted = JSONObject(SecurityUtil.decryptString(securityData))
                    if (decrypted.optString("qzRequestId") != config.requestId) {
                        throw ServerException("服务器错误", 500)
                    }
                    val data = decrypted.optString("data")
                    val parsed: SplashAdEntity? = if (resultClass == List::class) {
                        val elementType = typeOf<SplashAdEntity?>().arguments.firstOrNull()?.type
                        if (elementType == null) {
                            null
                        } else {
                            val elementClass: Class<*> = if (elementType.toString() != String::class.qualifiedName)
                                Class.forName(elementType.toString()) else String::class.java
                            val type = Types.newParameterizedType(List::class.java, elementClass)
                            MoshiProvider.moshi.adapter<SplashAdEntity>(type).fromJson(data)
                        }
                    } else {
                        // The inner data is decoded as a single SplashAdEntity object.
                        MoshiProvider.moshi.adapter(SplashAdEntity::class.java).fromJson(data)
                    }
                    // A JSON null inner payload yields null and becomes a ParseException.
                    parsed ?: throw ParseException("moshi fromJson return null json: $data")
                } else if (resultClass == Any::class) {
                    Any() as SplashAdEntity
                } else if (resultClass == List::class) {
                    if (bodyString.isNotEmpty() && bodyString != "{}") {
                        val arrayDataString = if (JsonUtils.isJson(bodyString)) {
                            JSONObject(bodyString).optString("data")
                        } else {
                            bodyString
                        }
                        val elementType = typeOf<SplashAdEntity>().arguments.firstOrNull()?.type
                            ?: throw ParseException("typeOf return null")
                        val elementClass: Class<*> = if (elementType.toString() != String::class.qualifiedName)
                            Class.forName(elementType.toString()) else String::class.java
                        val type = Types.newParameterizedType(List::class.java, elementClass)
                        MoshiProvider.moshi.adapter<SplashAdEntity>(type).fromJson(arrayDataString)
                            ?: throw ParseException("moshi fromJson return null json: $arrayDataString")
                    } else {
                        val elementType = typeOf<SplashAdEntity>().arguments.firstOrNull()?.type
                            ?: throw ParseException("typeOf return null")
                        val elementClass: Class<*> = if (elementType.toString() != String::class.qualifiedName)
                            Class.forName(elementType.toString()) else String::class.java
                        val type = Types.newParameterizedType(List::class.java, elementClass)
                        MoshiProvider.moshi.adapter<SplashAdEntity>(type).fromJson("[]")
                            ?: throw ParseException("moshi fromJson return null json: []")
                    }
                } else {
                    val adapter = MoshiProvider.moshi.adapter(SplashAdEntity::class.java)
                    val json = JSONObject(bodyString)
                    // Example: {"data":{...}} decodes just the data object; when data is missing
                    // or JSON null, the whole body is decoded. A non-JSON body makes JSONObject
                    // throw, which ends in the catch.
                    val content = if (!json.isNull("data")) json.optString("data") else bodyString
                    val resultJavaClass: Class<*> = SplashAdEntity::class.java
                    if (resultJavaClass == String::class.java) {
                        content as SplashAdEntity
                    } else {
                        // A content of JSON null makes the adapter return null, turned here into a
                        // ParseException.
                        adapter.fromJson(content)
                            ?: throw ParseException("moshi fromJson return null content: $bodyString")
                    }
                }
                Logger.d("okhttp result :$result")
            }
            // Hands the entity to getAdConfig, which applies adInterval and calls showAd.
            continuation.resume(result)
        } catch (e: Exception) {
            // The mapped form goes to ErrorReporter, while the coroutine gets the exception
            // unchanged; in getAdConfig that failure ends in goMain.
            ErrorReporter.report(ErrorMapper.map(e))
            continuation.resumeWithException(e)
        }
    }

}
