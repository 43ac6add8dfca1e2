package app.context.ext

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import config.AppSettings
import app.dialog.MessageDialog
import logging.Logger
import network.ParseException
import network.ErrorMapper
import network.JsonUtils
import network.NetworkException
import network.ErrorReporter
import network.ResponseHandler
import network.ServerException
import request.ApiRequest
import request.PostRequest
import request.RequestParams
import app.util.AppNames
import app.util.MoshiProvider
import app.util.isPackageInstalled
import app.util.launchSafe
import app.util.showLongToast
import com.dorrerix.security.SecurityUtil
import crash.CrashReporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The trailing lambda given to MessageDialog opens the store page for this app's own package name.
 */
fun Context.showRatingDialog() {
    val dialog = MessageDialog(this, "给个五星好评犒劳下程序员小哥哥可以吗？", "没问题", "先不了") {
        jumpToMarket(packageName)
    }
    dialog.show()
}

/**
 * The dialog depends on whether the package is installed: an installed package is opened through
 * its launch intent, and any other package is sent to the store through jumpToMarket.
 */
fun Context.launchOrInstallApp(packageName: String) {
    if (isPackageInstalled(packageName)) {
        MessageDialog(
            this, "此功能需要打开" + AppNames.getAppDisplayName(packageName) + "App"
        ) {
            // getLaunchIntentForPackage returns null when the package has no launchable activity;
            // the ?.let then starts nothing.
            packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
        }.show()
    } else {
        MessageDialog(
            this, "此功能需跳转应用商店\n下载" + AppNames.getAppDisplayName(packageName) + "App"
        ) {
            jumpToMarket(packageName)
        }.show()
    }
}

fun Context.jumpToMarket(packageName: String) {
    // The work runs in GlobalScope on the IO dispatcher, so it is not tied to the caller's
    // lifecycle and keeps running if the screen closes.
    GlobalScope.launchSafe(Dispatchers.IO) {
        // The signed-deeplink path is used only when that store's package is installed and either
        // the domestic flag is set or the channel names that store.
        val useXiaomiMarket = (AppSettings.isDomestic() || AppSettings.getChannel() == "xiaomi") &&
                this@jumpToMarket.isPackageInstalled("com.xiaomi.market")
        val storeUri: String? = if (!useXiaomiMarket) {
            "market://details?id=$packageName"
        } else {
            // The Xiaomi market deeplink has to be signed by the backend
            val url = AppSettings.baseUrl() + "/base/market/sign/deeplink/xiaomi"
            val params = mapOf(
                "appClientId" to "YOUR_APP_CLIENT_ID",
                "detailStyle" to "1",
                "targetPackageName" to packageName,
                "senderPackageName" to this@jumpToMarket.packageName
            )
            val request: ApiRequest = PostRequest(RequestParams(url, params, true, false))
            // Suspends this coroutine until the callback resumes it with the decoded map or an
            // exception. An exception here leaves the launched block before the intent step below.
            val response = suspendCancellableCoroutine<Map<String, String>> { continuation ->
                try {
                    val call = request.newCall()
                    call.enqueue(object : Callback {
                        @Suppress("UNCHECKED_CAST")
                        override fun onResponse(call: Call, response: Response) {
                            Logger.d("networklog onResponse code: " + response.code)
                            // The request's own options (showError, encrypted, requestId) decide
                            // how the body is handled further down.
                            val config = request.options
                            Logger.d("networklog HandleResponseUtil handle code: " + response.code)
                            // Status 500 is let through because its body may carry a structured
                            // server error. Any other non-success code closes the response and
                            // fails with the status message.
                            if (!response.isSuccessful && response.code != 500) {
                                response.close()
                                continuation.resumeWithException(NetworkException(response.message))
                                return
                            }
                            try {
                                Logger.d("networklog handleResponse response code: " + response.code + " body: " + response.body)
                                val requestUrl = response.request.url
                                val body = response.body?.string() ?: ""
                                if (body.isEmpty()) {
                                    throw NetworkException("response 数据为空")
                                }
                                // On a 500, a body that is not JSON or has no error code becomes a
                                // generic ServerException. Otherwise it goes through
                                // ResponseHandler.handle like any JSON body.
                                if (response.code == 500) {
                                    if (!JsonUtils.isJson(body) || !ResponseHandler.hasErrorCode(JSONObject(body))) {
                                        throw ServerException("服务器错误", 500)
                                    }
                                    ResponseHandler.handle(body, config.showError, requestUrl)
                                } else if (JsonUtils.isJson(body)) {
                                    ResponseHandler.handle(body, config.showError, requestUrl)
                                }
                                // For encrypted replies, the signature over the "data" field is
                                // checked and the field is decrypted. The decrypted request id
                                // must equal the one in the request options, so a reply meant for
                                // another request is rejected.
                                val result: Any = if (config.encrypted) {
                                    // Encrypted payload: verify the signature, decrypt and match the request id
                                    val json = JSONObject(body)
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
                                    MoshiProvider.moshi.adapter(Map::class.java).fromJson(data)
                                        ?: throw ParseException("moshi fromJson return null json: $data")
                                } else {
                                    val adapter = MoshiProvider.moshi.adapter(Map::class.java)
                                    val json = JSONObject(body)
                                    // Unencrypted replies use the "data" field when it is present
                                    // and not null; otherwise the whole body is parsed as the map.
                                    val content = if (!json.isNull("data")) json.optString("data") else body
                                    adapter.fromJson(content)
                                        ?: throw ParseException("moshi fromJson return null content: $body")
                                }
                                Logger.d("okhttp result :$result")
                                continuation.resume(result as Map<String, String>)
                            } catch (e: Exception) {
                                ErrorReporter.report(ErrorMapper.map(e))
                                continuation.resumeWithException(e)
                            }
                        }

                        override fun onFailure(call: Call, e: IOException) {
                            Logger.d("networklog onFailure")
                            continuation.resumeWithException(NetworkException(e.message ?: ""))
                        }
                    })
                    // Cancelling the coroutine cancels the OkHttp call, so the request does not
                    // keep running for nobody.
                    continuation.invokeOnCancellation {
                        if (!call.isCanceled()) {
                            call.cancel()
                        }
                    }
                } catch (e: Exception) {
                    // Failures while creating or enqueuing the call are wrapped as
                    // NetworkException.
                    continuation.resumeWithException(NetworkException(e.message ?: ""))
                }
            }
            // The signed store link is read from the "deeplink" key of the decoded map.
            response["deeplink"]
        }
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(storeUri))
            // NEW_TASK is needed because this Context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showLongToast("您的手机没有安装Android应用市场")
            CrashReporter.reportException(Exception("跳转应用市场失败，是否跳转小米市场：$useXiaomiMarket", e))
        }
    }
}
