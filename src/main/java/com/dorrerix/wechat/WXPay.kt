/*
 * Runs the WeChat Pay flow against a goods endpoint: it creates a preorder, then either creates an
 * app order and passes its signed fields to WXManager, or creates a native order, shows a QR code
 * screen and polls the order status. Every HTTP call goes through execute, which turns an OkHttp
 * callback into a suspending call and parses the body with Moshi into the reified result type.
 * QrCorePayLifecycleObserver keeps the order number, owner and url between polls, checks every 3
 * seconds and posts a success PayEvent once the order is paid. Each public suspend method first
 * calls WXManager.checkInitialized.
 */
package com.dorrerix.wechat

import config.AppSettings
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import com.squareup.moshi.Types
import com.dorrerix.security.SecurityUtil
import com.dorrerix.wechat.entity.PayOrderEntity
import com.dorrerix.wechat.entity.QRCodePayEntity
import com.dorrerix.wechat.entity.WXPayEntity
import com.dorrerix.wechat.qrcore.QRCodePayActivity
import event.PayEvent
import java.io.IOException
import java.util.Timer
import kotlin.reflect.typeOf
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.Logger
import network.ParseException
import network.ResponseHandler
import network.ErrorReporter
import network.NetworkException
import network.ServerException
import network.JsonUtils
import network.ErrorMapper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import request.ApiRequest
import request.GetRequest
import request.PostRequest
import request.RequestParams
import app.util.MoshiProvider
import app.util.launchSafe

class WXPay {

    /**
     * Its onStart and onDestroy run only after it is added as an observer to a Lifecycle; the
     * timer itself runs whether or not that has happened.
     */
    inner class QrCorePayLifecycleObserver : LifecycleObserver {

        /**
         * Non-null means polling is active: startPolling checks it to avoid a second timer, and
         * onStart checks it to decide whether to query at once.
         */
        private var timer: Timer? = null

        /**
         * Set by startPolling and read on every check; while it is still null, checkPayStatus
         * launches nothing.
         */
        private var lifecycleOwner: LifecycleOwner? = null
        private var orderNo: String = ""
        /**
         * An empty url makes queryQrCodePayStatus fall back to buildGoodsUrl.
         */
        private var url: String = ""

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            Logger.d("QrCorePayLifecycleObserver onDestroy")
            // Cancels the timer so no more status queries start after the owner is destroyed.
            stopPolling()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onStart() {
            Logger.d("QrCorePayLifecycleObserver onStart")
            // Coming back to the foreground, for example after the QR code screen, queries once
            // right away instead of waiting up to 3 seconds for the next tick.
            if (timer != null) {
                checkPayStatus()
            }
        }

        /**
         * Called from the timer thread and from onStart. The query runs in the owner's
         * lifecycleScope, so it depends on that owner still being alive. An unpaid result does
         * nothing, and the next tick asks again.
         */
        private fun checkPayStatus() {
            Logger.d("QrCorePayLifecycleObserver check $orderNo $lifecycleOwner")
            lifecycleOwner?.lifecycleScope?.launchSafe {
                val entity = queryQrCodePayStatus(orderNo, url)
                Logger.d("QrCorePayLifecycleObserver checkQRPayStatus $entity")
                // Only a paid status ends polling. It posts the success event first and then stops
                // the timer, so the event is posted once per paid check.
                if (entity.isPaid) {
                    EventBus.getDefault().post(PayEvent.paySuccess())
                    stopPolling()
                }
            }
        }

        /**
         * The fields are updated even when a timer already exists, so a second call moves the
         * running timer to the new order instead of adding one. The first check comes 3000 ms
         * after the first call, then every 3000 ms.
         */
        fun startPolling(orderNo: String, lifecycleOwner: LifecycleOwner, url: String) {
            this@QrCorePayLifecycleObserver.orderNo = orderNo
            this@QrCorePayLifecycleObserver.lifecycleOwner = lifecycleOwner
            this@QrCorePayLifecycleObserver.url = url
            if (timer == null) {
                timer = kotlin.concurrent.timer(initialDelay = 3000L, period = 3000L) {
                    checkPayStatus()
                }
            }
        }

        /**
         * Clearing the reference lets a later startPolling create a fresh timer and makes onStart
         * skip its check.
         */
        fun stopPolling() {
            timer?.cancel()
            timer = null
        }
    }

