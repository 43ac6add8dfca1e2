/*
 * Turns each push request into an Activity start: an in-app route, another installed package or
 * its market page, a customer-service chat, or a generic view intent. Every method uses the
 * activity given at construction. The two link methods tell the optional callback the outcome:
 * success once the start call returns, or an IllegalArgumentException when the link is blank.
 */
package app.bridge2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.bridge.PushMessages
import app.context.ext.jumpToMarket
import app.router.AppRouter
import app.util.AppNames
import app.util.showLongToast
import com.dorrerix.wechat.WXManager

/**
 * 跨app跳转实现类
 */
class AppLinkLauncher(private val activity: Activity) : PushMessages.PushHostApi {

    /**
     * 去钢琴
     */
    override fun pushInApp(link: String, callback: PushMessages.PushResultCallback<Void>?) {
        // A link that is empty or only whitespace goes to onError. Any other string reaches the
        // router as it is, and success is reported as soon as open returns.
        if (link.isNotBlank()) {
            AppRouter.open(activity, link)
            callback?.onSuccess(null)
        } else {
            callback?.onError(IllegalArgumentException("invalid link: $link"))
        }
    }

    /**
     * 去ai
     */
    override fun pushToAi() {
        // The install check chooses the path: an installed package is started through its launch
        // intent, and a missing one opens its market page instead.
        val packageId = "com.dorrerix.partnertrainingai"
        if (AppNames.isInstalled(activity, packageId)) {
            val intent = activity.packageManager.getLaunchIntentForPackage(packageId)
            activity.startActivity(intent)
        } else {
            activity.jumpToMarket(packageId)
        }
    }

    /**
     * 去识谱
     */
    override fun pushToKnowrhythm() {
        // There is no install check here, unlike pushToAi and pushToTuner. Any exception thrown
        // while resolving or starting the launch intent sends the user to the market page.
        try {
            val intent = activity.packageManager.getLaunchIntentForPackage("com.dorrerix.konwrhythm")
            activity.startActivity(intent)
        } catch (e: Exception) {
            activity.jumpToMarket("com.dorrerix.konwrhythm")
        }
    }

    /**
     * 去调音器
     */
    override fun pushToTuner() {
        val packageId = "com.dorrerix.tuner"
        if (AppNames.isInstalled(activity, packageId)) {
            val intent = activity.packageManager.getLaunchIntentForPackage(packageId)
            activity.startActivity(intent)
        } else {
            activity.jumpToMarket(packageId)
        }
    }

    /**
     * 微信客服
     */
    override fun pushToWeChat() {
        // The customer-service chat opens only when WXManager reports its app as installed.
        // Otherwise a long toast asks the user to install it.
        if (WXManager.isWxInstalled()) {
            WXManager.openCustomerService(
                activity,
                "YOUR_CORP_ID",
                "https://work.weixin.qq.com/kfid/YOUR_KF_ID"
            )
        } else {
            showLongToast(activity, "请先安装微信")
        }
    }

    /**
     * The body is empty, so this call has no effect.
     */
    override fun pushToMore() {

    }

    override fun push(link: String, callback: PushMessages.PushResultCallback<Void>?) {
        if (link.isNotBlank()) {
            // ACTION_VIEW lets the system pick a handler for the URI, so an https link opens in a
            // browser. If no activity can handle it, startActivity throws before the callback
            // runs.
            val uri = Uri.parse(link)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            activity.startActivity(intent)
            callback?.onSuccess(null)
        } else {
            callback?.onError(IllegalArgumentException("invalid link: $link"))
        }
    }

}
