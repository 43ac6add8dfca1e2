/*
 * Each public method first runs detectPushSupport and then routes to one of two router back ends.
 * The probe result is cached in pushAvailable, so the class lookup happens at most once for the
 * life of the object.
 */
package webview

import android.content.Context
import app.router.AppRouter
import com.dorrerix.router.RouterPush
import com.dorrerix.router.routerSource
import logging.Logger

/**
 * Webview 内原生推送路由: 若 AppRouter 类可加载则使用它, 否则退化为 RouterPush。
 */
object RouterBridge {

    /** true=AppRouter 可用, false=退化为 RouterPush, null=未探测 */
    private var pushAvailable: Boolean? = null

    private fun detectPushSupport() {
        // Probe only once; every later call reuses the cached result.
        if (pushAvailable != null) return
        pushAvailable = try {
            // Referencing the object forces its class to load; if it is absent,
            // NoClassDefFoundError is caught and false is cached.
            AppRouter
            Logger.log("webview push use PushUtil")
            true
        } catch (e: NoClassDefFoundError) {
            Logger.log("webview push use RouterPush")
            false
        }
    }

    fun getPushValue(url: String, key: String): String {
        detectPushSupport()
        return when {
            pushAvailable == true -> AppRouter.getQueryParam(url, key)
            else -> RouterPush.getValue(url, key)
        }
    }

    fun hasPushMatch(url: String): Boolean {
        detectPushSupport()
        return when {
            pushAvailable == true -> AppRouter.isAppRoute(url)
            else -> RouterPush.hasMatch(url)
        }
    }

    fun push(context: Context, url: String) {
        detectPushSupport()
        when {
            pushAvailable == true -> app.router.AppRouter.open(context, url)
            else -> RouterPush.push(routerSource(context, "webview"), url)
        }
    }
}