    /**
     * The default base for all order endpoints, used when a caller passes an empty url.
     */
    fun buildGoodsUrl() = AppSettings.baseUrl() + "/goods"

    /**
     * 发起请求并解析响应
     */
    private suspend inline fun <reified T> execute(request: ApiRequest): T =
        suspendCancellableCoroutine { continuation ->
            try {
                // The callback below resumes the continuation once on each path: HTTP failure,
                // parse success or failure, or transport failure.
                val call = request.newCall()
                call.enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        Logger.d("networklog onResponse code: " + response.code)
                        val config = request.options
                        Logger.d("networklog HandleResponseUtil handle code: " + response.code)
                        // Any non-2xx status except 500 fails here with the HTTP message. A 500
                        // falls through so that a JSON error body can still go to
                        // ResponseHandler.
                        if (!response.isSuccessful && response.code != 500) {
                            // The body is never read on this path, so the response is closed here.
                            response.close()
                            continuation.resumeWith(Result.failure(NetworkException(response.message)))
                        } else {
                            try {
                                Logger.d("networklog handleResponse response code: " + response.code + " body: " + response.body)
                                val url = response.request.url
                                // The body can be read only once, so it is kept in a local
                                // variable. It is a var because the List branch may replace it
                                // with its data field.
                                var body = response.body?.string() ?: ""
                                val isAnyType = T::class == Any::class
                                // Only a result type of Any accepts an empty body. Any other type
                                // with an empty body fails with NetworkException.
                                val result: T = if (body.isEmpty() && isAnyType) {
                                    Any() as T
                                } else {
                                    if (body.isEmpty()) {
                                        throw NetworkException("response \u6570\u636e\u4e3a\u7a7a")
                                    }
                                    if (response.code == 500) {
                                        // A 500 is kept only when the body is JSON and
                                        // ResponseHandler finds an error code in it; anything else
                                        // becomes ServerException with code 500.
                                        if (!JsonUtils.isJson(body) || !ResponseHandler.hasErrorCode(JSONObject(body))) {
                                            throw ServerException("\u670d\u52a1\u5668\u9519\u8bef", 500)
                                        }
                                        // Both 500 bodies and JSON 2xx bodies pass through
                                        // ResponseHandler with the request's showError flag and
                                        // url. If it returns normally, parsing goes on with the
                                        // same body.
                                        ResponseHandler.handle(body, config.showError, url)
                                    } else if (JsonUtils.isJson(body)) {
                                        ResponseHandler.handle(body, config.showError, url)
                                    }
                                    val parsed: T = if (config.encrypted) {
                                        // 校验签名后解密，并核对请求 id
                                        val json = JSONObject(body)
                                        // An encrypted body looks like {"sign": ..., "data": ...}.
                                        // The signature is checked over the still-encrypted data
                                        // string.
                                        val sign = json.optString("sign")
                                        val securityData = json.optString("data")
                                        if (!SecurityUtil.verifySignature(securityData, sign)) {
                                            throw ServerException("\u670d\u52a1\u5668\u9519\u8bef", 500)
                                        }
                                        val decrypted = JSONObject(SecurityUtil.decryptString(securityData))
                                        // The decrypted payload must carry the same qzRequestId as
                                        // this request, so a reply meant for another request is
                                        // rejected.
                                        if (decrypted.optString("qzRequestId") != config.requestId) {
                                            throw ServerException("\u670d\u52a1\u5668\u9519\u8bef", 500)
                                        }
                                        val data = decrypted.optString("data")
                                        val moshi = MoshiProvider.moshi
                                        val value: T? = if (T::class == List::class) {
                                            // The element type comes from the reified type
                                            // argument. For T = List<String> it resolves to
                                            // String::class.java; for any other element type, the
                                            // class is looked up by its name.
                                            val type = typeOf<T>().arguments.first().type
                                            if (type == null) {
                                                // A type argument with no concrete type yields null
                                                // here, which then ends in the ParseException below.
                                                null
                                            } else {
                                                val clazz: Class<*> = if (type.toString() != String::class.qualifiedName) {
                                                    Class.forName(type.toString())
                                                } else {
                                                    String::class.java
                                                }
                                                moshi.adapter<T>(Types.newParameterizedType(List::class.java, clazz)).fromJson(data)
                                            }
                                        } else {
                                            moshi.adapter(T::class.java).fromJson(data)
                                        }
                                        value ?: throw ParseException("moshi fromJson return null json: $data")
                                    } else {
                                        val kClass = T::class
                                        if (kClass == Any::class) {
                                            Any() as T
                                        } else if (kClass == List::class) {
                                            // A body of exactly {} gives an empty list through the
                                            // else branch.
                                            if (body.isNotEmpty() && body != "{}") {
                                                if (JsonUtils.isJson(body)) {
                                                    // When JsonUtils.isJson accepts the body, the list
                                                    // is taken from its data field; otherwise the whole
                                                    // body is parsed as a JSON array.
                                                    body = JSONObject(body).optString("data")
                                                }
                                                val arrayDataString = body
                                                val type = typeOf<T>().arguments.first().type
                                                    ?: throw ParseException("typeOf return null")
                                                val clazz: Class<*> = if (type.toString() != String::class.qualifiedName) {
                                                    Class.forName(type.toString())
                                                } else {
                                                    String::class.java
                                                }
                                                MoshiProvider.moshi.adapter<T>(Types.newParameterizedType(List::class.java, clazz))
                                                    .fromJson(arrayDataString)
                                                    ?: throw ParseException("moshi fromJson return null json: $arrayDataString")
                                            } else {
                                                val type = typeOf<T>().arguments.first().type
                                                    ?: throw ParseException("typeOf return null")
                                                val clazz: Class<*> = if (type.toString() != String::class.qualifiedName) {
                                                    Class.forName(type.toString())
                                                } else {
                                                    String::class.java
                                                }
                                                // Parsing "[]" builds an empty list typed to the
                                                // requested element class.
                                                MoshiProvider.moshi.adapter<T>(Types.newParameterizedType(List::class.java, clazz))
                                                    .fromJson("[]")
                                                    ?: throw ParseException("moshi fromJson return null json: " + "[]")
                                            }
                                        } else {
                                            val adapter = MoshiProvider.moshi.adapter(T::class.java)
                                            val json = JSONObject(body)
                                            // Uses data when that field is present and not null,
                                            // otherwise the whole body. For example,
                                            // {"data":{"orderNo":"A1"}} parses {"orderNo":"A1"},
                                            // while {"orderNo":"A1"} parses as it is.
                                            val content = if (!json.isNull("data")) {
                                                json.optString("data")
                                            } else {
                                                body
                                            }
                                            // A String result gets the raw content text without
                                            // going through Moshi.
                                            if (T::class.java == String::class.java) {
                                                content as T
                                            } else {
                                                adapter.fromJson(content)
                                                    ?: throw ParseException("moshi fromJson return null content: $body")
                                            }
                                        }
                                    }
                                    Logger.d("okhttp result :$parsed")
                                    parsed
                                }
                                continuation.resumeWith(Result.success(result))
                            } catch (e: Exception) {
                                // Every exception thrown while reading or parsing is reported once
                                // through ErrorMapper, and the original exception is then passed
                                // to the caller.
                                ErrorReporter.report(ErrorMapper.map(e))
                                continuation.resumeWith(Result.failure(e))
                            }
                        }
                    }

                    override fun onFailure(call: Call, e: IOException) {
                        Logger.d("networklog onFailure")
                        // Transport failures always reach the caller as NetworkException, with an
                        // empty message when the IOException has none.
                        continuation.resumeWith(Result.failure(NetworkException(e.message ?: "")))
                    }
                })
                // Cancelling the coroutine also cancels the OkHttp call, so a response that
                // arrives late is not parsed.
                continuation.invokeOnCancellation {
                    if (!call.isCanceled()) {
                        call.cancel()
                    }
                }
            } catch (e: Exception) {
                // Exceptions thrown while building or enqueuing the call become NetworkException
                // with the same message.
                continuation.resumeWith(Result.failure(NetworkException(e.message ?: "")))
            }
        }

    /**
     * 查询二维码支付结果
     */
    suspend fun queryQrCodePayStatus(orderNo: String, url: String): QRCodePayEntity {
        // Sends a GET to {base}/order/{orderNo}/status and parses the reply into QRCodePayEntity,
        // whose isPaid drives the polling.
        WXManager.checkInitialized()
        val usingUrl = url.ifEmpty { buildGoodsUrl() }
        return execute(
            GetRequest(RequestParams(usingUrl + "/order/${orderNo}/status", emptyMap(), true, false))
        )
    }

    /**
     * 创建订单
     */
    suspend fun createWxOrder(orderNo: String, payChannel: String, url: String): WXPayEntity {
        // Sends a POST to {base}/order. pay uses channel "wxpay" and reads the app payment fields
        // from the reply; payWithQrCore uses "wxpay_native" and reads codeUrl.
        WXManager.checkInitialized()
        val usingUrl = url.ifEmpty { buildGoodsUrl() }
        return execute(
            PostRequest(
                RequestParams(
                    usingUrl + "/order",
                    mapOf("orderNo" to orderNo, "payChannel" to payChannel),
                    true,
                    false
                )
            )
        )
    }

    suspend fun pay(orderNo: String, url: String = "") {
        WXManager.checkInitialized()
        // Creating the order comes first, so a failed request throws before
        // WXManager.sendPayRequest is called. The outcome of the payment is not returned here.
        val entity = createWxOrder(orderNo, "wxpay", url)
        WXManager.sendPayRequest(
            entity.appId,
            entity.partnerId,
            entity.prepayId,
            entity.nonceStr,
            entity.timeStamp,
            entity.packageValue,
            entity.sign
        )
    }

    suspend fun paySafe(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        qrCorePayLifecycleObserver: QrCorePayLifecycleObserver,
        goodsId: String,
        price: Double,
        isLandScape: Boolean = false,
        url: String = ""
    ) {
        WXManager.checkInitialized()
        // The preorder supplies the orderNo that both payment paths use. Its amount stays at the
        // default of 1.
        val orderNo = createPreorder(goodsId, url = url).orderNo
        // Uses the in-app payment when WXManager reports WeChat as installed; otherwise falls back
        // to the QR code. price is only used on the QR path.
        if (WXManager.isWxInstalled()) {
            pay(orderNo, url)
        } else {
            payWithQrCore(
                context,
                lifecycleOwner,
                qrCorePayLifecycleObserver,
                orderNo,
                price,
                isLandScape,
                url
            )
        }
    }

    suspend fun payWithQrCore(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        qrCorePayLifecycleObserver: QrCorePayLifecycleObserver,
        orderNo: String, cost: Double, isLandScape: Boolean = false, url: String = ""
    ) {
        WXManager.checkInitialized()
        // If the order request fails, it throws before polling starts or the screen opens.
        val entity = createWxOrder(orderNo, "wxpay_native", url)
        // Polling starts before the QR code screen opens, so the onStart check on return already
        // has a running timer and the current orderNo.
        qrCorePayLifecycleObserver.startPolling(orderNo, lifecycleOwner, url)
        QRCodePayActivity.start(context, cost, entity.codeUrl, isLandScape)
    }

    /**
     * 创建预订单
     */
    suspend fun createPreorder(goodsId: String, amount: Int = 1, url: String = ""): PayOrderEntity {
        // Sends a POST to {base}/order/preorder with goodsId and amount, and returns the order
        // whose orderNo paySafe passes on.
        WXManager.checkInitialized()
        val usingUrl = url.ifEmpty { buildGoodsUrl() }
        return execute(
            PostRequest(
                RequestParams(
                    usingUrl + "/order/preorder",
                    mapOf("goodsId" to goodsId, "amount" to amount),
                    true,
                    false
                )
            )
        )
    }
}
