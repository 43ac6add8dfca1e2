/*
 * Fetches a GDT splash ad and shows it in a container the caller supplies, building and showing
 * the SplashAD in one expression. The listener logs each SDK callback, reports a click event on
 * clicks and a success event on exposure, and tells the SplashListener to finish on dismissal or
 * to handle the no-ad case on failure. Presentation, load and countdown ticks produce no report.
 */
package app.ads

import android.app.Activity
import android.view.ViewGroup
import app.ad.AdEvent
import app.ad.AdPlatform
import app.ad.SplashListener
import app.ad2.AdReport
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import logging.Logger

object SplashAdManager {
    fun showSplashAd(activity: Activity, posId: String, adContainer: ViewGroup, listener: SplashListener) {
        // Built with only the platform, whereas the rewarded flow also passes an ad id and slot.
        val report = AdReport(AdPlatform.GDT)
        SplashAD(
            activity,
            posId,
            SplashAdListener(report, listener),
        ).showAd(adContainer)
    }

    private class SplashAdListener(
        private val report: AdReport,
        private val listener: SplashListener,
    ) : SplashADListener {
        override fun onADDismissed() {
            Logger.log("onADDismissed")
            listener.finish()
        }

        /**
         * A null error still reaches onNoAd; the log then prints null for code and message.
         */
        override fun onNoAD(error: AdError?) {
            Logger.log("AdError: code: ${error?.errorCode}  message: ${error?.errorMsg}")
            listener.onNoAd()
        }

        override fun onADPresent() {
            Logger.log("onADPresent")
        }

        override fun onADClicked() {
            Logger.log("onADClicked")
            report.report(AdEvent.CLICK)
        }

        override fun onADTick(millisUntilFinished: Long) {
        }

        override fun onADLoaded(expireTimestamp: Long) {
            Logger.log("onADLoaded")
        }

        override fun onADExposure() {
            Logger.log("onADExposure")
            report.report(AdEvent.SUCCESS)
        }
    }
}
