/*
 * Shows the splash screen. onCreate inflates the layout, makes the status bar immersive, records
 * that the splash was shown, then passes the ad container to a lazily built splash manager and
 * asks it for the ad config. The inner manager subclass supplies the hooks the base SplashManager
 * calls: VIP status from the stored login, the top offset, URL opening through the router, and
 * empty handlers for pass-ad clicks and skip completion.
 */
package com.dorrerix.piano.splash

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ad.AdPlatform
import com.dorrerix.ad.SplashManager
import com.dorrerix.piano.base.BaseActivity
import databinding.ActivitySplashBinding
import app.router.AppRouter
import statusbar.StatusBarUtil
import app.account.LoginStore
import app.account.SplashSkipState

class SplashActivity : BaseActivity() {

    private lateinit var binding: ActivitySplashBinding

    /**
     * Built on first access from onCreate, so the status bar height is read once the activity
     * exists. hasPremium is fixed to false here, so showLeaveButton is always false.
     */
    private val managerLazy by lazy {
        MySplashManager(
            activity = this,
            hasPremium = false,
            statusBarHeight = StatusBarUtil.getStatusBarHeightCompat(this)
        )
    }

    private val manager: MySplashManager get() = managerLazy

    /**
     * 去除过度动画
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        StatusBarUtil.immersive(this)
        SplashSkipState.markShown()
        // Runs after setContentView because adLayout comes from the binding inflated above.
        manager.onCreateAdView(binding.adLayout)
        manager.getAdConfig()
    }

    private inner class MySplashManager(
        activity: AppCompatActivity,
        private val hasPremium: Boolean,
        private val statusBarHeight: Int,
    ) : SplashManager(activity, true) {
        /**
         * Gives false when there is no login entity. Otherwise it gives the entity's isVip.
         */
        override fun isTopOnly(): Boolean = LoginStore.getLoginEntity()?.isVip ?: false

        override val showLeaveButton: Boolean get() = hasPremium

        override fun getAdConfigCache(): AdPlatform? = null

        override fun onPassAdClick(link: String) {}

        /**
         * Content is shifted down by the status bar height because immersive mode lets the layout
         * draw under the status bar.
         */
        override fun getTopOffset(): Int = statusBarHeight

        override fun openUrl(url: String) {
            AppRouter.open(activity, url)
        }

        override fun onSkipFinished() {
        }
    }
}
