/*
 * Loads a rewarded video through the TTAdSdk native loader and plays it as soon as it loads,
 * turning SDK callbacks into AdRewardListener calls and AdReport events. loadAd creates one
 * AdReport per request and records REQUEST. RewardLoadCallback receives the load result and hands
 * the ad to showAd, which attaches a RewardInteraction sharing that same report before playback.
 * Playback events then report SUCCESS, CLICK or CLOSE and notify the listener.
 */
package app.ad

import android.app.Activity
import app.ad2.AdReport
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import android.os.Bundle
import app.ad.AdEvent
import app.ad.AdPlatform
import app.ad.AdRewardListener
import logging.Logger

object RewardAdManager {

    /**
     * Load-stage callback: a failed load goes straight to the listener, while a loaded ad is
     * played at once rather than after the cache callbacks.
     */
    private class RewardLoadCallback(private val listener: AdRewardListener, private val activity:Activity, private val adReport: AdReport) :
        TTAdNative.RewardVideoAdListener {
        override fun onError(code: Int, message: String?) {
            Logger.log("toutiaoad reward onError")
            listener.onError(code, message ?: "")
        }

        override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
            Logger.log("toutiaoad onRewardVideoAdLoad")
            // A null ad is ignored, so in that case the listener gets neither onStart nor onError.
            ad?.let {
                RewardAdManager.showAd(activity, listener, ad, adReport)
            }
        }

        override fun onRewardVideoCached() {
            Logger.log("toutiaoad onRewardVideoCached")

        }

        override fun onRewardVideoCached(ad: TTRewardVideoAd?) {
            Logger.log("toutiaoad onRewardVideoCached")
        }

    }

    /**
     * Playback-stage callback: skip and verify events are only logged, and in this class
     * listener.onReward is called only from onRewardArrived.
     */
    private class RewardInteraction(private val adReport: AdReport,
                                    private val listener: AdRewardListener) : TTRewardVideoAd.RewardAdInteractionListener {
        override fun onAdClose() {
            Logger.log("toutiaoad reward onAdClose")
            adReport.report(AdEvent.CLOSE)
            listener.close()
        }

        override fun onAdShow() {
            Logger.log("toutiaoad reward onAdShow")
            adReport.report(AdEvent.SUCCESS)
        }

        override fun onAdVideoBarClick() {
            Logger.log("toutiaoad reward onAdVideoBarClick")
            adReport.report(AdEvent.CLICK)
            listener.onClick()
        }

        /**
         * Forwarded only when the reward is valid; rewardType and extraInfo are not passed on.
         */
        override fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
            Logger.log("toutiaoad reward onRewardArrived")
            if (isRewardValid) listener.onReward()
        }

        override fun onVideoComplete() {
            Logger.log("toutiaoad reward onVideoComplete")
            listener.complete()
        }

        override fun onSkippedVideo() {
            Logger.log("toutiaoad reward onSkippedVideo")

        }

        override fun onVideoError() {
            Logger.log("toutiaoad reward onVideoError")
            // Playback errors carry no SDK code, so the listener sees code 0.
            listener.onError(0, "onVideoError")
        }


        override fun onRewardVerify(
            rewardVerify: Boolean, rewardAmount: Int, rewardName: String?,
            errorCode: Int, errorMsg: String?
        ) {
            Logger.log("toutiaoad reward onRewardVerify")

        }
    }

    /**
     * codeId selects the SDK placement, while adSlot and adId only label the report.
     */
    fun loadAd(activity: Activity, codeId: String,adSlot:String, adId: String, listener: AdRewardListener) {
        val report = AdReport(AdPlatform.TT, adId, adSlot)
        report.report(AdEvent.REQUEST)
        // This local shadows the adSlot string parameter, which the AdReport above has already
        // used.
        val adSlot = AdSlot.Builder()
            .setCodeId(codeId)
            .setAdLoadType(TTAdLoadType.LOAD)
            .build()

        val ttAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        ttAdNative.loadRewardVideoAd(adSlot, RewardLoadCallback(listener, activity, report))
    }

    private fun showAd(activity: Activity, listener: AdRewardListener, ttRewardVideoAd: TTRewardVideoAd,adReport: AdReport) {
        listener.onStart()
        // The interaction listener is attached before showRewardVideoAd, so it is in place when
        // the first playback callback arrives.
        adReport.let {
            ttRewardVideoAd.setRewardAdInteractionListener(
                RewardInteraction(
                    it,
                    listener
                )
            )
        }

        ttRewardVideoAd.showRewardVideoAd(activity)
    }



}
