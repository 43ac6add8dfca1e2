/*
 * Counts live activities through application-wide lifecycle callbacks to detect when the app gets
 * its first screen and loses its last one. It logs both moments and starts network state logging
 * on entry. It also keeps the most recently resumed activity. When the router class is on the
 * classpath, it logs each page's create and destroy events with the page's route path.
 * registerCallbacks must run with the Application before any counting happens, and it probes for
 * the router first, so page logging is settled before the first callback.
 */
package app.monitor

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.log.AppLog
import com.dorrerix.router.RouterPathUtil

/**
 * 应用生命周期追踪器。
 * 负责记录应用进入、退出以及全局页面生命周期，
 * 并与网络监控联动。
 */
@SuppressLint("StaticFieldLeak")
object AppLifecycleTracker {
    // 当前存活的Activity数量，用于判定应用是否仍有界面
    private var activityCount: Int = 0

    var currentActivity: Activity? = null
        private set

    val instance: AppLifecycleTracker get() = this

    // RouterPathUtil可用标记，宿主未集成时避免调用
    private var routerAvailable: Boolean = false

    /**
     * 应用Activity生命周期回调，负责页面日志与进入/退出应用识别。
     *
     */
    private class ActivityCallbacks(
    ) : Application.ActivityLifecycleCallbacks {
        /**
         * Because the count rises first, the first activity sees 1 and triggers app entry before
         * its own create log. A second activity raises the count to 2 and is only logged.
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // 创建时先累加计数，便于触发onAppEnter
            activityCount++
            if (activityCount == 1) {
                onAppEnter(activity)
            }
            logPage(activity, "create")
        }

        override fun onActivityStarted(activity: Activity) {
            // 暂不处理
        }

        override fun onActivityResumed(activity: Activity) {
            // Set on every resume and cleared when that activity is destroyed.
            currentActivity = activity
        }

        override fun onActivityPaused(activity: Activity) {
            // 暂不处理
        }

        override fun onActivityStopped(activity: Activity) {
            // 暂不处理
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            // 无需保存额外状态
        }

        override fun onActivityDestroyed(activity: Activity) {
            logPage(activity, "destroy")
            // The reference is cleared only when the destroyed activity is the one held, so
            // destroying a background activity keeps the resumed one.
            if (currentActivity === activity) currentActivity = null
            // 递减计数
            activityCount--
            if (activityCount == 0) {
                onAppExit()
            }
        }
    }

    /**
     * 检测是否集成RouterPathUtil，决定是否输出页面路由日志。
     *
     */
    private fun checkRouterAvailable() {
        routerAvailable = try {
            // Class.forName throws ClassNotFoundException when the class is absent, which sets the
            // flag false and makes logPage return early.
            Class.forName("com.dorrerix.router.RouterPathUtil")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    /**
     * 应用进入（首个Activity创建）。
     * 记录进入日志并开启网络状态日志。
     *
     * @param activity 触发进入事件的Activity
     */
    private fun onAppEnter(activity: Activity) {
        AppLog.log("appLifecycleLog enterApp")
        NetworkMonitor.startMonitoring()

    }

    /**
     * 应用退出（最后一个Activity销毁）。
     */
    private fun onAppExit() {
        AppLog.log("appLifecycleLog exitApp")

    }

    fun registerCallbacks(app: Application) {
        checkRouterAvailable()
        app.registerActivityLifecycleCallbacks(ActivityCallbacks())
    }

    /**
     * 输出页面日志。
     *
     * @param activity 当前页面
     * @param event 生命周期事件类型
     */
    private fun logPage(activity: Activity, event: String) {
        if (!routerAvailable) {
            return
        }
        AppLog.log(
            "pageLog ${activity.javaClass.simpleName} $event path: ${
                RouterPathUtil.getPath(
                    activity
                )
            }"
        )
    }
}
