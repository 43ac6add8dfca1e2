/*
 * Shares images and web links to QQ through the Tencent instance held by QqSdkManager. Image and
 * thumbnail bitmaps are first written by saveBitmap to a timestamped file in the activity's cache
 * directory. The file's path then goes in a Bundle of share parameters. When QqSdkManager has no
 * Tencent instance, the safe call skips the share without any callback. SDK results reach a shared
 * listener that only logs them, unless shareWebPage is given its own listener.
 */
package qqshare

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle

import com.tencent.tauth.DefaultUiListener
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import logging.Logger

import java.io.File
import java.io.FileOutputStream
import java.util.Locale

/**
 * @Description qq分享帮助类
 */
object QqShareHelper {

    /**
     * Default listener for every share here. Each callback only writes a log line and reports
     * nothing back to the caller.
     */
    private val shareListener: IUiListener = object : DefaultUiListener() {
        override fun onCancel() {
            Logger.log("QQShareLog  onCancel")

        }

        override fun onComplete(response: Any) {
            Logger.log("QQShareLog  onComplete: $response")

        }

        override fun onError(e: UiError) {
            Logger.log("QQShareLog  onError: " + e.errorMessage)
        }

        override fun onWarning(i: Int) {
            Logger.log("QQShareLog  onWarning: 请授权手Q访问分享的文件的读取权限!")
        }
    }

    /**
     * Matches the extension case-insensitively. "a.PNG" gives PNG and "a.webp" gives WEBP.
     * Anything else, including a file with no extension, falls back to JPEG.
     */
    fun formatOf(file: File): Bitmap.CompressFormat {
        val extension = file.extension
        return when (extension.lowercase(Locale.getDefault())) {
            "png" -> Bitmap.CompressFormat.PNG
            "webp" -> Bitmap.CompressFormat.WEBP
            else -> Bitmap.CompressFormat.JPEG
        }
    }

    fun saveBitmap(
        bitmap: Bitmap,
        file: File,
        format: Bitmap.CompressFormat = formatOf(file),
        quality: Int = 100
    ) {
        // The result of mkdirs is not checked. If the directory still does not exist,
        // FileOutputStream throws instead.
        file.parentFile?.mkdirs()

        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file.absolutePath)
            bitmap.compress(format, quality, fos)
        } finally {
            // Flushes and closes even when compress throws. fos stays null if opening the file
            // failed, so nothing is closed in that case.
            fos?.let {
                it.flush()
                it.close()
            }
        }
    }

    fun shareImage(activity: Activity, bitmap: Bitmap, isShareQZone: Boolean) {
        QqSdkManager.reset()
        // The millisecond timestamp gives each share its own file. The name always ends in .jpg,
        // so the default format resolves to JPEG at quality 100.
        val imageFile = File(
            activity.cacheDir,
            "qqShareImage" + System.currentTimeMillis() + ".jpg"
        )
        saveBitmap(bitmap, imageFile)
        shareImageFile(activity, imageFile, isShareQZone)
    }

    fun shareImageFile(activity: Activity, imageFile: File, isShareQZone: Boolean) {
        QqSdkManager.reset()
        val shareParams = Bundle()
        // The SDK receives the absolute path of the saved file, not the bitmap.
        shareParams.putString("imageLocalUrl", imageFile.absolutePath)
        shareParams.putString("appName", QqSdkManager.getAppName())
        shareParams.putInt("req_type", 5)
        shareParams.putInt("cflag", 1)
        shareParams.putInt("cflag", if (isShareQZone) 1 else 2)
        QqSdkManager.getTencent()?.shareToQQ(activity, shareParams, shareListener)
    }

    fun shareWebPage(
        activity: Activity,
        url: String,
        title: String,
        description: String,
        thumbBmp: Bitmap,
        isShareQZone: Boolean,
        listener: IUiListener = shareListener
    ) {
        QqSdkManager.reset()
        //缩略图
        var imageFile = File(
            activity.cacheDir,
            "qqShareImage" + System.currentTimeMillis() + ".jpg"
        )
        // The thumbnail is saved the same way as in shareImage, and its path is sent as
        // imageLocalUrl.
        saveBitmap(thumbBmp, imageFile)
        val params = Bundle()
        params.putInt("req_type", 1)
        params.putString("title", title)
        params.putString("targetUrl", url)
        params.putString("summary", description)
        params.putString("imageLocalUrl", imageFile.absolutePath)
        params.putString("appName", QqSdkManager.getAppName())
        // 1 when sharing to QZone, 2 otherwise.
        params.putInt(
            "cflag",
            if (isShareQZone) 1 else 2
        )

        // SDK callbacks go to the caller's listener, or to shareListener by default.
        QqSdkManager.getTencent()?.shareToQQ(activity, params, listener)
    }

    fun isShareSupported(context: Context): Boolean {
        // Queries the SDK directly without consulting QqSdkManager.
        return Tencent.isSupportShareToQQ(context)
    }
}
