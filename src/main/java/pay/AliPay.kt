/*
 * Wraps the Alipay payment flow for one Activity: it posts a preorder to the server, requests a
 * signed payment entity for that order, then hands the entity's orderInfo to the Alipay SDK's
 * PayTask. createPreorder and createPayEntity each turn an OkHttp enqueue into a suspend call by
 * passing a CancellableContinuation to a Callback class; that class validates the HTTP status,
 * optionally decrypts and checks the payload, parses it with Moshi, and resumes the coroutine.
 * paySafe ties the steps together and falls back to a toast when the Alipay app is absent. The
 * only mutable state is webPayEnabled, which paySafe reads to choose that fallback.
 */
package pay

import config.AppSettings
import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.squareup.moshi.Types
import com.dorrerix.alipay.entity.AliPayEntity
import com.dorrerix.alipay.entity.PayOrderEntity
import com.dorrerix.security.SecurityUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import logging.Logger
import network.NetworkException
import network.ServerException
import network.ErrorMapper
import network.JsonUtils
import network.ErrorReporter
import network.ParseException
import network.ResponseHandler
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import app.util.isPackageInstalled
import request.ApiRequest
import request.RequestParams
import request.PostRequest
import result.PayResult
import app.util.MoshiProvider
import app.util.showLongToast
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.reflect.typeOf

class AliPay(private val activity: Activity) {

    /**
     * Read only by paySafe: when the Alipay app is not installed, true routes to payByQrCode and
     * false shows an install prompt. Defaults to false, so the install prompt is the default.
     */
    var webPayEnabled = false

    /**
     * 检测是否安装支付宝
     */
    fun isAlipayInstalled() : Boolean {
        // Returns true if either of the two package names is installed; a single match is enough.
        return activity.isPackageInstalled("com.eg.android.AlipayGphone") || activity.isPackageInstalled("hk.alipay.wallet")
    }

    /**
     * Suspends until PayResponseCallback resumes the continuation with a parsed AliPayEntity or
     * with an exception; the request is sent asynchronously, so the calling thread is not blocked.
     */
    @Suppress("TooGenericExceptionCaught", "SwallowedException", "UNCHECKED_CAST")
    suspend fun createPayEntity(orderNo: String, payChannel: String, url: String): AliPayEntity = suspendCancellableCoroutine { cont ->
        val baseUrl = if(!url.isNullOrEmpty()) url else getBaseUrl()
        // Example: with no url given, the request goes to AppSettings.baseUrl() +
        // "/goods/order".
        val apiRequest: ApiRequest = PostRequest(
            RequestParams(
                "$baseUrl/order",
                mapOf(
                    "orderNo" to orderNo,
                    "payChannel" to payChannel
                ),
                true,
                false
            )
        )

        // newCall or enqueue can throw before any callback is registered; the catch turns that
        // failure into a NetworkException so the coroutine is still resumed.
        try {
            val call = apiRequest.newCall()
            // The unchecked cast lets the callback resume with Any?; the value it resumes with
            // becomes this function's AliPayEntity result, so the callback must resume only with
            // that type or an exception.
            call.enqueue(PayResponseCallback(cont as CancellableContinuation<Any?>, apiRequest))

            // If the coroutine is cancelled while the request is in flight, the OkHttp call is
            // cancelled as well; OkHttp then reports the cancellation through onFailure.
            cont.invokeOnCancellation {
                if (!call.isCanceled()) {
                    call.cancel()
                }
            }
        } catch (e: Exception) {
            val exception = NetworkException(e.message ?: "")
            cont.resumeWithException(exception)
        }
    }

