/*
 * Set of host callbacks; BaseWebActivity implements only openUrl and passes itself to
 * WebViewManager, leaving the rest to subclasses.
 */
package webview

import android.app.Activity
import com.dorrerix.webview.WVJBWebView

interface WebViewCallbacks {
    fun launch(
        requestCode: Int,
        flags: Int,
        name: String,
        action: String,
        extra: String,
        target: String,
        activity: Activity,
    )

    fun onLoadUrl(
        html: String,
        handler: String,
        roles: String,
    )

    fun shouldInterceptBack(): Boolean

    fun openUrl(url: String)

    fun onClose()

    fun onRefresh()

    fun onWebViewAttached(webView: WVJBWebView)
}
