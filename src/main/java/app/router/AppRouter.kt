/*
 * Resolves URL strings to app destinations through a table of regex keys, where each value is
 * either an Activity class or a handler lambda run with a Registry receiver. init must run before
 * routes are used: it stores the web handler, fixes the scheme, registers two built-in routes and
 * then runs the caller's registrations. open takes the first matching key, ignoring any query
 * string, and starts the Activity or invokes the lambda. With no match it launches the app's own
 * launcher Activity instead.
 */
package app.router

import android.content.Context
import android.content.Intent
import android.util.AndroidRuntimeException
import app.context.ext.jumpToMarket
import app.context.ext.launchOrInstallApp
import config.AppSettings

object AppRouter {
    private var initialized = false
    private var scheme = ""
    // 路由表：值为 Activity 的 Class 或处理函数
    private val routes by lazy {
        // mutableMapOf keeps insertion order, and findRoute takes the first match, so earlier keys
        // win.
        mutableMapOf<String, Any>()
    }

    fun init(
        protocol: String = "",
        goWebView: Registry.(
            context: Context,
            targetUrl: String
        ) -> Unit, scope: Registry.() -> Unit
    ) {
        // Inserted first, so this pattern is tested before every other key.
        routes["http[s]?://.*"] = goWebView
        // This must precede the register calls, because buildUrl reads scheme when each key is
        // built.
        scheme = protocol.ifEmpty { AppSettings.defaultScheme() }
        registry.register("jumpToMarket") { context: Context, targetUrl: String ->
            val packageName = targetUrl.getParam("packageName")
            context.jumpToMarket(packageName)
        }
        registry.register("jumpApp") { context: Context, targetUrl: String ->
            val packageName = targetUrl.getParam("packageName")
            context.launchOrInstallApp(packageName)
        }
        registry.scope()
        initialized = true
    }

    @JvmStatic
    fun isAppRoute(targetUrl: String): Boolean {
        // http and https URLs are excluded even though the web pattern sits in the table, so only
        // scheme routes count.
        if (targetUrl.matches("http[s]?://.*".toRegex(RegexOption.IGNORE_CASE))) {
            return false
        }
        return findRoute(targetUrl) != null
    }

    private fun findRoute(targetUrl: String) =
        routes.entries.firstOrNull {
            it.key.toRegex(RegexOption.IGNORE_CASE)
                .matches(if (targetUrl.contains("?")) targetUrl.substringBefore("?") else targetUrl)
        }?.value


    fun getQueryParam(targetUrl: String, key: String): String {
        if (!targetUrl.contains("?")) {
            return ""
        }
        val paramMap = targetUrl.substringAfter("?").split("&")
        return paramMap.firstOrNull { it.substringBefore("=") == key }?.substringAfter("=") ?: ""
    }

    private val registry: Registry by lazy { Registry() }

    class Registry {
        fun register(
            regexStr: String,
            pushHandler: Registry.(context: Context, targetUrl: String) -> Unit
        ) {
            // Registering the same path again replaces the handler but keeps the key's original
            // position.
            routes[buildUrl(regexStr)] = pushHandler
        }

        fun String.getParam(key: String): String {
            return getQueryParam(this, key)
        }
    }

    @JvmStatic
    fun open(context: Context, targetUrl: String) {
        // On no match, the launcher intent is started in a new task and open returns.
        val pair = findRoute(targetUrl) ?: run {
            context.packageManager.getLaunchIntentForPackage(context.packageName)!!
                .apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(this)
                }
            return
        }

        if (pair is Class<*>) {
            try {
                context.startActivity(Intent(context, pair))
            } catch (e: AndroidRuntimeException) {
                context.startActivity(Intent(context, pair).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                })
            }
        } else
            (pair as (Registry, Context, String) -> Unit).invoke(registry, context, targetUrl)
    }

    private fun buildUrl(path: String) =
        "$scheme://(alpha|beta|gamma).example/$path"
}
