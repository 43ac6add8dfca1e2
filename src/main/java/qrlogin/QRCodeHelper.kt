/*
 * Fetches a signed QR-code request from the backend, then hands its nonceStr, timestamp and
 * signature to the DiffDevOAuth API, which later reports the QR image, scans and the final auth
 * result. getQRCode calls stop first. It then launches a coroutine on the Main dispatcher that
 * runs the HTTP POST on IO, turning the OkHttp callback into a suspend call whose result either
 * starts auth or ends the coroutine with an exception. The OAuthListener passes the image and
 * failures to the registered QRCodeCallback and posts a successful code as a LoginEvent on
 * EventBus. scope and job are shared state that stop clears, and callBack is read only when the
 * SDK reports, so it must be set before those events arrive.
 */
package qrlogin

import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener
import com.dorrerix.security.SecurityUtil
import com.dorrerix.wechat.WXManager
import com.dorrerix.wechat.entity.WXQRCodeEntity
import event.LoginEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import logging.Logger
import org.greenrobot.eventbus.EventBus
import network.ErrorReporter
import network.ParseException
import network.NetworkException
import network.ResponseHandler
import network.ServerException
import network.ErrorMapper
import network.JsonUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import com.squareup.moshi.Types
import request.ApiRequest
import request.RequestParams
import request.PostRequest
import app.util.MoshiProvider
import app.util.launchSafe
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.reflect.KClass
import kotlin.reflect.typeOf

class QRCodeHelper {
    /**
     * Replaced on every getQRCode call and set to null by stop. It is only used to launch the job.
     */
    private var scope: CoroutineScope? = null
    /**
     * This is the running fetch-and-auth coroutine. Cancelling it also cancels a pending OkHttp
     * call through invokeOnCancellation.
     */
    private var job: Job? = null
    /**
     * Read lazily inside the listener, so a callback set after getQRCode still receives later
     * events.
     */
    private var callBack: QRCodeCallback? = null

