/*
 * Checks WeChat sharing, customer service and mini-program calls from Dart, first without WeChat
 * and then with it. Without it, isWXAppInstalled answers false, and both shareWebFriend and
 * openCustomServer show a toast instead of sending anything. WeChat is made present by swapping
 * WXManager's private api field for a proxy. The proxy says WeChat is installed, records every
 * request sent, and passes all other calls to the api the app registered. Each request is then
 * taken from the front of the record and checked for its scene, URL, title, corp id, mini-program
 * name or payment path.
 */
package app.wechat

import androidx.appcompat.app.AlertDialog
import com.dorrerix.wechat.WXManager
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import backend.Backend
import config.AppSettings
import host.DartPlayer
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Without WeChat, shares and customer service say so; with it, they and the mini-program calls reach its SDK. */
@RunWith(RobolectricTestRunner::class)
class WechatShareTest {
    @Test
    fun sharesAndMiniProgramsReachWechatOnlyWhenInstalled() {
        AppSettings.put("base_url", Backend.start())
        val dart = DartPlayer {}
        dart.launch()
        assertEquals(mapOf("result" to false), dart.send("dev.flutter.pigeon.WechatApi.isWXAppInstalled", "null"))
        dart.send("dev.flutter.pigeon.WechatApi.shareWebFriend", """["https://a.example/s","标题","内容",null]""")
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToast.shownToastCount())
        dart.send("dev.flutter.pigeon.WechatApi.openCustomServer", """["corp","https://work.example/kf"]""")
        // The toast counter is cumulative, so two means customer service showed its own toast
        // after the share's.
        assertEquals(2, ShadowToast.shownToastCount())

        // WeChat installed: the SDK's api, as the app registered it, answers installed and keeps each request.
        val sent = mutableListOf<BaseReq>()
        val field = WXManager::class.java.getDeclaredField("api").apply { isAccessible = true }
        val registered = field.get(WXManager) as IWXAPI
        // args is null for methods without parameters, hence the empty array when a call is passed
        // through.
        field.set(WXManager, Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWXAPI::class.java)) { _, m, args ->
            when (m.name) {
                "isWXAppInstalled" -> true
                "sendReq" -> sent.add(args[0] as BaseReq)
                else -> m.invoke(registered, *(args ?: emptyArray()))
            }
        })

        dart.send("dev.flutter.pigeon.WechatApi.shareWebFriend", """["https://a.example/s","标题","内容",null]""")
        // Removing from the front ties each check to the request sent by its own call and leaves
        // the record empty for the next one.
        val share = sent.removeAt(0) as SendMessageToWX.Req
        assertEquals(SendMessageToWX.Req.WXSceneSession, share.scene)
        assertEquals("https://a.example/s", (share.message.mediaObject as WXWebpageObject).webpageUrl)
        assertEquals("标题", share.message.title)

        // Customer service first asks in a dialog; its request is sent after the positive button
        // is clicked and the main looper settles.
        dart.send("dev.flutter.pigeon.WechatApi.openCustomServer", """["corp","https://work.example/kf"]""")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        dart.settle()
        assertEquals("corp", (sent.removeAt(0) as WXOpenCustomerServiceChat.Req).corpId)

        dart.send("dev.flutter.pigeon.WechatApi.jumpMini", """["wx-app","gh_mini","pages/index"]""")
        assertEquals("gh_mini", (sent.removeAt(0) as WXLaunchMiniProgram.Req).userName)
        dart.send("dev.flutter.pigeon.WechatApi.payMini", """["wx-app","vip-year",98.0]""")
        // payMini's request can arrive after the call returns, so the test settles up to 50 times
        // until something has been sent.
        repeat(50) { if (sent.isEmpty()) dart.settle() }
        assertTrue((sent.single() as WXLaunchMiniProgram.Req).path.startsWith("paySystem/orderInfo/index?orderNo="))
    }
}
