/*
 * Points the app at the local Backend, with a data directory copied from stubs/backend in which
 * captcha.json gives account closing the page captcha. Dart's destroyAccountKey call then opens
 * SecurityWebViewActivity. The test reads the ticket from the HTML that the web view loaded and
 * calls captchaSuccess with it over the bridge. The page must close, and the pending call must
 * answer with that same ticket.
 */
package captcha

import backend.Backend
import com.dorrerix.sdk.common.captha.web.SecurityWebViewActivity
import com.dorrerix.webview.R
import com.dorrerix.webview.WVJBWebView
import config.AppSettings
import host.DartPlayer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import webview.call
import java.io.File
import java.net.URL
import java.nio.file.Files

/** A captcha of the page type opens the captcha page, which hands the ticket of a passed captcha back to the caller. */
@RunWith(RobolectricTestRunner::class)
class CaptchaPageTest {
    @Test
    fun theCaptchaPageHandsItsTicketBack() {
        AppSettings.put("base_url", Backend.start())
        // Closing an account asks for a captcha page (type 4).
        Backend.dataDir = Files.createTempDirectory("backend").toFile().apply {
            // Works on a copy, so the captcha.json written next changes only this test's data and
            // not the stub directory.
            File("stubs/backend").copyRecursively(this, true)
            File(this, "captcha.json").writeText("""{"close_account": 4}""")
        }
        val dart = DartPlayer {}
        dart.launch()
        val ticket = dart.sendLater("dev.flutter.pigeon.SecurityApi.destroyAccountKey", "null")
        repeat(50) { if (dart.activity !is SecurityWebViewActivity) dart.settle() }
        val web = dart.activity.findViewById<WVJBWebView>(R.id.web_view)
        // The page that the backend serves reports its ticket through the bridge when the captcha is passed.
        val html = URL(shadowOf(web).lastLoadedUrl).readText()
        val passed = Regex("ticket: '([^']+)'").find(html)!!.groupValues[1]
        dart.call(web, "captchaSuccess", JSONObject().put("ticket", passed))
        assertTrue(dart.activity !is SecurityWebViewActivity)
        assertEquals(listOf(passed), ticket())
    }
}
