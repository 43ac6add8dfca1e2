/*
 * Shows a WeChat scan-to-login QR code and hands the resulting authorization code to the rest of
 * the app. On creation it reads an app id from the intent. A main-scope coroutine then fetches a
 * nonce, timestamp and signature from the backend through OkHttp and passes them to the SDK's
 * diff-device OAuth object. That object's listener first delivers the QR image bytes, which are
 * decoded off the main thread and shown, and later the auth result. A successful code is posted on
 * the default EventBus and the screen closes. The loading dialog, coroutine scope and OAuth object
 * are shared across these steps and are released in onDestroy.
 */
package com.dorrerix.wechat

import logging.Logger
import org.greenrobot.eventbus.EventBus
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.util.MoshiProvider
import app.util.launchSafe
import app.util.observable
import app.util.showToast
import com.squareup.moshi.Types
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener
import com.dorrerix.security.SecurityUtil
import com.dorrerix.wechat.entity.WXQRCodeEntity
import databinding.WxQrcodeBinding
import app.dialog.LoadingDialog
import event.WXAuthCodeEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import network.ErrorReporter
import network.NetworkException
import network.ParseException
import network.ResponseHandler
import network.ServerException
import network.ErrorMapper
import network.JsonUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import request.ApiRequest
import request.PostRequest
import request.RequestParams
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.reflect.KClass
import kotlin.reflect.typeOf

/**
 * 微信扫码登录页：展示二维码并等待授权结果
 */
class WXQRCodeActivity  : AppCompatActivity() {

    /**
     * Inflated in onCreate before any other member reads it.
     */
    private lateinit var binding: WxQrcodeBinding

    /**
     * Stays null when onCreate exits early on a missing app id, so the safe calls in onDestroy
     * then do nothing.
     */
    private var diffDevOAuth: IDiffDevOAuth? = null

    /**
     * Created only after the app id check; cancelling it in onDestroy also cancels every job
     * launched from it.
     */
    private var scope: CoroutineScope? = null

    /**
     * The job that fetches the signature and starts the OAuth flow.
     */
    private var qrJob: Job? = null
    /**
     * The job that decodes the current QR image; it is cancelled before being replaced, so only
     * the newest image gets decoded.
     */
    private var authJob: Job? = null

    /**
     * Created on first use, which is the first time the loading flag's callback runs.
     */
    private val loadingDialog  by lazy {
        LoadingDialog(this)
    }
    private var appId: String = ""

