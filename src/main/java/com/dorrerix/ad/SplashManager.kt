/*
 * Drives a splash screen inside a host activity: it fetches the splash configuration, shows an
 * AdPlatform.US image with a countdown or falls back through a queue of third-party platforms, and
 * finally finishes the activity. Subclasses supply the top offset, link handling, finishing and
 * the top-only mode. onCreateAdView must run before any show method, because it binds the lateinit
 * views and registers the lifecycle observer. Loader results come back through the SplashListener
 * callbacks; onLoadFailed, onError, a missing platform id and a failed or empty US fetch all call
 * playNextPlatform, which drains pendingPlatforms and calls goMain when it is empty. The shared
 * canGoMain flag is cleared on pause or when a pass link opens and is restored on resume; it
 * decides whether checkFinish may close the activity.
 */
package com.dorrerix.ad

import app.ad.AdEvent
import app.ad.AdPlatform
import app.ad.SplashListener
import ads.bridge.AdManager
import ads.bridge.SplashLoader
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import app.AppStatus
import coil.load
import com.dorrerix.ad.entity.AdPlatformConfig
import com.dorrerix.ad.entity.SplashAdEntity
import com.dorrerix.ad.entity.SplashAdItemEntity
import config.AppSettings
import request.GetRequest
import request.ApiRequest
import request.RequestParams
import java.util.LinkedList
import java.util.Random
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.Logger
import network.HeaderInterceptor
import network.NetworkException
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import app.ad2.AdReport
import app.util.getScreenHeight
import app.util.gone
import app.util.launchSafe
import app.util.updateMargin
import app.util.visible
import app.util.visibleIf

/**
 * 广告代码
 */
