/*
 * Runs the app under Robolectric against a local test backend and drives it with Dart channel
 * messages. Without the Alipay package, both calls answer false, a toast asks for installation and
 * no pay request reaches the backend. Once the package is installed in the shadow package manager,
 * the install check answers true. payGoods then sends one request whose second field is
 * alipay_app, yet it still answers false because the order is left unpaid.
 */
package alipay

import android.content.pm.PackageInfo
import backend.Backend
import config.AppSettings
import host.DartPlayer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Without Alipay a purchase asks to install it; with it, the order goes to Alipay's SDK, which leaves it unpaid. */
@RunWith(RobolectricTestRunner::class)
class AlipayTest {
    @Test
    fun purchasesAnswerUnpaid() {
        AppSettings.put("base_url", Backend.start())
        val dart = DartPlayer {}
        val activity = dart.launch()
        assertEquals(mapOf("result" to false), dart.send("dev.flutter.pigeon.Api.isAlipayInstalled", "null"))
        assertEquals(mapOf("result" to false), dart.send("dev.flutter.pigeon.Api.payGoods", """["vip-year",98.0,true]"""))
        assertEquals("请先安装支付宝", ShadowToast.getTextOfLatestToast())
        assertEquals(0, Backend.payRequests.size)

        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
        assertEquals(mapOf("result" to true), dart.send("dev.flutter.pigeon.Api.isAlipayInstalled", "null"))
        assertEquals(mapOf("result" to false), dart.send("dev.flutter.pigeon.Api.payGoods", """["vip-year",98.0,true]"""))
        assertEquals("alipay_app", Backend.payRequests.single().second)
    }
}