    /**
     * The isShowing checks make repeated sets of the same value harmless: setting true twice shows
     * the dialog once, and setting false while hidden does nothing.
     */
    var isLoading: Boolean by observable(false) { loading ->
        if (loading && !loadingDialog.isShowing) {
            loadingDialog.show()
        } else if (!loading && loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    /**
     * Every failure path ends here, so it always clears the loading flag as well as logging and
     * showing the message or the default text.
     */
    private fun showError(msg: String?) {
        WXManager.logMessage("WXQRCodeActivity failed $msg")
        showToast(msg ?: "获取二维码失败, 请重试")
        isLoading = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.let {
            it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            it.statusBarColor = Color.parseColor("#FF111324")
        }
        binding = WxQrcodeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A missing extra becomes "", so the single isEmpty check below covers both an absent and
        // an empty value.
        appId = intent.getStringExtra("APP_ID") ?: ""
        // Returning here means no OAuth object or scope is created, so nothing else in the
        // activity starts.
        if (appId.isEmpty()) {
            showError(null)
            Logger.e("appId 为空")
            finish()
            return
        }
        diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth()
        // The scope must exist before startQrFetch, which launches through scope?.launchSafe and
        // would launch nothing if it were null.
        scope = MainScope()
        qrJob?.cancel()
        qrJob = startQrFetch(appId)
        // Closing only finishes the activity; the OAuth and coroutine cleanup happens in
        // onDestroy.
        binding.closeButton.setOnClickListener {
            finish()
        }
        WXManager.logMessage("WXQRCodeActivity onCreate")

    }

    /**
     * Listeners are removed before detach so the SDK stops calling back into this activity.
     * Cancelling the scope stops any pending fetchEntity, which in turn cancels its OkHttp call,
     * and any image decoding.
     */
    override fun onDestroy() {
        super.onDestroy()
        WXManager.logMessage("WXQRCodeActivity onDestroy")
        diffDevOAuth?.removeAllListeners()
        diffDevOAuth?.detach()
        scope?.cancel()

    }

    /**
     * Returns the launched Job, or null when there is no scope. Any exception from the fetch or
     * from starting auth is logged and shown as the generic error.
     */
    private fun startQrFetch(appId: String) = scope?.launchSafe(onError = {
        Logger.error(it, "getQRCode failed")
        showError(null)
    }) {
        // The dialog stays up until the QR image is shown or an error clears it.
        isLoading = true
        // The network wait runs on the IO dispatcher; execution resumes on the main scope
        // afterwards to call the SDK.
        val entity = withContext(Dispatchers.IO) {
            fetchEntity()
        }
        // Starts the SDK's QR login with the "snsapi_userinfo" scope and the three server-provided
        // values; results arrive only through the listener below.
        diffDevOAuth?.auth(appId, "snsapi_userinfo",  entity.nonceStr, entity.timestamp, entity.signature, object :
            OAuthListener {
            override fun onAuthFinish(code: OAuthErrCode?, authCode: String?) {
                WXManager.logMessage("WXQRCodeActivity onAuthFinish errCode: $code, authCode: $authCode")
                // Collects a text describing the outcome for the log at the end; the else branch
                // leaves it empty.
                var result=""
                Logger.tag("OAuthListener").i("onAuthFinish,OAuthErrCode->$code ,authCode->$authCode")
                // Only Err_OK with a non-null authCode returns early. Timeout and network errors
                // show their own message; every other outcome, including OK with a null code,
                // shows the generic one.
                when (code) {
                    OAuthErrCode.WechatAuth_Err_Cancel -> {
                        result = "用户取消"
                    }
                    OAuthErrCode.WechatAuth_Err_JsonDecodeErr -> {
                        result = "json解码失败"
                    }
                    OAuthErrCode.WechatAuth_Err_OK -> {
                        // On success the code is posted and the activity finishes; the return
                        // skips the generic error toast at the end of this method.
                        if (authCode != null) {
                            EventBus.getDefault().post(WXAuthCodeEvent(authCode))
                            finish()
                            Logger.tag("OAuthListener").i("登录成功,code=$authCode")
                            return
                        } else {
                            result = "登录成功,code=$authCode"
                        }
                    }
                    // Timeout and network errors show their specific message here and are excluded
                    // from the generic toast at the end, so each shows only one toast.
                    OAuthErrCode.WechatAuth_Err_Timeout -> {
                        result = "登录失败，超时错误"
                        showError("登录失败，超时错误")
                    }
                    OAuthErrCode.WechatAuth_Err_NetworkErr -> {
                        result = "登录失败,网络错误"
                        showError("登录失败,网络错误")
                    }
                    OAuthErrCode.WechatAuth_Err_NormalErr -> {
                        result = "登录失败,一般错误"
                    }
                    else -> {

                    }
                }
                Logger.tag("OAuthListener").i(result)
                if (code != OAuthErrCode.WechatAuth_Err_Timeout && code != OAuthErrCode.WechatAuth_Err_NetworkErr) showError("登陆失败, 请刷新重试")
            }

            // Only the image bytes are used; qrCodeUrl is logged nowhere and ignored.
            override fun onAuthGotQrcode(qrCodeUrl: String?, imgBuf: ByteArray?) {
                Logger.tag("OAuthListener").i("imgBuf  ->  $imgBuf")
                if (imgBuf != null) {
                    // Cancels a decode still running for an earlier image so it cannot overwrite
                    // the newer one.
                    authJob?.cancel()
                    authJob = scope?.launchSafe(onError = {
                        if (it !is CancellationException) {
                            showError("获取二维码失败, 请刷新重试")
                        }
                    }){
                        val img = withContext(Dispatchers.IO) {
                            // Decoding runs on IO. BitmapFactory returns null for bytes it cannot
                            // decode, and that null is passed straight to the image view.
                            BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.size)
                        }
                        binding.qrCodeImage.setImageBitmap(img)
                        isLoading = false
                    }

                } else {
                    // Without bytes there is nothing to show, so any pending decode is dropped and
                    // the user is told to refresh.
                    authJob?.cancel()
                    showError("获取二维码失败, 请刷新重试")

                }

            }

            // Scanning is only logged; the loading state and the image stay as they are until
            // onAuthFinish.
            override fun onQrcodeScanned() {
                Logger.tag("OAuthListener").i("onQrcodeScanned")

            }
        })
    }



    /**
     * Turns OkHttp's asynchronous enqueue into a suspend call. The continuation is resumed exactly
     * once, either with the parsed entity or with an exception that reaches startQrFetch's
     * onError.
     */
    private suspend fun fetchEntity(): WXQRCodeEntity {
        val request: ApiRequest = PostRequest(RequestParams("/login/wx/qrcode/signature", emptyMap(), true, false))
        return suspendCancellableCoroutine { cont ->
            try {
                // newCall or enqueue may throw synchronously; the outer catch turns that into a
                // NetworkException.
                val call = request.newCall()
                call.enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        Logger.log("networklog onResponse code: ${response.code}")
                        val requestInfo = request.options
                        Logger.log("networklog HandleResponseUtil handle code: ${response.code}")
                        // Any non-2xx status fails immediately except 500, which is parsed because
                        // the server may send a JSON body with an error code. For example, 404
                        // becomes a NetworkException carrying the HTTP message, while 500 goes on
                        // to the checks below.
                        if (!response.isSuccessful && response.code != 500) {
                            // The body is closed here because this branch never reads it.
                            response.close()
                            cont.resumeWithException(NetworkException(response.message))
                        } else {
                            try {
                                Logger.log("networklog handleResponse response code: ${response.code} body: ${response.body}")
                                val url = response.request.url
                                // The body can be read only once. A null body becomes "", which
                                // then fails with the empty-data NetworkException.
                                val json = response.body?.string().orEmpty()
                                val entityClass: KClass<*> = WXQRCodeEntity::class
                                val isAnyType = entityClass == Any::class
                                val result: WXQRCodeEntity
                                if (json.isEmpty() && isAnyType) {
                                    result = Any() as WXQRCodeEntity
                                } else {
                                    if (json.isEmpty()) {
                                        throw NetworkException("response 数据为空")
                                    }
                                    // A 500 reaches ResponseHandler only if the body is JSON with
                                    // an error code; otherwise it becomes a generic
                                    // ServerException with status 500.
                                    if (response.code == 500) {
                                        if (!JsonUtils.isJson(json) || !ResponseHandler.hasErrorCode(JSONObject(json))) {
                                            throw ServerException("服务器错误", 500)
                                        }
                                        ResponseHandler.handle(json, requestInfo.showError, url)
                                    } else if (JsonUtils.isJson(json)) {
                                        ResponseHandler.handle(json, requestInfo.showError, url)
                                    }
                                    // Whether the body is encrypted comes from the request's
                                    // options, not from the response itself.
                                    if (requestInfo.encrypted) {
                                        // 加密响应：校验签名、解密并核对请求 id
                                        val jsonObject = JSONObject(json)
                                        // Missing fields come back as "" from optString and are
                                        // still checked by verifySignature.
                                        val sign = jsonObject.optString("sign")
                                        val securityData = jsonObject.optString("data")
                                        if (!SecurityUtil.verifySignature(securityData, sign)) {
                                            throw ServerException("服务器错误", 500)
                                        }
                                        val decryptStr = SecurityUtil.decryptString(securityData)
                                        val decryptJson = JSONObject(decryptStr)
                                        // The decrypted payload must echo this request's id. A
                                        // payload made for a different request fails as a server
                                        // error even when its signature is valid.
                                        if (decryptJson.optString("qzRequestId") != requestInfo.requestId) {
                                            throw ServerException("服务器错误", 500)
                                        }
                                        // The entity is parsed from the decrypted payload's own
                                        // "data" field.
                                        val data = decryptJson.optString("data")
                                        val decryptData: WXQRCodeEntity? = if (entityClass == List::class) {
                                            val argType = typeOf<WXQRCodeEntity?>().arguments.firstOrNull()?.type
                                            if (argType == null) {
                                                null
                                            } else {
                                                val elementClass: Class<*> = if (argType.toString() != String::class.qualifiedName) {
                                                    Class.forName(argType.toString())
                                                } else {
                                                    String::class.java
                                                }
                                                val type = Types.newParameterizedType(List::class.java, elementClass)
                                                MoshiProvider.moshi.adapter<WXQRCodeEntity>(type).fromJson(data)
                                            }
                                        } else {
                                            MoshiProvider.moshi.adapter(WXQRCodeEntity::class.java).fromJson(data)
                                        }
                                        // Moshi returns null for a JSON null, which is raised as a
                                        // ParseException naming the data.
                                        result = decryptData ?: throw ParseException("moshi fromJson return null json: $data")
                                    } else {
                                        if (entityClass == Any::class) {
                                            result = Any() as WXQRCodeEntity
                                        } else if (entityClass == List::class) {
                                            if (json.isNotEmpty() && json != "{}") {
                                                val arrayDataString = if (JsonUtils.isJson(json)) JSONObject(json).optString("data") else json
                                                val argType = typeOf<WXQRCodeEntity>().arguments.firstOrNull()?.type
                                                    ?: throw ParseException("typeOf return null")
                                                val elementClass: Class<*> = if (argType.toString() != String::class.qualifiedName) {
                                                    Class.forName(argType.toString())
                                                } else {
                                                    String::class.java
                                                }
                                                val type = Types.newParameterizedType(List::class.java, elementClass)
                                                result = MoshiProvider.moshi.adapter<WXQRCodeEntity>(type).fromJson(arrayDataString)
                                                    ?: throw ParseException("moshi fromJson return null json: $arrayDataString")
                                            } else {
                                                val argType = typeOf<WXQRCodeEntity>().arguments.firstOrNull()?.type
                                                    ?: throw ParseException("typeOf return null")
                                                val elementClass: Class<*> = if (argType.toString() != String::class.qualifiedName) {
                                                    Class.forName(argType.toString())
                                                } else {
                                                    String::class.java
                                                }
                                                val type = Types.newParameterizedType(List::class.java, elementClass)
                                                result = MoshiProvider.moshi.adapter<WXQRCodeEntity>(type).fromJson("[]")
                                                    ?: throw ParseException("moshi fromJson return null json: []")
                                            }
                                        } else {
                                            // Plain response path: the entity is parsed with a
                                            // Moshi adapter for its class.
                                            val adapter = MoshiProvider.moshi.adapter(WXQRCodeEntity::class.java)
                                            val jsonObject = JSONObject(json)
                                            // Uses the "data" field when it is present and not
                                            // null, otherwise the whole body. For
                                            // {"data":{"nonceStr":"a"}}, optString returns the
                                            // nested object's JSON text; for a body with no data
                                            // key, the entire JSON is parsed.
                                            val content: String = if (!jsonObject.isNull("data")) {
                                                jsonObject.optString("data")
                                            } else {
                                                json
                                            }
                                            if (entityClass.java == String::class.java) {
                                                result = content as WXQRCodeEntity
                                            } else {
                                                result = adapter.fromJson(content)
                                                    ?: throw ParseException("moshi fromJson return null content: $json")
                                            }
                                        }
                                    }
                                    Logger.log("okhttp result :$result")
                                }
                                // Delivers the entity to the waiting coroutine in startQrFetch.
                                cont.resume(result)
                            } catch (e: Exception) {
                                // Any parse or server failure is mapped and reported before the
                                // same exception is passed to the coroutine.
                                ErrorReporter.report(ErrorMapper.map(e))
                                cont.resumeWithException(e)
                            }
                        }
                    }

                    override fun onFailure(call: Call, e: IOException) {
                        Logger.log("networklog onFailure")
                        // Transport failures such as timeouts or refused connections become a
                        // NetworkException, with "" when the IOException has no message.
                        cont.resumeWithException(NetworkException(e.message.orEmpty()))
                    }
                })

                // Registered after enqueue. When the coroutine is cancelled, for example by
                // onDestroy cancelling the scope, the in-flight HTTP call is cancelled too.
                cont.invokeOnCancellation {
                    if (!call.isCanceled()) {
                        call.cancel()
                    }
                }
            } catch (throwable: Exception) {
                cont.resumeWithException(NetworkException(throwable.message.orEmpty()))
            }
        }
    }

    companion object
}
