/*
 * Receives WeChat SDK callbacks. On creation, and on each new intent, it passes the intent to an
 * IWXAPI built with WXManager.appId, which calls onReq or onResp. Requests are only logged. A
 * login response is checked against the state that WXManager stored when it sent the request, and
 * its code is then posted as an AuthEvent on EventBus; a payment response is posted as a PayEvent.
 * The activity finishes after every onResp call.
 */
package com.dorrerix.wechat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.modelbiz.WXQRCodePay
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import event.AuthEvent
import event.PayEvent
import org.greenrobot.eventbus.EventBus
import logging.Logger

/**
 * 微信回调Activity
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    /**
     * Stays null until onCreate creates it.
     */
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Logger.log("WXEntryActivityLog :onCreate")

        // Reads the app id that WXManager.regToWx stored, so regToWx has to run before WeChat
        // starts this activity.
        api = WXAPIFactory.createWXAPI(this, WXManager.appId, false)
        api?.apply {
            try {
                // An exception from handleIntent is printed and not rethrown, so onCreate still
                // completes.
                handleIntent(intent, this@WXEntryActivity)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return the newest intent instead of the one the
        // activity was started with.
        setIntent(intent)
        api?.handleIntent(intent, this)

        Logger.log("WXEntryActivityLog :onNewIntent")
    }

    // 微信发送的请求将回调到onReq方法
    override fun onReq(baseReq: BaseReq?) {
        WXManager.logMessage("onReq")
        baseReq?.let {
            with(Bundle()) {
                // The Bundle is filled only so that its contents can appear in the log lines
                // below.
                it.toBundle(this)
                // A request of any other type gets only the "onReq" log line.
                when (it) {
                    is SendAuth.Req -> {
                        WXManager.logMessage("登录 req $this")
                    }
                    is PayReq -> {
                        WXManager.logMessage("支付 req $this")
                    }
                    is WXLaunchMiniProgram.Req -> {
                        WXManager.logMessage("小程序 req $this")
                    }
                    is WXOpenCustomerServiceChat.Req -> {
                        WXManager.logMessage("企业微信 req $this")
                    }
                    is WXQRCodePay.Req -> {
                        WXManager.logMessage("扫码支付 req $this")
                    }
                }
            }
        }
    }

    override fun onResp(baseResp: BaseResp?) {
        WXManager.logMessage("onResp")
        baseResp?.let {
            with(Bundle()) {
                it.toBundle(this)
                when (it) {
                    is SendAuth.Resp -> {
                        WXManager.logMessage("登录 resp $this")
                        // verifyAuthState consumes the pending state, so a second response that
                        // carries the same state is rejected. A response without a code posts
                        // nothing.
                        if (WXManager.verifyAuthState(it.state)) {
                            it.code?.let { code ->
                                EventBus.getDefault().post(AuthEvent(code))
                            }
                        } else {
                            WXManager.logMessage("登录 resp state mismatch")
                        }
                    }
                    is PayResp -> {
                        WXManager.logMessage("支付 resp $this")
                        // errCode and errStr are forwarded unchanged; the subscriber decides
                        // whether the payment succeeded.
                        EventBus.getDefault().post(PayEvent(it.errCode, it.errStr))
                    }
                    is WXLaunchMiniProgram.Resp -> {
                        WXManager.logMessage("小程序 resp $this")
                    }
                    is WXOpenCustomerServiceChat.Resp -> {
                        WXManager.logMessage("企业微信 resp $this")
                    }
                    is WXQRCodePay.Resp -> {
                        WXManager.logMessage("扫码支付 resp $this")
                    }
                }
            }
        }
        // Runs for every response type, and also for a null response.
        finish()
    }

}
