package app.wechat

import host.DartPlayer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** J31: WeChat reads as not installed here, and shares and customer service say so instead of calling it. */
@RunWith(RobolectricTestRunner::class)
class WechatShareTest {
    @Test
    fun withoutWechatSharesAskToInstallIt() {
        val dart = DartPlayer {}
        dart.launch()
        assertEquals(mapOf("result" to false), dart.send("dev.flutter.pigeon.WechatApi.isWXAppInstalled", "null"))
        dart.send("dev.flutter.pigeon.WechatApi.shareWebFriend", """["https://a.example/s","标题","内容",null]""")
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToast.shownToastCount())
        dart.send("dev.flutter.pigeon.WechatApi.openCustomServer", """["corp","https://work.example/kf"]""")
        assertEquals(2, ShadowToast.shownToastCount())
    }
}
