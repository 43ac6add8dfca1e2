/*
 * Loads a splash ad sized to a given container and, once it has rendered, places its view in that
 * container. loadSplashAd defers to playAd through the container's post queue so that the
 * container's pixel size can size the request. playAd's listener waits for render success before
 * calling showSplash, and reports load or render failure as onError. showSplash replaces the
 * container's children with the splash view and attaches a SplashInteraction, which reports clicks
 * and shows and forwards show and close to the SplashListener.
 */
package app.ad

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import app.ad2.AdReport
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import app.ad.AdEvent
import app.ad.AdPlatform
import app.ad.SplashListener
import logging.Logger

object SplashAdLauncher {

    private fun playAd(posId: String,
                       adContainer: ViewGroup,
                       activity: Activity,
                       ttAdNative: TTAdNative,
                       listener: SplashListener) {
        Logger.log("toutiaoad playAd")
        // Both sizes come from the container as measured when the posted task runs.
        val adSlot = AdSlot.Builder()
            .setCodeId(posId)
            .setSupportDeepLink(true)
            //设置图片的宽高,单位为px
            .setImageAcceptedSize(adContainer.width, adContainer.height)
            //设置想要的广告宽高，单位dp
            .setExpressViewAcceptedSize(pxToDp(activity, adContainer.width), pxToDp(activity, adContainer.height))
            .build()

        ttAdNative.loadSplashAd(adSlot, object : TTAdNative.CSJSplashAdListener {
            // Nothing is shown here; display waits for onSplashRenderSuccess.
            override fun onSplashLoadSuccess(ttSplashAd: CSJSplashAd?) {
                Logger.log("toutiaoad onSplashLoadSuccess")
            }

            override fun onSplashLoadFail(csjAdError: CSJAdError?) {
                Logger.log("toutiaoad onSplashLoadFail onError code: ${csjAdError?.code}, message: ${csjAdError?.msg}")
                // A null error reaches the listener as code 0 with an empty message.
                listener.onError(csjAdError?.code ?: 0, csjAdError?.msg ?: "")
            }

            override fun onSplashRenderSuccess(ttSplashAd: CSJSplashAd?) {
                Logger.log("toutiaoad onSplashRenderSuccess")
                if (ttSplashAd == null) {
                    listener.onEmpty()
                    return
                }
                showSplash(activity, adContainer, ttSplashAd, listener)
            }

            override fun onSplashRenderFail(ttSplashAd: CSJSplashAd?, csjAdError: CSJAdError?) {
                Logger.log("toutiaoad onSplashRenderFail onError code: ${csjAdError?.code}, message: ${csjAdError?.msg}")
                listener.onError(csjAdError?.code ?: 0, csjAdError?.msg ?: "")
            }
        }, 5000)
    }

    fun loadSplashAd(activity: Activity, posId: String,
                                 adContainer: ViewGroup, listener: SplashListener) {
        val ttAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        // Posting runs playAd in a later main-thread message, after work already queued for the
        // view, so width and height are read then rather than at this call.
        adContainer.post { playAd(posId, adContainer, activity, ttAdNative, listener) }
    }

    private fun showSplash(activity: Activity, adContainer: ViewGroup, ttSplashAd: CSJSplashAd, listener: SplashListener) {
        val splashView = ttSplashAd.splashView
        // If the activity is finishing, no view is added and no listener is attached, so the
        // SplashListener receives no further call.
        if (!activity.isFinishing) {
            adContainer.removeAllViews()
            adContainer.addView(splashView)
            ttSplashAd.hideSkipButton()

            // This report is built with the platform only, whereas the rewarded flow also passes
            // an ad id and a slot.
            val report = AdReport(AdPlatform.TT)

            ttSplashAd.setSplashAdListener(SplashInteraction(report, listener))
        }
    }

    private fun pxToDp(context: Context, pxValue: Int): Float {
        val scale = context.resources.displayMetrics.density
        // A non-positive density is treated as 1. For example, a 1080 px container at density 3.0
        // gives 1080 / 3 + 0.5 = 360.5 dp.
        return pxValue / (if (scale <= 0) 1f else scale) + 0.5f
    }

    private class SplashInteraction(
        private val report: AdReport,
        private val listener: SplashListener
    ) : CSJSplashAd.SplashAdListener {

        override fun onSplashAdClick(ad: CSJSplashAd?) {
            Logger.log("toutiaoad onSplashAdClick")
            report.report(AdEvent.CLICK)
        }

        /**
         * Closing tells the listener that the splash was dismissed.
         */
        override fun onSplashAdClose(ad: CSJSplashAd?, closeType: Int) {
            Logger.log("toutiaoad onSplashAdClose")
            listener.onDismissed()
        }

        override fun onSplashAdShow(ad: CSJSplashAd?) {
            Logger.log("tou tiaoad onSplashAdShow")
            report.report(AdEvent.SUCCESS)
            listener.success()
        }



    }
}
