/*
 * Runs six device and app checks on the IO dispatcher and keeps each result in one slot of a fixed
 * array. The getters read that array directly, so every getter returns false until checkAsync has
 * completed once.
 */
package app.context.ext

import android.content.pm.ApplicationInfo
import android.os.Debug
import android.provider.Settings
import app.util.EmulatorDetector
import config.AppSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The device and app checks that Dart reads as status values. Each check counts as passed only
 * after [checkAsync] has run it: not an emulator, not rooted, the app not debuggable, no debugger
 * attached, USB debugging off, and no HTTP proxy.
 */
object SecurityManager {
    /**
     * Index i holds the result of the i-th entry in checks. The getters and the list order must
     * stay aligned.
     */
    private val passed = BooleanArray(6)

    fun isFirstCheckPassed() = passed[0]

    fun isSecondCheckPassed() = passed[1]

    fun isThirdCheckPassed() = passed[2]

    fun isFourthCheckPassed() = passed[3]

    fun isFifthCheckPassed() = passed[4]

    fun isSixthCheckPassed() = passed[5]

    /** Runs the six checks off the main thread and keeps their results. */
    suspend fun checkAsync() = withContext(Dispatchers.IO) {
        val context = AppSettings.context
        // Each entry is true when the check passes. For example, an ADB setting of 0 or a missing
        // proxy property counts as a pass.
        val checks = listOf(
            !EmulatorDetector.isEmulator(),
            !EmulatorDetector.isRooted(context),
            context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE == 0,
            !Debug.isDebuggerConnected(),
            Settings.Global.getInt(context.contentResolver, Settings.Global.ADB_ENABLED, 0) == 0,
            System.getProperty("http.proxyHost").isNullOrEmpty()
        )
        // The slots are overwritten on every run, so calling checkAsync again refreshes all six
        // results.
        checks.forEachIndexed { i, ok -> passed[i] = ok }
    }
}
