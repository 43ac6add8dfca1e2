/*
 * Receives error reports and analytics events from Flutter and passes them to the native crash
 * reporter and the application. Both the Android and Flutter error paths go through reportError,
 * which joins the exception, reason and information into one message, rebuilds a Java stack trace
 * from the list of maps, and reports a FlutterError. Events reach the application object through
 * the plugin binding, but only while an activity is attached. The timed event calls,
 * reportErrorIOS and setUpUMIOS do nothing here.
 */
package app.calratro

import app.audio.AnalyticsPigeon
import app.util.showLongToast
import com.dorrerix.flutter.sdk.flutter_sdk_base.util.FlutterError
import crash.CrashReporter
import flutter.plugin.base.ActivityHolder
import flutter.plugin.base.BaseFlutterApplication
import io.flutter.embedding.engine.plugins.FlutterPlugin
import config.AppSettings

class CrashAndAnalyticsPlugin(private val flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) : ActivityHolder(),AnalyticsPigeon.AnalyticsApi {

    /**
     * Reads the keys class, method, file and line into a StackTraceElement. A missing class
     * becomes empty and a missing line becomes 0, while a missing method or a non-numeric line
     * makes it return null, so that frame is dropped.
     */
    private fun parseStackTraceElement(errorElement: Map<String, String>): StackTraceElement? {
        return try {
            StackTraceElement(
                errorElement["class"] ?: "",
                errorElement["method"]!!,
                errorElement["file"],
                errorElement["line"]?.toInt() ?: 0
            )
        } catch (e: Exception) {
            null
        }
    }

    private fun reportError(
        exception: String,
        stackTraceElements: List<Map<String, String>>,
        reason: String,
        information: String
    ) {
        // In debug builds a toast warns when the crash reporter was never initialized; the report
        // is still sent either way.
        if (AppSettings.isDebug()) {
            if (!CrashReporter.isInitialized()) {
                currentActivity?.showLongToast("没有初始化AcmeReporter")
            }
        }
        // For example, exception StateError, reason during build and information x give
        // "StateError. Error thrown during build. information: x".
        val error =
            "$exception. Error thrown $reason. information: $information"
        val flutterError = FlutterError(error)
        // mapNotNull drops frames that fail to parse, so a bad entry shortens the trace instead of
        // stopping the report.
        flutterError.stackTrace = stackTraceElements.mapNotNull { parseStackTraceElement(it) }.toTypedArray()
        CrashReporter.reportException(flutterError)
    }

    override fun reportErrorAndroid(
        exception: String,
        stackTraceElements: MutableList<MutableMap<String, String>>,
        reason: String,
        information: String
    ) {
        reportError(exception, stackTraceElements, reason, information)
    }

    override fun reportFlutterError(
        exception: String,
        stackTraceElements: MutableList<MutableMap<String, String>>,
        reason: String,
        information: String
    ) {
        reportError(exception, stackTraceElements, reason, information)
    }

    override fun startEvent(eventName: String) {
    }

    override fun endEvent(eventName: String) {
    }


    override fun reportErrorIOS(errorMsg: String) {
    }

    override fun onEvent(eventName: String) {
        // Events are skipped silently while no activity is attached.
        if (currentActivity != null) {
            val application =
                flutterPluginBinding.applicationContext as BaseFlutterApplication
            application.send(eventName)
        }
    }

    override fun onEventParameters(eventName: String, eventParameters: MutableMap<String, String>) {
        if (currentActivity != null) {
            val application =
                flutterPluginBinding.applicationContext as BaseFlutterApplication
            application.sendWithArgs(eventName, eventParameters)
        }
    }

    override fun setUpUMIOS(appKey: String, channel: String) {
    }

    override fun setBuglyUserId(userId: String) {
        CrashReporter
            .setUserId(userId)
    }
}
