/*
 * Calls the web view plugin's host API as Dart would, checking that cookies land in the platform
 * CookieManager and which links the plugin takes over.
 */
package plugin.webview

import android.webkit.CookieManager
import host.DartPlayer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Dart's web view writes its cookies through the plugin, and links of other schemes open other apps. */
@RunWith(RobolectricTestRunner::class)
class WebViewPluginTest {
    @Test
    fun cookiesAndOtherSchemes() {
        val said = mutableListOf<String>()
        val dart = DartPlayer { said.add(it) }
        dart.launch()
        dart.send("dev.flutter.pigeon.HostApi.setCookies", """["https://h5.siteone.example",["qz-lang=zh","qz-tz=8"]]""")
        // CookieManager returns the stored cookies joined with "; ".
        assertEquals("qz-lang=zh; qz-tz=8", CookieManager.getInstance().getCookie("https://h5.siteone.example"))

        assertEquals(mapOf("result" to false), dart.send("dev.flutter.pigeon.HostApi.shouldOverrideUrlLoading", """["https://h5.siteone.example/a"]"""))
        // The weixin link is overridden and started outside the app, as the last reported line
        // shows.
        assertEquals(mapOf("result" to true), dart.send("dev.flutter.pigeon.HostApi.shouldOverrideUrlLoading", """["weixin://dl/business/?t=x"]"""))
        assertEquals("started outside the app: weixin://dl/business/?t=x", said.last())
    }
}
