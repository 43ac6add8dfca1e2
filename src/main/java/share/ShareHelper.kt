/*
 * Routes shares by channel. The instance method sends images to WeChat through the companion's
 * helpers, or to QQ and QZone through QqShareHelper. The companion builds each kind of WeChat
 * message and hands it to one private send. That send tags the request with its kind and the
 * current time and picks the timeline or the chat-session scene. Thumbnails are scaled to 150
 * pixels wide and compressed as JPEG.
 */
package share

import android.app.Activity
import android.graphics.Bitmap
import com.dorrerix.wechat.WXManager
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import qqshare.QqShareHelper
import sharing.ShareType
import java.io.ByteArrayOutputStream

/**
 * The app's one share helper: WeChat friends and moments through the WeChat SDK, QQ and QZone
 * through [QqShareHelper], as the channel says.
 */
class ShareHelper(private val activity: Activity) {

    /** Shares the image to the channel; [onShared] runs once the share is handed to the other app. */
    fun shareImage(bitmap: Bitmap, type: ShareType, onShared: () -> Unit) {
        when (type) {
            ShareType.WECHAT_FRIEND -> shareImage(bitmap, false)
            ShareType.WECHAT_MOMENTS -> shareImage(bitmap, true)
            ShareType.QQ -> QqShareHelper.shareImage(activity, bitmap, false)
            ShareType.QZONE -> QqShareHelper.shareImage(activity, bitmap, true)
        }
        // onShared runs right after the hand-off for every channel, without waiting for an answer
        // from the other app; the Boolean from send is not looked at.
        onShared()
    }

    companion object {
        private const val THUMB_SIZE = 150

        fun shareText(text: String, timeline: Boolean) =
            send(WXMediaMessage(WXTextObject(text)).apply { description = text }, "text", timeline)

        fun shareImage(bitmap: Bitmap, timeline: Boolean) =
            send(WXMediaMessage(WXImageObject(bitmap)).apply { thumbData = thumb(bitmap) }, "img", timeline)

        fun shareWeb(url: String, title: String, content: String, thumb: Bitmap, timeline: Boolean) =
            send(WXMediaMessage(WXWebpageObject(url)).apply {
                this.title = title
                description = content
                thumbData = thumb(thumb)
            }, "webpage", timeline)

        fun shareMiniProgram(url: String, miniId: String, path: String, title: String, thumb: Bitmap) {
            val mini = WXMiniProgramObject().apply {
                webpageUrl = url
                userName = miniId
                this.path = path
            }
            // Mini programs always go to a chat session, never to the timeline.
            send(WXMediaMessage(mini).apply {
                this.title = title
                thumbData = thumb(thumb)
            }, "miniProgram", false)
        }

        /** Whether WeChat took the message. */
        private fun send(message: WXMediaMessage, kind: String, timeline: Boolean) =
            WXManager.apiInstance?.sendReq(SendMessageToWX.Req().apply {
                // The kind followed by the current milliseconds tags the request. A null WeChat
                // instance makes the comparison with true give false.
                transaction = kind + System.currentTimeMillis()
                this.message = message
                scene = if (timeline) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
            }) == true

        /** A small JPEG of the picture, as WeChat wants for a message's thumbnail. */
        private fun thumb(bitmap: Bitmap): ByteArray {
            // The height keeps the aspect ratio in whole pixels, so a 1080×1920 bitmap gives 150 ×
            // 1920 / 1080 = 266. The width is floored at 1 so the division never divides by zero.
            val scaled = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE * bitmap.height / bitmap.width.coerceAtLeast(1), true)
            return ByteArrayOutputStream().use {
                scaled.compress(Bitmap.CompressFormat.JPEG, 85, it)
                it.toByteArray()
            }
        }
    }
}
