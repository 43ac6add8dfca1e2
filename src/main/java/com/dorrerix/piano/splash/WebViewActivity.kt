/*
 * Hosts a web page whose JavaScript bridge handles share, pay, refresh and close requests from the
 * page, and reports share and pay results back through webViewManager. onCreate initialises the
 * bridge with the URL from the "extra_web_url" intent extra. A share is sent to WeChat or QQ once
 * the optional thumbnail has been downloaded. A payment runs in the activity's lifecycleScope:
 * Alipay's result is reported directly, while WeChat's result arrives later as a PayEvent on
 * EventBus, and the bridge is registered there only while such a payment is pending.
 */
package com.dorrerix.piano.splash

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.util.launchSafe
import com.dorrerix.piano.base.BaseActivity
import com.dorrerix.webview.WVJBWebView
import com.dorrerix.wechat.WXPay
import com.tencent.tauth.DefaultUiListener
import com.tencent.tauth.UiError
import config.AppSettings
import event.PayEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pay.AliPay
import qqshare.QqShareHelper
import share.ShareHelper
import webview.BaseWebActivity
import webview.ImageDownloader
import webview.Platform

class WebViewActivity : BaseActivity() {

    private val bridge get() = bridgeLazy
    /**
     * Created on first access, which happens in onCreate.
     */
    private val bridgeLazy by lazy { JsBridge(this) }

    open class JsBridge(activity: androidx.appcompat.app.AppCompatActivity) : BaseWebActivity(activity) {

        override fun shouldInterceptBack():Boolean{
            return true
        }

        /**
         * Shares the page to the channel that [value] names (a [Platform]), with the image at
         * [bitmap], or the app's icon, as its thumbnail; the page hears whether the channel took it.
         */
        override fun launch(
            value: Int, productId: Int, url: String, title: String,
            content: String, bitmap: String, activity: Activity
        ) {
            // An unknown share type code returns without sharing and without calling
            // onShareResult, so the page gets no reply.
            val platform = Platform.values().firstOrNull { it.shareType == value } ?: return
            // Kept as a lambda so the same path serves both the no-image case and the asynchronous
            // download callback. A null thumb, from no image or from a failed decode, falls back
            // to the app's default icon.
            val share = { thumb: Bitmap? ->
                val image = thumb ?: BitmapFactory.decodeResource(activity.resources, AppSettings.defaultIconRes())
                when (platform) {
                    // WeChat's result is the boolean that shareWeb returns, passed on at once. The
                    // flag picks moments instead of a chat.
                    Platform.WECHAT, Platform.WECHAT_MOMENTS -> webViewManager.onShareResult(
                        ShareHelper.shareWeb(url, title, content, image, platform == Platform.WECHAT_MOMENTS))
                    // QQ answers later through the listener: completion counts as success, while
                    // an error or a cancel counts as failure.
                    Platform.QQ, Platform.QZONE -> QqShareHelper.shareWebPage(activity, url, title, content, image, platform == Platform.QZONE,
                        object : DefaultUiListener() {
                            override fun onComplete(response: Any) = webViewManager.onShareResult(true)
                            override fun onError(e: UiError) = webViewManager.onShareResult(false)
                            override fun onCancel() = webViewManager.onShareResult(false)
                        })
                }
            }
            // An empty image string skips the download. The download callback receives a file
            // path, which is decoded into the thumbnail.
            if (bitmap.isEmpty()) share(null) else ImageDownloader.download(bitmap) { share(BitmapFactory.decodeFile(it)) }
        }

        /** Pays the order through the channel that [payChannel] names; the page hears whether it was paid. */
        override fun onLoadUrl(payChannel: String, orderNo: String, url: String) {
            // The onError callback reports a failed payment to the page.
            activity.lifecycleScope.launchSafe(onError = { webViewManager.onPayResult(false) }) {
                when {
                    // Channels are matched by prefix, so for example "wxpay_app" takes the WeChat
                    // branch.
                    payChannel.startsWith("wxpay") -> {
                        // WeChat answers through WXEntryActivity's PayEvent.
                        if (!EventBus.getDefault().isRegistered(this@JsBridge)) EventBus.getDefault().register(this@JsBridge)
                        WXPay().pay(orderNo, url)
                    }
                    // The Alipay call runs inside the coroutine, and its isSuccess goes straight
                    // to the page.
                    payChannel.startsWith("alipay") -> webViewManager.onPayResult(AliPay(activity).pay(orderNo, url).isSuccess)
                    else -> webViewManager.onPayResult(false)
                }
            }
        }

        /**
         * Delivered on the main thread. The bridge unregisters on the first event, so a later
         * PayEvent reaches it only if another WeChat payment registers it again.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: PayEvent) {
            EventBus.getDefault().unregister(this)
            webViewManager.onPayResult(event.isSuccess)
        }

        override fun onRefresh() = mWebView.reload()
        override fun onClose() = closeActivity()
        override fun onWebViewAttached(webView: WVJBWebView) {}
    }

    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty URL, not null.
        bridge.initialize(
            "extra_web_url",
            intent.getStringExtra("extra_web_url").orEmpty()
        )
    }

}
