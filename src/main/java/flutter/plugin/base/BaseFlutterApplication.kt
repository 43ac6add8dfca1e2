/*
 * Starts the process-wide services when the process starts and answers the bridge's deferred-start
 * and analytics calls. onCreate runs in a fixed order that ends with the ad SDKs. Only the crash
 * reporter waits for init; send and sendWithArgs write nothing but a log line.
 */
package flutter.plugin.base

import ads.bridge.AdManager
import android.app.Application
import android.content.Intent
import app.download.DownloadConfig
import app.download.Downloader
import app.log.AppLog
import app.log.DorrerixLog
import app.monitor.AppLifecycleTracker
import app.monitor.CameraMonitor
import app.monitor.NetworkMonitor
import com.dorrerix.sdk.common.manager.AppLifecycleManager
import app.router.AppRouter
import com.dorrerix.piano.splash.WebViewActivity
import app.util.ManifestMetaData
import config.AppSettings
import qqshare.QqSdkManager
import crash.CrashReporter
import java.io.File

/**
 * The app's Application. The plugins reach it through their application context: the crash and
 * analytics plugin sends its events here, and the common actions call [init] once Dart asks for it.
 */
class BaseFlutterApplication : Application(), AdBridgeApi {

    override fun onCreate() {
        super.onCreate()
        // This must stay first, because the QQ and ad set-up below read the app name and debug
        // flag through AppSettings, whose lateinit context throws if it is unset.
        AppSettings.init(this)
        DorrerixLog.init(this)
        // Downloads are kept in a "download" folder under the app's private files directory.
        Downloader.init(this, DownloadConfig.Builder(File(filesDir, "download")).getConfig())
        // A manifest without qqAppId gives an empty id rather than null, through orEmpty.
        QqSdkManager.init(ManifestMetaData.getMetaData(this, "qqAppId").orEmpty(), this, AppSettings.getAppName(), packageName)
        // The app's own routes are the router's; web links open the web page.
        AppRouter.init(goWebView = { context, url ->
            context.startActivity(Intent(context, WebViewActivity::class.java).putExtra("extra_web_url", url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }) {}
        // The lifecycle, network and camera callbacks register here once, since onCreate runs once
        // per process.
        AppLifecycleTracker.registerCallbacks(this)
        NetworkMonitor.registerNetworkCallbacks(this)
        CameraMonitor.registerCameraCallback(this)
        AppLifecycleManager.register()
        // The ad SDKs start with the app's ids from the manifest, and the splash placements follow.
        val meta = { key: String -> ManifestMetaData.getMetaData(this, key).orEmpty() }
        AdManager.initGdt(this, meta("gdtAppId"))
        // The debug flag comes from the build's debuggable flag, not from a stored setting.
        AdManager.initTt(this, meta("ttAppId"), AppSettings.getAppName(), AppSettings.isDebug())
        AdManager.setGdtSplashId(meta("gdtSplashId"))
        AdManager.setTtSplashId(meta("ttSplashId"))
    }

    /** Starts what waits for the user's privacy consent: the crash reporter. */
    override fun init() {
        CrashReporter.initialize(this)
    }

    /** An analytics event from Dart, recorded in the app's log. */
    override fun send(event: String) {
        AppLog.log("event $event")
    }

    override fun sendWithArgs(event: String, args: Map<String, String>) {
        // The args map is printed in its toString form, e.g. "event open {page=home}".
        AppLog.log("event $event $args")
    }
}
