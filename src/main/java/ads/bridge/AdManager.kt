/*
 * Keeps one process-wide flag saying whether an SDK class can be found, plus a mutable map from ad
 * platform to a splash id. Each initializer, setter and single-id lookup checks that flag first
 * and does nothing, or returns null, when the class is absent. The map starts with one US entry.
 */
package ads.bridge

import android.content.Context
import app.ad.TtSdkManager
import app.ad.AdPlatform
import app.ads.GdtSdkManager

/**
 * 广告管理器 - 统一管理广告平台配置
 */
object AdManager {

    @get:JvmName("platformIdMap")
    private val platformIds: HashMap<AdPlatform, String> by lazy {
        hashMapOf(AdPlatform.US to "quanziad")
    }

    /** GDT SDK 是否未接入（未接入时广告功能均不执行） */
    private val gdtMissing: Boolean by lazy {
        // The lookup runs once, on first access. A missing class yields true, and that result is
        // cached for the life of the process.
        try {
            Class.forName("com.dorrerix.adplatform.providers.GDTFileProvider")
            false
        } catch (_: ClassNotFoundException) { true }
    }

    /** 检查 GDT SDK 是否未接入 */
    fun checkDisabled(): Boolean = gdtMissing

    fun initGdt(context: Context, appId: String) {
        if (gdtMissing) return
        GdtSdkManager.init(context, appId)
    }

    fun initTt(context: Context, appId: String, appName: String, debug: Boolean) {
        if (gdtMissing) return
        TtSdkManager.init(context, appId, appName, debug)
    }

    /**
     * This returns the live map, so a caller's changes are seen by getPlatformId.
     */
    fun getPlatformIds(): HashMap<AdPlatform, String> = platformIds

    fun setGdtSplashId(splashId: String) {
        if (gdtMissing) return
        platformIds[AdPlatform.GDT] = splashId
    }

    fun setTtSplashId(splashId: String) {
        if (gdtMissing) return
        platformIds[AdPlatform.TT] = splashId
    }

    fun getPlatformId(platform: AdPlatform): String? {
        if (gdtMissing) return null
        return platformIds[platform]
    }
}
