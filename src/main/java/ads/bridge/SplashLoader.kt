/*
 * Shows a splash ad through one of two SDK launchers into the given container. When AdManager
 * reports the SDK missing, each method calls onDismissed right away instead of loading, so the
 * caller carries on as if the splash had closed.
 */
package ads.bridge

import android.app.Activity
import android.view.ViewGroup
import app.ad.SplashAdLauncher
import app.ad.SplashListener
import app.ads.SplashAdManager

/**
 * 开屏广告加载器
 */
class SplashLoader(
    private val activity: Activity,
    private val posId: String,
    private val adContainer: ViewGroup,
    private val listener: SplashListener
) {
    /**
     * 显示 GDT 开屏广告
     */
    fun showGdtSplash() {
        if (AdManager.checkDisabled()) {
            listener.onDismissed()
            return
        }
        SplashAdManager.showSplashAd(activity, posId, adContainer, listener)
    }

    /**
     * 显示 TT 开屏广告
     */
    fun showTtSplash() {
        if (AdManager.checkDisabled()) {
            listener.onDismissed()
            return
        }
        SplashAdLauncher.loadSplashAd(activity, posId, adContainer, listener)
    }
}
