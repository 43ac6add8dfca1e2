/*
 * Serves Flutter calls on the common host channel by forwarding them to the network, privacy,
 * rating, market and file helpers. Calls that need a screen read it from ActivityHolder's
 * activity, currentActivity or lifecycleOwner. closeAccount chains two coroutines: the captcha
 * step runs first, its result feeds the network call, and then the Flutter callback is answered.
 */
package app.calratro

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import app.audio.CommonApi
import app.context.ext.jumpToMarket
import app.context.ext.launchOrInstallApp
import app.context.ext.showRatingDialog
import app.network.CommonNetwork
import app.privacy.PrivacyManager
import app.util.FileOpener
import app.util.isPackageInstalled
import app.util.launchSafe
import captcha.CaptchaUtil
import flutter.plugin.base.ActivityHolder
import flutter.plugin.base.BaseFlutterApplication
import io.flutter.embedding.engine.plugins.FlutterPlugin

@Suppress("DEPRECATION")
class CommonPigeonImpl(private val flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) : ActivityHolder(),
    CommonApi.CommonHostApi {
    //上传用户基础数据
    override fun uploadBaseValue() {
        activity?.let {
            CommonNetwork.uploadBaseValue(it)
        }

    }

    override fun showAlertNotification() {
        lifecycleOwner?.lifecycleScope?.launchSafe {
            CommonNetwork.showPopupDialog(currentActivity!!)
        }
    }

    override fun showRating() {
        activity?.showRatingDialog()
    }

    override fun onAppForeground() {
    }

    override fun openMarket(packageName: String) {
        currentActivity?.jumpToMarket(packageName)
    }

    override fun openFile(path: String, callback: CommonApi.Callback<Void>?) {
        activity?.let {
            FileOpener.openFile(it, path)
        }
        // The callback is answered even when no activity is attached, so the Flutter side is not
        // left waiting.
        callback?.accept(null)
    }

    override fun closeAccount(callback: CommonApi.Callback<Void>?) {
        lifecycleOwner?.lifecycleScope?.launchSafe {
            // The captcha result, received as it, is the value that closeAccount sends to the
            // network layer.
            CaptchaUtil.captcha(activity!!, "close_account") {
                lifecycleOwner?.lifecycleScope?.launchSafe {
                    CommonNetwork.closeAccount(it)
                    // The network call runs inside a coroutine, so the reply to Flutter is posted
                    // back on the UI thread.
                    activity?.runOnUiThread {
                        callback?.accept(null)
                    }
                }
            }
        }
    }

    override fun prefetchUrl(url: String) {
    }

    override fun initApplication() {
        PrivacyManager.init()
        (flutterPluginBinding.applicationContext as BaseFlutterApplication).init()
    }

    override fun hasPrivacyAgreed(): Boolean {
        return PrivacyManager.isAgreed()
    }

    override fun openUrl(url: String) {
        val activity = activity ?: return
        val packageName = getQueryParam(url, "packageName")
        if (activity.isPackageInstalled(packageName)) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } else {
            activity.jumpToMarket(packageName)
        }
    }

    fun getQueryParam(url: String, key: String): String {
        //解析url中的参数key的值
        if (!url.contains("?")) {
            return ""
        }
        val paramsStr = url.substringAfter("?")
        val params = paramsStr.split("&")
        for (param in params) {
            if (param.substringBefore("=") == key) {
                return param.substringAfter("=")
            }
        }
        return ""
    }

    /**
     * Does nothing when no current activity is attached.
     */
    override fun launchOrInstall(packageName: String) {
        currentActivity?.run {
            launchOrInstallApp(packageName)
        }
    }
}