abstract class SplashManager(
    protected val activity: AppCompatActivity,
    private val isQuthing: Boolean
) : SplashListener,
    LifecycleObserver {
    companion object {
        /**
         * Shared across instances; getAdConfig overwrites it with the response's adInterval when
         * that value is positive.
         */
        var countdownSeconds = 60
    }

    private val logTag = "SplashManagerLog"

    // Minimum time the splash stays before going to the main page
    private val minSplashMillis = 500L
    /**
     * Set when a network fetch starts; goMain measures the elapsed splash time from it.
     */
    private var startTime = 0L
    /**
     * FIFO of valid third-party platform configs, filled by showAd and consumed one per attempt by
     * playNextPlatform.
     */
    private val pendingPlatforms = LinkedList<AdPlatformConfig>()

    protected lateinit var tvSkip: TextView
    private lateinit var tvInfo: TextView
    private lateinit var adContainer: RelativeLayout
    private lateinit var splashImage: ImageView
    private var platformImage: ImageView? = null

    private var adEntity: SplashAdEntity? = null
    private var timer: Timer? = null
    private var currentAdPlatform: AdPlatform? = null
    private var adItems: List<SplashAdItemEntity>? = null
    private var currentItem: SplashAdItemEntity? = null
    /**
     * False while the user is away from the splash, either paused or on a pass link; checkFinish
     * refuses to finish then, and onResume restores the flag.
     */
    private var canGoMain = true
    protected abstract val showLeaveButton: Boolean
    /**
     * A cached platform skips the network and is shown through showTestAd. Otherwise the config is
     * fetched, and any error sends the user straight to the main page.
     */
    fun getAdConfig() {
        val adCacheConfig = getAdConfigCache()
        if (adCacheConfig != null) {
            showTestAd(adCacheConfig)
            return
        }
        activity.lifecycleScope.launchSafe(onError = {
            // 万一取不到数据，直接进主页
            goMain()
        }) {
            val size = getScreenSize()
            startTime = System.currentTimeMillis()
            val request: ApiRequest = GetRequest(RequestParams(getSplashUrl(size), client = buildClient()))
            // Bridges the OkHttp callback to the coroutine: ResponseCallback resumes it, and
            // cancelling lifecycleScope cancels the HTTP call through CancelCallback. If building
            // or enqueueing the call throws, the coroutine resumes with a NetworkException
            // instead.
            val result = suspendCancellableCoroutine { continuation: CancellableContinuation<SplashAdEntity> ->
                try {
                    val call = request.newCall()
                    val responseCallback = ResponseCallback(continuation, request)
                    call.enqueue(responseCallback)
                    continuation.invokeOnCancellation(CancelCallback(call))
                } catch (e: Exception) {
                    continuation.resumeWithException(NetworkException(e.message ?: ""))
                }
            }
            Logger.d("SplashAdEntity: $result")
            result.run {
                if (adInterval > 0) countdownSeconds = adInterval
                showAd(this)
            }
        }
    }


    /**
     * One-second timeouts with no retry stop a slow ad server from holding the splash; a timeout
     * ends in goMain or in the next platform. Body logging is added only in debug builds.
     */
    fun buildClient(): OkHttpClient = OkHttpClient().newBuilder().apply {
        connectTimeout(1, TimeUnit.SECONDS)
        readTimeout(1, TimeUnit.SECONDS)
        retryOnConnectionFailure(false)
        writeTimeout(1, TimeUnit.SECONDS)
        addInterceptor(HeaderInterceptor())
        if (AppSettings.isDebug()) {
            addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY })
        }
    }.build()

    /**
     * Picks one of four endpoints by isQuthing and AppSettings.isTest; size is the bucket from
     * getScreenSize.
     */
    fun getSplashUrl(size: String): String = if (isQuthing)
        if (AppSettings.isTest()) "https://base-d.alpha-app.example/base/ad/splash?size=$size"
        else "https://base.alpha-app.example/base/ad/splash?size=$size"
    else
        if (AppSettings.isTest()) "https://base-d.beta-app.example/base/ad/splash?size=$size"
        else "https://base.beta-app.example/base/ad/splash?size=$size"

    /**
     * Same four-way choice as getSplashUrl, for the endpoint getUsAd fetches.
     */
    fun getThirdSplashUrl(size: String): String = if (isQuthing)
        if (AppSettings.isTest()) "https://base-d.alpha-app.example/base/ad/third/splash?size=$size"
        else "https://base.alpha-app.example/base/ad/third/splash?size=$size"
    else
        if (AppSettings.isTest()) "https://base-d.beta-app.example/base/ad/third/splash?size=$size"
        else "https://base.beta-app.example/base/ad/third/splash?size=$size"

    /**
     * Clearing canGoMain keeps a countdown or load result from closing the activity while the pass
     * link is open; onResume then restores the flag and finishes. showAd must have set adEntity
     * first.
     */
    fun onSkipClick(v: View) {
        canGoMain = false
        onPassAdClick(adEntity!!.passAdUrl)
    }

    /**
     * Finishes only when no pass link is in progress and the app is in the foreground;
     * onSkipFinished runs before activity.finish().
     */
    fun checkFinish() {
        Logger.d("$logTag :${canGoMain} ${AppStatus.isForeground()}")
        if (canGoMain && AppStatus.isForeground()) {
            onSkipFinished()
            activity.finish()
        }
    }

    fun goMain() {
        if (!canGoMain) return
        // Pads the splash to at least minSplashMillis after startTime. Example: a fetch started
        // 200 ms ago gives a 300 ms delay; at 800 ms, takeIf yields null, the elapsed time counts
        // as 500 and the delay is 0.
        val delayMillis = minSplashMillis - ((System.currentTimeMillis() - startTime).takeIf
        { it <= minSplashMillis } ?: minSplashMillis)
        activity.lifecycleScope.launchSafe {
            delay(delayMillis)
            checkFinish()
        }
    }

    /**
     * Places both labels getTopOffset plus 15dp below the top.
     */
    fun layoutSkipAndInfo() {
        tvInfo.updateMargin(top = getTopOffset() + activity.resources.getDimension(R.dimen.dp15).toInt())

        tvSkip.updateMargin(top = getTopOffset() + activity.resources.getDimension(R.dimen.dp15).toInt())
    }

    /**
     * Binds the lateinit views from splash_ad_layout and registers this object for the pause,
     * resume and destroy events.
     */
    fun onCreateAdView(adLayout: ViewGroup) {
        Logger.d("onCreate")
        View.inflate(activity, R.layout.splash_ad_layout, adLayout).run {
            tvSkip = findViewById(R.id.tv_skip)
            tvInfo = findViewById(R.id.tv_info)
            layoutSkipAndInfo()
            this@SplashManager.adContainer = findViewById(R.id.rl_container)
            splashImage = findViewById(R.id.splash_image)
        }
        activity.lifecycle.addObserver(this)
    }

    /**
     * Runs after the chosen US image has loaded. It reports SUCCESS, sets up the pass label unless
     * in top-only mode, starts a countdown and makes the image clickable.
     */
    fun showUsImage() {
        currentItem?.run {
            splashImage.visible()
            // The item's own adPlatform value is used for reporting when AdPlatform recognizes it;
            // otherwise US is used.
            val adReportUtil = AdReport(AdPlatform.fromValue(adPlatform) ?: AdPlatform.US, id.toString(), "", image)
            adReportUtil.report(AdEvent.SUCCESS)
            if (isTopOnly()) {
                tvInfo.gone()
            } else if (ad) {
                // The pass label appears only for ad items with a non-empty passAdTitle, and only
                // when showLeaveButton is true.
                if (!adEntity?.passAdTitle.isNullOrEmpty()) {
                    tvInfo.run {
                        visibility = if (showLeaveButton) View.VISIBLE else View.GONE
                        text = adEntity?.passAdTitle ?: ""
                        setOnClickListener { onSkipClick(it) }
                    }
                }
            }
            // playTime is in milliseconds, so 3000 gives a 3-second countdown.
            startCountdown(playTime / 1000) {
                adReportUtil.report(AdEvent.CLOSE)
            }
            splashImage.setOnClickListener {
                onItemClick(adReportUtil, it)
            }
        }
    }

    private fun onItemClick(
        adReportUtil: AdReport,
        v: View
    ) {
        // An item with an empty url ignores taps and reports no click.
        if (currentItem!!.url.isEmpty()) return
        adReportUtil.report(AdEvent.CLICK)
        openUrl(currentItem!!.url)
    }

    /**
     * Runs when TT reports success: it shows the skip label and a fixed 5-second countdown.
     */
    fun showTtImage() {
        val adReportUtil = AdReport(AdPlatform.TT)

        showSkipTt()

        startCountdown(5) {
            adReportUtil.report(AdEvent.CLOSE)
        }
    }

    /**
     * A missing GDT id moves straight on to the next queued platform; otherwise SplashLoader
     * renders into adContainer and reports back through this listener.
     */
    fun showGdtSplash() {
        Logger.d("playTencentAd")
        currentAdPlatform = AdPlatform.GDT
        val id = AdManager.getPlatformId(AdPlatform.GDT)
        if (id == null) {
            playNextPlatform()
            return
        }
        SplashLoader(activity, id, adContainer, this).showGdtSplash()
    }

    fun showGdtSplashSuccess() {}

    /**
     * Picks one item at random and loads its image with Coil. A load success goes through
     * success() to showUsImage, and a load failure goes through finish() to checkFinish; a null
     * list leaves the screen unchanged.
     */
    fun showUsAdList(
        adList: List<SplashAdItemEntity>?
    ) {
        currentAdPlatform = AdPlatform.US
        adItems = adList
        if (adList != null) {
            currentItem = adList[Random().nextInt(adList.size)]
            splashImage.load(currentItem!!.image) {
                listener(onSuccess = { _, _ ->
                    success()
                }, onError = { _, _ ->
                    finish()
                })
            }
        }
    }

    /**
     * Tries queued platforms one at a time; each failure callback comes back here, and an empty
     * queue ends the splash through goMain.
     */
    fun playNextPlatform() {
        if (pendingPlatforms.isEmpty()) {
            goMain()
        } else {
            val item = pendingPlatforms.poll()!!
            val platform = item.name
            Logger.d("playPlatformAd: $platform")
            platformImage?.visibleIf(item.style == 0)
            when (AdPlatform.getInstance(platform)) {
                AdPlatform.TT -> showTtSplash()
                AdPlatform.GDT -> showGdtSplash()
                AdPlatform.US -> getUsAd()
                else -> {}
            }
        }
    }

    /**
     * Fetches the US item list; an error, or a list with nothing in schedule, falls through to the
     * next platform.
     */
    fun getUsAd() {
        activity.lifecycleScope.launchSafe(onError = {
            playNextPlatform()
        }) {
            val size = getScreenSize()
            startTime = System.currentTimeMillis()
            val request: ApiRequest = GetRequest(RequestParams(getThirdSplashUrl(size), client = buildClient()))
            val adList = suspendCancellableCoroutine { continuation: CancellableContinuation<List<SplashAdItemEntity>> ->
                try {
                    val call = request.newCall()
                    call.enqueue(ListResponseCallback(continuation, request))
                    continuation.invokeOnCancellation(ListCancelCallback(call))
                } catch (e: Exception) {
                    continuation.resumeWithException(NetworkException(e.message ?: ""))
                }
            }
            // Only items within their schedule are shown; with none, the next platform is tried.
            val scheduled = adList.filter { it.isWithinSchedule() }
            if (scheduled.isEmpty()) {
                playNextPlatform()
            } else {
                showUsAdList(scheduled)
            }
        }
    }

    fun showTtSplash() {
        Logger.d("playToutiaoAd width:${adContainer.width} height: ${adContainer.height}")
        currentAdPlatform = AdPlatform.TT
        val id = AdManager.getPlatformId(AdPlatform.TT)
        if (id == null) {
            playNextPlatform()
            return
        }
        SplashLoader(activity, id, adContainer, this).showTtSplash()
    }

    abstract fun getTopOffset(): Int
    abstract fun onPassAdClick(link: String)
    abstract fun onSkipFinished()
    abstract fun isTopOnly(): Boolean
    abstract fun openUrl(url: String)
    fun showAd(splashAdEntity: SplashAdEntity) {
        adEntity = splashAdEntity
        Logger.d("showAd: $adEntity")
        val usAdList = mutableListOf<SplashAdItemEntity>()
        val usImageList = mutableListOf<SplashAdItemEntity>()
        // Example: in-schedule items A (ad, type 0), B (ad, type 1) and C (not an ad) give
        // usAdList [A, C] and usImageList [C]; items outside their schedule are dropped.
        for (item in splashAdEntity.splashes) {
            if (!item.isWithinSchedule()) continue
            if (item.ad) {
                if (item.type == 0) usAdList.add(item)
            } else {
                usAdList.add(item)
                usImageList.add(item)
            }
        }
        // Top-only mode uses only non-ad items and never falls back to third-party platforms.
        if (isTopOnly()) {
            if (usImageList.size > 0) {
                showUsAdList(usImageList)
            } else {
                goMain()
            }
        } else if (usAdList.size > 0) {
            showUsAdList(usAdList)
        } else {
            // With no usable US item, only configs whose isValid is true are queued, in response
            // order.
            if (splashAdEntity.adPlatformConfigs.isNotEmpty()) {
                splashAdEntity.adPlatformConfigs.filter {
                    it.isValid
                }.forEach {
                    pendingPlatforms.offer(it)
                }
                playNextPlatform()
            } else {
                goMain()
            }
        }

    }

    /**
     * Shows a fixed 5-second label for TT; tapping the pass title opens passAdUrl through
     * onEntityClick.
     */
    fun showSkipTt() {
        tvSkip.visible()
        tvSkip.text = "跳过 5S"
        adEntity?.run {
            tvInfo.visibility = if (showLeaveButton) View.VISIBLE else View.GONE
            tvInfo.text = passAdTitle
            tvInfo.setOnClickListener { onEntityClick(this, it) }
        }
    }

    private fun onEntityClick(
        splashAdEntity: SplashAdEntity,
        v: View
    ) {
        // Same guard as onSkipClick: the splash stays up while the pass link is open.
        canGoMain = false
        onPassAdClick(splashAdEntity.passAdUrl)
    }

    /**
     * The timer fires at once and then every second on its own thread, so each tick moves to the
     * UI thread. Example: a countdown of 3 shows 3S, 2S and 1S at 0, 1 and 2 s, then at 3 s
     * cancels the timer and calls checkFinish.
     */
    fun startCountdown(countdown: Int, closeReport: () -> Unit) {
        tvSkip.visible()
        var remaining = countdown
        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    activity.runOnUiThread {
                        if (remaining > 0) {
                            tvSkip.text = "跳过 ${remaining}S"
                            remaining--
                        } else {
                            timer?.cancel()
                            timer = null
                            checkFinish()
                        }
                    }
                }
            }, 0, 1000)
        }
        // closeReport runs only on a skip tap, never at the natural end of the countdown; if
        // checkFinish declines, the timer keeps running.
        tvSkip.setOnClickListener {
            onCloseClick(closeReport, it)
        }
    }

    fun getScreenSize(): String {
        val screenHeight: Int = activity.getScreenHeight()
        // Buckets by screen height: 720 gives 800x480, 1000 gives 1280x720 and 2400 gives
        // 1920x1080.
        return when {
            screenHeight <= 800 -> "800x480"
            screenHeight <= 1280 -> "1280x720"
            else -> "1920x1080"
        }
    }

    private fun onCloseClick(
        closeReport: () -> Unit,
        v: View
    ) {
        closeReport()
        checkFinish()
    }

    /**
     * Shows a cached platform after a 200 ms delay; only GDT and TT are handled, and other values
     * show nothing.
     */
    fun showTestAd(platform: AdPlatform) {
        activity.lifecycleScope.launchSafe {
            delay(200)
            Logger.d("$logTag testPlatform: $platform")
            when (platform) {
                AdPlatform.GDT -> showGdtSplash()
                AdPlatform.TT -> showTtSplash()
                else -> {
                }
            }
        }
    }

    /**
     * A subclass returns a platform here to skip the network fetch in getAdConfig.
     */
    open fun getAdConfigCache(): AdPlatform? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Logger.d("onDestroy")
        // Stops timer ticks from touching views after the activity is destroyed.
        timer?.cancel()
        timer = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        Logger.d("onPause")
        // Leaving the splash, whether for a pass link or for the background, blocks finishing
        // until onResume.
        canGoMain = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Logger.d("onResume")
        // Coming back re-enables finishing and finishes at once if the app is in the foreground.
        if (!canGoMain) {
            canGoMain = true
            checkFinish()
        }
    }

    /**
     * SplashListener close callback, and also the Coil load-error path from showUsAdList.
     */
    override fun finish() {
        checkFinish()
    }

    /**
     * A third-party load failure moves on to the next queued platform.
     */
    override fun onLoadFailed() {
        playNextPlatform()
    }

    /**
     * Routes a load success by currentAdPlatform; GDT only calls the empty showGdtSplashSuccess.
     */
    override fun success() {
        when (currentAdPlatform) {
            AdPlatform.GDT -> showGdtSplashSuccess()
            AdPlatform.TT -> showTtImage()
            AdPlatform.US -> showUsImage()
            else -> {
            }
        }

    }

    /**
     * A loader error is treated like a load failure and tries the next platform.
     */
    override fun onError(code: Int, message: String) {
        playNextPlatform()
    }
}
