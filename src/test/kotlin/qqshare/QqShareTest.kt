/*
 * Shares through QqShareHelper with Robolectric as Android, then checks what arrives: the intents
 * the activity started and the share listener's log lines. Order matters, because only the share
 * made before QQ's package is installed fails.
 */
package qqshare

import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.net.Uri
import host.DartPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import share.ShareHelper
import sharing.ShareType

/** QQ shares of an image and of a web page reach QQ's SDK with what the code put in them, and its listener answers. */
@RunWith(RobolectricTestRunner::class)
class QqShareTest {
    /**
     * Counts the listener's log lines that begin with the tag, two spaces and the callback name.
     * The count covers the whole run so far.
     */
    private fun listenerSaid(what: String) = ShadowLog.getLogs().count { it.msg.startsWith("QQShareLog  $what") }

    @Test
    fun sharesReachQq() {
        val activity = DartPlayer {}.launch()
        val picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)
        ShareHelper(activity).shareImage(picture, ShareType.QQ) {}
        assertEquals(1, listenerSaid("onError"))

        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        var shared = false
        ShareHelper(activity).shareImage(picture, ShareType.QZONE) { shared = true }
        // Takes the oldest started intent not taken yet, which is the one this share started.
        val image = shadowOf(activity).nextStartedActivity
        assertEquals("com.tencent.mobileqq", image.`package`)
        assertEquals(1, image.getIntExtra("cflag", 0))
        val stream = image.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertTrue(activity.contentResolver.openInputStream(stream)!!.use { it.readBytes().isNotEmpty() })
        assertTrue(shared)

        QqShareHelper.shareWebPage(activity, "https://a.example/song", "曲谱", "一起练琴", picture, false)
        val page = shadowOf(activity).nextStartedActivity
        assertEquals("一起练琴 https://a.example/song", page.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(2, page.getIntExtra("cflag", 0))
        // One comes from the QZONE image and one from the web page; the first share failed and
        // gave none.
        assertEquals(2, listenerSaid("onComplete"))
    }
}
