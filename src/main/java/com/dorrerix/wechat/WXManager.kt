/*
 * Singleton that holds the WeChat API, the app id and the login state. regToWx must run first to
 * create and register the API; until then the calls made through api?. do nothing. sendAuthRequest
 * stores a random state, and WXEntryActivity later checks it with verifyAuthState, which clears
 * it. The other send methods pass their parameters into SDK requests, and logMessage sends the
 * logging from this file and from WXEntryActivity to DorrerixLog.
 */
package com.dorrerix.wechat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import app.dialog.MessageDialog
import app.log.DorrerixLog
import config.AppSettings
import java.security.SecureRandom

/**
 * 微信管理工具
 */
object WXManager {

    /**
     * WXEntryActivity reads this value to build its own API instance.
     */
    var appId: String = ""
    var appName: String = ""

    private var api: IWXAPI? = null
    val apiInstance: IWXAPI?
        get() = api
    /**
     * Set to true by regToWx and not reset anywhere in this file.
     */
    var registered = false

    private val secureRandom = SecureRandom()

    /**
     * Written by sendAuthRequest and read then cleared by verifyAuthState, both under this
     * object's lock.
     */
    @Volatile
    private var pendingAuthState: String? = null

    fun checkInitialized() {
    }

    private fun newAuthState(): String {
        val bytes = ByteArray(16)
        secureRandom.nextBytes(bytes)
        // Turns 16 random bytes into 32 lowercase hex characters; a Byte such as -1 formats as
        // "ff", so each byte gives exactly two characters.
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * 校验登录回调的state是否与本次发起的请求一致
     */
    @Synchronized
    fun verifyAuthState(state: String?): Boolean {
        // Reading and clearing under the lock lets each stored state match at most one callback. A
        // newer sendAuthRequest replaces the older state, so only the latest request's response
        // passes.
        val expected = pendingAuthState
        pendingAuthState = null
        return expected != null && expected == state
    }

    /**
     * 微信登录
     */
    fun sendAuthRequest() {
        checkInitialized()
        val authState = newAuthState()
        // The state is stored before the request is sent, so it is already in place when the
        // callback arrives.
        synchronized(this) {
            pendingAuthState = authState
        }
        api?.sendReq(SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = authState
        })
    }

    /**
     * 微信支付
     */
    fun sendPayRequest(
        appId: String, partnerId: String, prepayId: String,
        nonceStr: String, timeStamp: String, packageValue: String,
        sign: String
    ) {
        checkInitialized()
        // The payment result does not come back here; WXEntryActivity receives it and posts it as
        // a PayEvent.
        api?.sendReq(PayReq().apply {
            this.appId = appId
            this.partnerId = partnerId
            this.prepayId = prepayId
            this.nonceStr = nonceStr
            this.timeStamp = timeStamp
            this.packageValue = packageValue
            this.sign = sign
        })
    }

    /**
     * 初始化微信SDK
     */
    fun regToWx(context: Context, appId: String, appName: String) {
        WXManager.appId = appId
        WXManager.appName = appName
        api = WXAPIFactory.createWXAPI(context, appId, true)
        api?.registerApp(appId)
        // When this broadcast arrives, the receiver registers the app id with WeChat again.
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                api?.registerApp(appId)
            }
        }, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
        registered = true
    }

    fun isWxInstalled(): Boolean {
        checkInitialized()
        // Returns false while api is still null.
        return api?.isWXAppInstalled ?: false
    }

    /**
     * 打开企业微信
     */
    fun openCustomerService(context: Context, corpId: String, url: String) {
        checkInitialized()
        // The request is sent only after the user confirms the dialog.
        MessageDialog(context, "此功能需要打开微信", onConfirm = {
            api?.sendReq(WXOpenCustomerServiceChat.Req().apply {
                this.corpId = corpId
                this.url = url
            })
        }).show()
    }

    /**
     * 打开小程序
     */
    fun launchMiniProgram(
        miniId: String,
        path: String
    ) {
        checkInitialized()
        api?.sendReq(WXLaunchMiniProgram.Req().apply {
            userName = miniId
            this.path = path
            // 小程序版本类型
            if (AppSettings.isMiniProgramTest()) {
                miniprogramType = 2
            } else {
                miniprogramType = 0
            }
        })
    }

    fun logMessage(message: String) {
        // Adds the "WechatLog " prefix so these entries can be told apart from other messages.
        DorrerixLog.postMessage("WechatLog $message", true)
    }

}
