/*
 * Decides which hosts receive app cookies and writes them into the shared WebView CookieManager.
 * syncCookiesIfNeeded gates on isSupportedHost, which accepts a listed domain or any subdomain of
 * it. syncCookies then reads the token, package, device, version, channel, language and time zone
 * from AppSettings. It sets five cookies for the domain chosen by getCookieDomain.
 */
package webview

import android.webkit.CookieManager
import config.AppSettings
import java.net.MalformedURLException
import java.net.URL

object CookieHelper {

    /** 根据 URL 获取 Cookie domain */
    fun getCookieDomain(urlStr: String): String? {
        return try {
            val host = URL(urlStr).host
            when {
                host.contains("siteone.example") -> ".siteone.example"
                host.contains("sitetwo.example") -> ".sitetwo.example"
                host.contains("sitethree.example") -> ".sitethree.example"
                host.contains("sitefour.example") -> ".sitefour.example"
                host.contains("sitefive.example") -> ".sitefive.example"
                else -> null
            }
        } catch (e: Exception) {
            // Catches every exception, so an unparsable URL gives null instead of throwing.
            null
        }
    }

    /** 检查 URL host 是否来自受支持的域名 */
    fun isSupportedHost(urlStr: String): Boolean {
        return try {
            val host = URL(urlStr).host
            hostMatches(host, "siteone.example") ||
                hostMatches(host, "sitetwo.example") ||
                hostMatches(host, "sitethree.example") ||
                hostMatches(host, "sitefour.example") ||
                hostMatches(host, "sitefive.example")
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            false
        }
    }

    private fun hostMatches(host: String, myHost: String): Boolean {
        // Example: for myHost siteone.example, both a.siteone.example and siteone.example match,
        // but xsiteone.example does not because the dot is required.
        return host.endsWith(".$myHost") || host == myHost
    }

    fun syncCookies(url: String) {
        val packageName = AppSettings.packageName()
        val token = AppSettings.token()
        // 设备标识
        val deviceId = AppSettings.getString("key_device_id", "")

        val version = AppSettings.getString("key_version", "")
        val channel = AppSettings.getString("key_channel", "")

        val domain = getCookieDomain(url)
        // Only the token cookie carries a domain attribute; the others are scoped by the URL
        // passed to setCookie.
        val qzToken = "qz-token=$token;path=/;domain=$domain"
        // Example: package p, channel c and version 1 give qz-package=p_android:c:1.
        val qzPackage = "qz-package=${packageName}_android:$channel:$version;path=/"
        val qzClient = "qz-client=${deviceId}_${packageName}_android;path=/" // 设备标识
        val qzLang = "qz-lang=${AppSettings.getString("key_language", "")};path=/"
        val qzTz = "qz-tz=${AppSettings.getString("key_time_zone", "")};path=/"

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setCookie(domain, qzToken)
        cookieManager.setCookie(domain, qzPackage)
        cookieManager.setCookie(domain, qzClient)
        cookieManager.setCookie(domain, qzLang)
        cookieManager.setCookie(domain, qzTz)
    }

    /**
     * Cookies are written only for supported hosts, so other sites never receive the token.
     */
    fun syncCookiesIfNeeded(url: String) {
        if (isSupportedHost(url)) {
            syncCookies(url)
        }
    }
}
