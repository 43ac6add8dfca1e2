/*
 * Serves two ad requests from Flutter. The first shows reward video ads, trying the entities in
 * list order until one works. The second opens the splash activity unless one of several gates
 * rules it out.
 */
package app.bridge2

import ads.bridge.AdLoader
import app.ad.AdRewardListener
import android.content.Intent
import android.util.AndroidRuntimeException
import app.account.LoginStore
import app.account.SplashSkipState
import app.bridge.AdMessages
import app.config.AdSwitch
import app.monitor.AppLifecycleTracker
import config.AppSettings
import com.dorrerix.piano.splash.SplashActivity

class SplashAdLauncher : AdMessages.AdHostApi {
    override fun showVideoAd(entities: List<AdMessages.AdEntity>) {
        // An empty list shows nothing and sends nothing back to Flutter.
        if (entities.isEmpty()) return
        showAdFromOuter(0, entities, "")
    }

    /**
     * 依次尝试加载广告，失败时换下一个
     */
    fun showAdFromOuter(index: Int, list: List<AdMessages.AdEntity>, msg: String) {
        // The error listener moves to the next entry. If three entities all fail, indices 0, 1 and
        // 2 are tried and index 3 returns silently.
        if (list.isEmpty() || index >= list.size) return

        val ad = list[index]
        // Without a current activity the chain stops, and the remaining entities are never tried.
        val activity = AppLifecycleTracker.instance.currentActivity ?: return
        val adLoader = AdLoader(
            activity, ad.unitId, ad.adSlot, ad.id.toString(), object :
                AdRewardListener {
                override fun onError(type: Int, message: String) {
                    showAdFromOuter(index + 1, list, message)
                }

                override fun onStart() {
                    // Flutter hears about the start through BridgeHolder, so initBridge must
                    // already have run.
                    BridgeHolder.bridge.sendVideoAdShowSuccess {}
                }

                override fun close() {

                }

                override fun complete() {
                }

                override fun onLoaded() {

                }

                override fun onClick() {

                }
            },
        )
        adLoader.loadAd(ad.adPlatform)
    }

    override fun showSplashAd() {

        // The gates are checked in order, and any one of them returns: ads switched off, skip
        // state set, that channel, or a VIP login.
        if (!AdSwitch.isOn()) return
        if (SplashSkipState.shouldSkip()) return
        if (AppSettings.getChannel() == "bubugao") return
        val userInfo = LoginStore.getLoginEntity()
        if (userInfo != null && userInfo.isVip) return
        val activity = AppLifecycleTracker.instance.currentActivity ?: return
        val intent = Intent(activity, SplashActivity::class.java)

        // If the plain start throws AndroidRuntimeException, it is retried with
        // FLAG_ACTIVITY_NEW_TASK added.
        try {
            activity.startActivity(intent)
        } catch (e: AndroidRuntimeException) {
            activity.startActivity(
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
        // Zero for both animations makes the splash appear with no transition.
        activity.overridePendingTransition(0, 0)

    }
}
