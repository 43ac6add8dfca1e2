/*
 * Loads and shows one GDT rewarded video per call, sending request, show, click and close events
 * to an AdReport and forwarding SDK callbacks to the caller's AdRewardListener. The ad object is
 * built after its listener, so the listener reaches it through a shared Ref holder that is filled
 * once construction returns. Loading starts right away. When the load callback fires, the listener
 * shows the ad itself if it has not been shown and is still valid; otherwise it shows a toast.
 */
package app.ads

import android.app.Activity
import app.ad.AdEvent
import app.ad.AdPlatform
import app.ad.AdRewardListener
import app.ad2.AdReport
import app.util.showLongToast
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError
import kotlin.jvm.internal.Ref

object RewardVideoManager {
    fun showRewardVideo(activity: Activity, posId: String, adSlot: String, adId: String, listener: AdRewardListener) {
        val report = AdReport(AdPlatform.GDT, adId, adSlot)
        report.report(AdEvent.REQUEST)

        // The holder lets RewardVideoListener read the ad created just below; it is empty until
        // the constructor returns, and onADLoad returns early if it is still empty.
        val adRef = Ref.ObjectRef<RewardVideoAD>()
        val l = RewardVideoListener(listener, adRef, activity, report)
        adRef.element = RewardVideoAD(
            activity,
            posId,
            l,
        )

        adRef.element!!.loadAD()
    }

    private class RewardVideoListener(
        private val listener: AdRewardListener,
        private val adRef: Ref.ObjectRef<RewardVideoAD>,
        private val activity: Activity,
        private val report: AdReport,
    ) : RewardVideoADListener {
        /**
         * The success event is reported when the ad is shown, not when it loads.
         */
        override fun onADShow() {
            report.report(AdEvent.SUCCESS)
            listener.onStart()
        }

        override fun onADExpose() {

        }

        /**
         * The reward data map is ignored; the caller only learns that a reward happened.
         */
        override fun onReward(column: MutableMap<String,Any>) {
            listener.onReward()

        }

        override fun onADClick() {
            report.report(AdEvent.CLICK)
            listener.onClick()
        }

        override fun onVideoComplete() {
            listener.complete()
        }

        override fun onADClose() {
            report.report(AdEvent.CLOSE)
            listener.close()
        }

        override fun onError(adError: AdError?) {
            // A null error is forwarded as code 0 with an empty message.
            val code = adError?.errorCode ?: 0
            val msg = adError?.errorMsg ?: ""
            listener.onError(code, msg)
        }


        override fun onADLoad() {
            listener.onLoaded()
            val rewardAd = adRef.element ?: return
            // Each ad object is shown at most once; a load for an ad already displayed only shows
            // a toast.
            if (!rewardAd.hasShown()) {
                val ad = adRef.element
                if (ad != null && ad.isValid) {
                    rewardAd.showAD()
                } else {
                    activity.showLongToast("激励视频广告已过期，请再次请求广告后进行广告展示！")
                }
            } else {
                activity.showLongToast("此条广告已经展示过，请再次请求广告后进行广告展示！")
            }
        }

        override fun onVideoCached() {

        }
    }
}