    fun getQRCode() {
        // Cancels the previous job and detaches the SDK before a new flow starts, so an earlier
        // flow's fetch does not go on to call auth.
        stop()

        // The result may be null. In that case the backend request still runs, but the safe call
        // below skips auth.
        val api = DiffDevOAuthFactory.getDiffDevOAuth()
        scope = CoroutineScope(Dispatchers.Main)
        job = scope!!.launchSafe {
            // Suspends until the OkHttp callback resumes the continuation. A resumeWithException
            // is rethrown here, so api.auth is not reached when the request fails.
            val entity = withContext(Dispatchers.IO) {
                // The same apiRequest supplies the options read in onResponse, so response
                // handling follows this request's own settings.
                val apiRequest: ApiRequest = PostRequest(
                    RequestParams("/login/wx/qrcode/signature", emptyMap(), true, false)
                )
                // Every path below must resume the continuation exactly once. Resuming an active
                // continuation twice throws, and never resuming leaves the coroutine suspended.
                suspendCancellableCoroutine<WXQRCodeEntity> { continuation ->
                    try {
                        val call = apiRequest.newCall()
                        call.enqueue(object : Callback {
                            override fun onResponse(call: Call, response: Response) {
                                Logger.d("networklog onResponse code: ${response.code}")
                                val config = apiRequest.options
                                Logger.d("networklog HandleResponseUtil handle code: ${response.code}")
                                // HTTP 500 is allowed through so its body can be inspected for an
                                // error code. Any other non-2xx status fails at once with the
                                // status message: for example, 404 leads to a NetworkException,
                                // while 500 goes on to body inspection.
                                if (!response.isSuccessful && response.code != 500) {
                                    // The body is never read on this path, so it is closed here to
                                    // release the connection.
                                    response.close()
                                    continuation.resumeWithException(NetworkException(response.message))
                                } else {
                                    try {
                                        Logger.d("networklog handleResponse response code: ${response.code} body: ${response.body}")
                                        val url = response.request.url
                                        // string() reads and consumes the body. A missing body
                                        // becomes an empty string, which the check below turns
                                        // into a NetworkException.
                                        val content = response.body?.string() ?: ""
                                        val entityClass: KClass<*> = WXQRCodeEntity::class
                                        val isAny = entityClass == Any::class
                                        val result: Any?
                                        if (content.isEmpty() && isAny) {
                                            result = Any() as WXQRCodeEntity
                                        } else {
                                            if (content.isEmpty()) {
                                                throw NetworkException("response 数据为空")
                                            }
                                            if (response.code == 500) {
                                                // A 500 is only processed when its body is JSON that
                                                // carries an error code. A non-JSON 500 page, or
                                                // JSON without a code, becomes ServerException(500).
                                                if (!JsonUtils.isJson(content) || !ResponseHandler.hasErrorCode(JSONObject(content))) {
                                                    throw ServerException("服务器错误", 500)
                                                }
                                                ResponseHandler.handle(content, config.showError, url)
                                            } else if (JsonUtils.isJson(content)) {
                                                // ResponseHandler.handle runs on every JSON body
                                                // before decoding. A non-JSON 2xx body skips it and
                                                // goes straight to decoding.
                                                ResponseHandler.handle(content, config.showError, url)
                                            }
                                            if (config.encrypted) {
                                                // signed and encrypted payload: verify, decrypt and match the request id
                                                val json = JSONObject(content)
                                                val sign = json.optString("sign")
                                                val securityData = json.optString("data")
                                                // The signature is checked over the still-encrypted
                                                // data string before decryption. A bad signature and
                                                // a wrong request id both surface as the same
                                                // ServerException(500), so the caller cannot tell
                                                // them apart.
                                                if (!SecurityUtil.verifySignature(securityData, sign)) {
                                                    throw ServerException("服务器错误", 500)
                                                }
                                                val dataJson = JSONObject(SecurityUtil.decryptString(securityData))
                                                // Comparing qzRequestId with this request's id
                                                // rejects a decrypted payload that was issued for a
                                                // different request.
                                                if (dataJson.optString("qzRequestId") != config.requestId) {
                                                    throw ServerException("服务器错误", 500)
                                                }
                                                // The decrypted envelope holds the entity JSON as a
                                                // string under data, and Moshi decodes that string.
                                                val data = dataJson.optString("data")
                                                result = if (entityClass == List::class) {
                                                    val argType = typeOf<WXQRCodeEntity>().arguments.firstOrNull()?.type
                                                    if (argType == null) {
                                                        null
                                                    } else {
                                                        val itemClass = if (argType.toString() != String::class.qualifiedName)
                                                            Class.forName(argType.toString()) else String::class.java
                                                        val type = Types.newParameterizedType(List::class.java, itemClass)
                                                        MoshiProvider.moshi.adapter<Any>(type).fromJson(data)
                                                    }
                                                } else {
                                                    MoshiProvider.moshi.adapter(WXQRCodeEntity::class.java).fromJson(data)
                                                }
                                                // If fromJson returns null, for example for the
                                                // literal JSON null, this is treated as a parse
                                                // failure rather than passed on.
                                                if (result == null) {
                                                    throw ParseException("moshi fromJson return null json: $data")
                                                }
                                            } else {
                                                if (entityClass == Any::class) {
                                                    result = Any() as WXQRCodeEntity
                                                } else if (entityClass == List::class) {
                                                    if (content.isNotEmpty() && content != "{}") {
                                                        var arrayDataString = content
                                                        if (JsonUtils.isJson(content)) {
                                                            arrayDataString = JSONObject(content).optString("data")
                                                        }
                                                        val argType = typeOf<WXQRCodeEntity>().arguments.firstOrNull()?.type
                                                            ?: throw ParseException("typeOf return null")
                                                        val itemClass = if (argType.toString() != String::class.qualifiedName)
                                                            Class.forName(argType.toString()) else String::class.java
                                                        val type = Types.newParameterizedType(List::class.java, itemClass)
                                                        result = MoshiProvider.moshi.adapter<Any>(type).fromJson(arrayDataString)
                                                            ?: throw ParseException("moshi fromJson return null json: $arrayDataString")
                                                    } else {
                                                        val argType = typeOf<WXQRCodeEntity>().arguments.firstOrNull()?.type
                                                            ?: throw ParseException("typeOf return null")
                                                        val itemClass = if (argType.toString() != String::class.qualifiedName)
                                                            Class.forName(argType.toString()) else String::class.java
                                                        val type = Types.newParameterizedType(List::class.java, itemClass)
                                                        result = MoshiProvider.moshi.adapter<Any>(type).fromJson("[]")
                                                            ?: throw ParseException("moshi fromJson return null json: []")
                                                    }
                                                } else {
                                                    // Unencrypted bodies may wrap the entity under data.
                                                    // If data is missing or JSON null, the whole body is
                                                    // decoded instead. For example,
                                                    // {"data":{"nonceStr":"a"}} decodes the inner
                                                    // object, while {"nonceStr":"a"} is decoded as it
                                                    // stands.
                                                    val adapter = MoshiProvider.moshi.adapter(WXQRCodeEntity::class.java)
                                                    // A body that is not JSON throws here, and the catch
                                                    // below reports it and fails the continuation.
                                                    val json = JSONObject(content)
                                                    val data = if (!json.isNull("data")) {
                                                        json.optString("data")
                                                    } else {
                                                        content
                                                    }
                                                    result = if (entityClass.java == String::class.java) {
                                                        data as WXQRCodeEntity
                                                    } else {
                                                        // A null result from Moshi is turned into a
                                                        // ParseException that includes the raw content, so
                                                        // the coroutine fails instead of receiving null.
                                                        adapter.fromJson(data)
                                                            ?: throw ParseException("moshi fromJson return null content: $content")
                                                    }
                                                }
                                            }
                                            Logger.d("okhttp result :$result")
                                        }
                                        // The cast is needed because result is typed Any? so that
                                        // all branches can share it.
                                        continuation.resume(result as WXQRCodeEntity)
                                    } catch (e: Exception) {
                                        ErrorReporter.report(ErrorMapper.map(e))
                                        continuation.resumeWithException(e)
                                    }
                                }
                            }

                            // Transport failures arrive here as an IOException and are wrapped in
                            // a NetworkException that keeps only the message. After a cancel, this
                            // resume on the already cancelled continuation is ignored.
                            override fun onFailure(call: Call, e: IOException) {
                                Logger.d("networklog onFailure")
                                continuation.resumeWithException(NetworkException(e.message ?: ""))
                            }
                        })
                        // Registered after enqueue. Cancelling the job cancels the HTTP call; the
                        // isCanceled check avoids cancelling it a second time.
                        continuation.invokeOnCancellation {
                            if (!call.isCanceled()) {
                                call.cancel()
                            }
                        }
                    } catch (e: Exception) {
                        // Catches failures from newCall or enqueue themselves, which happen before
                        // any OkHttp callback exists.
                        continuation.resumeWithException(NetworkException(e.message ?: ""))
                    }
                }
            }
            // Starts the SDK's QR session with the backend-issued nonceStr, timestamp and
            // signature. Results arrive through the listener, possibly long after this coroutine
            // has finished.
            api?.auth(WXManager.appId, "snsapi_userinfo", entity.nonceStr,
                entity.timestamp, entity.signature, object : OAuthListener {
                    // An OK result with a non-null code posts LoginEvent and returns; network and
                    // timeout errors report their own message instead of the final one.
                    override fun onAuthFinish(errCode: OAuthErrCode?, code: String?) {
                        // The auth code is logged only as a mask, never in clear text.
                        Logger.tag("OAuthListener").i("onAuthFinish,OAuthErrCode->$errCode ,authCode->${if (code != null) "***" else null}")
                        val msg = when (errCode) {
                            OAuthErrCode.WechatAuth_Err_OK -> {
                                if (null != code) {
                                    EventBus.getDefault().post(LoginEvent(code))
                                    Logger.tag("OAuthListener").i("登录成功,code=***")
                                    return
                                }
                                "登录成功,code=$code"
                            }
                            OAuthErrCode.WechatAuth_Err_NetworkErr -> {
                                // Network and timeout errors call onFailure here with their own
                                // message. The check at the end skips these two codes, so each
                                // error produces exactly one onFailure call.
                                callBack?.onFailure("登录失败,网络错误")
                                "登录失败,网络错误"
                            }
                            // Decode errors, cancel and normal errors only set the log message
                            // here. The user-facing message comes from the final check.
                            OAuthErrCode.WechatAuth_Err_JsonDecodeErr -> "json解码失败"
                            OAuthErrCode.WechatAuth_Err_Cancel -> "用户取消"
                            OAuthErrCode.WechatAuth_Err_Timeout -> {
                                callBack?.onFailure("登录失败，超时错误")
                                "登录失败，超时错误"
                            }
                            OAuthErrCode.WechatAuth_Err_NormalErr -> "登录失败,一般错误"
                            else -> ""
                        }
                        Logger.tag("OAuthListener").i(msg)
                        // Every other path, including OK with a null code, ends with this
                        // generic failure.
                        if (errCode != OAuthErrCode.WechatAuth_Err_NetworkErr && errCode != OAuthErrCode.WechatAuth_Err_Timeout) callBack?.onFailure("登陆失败, 请刷新重试")
                    }

                    override fun onAuthGotQrcode(s: String?, bytes: ByteArray?) {
                        Logger.tag("OAuthListener").i("imgBuf  ->  $bytes")
                        Logger.d("jdoe log wechatGetCodeByQR ===5  ${bytes == null}")
                        // A null image buffer is reported as a failure instead of being passed on
                        // as an image. The s argument is not used.
                        bytes?.let {
                            callBack?.onQrCode(it)
                        } ?: callBack?.onFailure("获取二维码失败, 请刷新重试")
                    }

                    // A scan is only logged. Nothing reaches callBack until onAuthFinish.
                    override fun onQrcodeScanned() {
                        Logger.tag("OAuthListener").i("onQrcodeScanned")
                    }
                })
        }
    }

    fun stop() {
        // Setting scope to null does not cancel anything. The job cancel below is what stops the
        // coroutine and, through invokeOnCancellation, the HTTP call.
        scope = null
        job?.cancel()
        job = null
        // detach is called on the factory's instance even when no flow is running, as happens on
        // the first getQRCode.
        DiffDevOAuthFactory.getDiffDevOAuth().detach()
    }

    /**
     * Only one callback is held, and a later call replaces it.
     */
    fun setCallBack(callBack: QRCodeCallback) {
        this.callBack = callBack
    }
}
