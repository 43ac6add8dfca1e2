/*
 * Opens the one-key login auth page through OneKeyLoginApi.getToken with a config built as Dart
 * sends it, then checks the page's contents, a failed login with no mobile network, and dismiss.
 * openPage waits for the page's present message before handing back the latest dialog's view tree,
 * and texts walks that tree.
 */
package onekey.login

import android.view.View
import android.widget.TextView
import backend.Backend
import config.AppSettings
import host.DartPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** One-key login shows the auth page built from Dart's config; its outcome and the page's events reach Dart, and dismiss closes it. */
@RunWith(RobolectricTestRunner::class)
class OneKeyLoginTest {
    private val flutterApi = "dev.flutter.pigeon.OneKeyLoginFlutterApi."
    /**
     * The config is one tagged object whose fields map carries texts, URLs and colours as signed
     * ARGB ints, for instance -1 for opaque white.
     */
    private val config = """[{"${'$'}tag":128,"${'$'}fields":{"appIcon":"assets/image/icon.png","userAgreementUrl":"https://example.com/agreement",
        "privacyUrl":"https://example.com/privacy","showCloseBtn":true,"appName":"钢琴","checkOnImage":"","checkOffImage":"",
        "changePhoneText":"其他手机号登录","changePhoneImage":"","loginBtnTitle":"一键登录","netCloseImage":"","closImage":"",
        "navBackImage":"","pageBgColor":-1,"maskColor":0,"appNameTextColor":-13421773,"protocolTextLightColor":-6710887,
        "protocolTextDarkColor":-13421773,"loginBtnBgColor":-16776961,"loginBtnTextColor":-1,"textfieldBgColor":-1,
        "textfieldPlaceholderTextColor":-6710887,"textfieldTextColor":-13421773}}]"""

    private fun DartPlayer.openPage(): View {
        // Only messages after this count, so a second openPage ignores the first page's traffic.
        val shown = toDart.size
        send("dev.flutter.pigeon.OneKeyLoginApi.getToken", config)
        // Up to 100 settle rounds run until the present message arrives; the next line then
        // requires it to be the only new message.
        repeat(100) { if (toDart.drop(shown).none { it.first == flutterApi + "loginControllerPresentSuccess" }) settle() }
        assertEquals(flutterApi + "loginControllerPresentSuccess", toDart.drop(shown).single().first)
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    /**
     * Collects every TextView depth first; buttons are TextViews too, so the login button is found
     * by its text.
     */
    private fun View.texts(): List<TextView> = if (this is TextView) listOf(this)
        else (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).texts() } } ?: emptyList()

    @Test
    fun theAuthPageReportsToDartAndCloses() {
        AppSettings.put("base_url", Backend.start())
        val dart = DartPlayer {}
        dart.launch()

        val page = dart.openPage()
        assertEquals("钢琴", page.texts().first { it.id == com.dorrerix.flutter.sdk.flutter_sdk_login.R.id.tvAppName }.text)
        // Without a mobile network no token comes: the page closes and Dart falls back to its own login.
        page.texts().first { it.text == "一键登录" }.performClick()
        dart.settle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("一键登录失败，唤起登录页面", ShadowToast.getTextOfLatestToast())
        // onError carries a JSON string, and only its code field is checked.
        assertEquals("600011", org.json.JSONObject(dart.toDart.last { it.first == flutterApi + "onError" }.second.let { (it as List<*>)[0] as String }).getString("code"))

        // The page can be opened again after a failed login, and dismiss closes it.
        dart.openPage()
        dart.send("dev.flutter.pigeon.OneKeyLoginApi.dismiss", "[true]")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
