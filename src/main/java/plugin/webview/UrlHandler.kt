/*
 * Serves host-API calls for a web view. setCookies writes each cookie string into the shared
 * CookieManager for one domain. shouldOverrideUrlLoading delegates to handleUrl, which leaves
 * http, https and ftp URLs to the web view and tries to open any other URL as an intent through
 * the current Activity.
 */
package plugin.webview

import android.content.ActivityNotFoundException
import android.content.Intent
import android.webkit.CookieManager
import flutter.plugin.base.ActivityHolder
import hostapi.HostApi
import java.net.URISyntaxException

class UrlHandler : ActivityHolder(), HostApi.Handler {
    override fun setCookies(domain: String, cookies: List<String>) {
        CookieManager.getInstance().run {
            setAcceptCookie(true)
            cookies.forEach {
                setCookie(domain, it)
            }
        }
    }

    //返回true表示在 URL handler 得到处理。
    fun handleUrl(url: String): Boolean {
        return when {
            url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp") -> {
                false
            }

            else -> {
                try {
                    Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                } catch (e: URISyntaxException) {
                    // An unparseable URL returns false, so the web view handles it.
                    return false
                }.apply {
                    // Clearing component and selector leaves the intent to be resolved by its
                    // action, data and categories alone.
                    component = null
                    selector = null
                    try {
                        currentActivity?.startActivity(this)
                    } catch (e: ActivityNotFoundException) {
                    }
                }
                // true is returned even when no Activity is attached or none accepts the intent,
                // because that exception is swallowed.
                true
            }
        }
    }

    override fun shouldOverrideUrlLoading(url: String): Boolean? {
        return handleUrl(url)
    }
}
