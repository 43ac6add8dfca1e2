package com.dorrerix.piano.splash

import android.app.Activity
import android.os.Bundle
import com.dorrerix.piano.base.BaseActivity
import com.dorrerix.webview.WVJBWebView
import webview.BaseWebActivity

class WebViewActivity : BaseActivity() {

    private val bridge get() = bridgeLazy
    /**
     * Created on first access in onCreate, after super.onCreate has run.
     */
    private val bridgeLazy by lazy { JsBridge(this) }

    class JsBridge(activity: androidx.appcompat.app.AppCompatActivity) : BaseWebActivity(activity) {

        override fun shouldInterceptBack():Boolean{
            return true
        }

        override fun launch(
            value: Int, productId: Int, url: String, title: String,
            content: String, bitmap: String, activity: Activity
        ) {
        }

        override fun onLoadUrl(payChannel: String, orderNo: String, url: String) {}
        override fun onRefresh() {}
        override fun onClose() {}
        override fun onWebViewAttached(webView: WVJBWebView) {}
    }

    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same string is both the intent key and the first argument. A missing extra becomes
        // an empty string, never null.
        bridge.initialize(
            "extra_web_url",
            intent.getStringExtra("extra_web_url").orEmpty()
        )
    }

}
