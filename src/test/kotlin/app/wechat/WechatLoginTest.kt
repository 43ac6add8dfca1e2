/*
 * Starts a WeChat login from Dart and reads, through reflection, the state that WXManager stored
 * for the request. It then answers twice, through fresh WXEntryActivity instances that carry that
 * same state. Only the first code may reach Dart on the success channel; the second answer must
 * send nothing.
 */
package app.wechat

import android.content.Intent
import com.dorrerix.wechat.WXEntryActivity
import com.dorrerix.wechat.WXManager
import com.tencent.mm.opensdk.modelmsg.SendAuth
import host.DartPlayer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A login by the WeChat app comes back to WXEntryActivity, whose auth code reaches Dart; a repeated answer does not. */
@RunWith(RobolectricTestRunner::class)
class WechatLoginTest {
    private val codeChannel = "dev.flutter.pigeon.WechatLoginFlutterApi.wechatGetCodeSuccess"

    /**
     * Builds and sets up a new entry activity each time, then hands it an auth response with the
     * given code and state.
     */
    private fun answerLogin(code: String, state: String?) {
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, Intent()).setup().get()
        entry.onResp(SendAuth.Resp().apply { this.code = code; this.state = state })
    }

    @Test
    fun theAuthCodeOfTheLoginReachesDart() {
        val dart = DartPlayer {}
        dart.launch()
        dart.send("dev.flutter.pigeon.WechatLoginAPI.wechatGetCodeByApp", "null")
        // The state that the login request carried to WeChat.
        val state = WXManager::class.java.getDeclaredField("pendingAuthState").apply { isAccessible = true }.get(WXManager) as String

        answerLogin("code-1", state)
        answerLogin("code-2", state)
        dart.settle()
        assertEquals(listOf(codeChannel to listOf("code-1")), dart.toDart.filter { it.first == codeChannel })
    }
}
