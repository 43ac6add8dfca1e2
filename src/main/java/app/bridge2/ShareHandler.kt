/*
 * Shares a bitmap on the channel picked by number. The bitmap is decoded either from bytes sent by
 * Flutter or from the bundled asset share.jpg. Each call registers a new ShareLifecycleObserver on
 * the activity's lifecycle, so the activity has to be a LifecycleOwner or the cast throws. When
 * callback is true, Flutter's share method is called once sharing finishes, with result handlers
 * that do nothing.
 */
package app.bridge2

import android.app.Activity
import android.graphics.BitmapFactory
import androidx.lifecycle.LifecycleOwner
import app.bridge.PianoShareMessages
import messenger.MessengerHolder
import logging.Logger
import app.share.ShareChannel
import com.dorrerix.piano.utils.share.ShareLifecycleObserver

/**
 * 分享功能实现类
 */
class ShareHandler(private val activity: Activity) : PianoShareMessages.ShareCallback {
    override fun shareImage(image: ByteArray, channel: Long, callback: Boolean) {
        val shareObserver = ShareLifecycleObserver()
        Logger.d("alex log SharePigeonImp shareWithType $channel")
        (activity as LifecycleOwner).lifecycle.addObserver(shareObserver)
        // decodeByteArray returns null for bytes that are not a decodable image, and that null is
        // passed on to share.
        val bitmap = BitmapFactory.decodeByteArray(image, 0, image.size)
        shareObserver.share(activity, bitmap, ShareChannel.from(channel)) {
            if (callback) {
                PianoShareMessages.PianoShareFlutterApi(MessengerHolder.get()).share(object : PianoShareMessages.ShareResult {
                    override fun success() {

                    }

                    override fun onError(error: Throwable) {

                    }

                })
            }
        }
    }


    override fun shareWithType(channel: Long, callback: Boolean) {
        shareDefaultImage(channel, callback)
    }

    /**
     * shareWithType ends up here and always shares the bundled image, whatever Flutter sent.
     */
    fun shareDefaultImage(channel: Long, callback: Boolean) {
        val shareObserver = ShareLifecycleObserver()
        Logger.d("alex log SharePigeonImp shareWithType $channel")
        (activity as LifecycleOwner).lifecycle.addObserver(shareObserver)
        // use closes the asset stream once decoding is done.
        val imgStream = activity.assets.open("share.jpg")
        val bitmap = imgStream.use { BitmapFactory.decodeStream(it) }
        shareObserver.share(activity, bitmap, ShareChannel.from(channel)) {
            if (callback) {
                PianoShareMessages.PianoShareFlutterApi(MessengerHolder.get()).share(object : PianoShareMessages.ShareResult {
                    override fun success() {

                    }

                    override fun onError(error: Throwable) {

                    }

                })
            }

        }
    }
}
