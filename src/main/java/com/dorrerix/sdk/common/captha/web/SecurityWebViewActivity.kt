/*
 * Opens the URL from extra_web_view_url through a JsBridge. The bridge's captchaSuccess handler
 * reads ticket from the page's JSON, passes it to CaptchaUtil.successCallback and closes the
 * activity.
 */
package com.dorrerix.sdk.common.captha.web

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import captcha.CaptchaUtil
import com.dorrerix.piano.base.BaseActivity
import com.dorrerix.piano.splash.WebViewActivity
import com.dorrerix.webview.WVJBWebView
import org.json.JSONObject

/**
 * The captcha page of a type 4 captcha (CaptchaUtil): the page at `extra_web_view_url` on the app's
 * web view and JS bridge. When the page reports a passed captcha (`captchaSuccess` with its ticket),
 * the ticket goes to [CaptchaUtil.successCallback] and the page closes.
 */
class SecurityWebViewActivity : BaseActivity() {

    /**
     * Lazy, so the bridge is built from a fully created activity on its first use in onCreate.
     */
    private val bridge by lazy { CaptchaBridge(this) }

    class CaptchaBridge(activity: AppCompatActivity) : WebViewActivity.JsBridge(activity) {
        override fun onWebViewAttached(webView: WVJBWebView) {
            webView.registerHandler("captchaSuccess") { data, _ ->
                CaptchaUtil.successCallback(JSONObject(data.toString()).getString("ticket"))
                closeActivity()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty URL.
        bridge.initialize("extra_web_view_url", intent.getStringExtra("extra_web_view_url").orEmpty())
    }
}
