package ads.bridge

import android.app.Activity
import app.ad.RewardAdManager
import app.ad.AdPlatform
import app.ad.AdRewardListener
import app.ads.RewardVideoManager

/**
 * 广告加载器 - 处理激励广告的加载和展示
 */
class AdLoader(
    private val activity: Activity,
    private val posId: String,
    private val adSlot: String,
    private val adId: String,
    private val listener: AdRewardListener
) {
    /**
     * 根据平台类型加载广告
     * @param adPlatform 广告平台类型字符串
     */
    fun loadAd(adPlatform: String) {
        val platform = AdPlatform.fromValue(adPlatform)
        // An unrecognised platform string is ignored and the listener is never called.
        when (platform) {
            AdPlatform.GDT -> loadGdtAd()
            AdPlatform.TT -> loadTtAd()
            else -> {
                // Unknown platform, do nothing
            }
        }
    }

    /**
     * 加载 GDT 广告
     */
    fun loadGdtAd() {
        // When the SDK is missing the listener hears an error, as SplashLoader dismisses.
        if (AdManager.checkDisabled()) return listener.onError(0, "ad sdk missing")
        RewardVideoManager.showRewardVideo(
            activity, posId, adSlot, adId, listener
        )
    }

    /**
     * 加载 TT 广告
     */
    fun loadTtAd() {
        if (AdManager.checkDisabled()) return listener.onError(0, "ad sdk missing")
        RewardAdManager.loadAd(activity, posId, adSlot, adId, listener)
    }
}