    /**
     * Runs on an OkHttp worker thread and is the only place that resumes the continuation from
     * createPayEntity. Every branch of onFailure and onResponse ends in either resume or
     * resumeWithException.
     */
    class PayResponseCallback(val cont: CancellableContinuation<Any?>, val apiRequest: ApiRequest) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Logger.d("networklog onFailure")
            // Transport errors such as timeouts or refused connections arrive here; a null message
            // becomes an empty string.
            val exception = NetworkException(e.message ?: "")
            cont.resumeWithException(exception)
        }

        override fun onResponse(call: Call, response: Response) {
            Logger.d("networklog onResponse code: ${response.code}")
            val responseHandler = ResponseHandler
            val apiConfig = apiRequest.options
            Logger.d("networklog HandleResponseUtil handle code: ${response.code}")
            // Status 500 is let through on purpose so that a JSON error body from the server can
            // be passed to ResponseHandler; any other non-2xx status goes to the else branch at
            // the bottom.
            if (response.isSuccessful || response.code == 500) {
                try {
                    Logger.d("networklog handleResponse response code: ${response.code} body: ${response.body}")
                    val url = response.request.url
                    // string() consumes the body, so content is the only copy of it; a missing
                    // body is treated the same as an empty one.
                    val content = response.body?.string() ?: ""
                    // Compares the fixed AliPayEntity class with Any; the result decides whether
                    // an empty body may be accepted as a placeholder object.
                    val isGenericType = AliPayEntity::class == Any::class

                    var result: Any? = null
                    if (content.isEmpty() && isGenericType) {
                        result = Any() as AliPayEntity
                    } else {
                        // An empty body with a concrete target type is rejected before any JSON
                        // parsing is attempted.
                        if (content.isEmpty()) {
                            throw NetworkException("response 数据为空")
                        }
                        if (response.code == 500) {
                            // For a 500, the body must be JSON that ResponseHandler recognises as
                            // carrying an error code; a 500 with an HTML page or plain text
                            // becomes ServerException("服务器错误", 500) instead.
                            if (JsonUtils.isJson(content) && responseHandler.hasErrorCode(JSONObject(content))) {
                                responseHandler.handle(content, apiConfig.showError, url)
                            } else {
                                throw ServerException("服务器错误", 500)
                            }
                        } else {
                            if (JsonUtils.isJson(content)) {
                                // Successful responses are also passed through ResponseHandler
                                // when they are JSON, so business-level error codes inside a 200
                                // body are handled in the same way as in a 500.
                                responseHandler.handle(content, apiConfig.showError, url)
                            }
                        }

                        // Encrypted responses carry an encrypted string in "data". Once decrypted,
                        // that string is itself JSON holding "qzRequestId" and an inner "data"
                        // field.
                        if (apiConfig.encrypted) {
                            val originContent = JSONObject(content).optString("data")
                            val securityContent = SecurityUtil.decryptString(originContent)
                            Logger.d("networklog  security content: $securityContent")
                            val securityJson = JSONObject(securityContent)
                            val qzRequestId = securityJson.optString("qzRequestId")
                            // Ties the response to this request. For example, if the decrypted
                            // qzRequestId is "r1" while options.requestId is "r2", the response is
                            // rejected with a 500 ServerException. A missing qzRequestId becomes
                            // an empty string through optString, and is rejected unless requestId
                            // is also empty.
                            if (qzRequestId != apiConfig.requestId) {
                                throw ServerException("服务器错误", 500)
                            }
                            val dataContent = securityJson.optString("data")
                            val moshi = MoshiProvider.createMoshi()
                            if (AliPayEntity::class == List::class) {
                                // 包装处理
                                val typeArguments = typeOf<AliPayEntity>().arguments
                                // When no type argument can be read, result stays null, and the
                                // null check after this block turns that into a ParseException.
                                val firstType = typeArguments.firstOrNull()?.type ?: run { result = null; null }
                                if (firstType != null) {
                                    // The element class is resolved from the type's string form:
                                    // String is matched by its qualified name, and any other type
                                    // is loaded with Class.forName, which throws if the string is
                                    // not a loadable class name.
                                    val elementClass = if (firstType.toString() == String::class.qualifiedName) {
                                        String::class.java
                                    } else {
                                        Class.forName(firstType.toString())
                                    }
                                    val parameterizedType =
                                        Types.newParameterizedType(List::class.java, elementClass)
                                    val adapter = moshi.adapter<Any>(parameterizedType)
                                    result = adapter.fromJson(dataContent)
                                }
                            } else {
                                // 非包装处理
                                val adapter =
                                    moshi.adapter(AliPayEntity::class.java)
                                // Parses the decrypted inner "data" string directly into
                                // AliPayEntity using the shared Moshi instance.
                                result = adapter.fromJson(dataContent)
                            }
                            // Moshi returns null for a JSON literal null, so a body whose data is
                            // null ends here as a ParseException rather than resuming with null.
                            if (result == null) throw ParseException(
                                "moshi fromJson return null json: $dataContent"
                            )
                        } else {
                            // Unencrypted bodies are dispatched on the target class; with
                            // AliPayEntity as the target, the else branch does the parsing.
                            when (AliPayEntity::class) {
                                Any::class -> result = Any() as AliPayEntity
                                List::class -> {
                                    // An empty object "{}" is treated as an empty list, and the
                                    // typed adapter is run on "[]" so the result still has the
                                    // list type.
                                    if (content.isEmpty() || content == "{}") {
                                        // 包装处理
                                        val typeArguments = typeOf<AliPayEntity>().arguments
                                        val firstType = typeArguments.firstOrNull()?.type ?: throw ParseException("typeOf return null")
                                        val elementClass = if (firstType.toString() == String::class.qualifiedName) {
                                            String::class.java
                                        } else {
                                            Class.forName(firstType.toString())
                                        }
                                        val parameterizedType = Types.newParameterizedType(List::class.java, elementClass)
                                        val adapter = MoshiProvider.createMoshi().adapter<Any>(parameterizedType)
                                        result = adapter.fromJson("[]")
                                        if (result == null) throw ParseException("moshi fromJson return null json: []")
                                    } else {
                                        // A JSON body is unwrapped to its "data" field, while
                                        // non-JSON text is parsed as-is.
                                        val realContent = if (JsonUtils.isJson(content)) {
                                            JSONObject(content).optString("data")
                                        } else {
                                            content
                                        }
                                        val firstType = typeOf<AliPayEntity>().arguments.firstOrNull()?.type ?: throw ParseException("typeOf return null")
                                        val elementClass = if (firstType.toString() == String::class.qualifiedName) {
                                            String::class.java
                                        } else {
                                            Class.forName(firstType.toString())
                                        }
                                        val parameterizedType = Types.newParameterizedType(List::class.java, elementClass)
                                        val adapter = MoshiProvider.createMoshi().adapter<Any>(parameterizedType)
                                        result = adapter.fromJson(realContent)
                                        if (result == null) throw ParseException("moshi fromJson return null json: $realContent")
                                    }
                                }
                                else -> {
                                    val adapter = MoshiProvider.createMoshi().adapter(AliPayEntity::class.java)
                                    val json = JSONObject(content)
                                    // isNull is true both for a missing "data" key and for an
                                    // explicit JSON null. For example,
                                    // {"code":0,"data":{"orderInfo":"x"}} yields the inner object
                                    // text, while {"orderInfo":"x"} is parsed whole. JSONObject
                                    // throws on a non-object body, and that exception reaches the
                                    // catch below.
                                    val realContent = if (json.isNull("data")) {
                                        content
                                    } else {
                                        // optString on a nested object returns its JSON text,
                                        // which Moshi then parses.
                                        json.optString("data")
                                    }
                                    result = if (AliPayEntity::class.java == String::class.java) {
                                        realContent as AliPayEntity
                                    } else {
                                        adapter.fromJson(realContent)
                                    }
                                    if (result == null) throw ParseException("moshi fromJson return null content: $content")
                                }
                            }
                        }
                        // The parsed entity is written to the debug log, including any order
                        // string it holds.
                        Logger.d("okhttp result :$result")
                    }

                    // The result is resumed only after all parsing and checks have passed.
                    cont.resume(result)
                } catch (ex: Exception) {
                    // Every failure inside the try, including ResponseHandler errors, decryption
                    // failures and Moshi errors, is first reported through ErrorMapper and
                    // ErrorReporter, and then rethrown to the suspended caller unchanged.
                    ErrorReporter.report(ErrorMapper.map(ex))
                    cont.resumeWithException(ex)
                }
            } else {
                // The body is closed here because it is never read on this path; the exception
                // carries only the HTTP status message.
                response.close()
                cont.resumeWithException(NetworkException(response.message))
            }
        }
    }

    @Suppress("TooGenericExceptionCaught")
    suspend fun pay(orderNo: String, url: String = ""): PayResult {
        // Fetches the signed payment entity with the fixed channel "alipay_app"; any network or
        // parse failure propagates out of pay before PayTask is created.
        val payEntity = createPayEntity(orderNo, "alipay_app", url)

        // payV2 blocks until the Alipay flow finishes, so it runs on the IO dispatcher rather than
        // on the caller's thread, which is often the main thread.
        val map = withContext(Dispatchers.IO) {
            val alipay = PayTask(activity)
            val result = alipay.payV2(payEntity.orderInfo, true)
            result
        }
        // PayResult is built from the raw result map that PayTask returns; interpreting its status
        // is left to PayResult.
        return PayResult(map)
    }

    /**
     * 先下预订单,已安装支付宝则走 App 支付,否则提示安装或走扫码支付
     */
    @Suppress("TooGenericExceptionCaught")
    suspend fun paySafe(goodsId: String, price: Double, isLandScape: Boolean = false, url: String = ""): PayResult {
        // The order number used for payment comes from the preorder response, so a preorder
        // failure throws before any install check or payment UI appears.
        val payEntity = createPreorder(goodsId, url = url)
        val orderNo = payEntity.orderNo
        val isPayAppInstalled = isAlipayInstalled()
        // For example, if the app is installed, pay runs regardless of webPayEnabled; if the app
        // is missing and webPayEnabled is false, the user sees "请先安装支付宝" and gets an empty
        // PayResult. price and isLandScape are forwarded only on the QR-code path.
        return if(isPayAppInstalled) {
            pay(orderNo, url)
        } else if(!webPayEnabled) {
            activity.showLongToast("请先安装支付宝")
            PayResult()
        } else {
            payByQrCode(orderNo, price, isLandScape, url)
        }
    }

    @Suppress("TooGenericExceptionCaught")
    suspend fun payByQrCode(orderNo: String, cost: Double, isLandScape: Boolean = false, url: String = ""): PayResult {
        // Shows the toast and returns a default PayResult without any network call.
        activity.showLongToast("暂不支持支付宝扫码支付")
        return PayResult()
    }

    /**
     * Mirrors createPayEntity but posts to "/order/preorder" and resolves to a PayOrderEntity
     * through OrderResponseCallback.
     */
    @Suppress("TooGenericExceptionCaught", "SwallowedException", "UNCHECKED_CAST")
    suspend fun createPreorder(goodsId: String, amount: Int = 1, url: String = ""): PayOrderEntity = suspendCancellableCoroutine { cont ->
        val baseUrl = if(!url.isNullOrEmpty()) url else getBaseUrl()
        // The request body sends goodsId together with amount, which defaults to 1 item. With no
        // url given, the target is AppSettings.baseUrl() + "/goods/order/preorder".
        val apiRequest: ApiRequest = PostRequest(
            RequestParams(
                "$baseUrl/order/preorder",
                mapOf(
                    "goodsId" to goodsId,
                    "amount" to amount
                ),
                true,
                false
            )
        )

        try {
            val call = apiRequest.newCall()
            // The same unchecked cast as in createPayEntity: the callback must resume only with a
            // PayOrderEntity or an exception.
            call.enqueue(OrderResponseCallback(cont as CancellableContinuation<Any?>, apiRequest))

            // Cancelling the caller, for example when the screen's scope ends, also cancels the
            // preorder HTTP call.
            cont.invokeOnCancellation {
                if (!call.isCanceled()) {
                    call.cancel()
                }
            }
        } catch (e: Exception) {
            val exception = NetworkException(e.message ?: "")
            cont.resumeWithException(exception)
        }
    }

    /**
     * Follows the same status, decryption, request-id and parsing steps as PayResponseCallback,
     * with PayOrderEntity as the target type. A change to response handling must be made in both
     * classes to keep the two requests consistent.
     */
    class OrderResponseCallback(val cont: CancellableContinuation<Any?>, val apiRequest: ApiRequest) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Logger.d("networklog onFailure")
            val exception = NetworkException(e.message ?: "")
            cont.resumeWithException(exception)
        }

        override fun onResponse(call: Call, response: Response) {
            Logger.d("networklog onResponse code: ${response.code}")
            val responseHandler = ResponseHandler
            val apiConfig = apiRequest.options
            Logger.d("networklog HandleResponseUtil handle code: ${response.code}")
            // As in PayResponseCallback, a 500 proceeds so that a JSON error body can reach
            // ResponseHandler.
            if (response.isSuccessful || response.code == 500) {
                try {
                    Logger.d("networklog handleResponse response code: ${response.code} body: ${response.body}")
                    val url = response.request.url
                    val content = response.body?.string() ?: ""
                    val isGenericType = PayOrderEntity::class == Any::class

                    var result: Any? = null
                    if (content.isEmpty() && isGenericType) {
                        result = Any() as PayOrderEntity
                    } else {
                        if (content.isEmpty()) {
                            throw NetworkException("response 数据为空")
                        }
                        if (response.code == 500) {
                            if (JsonUtils.isJson(content) && responseHandler.hasErrorCode(JSONObject(content))) {
                                responseHandler.handle(content, apiConfig.showError, url)
                            } else {
                                throw ServerException("服务器错误", 500)
                            }
                        } else {
                            if (JsonUtils.isJson(content)) {
                                responseHandler.handle(content, apiConfig.showError, url)
                            }
                        }

                        // The decrypted qzRequestId must equal this preorder request's
                        // options.requestId, or the response is rejected as a 500 ServerException.
                        if (apiConfig.encrypted) {
                            val originContent = JSONObject(content).optString("data")
                            val securityContent = SecurityUtil.decryptString(originContent)
                            Logger.d("networklog  security content: $securityContent")
                            val securityJson = JSONObject(securityContent)
                            val qzRequestId = securityJson.optString("qzRequestId")
                            if (qzRequestId != apiConfig.requestId) {
                                throw ServerException("服务器错误", 500)
                            }
                            val dataContent = securityJson.optString("data")
                            val moshi = MoshiProvider.createMoshi()
                            if (PayOrderEntity::class == List::class) {
                                // 包装处理
                                val typeArguments = typeOf<PayOrderEntity>().arguments
                                val firstType = typeArguments.firstOrNull()?.type ?: run { result = null; null }
                                if (firstType != null) {
                                    val elementClass = if (firstType.toString() == String::class.qualifiedName) {
                                        String::class.java
                                    } else {
                                        Class.forName(firstType.toString())
                                    }
                                    val parameterizedType =
                                        Types.newParameterizedType(List::class.java, elementClass)
                                    val adapter = moshi.adapter<Any>(parameterizedType)
                                    result = adapter.fromJson(dataContent)
                                }
                            } else {
                                // 非包装处理
                                val adapter =
                                    moshi.adapter(PayOrderEntity::class.java)
                                // The decrypted inner "data" is parsed as PayOrderEntity; orderNo
                                // from this object feeds pay in paySafe.
                                result = adapter.fromJson(dataContent)
                            }
                            if (result == null) throw ParseException(
                                "moshi fromJson return null json: $dataContent"
                            )
                        } else {
                            when (PayOrderEntity::class) {
                                Any::class -> result = Any() as PayOrderEntity
                                List::class -> {
                                    if (content.isEmpty() || content == "{}") {
                                        // 包装处理
                                        val typeArguments = typeOf<PayOrderEntity>().arguments
                                        val firstType = typeArguments.firstOrNull()?.type ?: throw ParseException("typeOf return null")
                                        val elementClass = if (firstType.toString() == String::class.qualifiedName) {
                                            String::class.java
                                        } else {
                                            Class.forName(firstType.toString())
                                        }
                                        val parameterizedType = Types.newParameterizedType(List::class.java, elementClass)
                                        val adapter = MoshiProvider.createMoshi().adapter<Any>(parameterizedType)
                                        result = adapter.fromJson("[]")
                                        if (result == null) throw ParseException("moshi fromJson return null json: []")
                                    } else {
                                        val realContent = if (JsonUtils.isJson(content)) {
                                            JSONObject(content).optString("data")
                                        } else {
                                            content
                                        }
                                        val firstType = typeOf<PayOrderEntity>().arguments.firstOrNull()?.type ?: throw ParseException("typeOf return null")
                                        val elementClass = if (firstType.toString() == String::class.qualifiedName) {
                                            String::class.java
                                        } else {
                                            Class.forName(firstType.toString())
                                        }
                                        val parameterizedType = Types.newParameterizedType(List::class.java, elementClass)
                                        val adapter = MoshiProvider.createMoshi().adapter<Any>(parameterizedType)
                                        result = adapter.fromJson(realContent)
                                        if (result == null) throw ParseException("moshi fromJson return null json: $realContent")
                                    }
                                }
                                else -> {
                                    val adapter = MoshiProvider.createMoshi().adapter(PayOrderEntity::class.java)
                                    val json = JSONObject(content)
                                    // Bodies with a non-null "data" field are unwrapped, and all
                                    // other bodies are parsed whole into PayOrderEntity.
                                    val realContent = if (json.isNull("data")) {
                                        content
                                    } else {
                                        json.optString("data")
                                    }
                                    result = if (PayOrderEntity::class.java == String::class.java) {
                                        realContent as PayOrderEntity
                                    } else {
                                        adapter.fromJson(realContent)
                                    }
                                    if (result == null) throw ParseException("moshi fromJson return null content: $content")
                                }
                            }
                        }
                        Logger.d("okhttp result :$result")
                    }

                    // Resumes with the parsed PayOrderEntity, which completes createPreorder.
                    cont.resume(result)
                } catch (ex: Exception) {
                    // Failures are reported and then rethrown to paySafe's caller, so a failed
                    // preorder never reaches the payment step.
                    ErrorReporter.report(ErrorMapper.map(ex))
                    cont.resumeWithException(ex)
                }
            } else {
                // Closes the unread body for statuses other than 2xx and 500 before failing with
                // the status message.
                response.close()
                cont.resumeWithException(NetworkException(response.message))
            }
        }
    }

    fun getBaseUrl(): String {
        // The default prefix for both requests, used whenever the caller passes an empty url.
        return AppSettings.baseUrl() + "/goods"
    }

}
