/*
 * Calls payGoods while WeChat is not installed, which opens QRCodePayActivity, and checks the
 * result Dart receives. The order number is taken from the code_url extra after "pr=". Once the
 * Backend marks that order paid, the call answers true. For a second order, the status check is
 * stopped and the screen is closed, and that call answers false.
 */
package app.wechat

import android.view.View
import backend.Backend
import com.dorrerix.piano.R
import com.dorrerix.wechat.qrcore.QRCodePayActivity
import config.AppSettings
import host.DartPlayer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Without WeChat, payGoods pays by QR code: true once the server has the order paid, false when the screen is closed unpaid. */
@RunWith(RobolectricTestRunner::class)
class WechatPayTest {
    private val api = "dev.flutter.pigeon.WechatApi"

    /**
     * Settles until the QR screen is the current activity or 10 s pass; the cast fails if the
     * screen never appears.
     */
    private fun DartPlayer.awaitQrScreen(): QRCodePayActivity {
        val deadline = System.currentTimeMillis() + 10_000
        while (activity !is QRCodePayActivity && System.currentTimeMillis() < deadline) settle()
        return activity as QRCodePayActivity
    }

    @Test
    fun qrCodePaymentAnswersWithTheOrdersStatus() {
        AppSettings.put("base_url", Backend.start())
        val dart = DartPlayer {}
        dart.launch()

        val paid = dart.sendLater("$api.payGoods", """["vip-month",9.9,false]""")
        val orderNo = dart.awaitQrScreen().intent.getStringExtra("code_url")!!.substringAfter("pr=")
        Backend.markPaid(orderNo)
        assertEquals(mapOf("result" to true), paid())

        val unpaid = dart.sendLater("$api.payGoods", """["vip-month",9.9,false]""")
        val screen = dart.awaitQrScreen()
        dart.send("$api.stopCheck", "null")
        screen.findViewById<View>(R.id.close).performClick()
        assertEquals(mapOf("result" to false), unpaid())
    }
}
