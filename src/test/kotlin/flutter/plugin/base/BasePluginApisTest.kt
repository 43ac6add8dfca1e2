/*
 * Starts the in-process Backend, points the app's base_url at it and launches the app. It then
 * calls BasePlugin's pigeon host APIs the way Dart does and checks their replies and side effects
 * through Robolectric shadows. Each test gets a fresh launch from start. Lines the player reports
 * go into shown, which the openUrl check polls.
 */
package flutter.plugin.base

import android.widget.Toast
import app.dialog.LoadingDialog
import app.dialog.MessageDialog
import backend.Backend
import config.AppSettings
import host.DartPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

/** BasePlugin's host APIs answer Dart once the app has registered it. */
@RunWith(RobolectricTestRunner::class)
class BasePluginApisTest {
    private lateinit var dart: DartPlayer
    private lateinit var base: String
    /**
     * A CopyOnWriteArrayList, so the polling loop can iterate it while lines may be appended from
     * other threads.
     */
    private val shown = java.util.concurrent.CopyOnWriteArrayList<String>()

    @Before
    fun start() {
        // The backend runs and its address is saved before launch, so base_url is in place before
        // the app makes any server call.
        base = Backend.start()
        AppSettings.put("base_url", base)
        dart = DartPlayer { shown.add(it) }
        dart.launch()
    }

    /**
     * Pigeon wraps a result as a one-element list, so element 0 is the value; APIs that answer
     * with a map, such as getAudioDuration, are called with send directly, since this cast would
     * fail on them.
     */
    private fun call(api: String, args: String = "null") = (dart.send("dev.flutter.pigeon.$api", args) as List<*>)[0]

    /** Whether the app's log took the line (AppLogTest follows it into the log file). */
    private fun logged(line: String) = ShadowLog.getLogsForTag("Dorrerix").any { it.msg == line }

    @Test
    fun keyValuesAreKeptAndRead() {
        call("BaseValueHostApi.saveString", """["name","piano"]""")
        // The second argument is the default, returned only for a missing key, as getBool shows
        // below.
        assertEquals("piano", call("BaseValueHostApi.getString", """["name",""]"""))
        call("BaseValueHostApi.saveInt", """["count",7]""")
        // Integers come back as Long.
        assertEquals(7L, call("BaseValueHostApi.getInt", """["count",0]"""))
        assertEquals(false, call("BaseValueHostApi.getBool", """["unset",false]"""))
        call("BaseValueHostApi.saveToken", """["t1"]""")
        assertEquals("t1", call("BaseValueHostApi.getToken"))
    }

    @Test
    fun toastsAndTheLoadingDialogShow() {
        call("ToastApi.showToast", """["保存成功"]""")
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        call("ToastApi.showTimedToast", """["稍等",1.0]""")
        // A one-second timed toast maps to LENGTH_SHORT.
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)
        call("ToastApi.showProgressDialog")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is LoadingDialog && dialog.isShowing)
        call("ToastApi.dismissDialog")
        // dismissDialog hides the same LoadingDialog instance that showProgressDialog opened.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun securityCallsAndTheCaptcha() {
        val secret = call("SecurityApi.encryptString", """["乐谱"]""") as String
        assertEquals("乐谱", call("SecurityApi.decryptString", """["$secret"]"""))
        // A string that is not a signature verifies as false rather than failing the call.
        assertEquals(false, call("SecurityApi.verifySign", """["content","not-a-signature"]"""))
        // "bind" is a captcha that hands out its ticket at once, "close_account" one that is verified first.
        assertTrue((call("SecurityApi.captchaSMS", """["13800000000",true]""") as String).startsWith("ticket-"))
        assertTrue((call("SecurityApi.destroyAccountKey") as String).startsWith("ticket-"))
    }

    @Test
    fun crashAndAnalyticsReports() {
        call("AnalyticsApi.onEventParameters", """["practice",{"song":"1"}]""")
        // The parameter map appears in the log line in Map.toString form.
        assertTrue(logged("event practice {song=1}"))
        // initApplication is called first, so the crash reporter is initialised before
        // setBuglyUserId runs.
        call("CommonHostApi.initApplication")
        assertTrue(crash.CrashReporter.isInitialized())
        call("AnalyticsApi.setBuglyUserId", """["u7"]""")
        assertEquals("u7", com.tencent.bugly.crashreport.CrashReport.getUserId())
    }

    @Test
    fun commonActionsReachTheServer() {
        // Privacy counts as agreed only after initApplication has run.
        assertEquals(false, call("CommonHostApi.hasPrivacyAgreed"))
        call("CommonHostApi.initApplication")
        assertEquals(true, call("CommonHostApi.hasPrivacyAgreed"))
        call("CommonHostApi.closeAccount")
        assertTrue(Backend.closedWith.isNotEmpty())
        call("CommonHostApi.showAlertNotification")
        // The alert popup is checked only after a settle round.
        dart.settle()
        val popup = ShadowDialog.getLatestDialog()
        assertTrue(popup is MessageDialog && popup.isShowing)
        call("CommonHostApi.openUrl", """["other://open?packageName=com.not.installed"]""")
        val deadline = System.currentTimeMillis() + 10_000
        while (shown.none { it.contains("market://details?id=com.not.installed") } && System.currentTimeMillis() < deadline) dart.settle()
        assertTrue(shown.any { it.startsWith("started outside the app: market://details?id=com.not.installed") })
    }

    @Test
    fun soundDurationIsTheHostsOwn() {
        val sound = File(dart.activity.cacheDir, "note.mp3").apply { writeBytes(ByteArray(16)) }
        // The shadow media player reports 1234 ms for this path, so the duration comes from the
        // host's MediaPlayer rather than from the file's 16 bytes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.path), ShadowMediaPlayer.MediaInfo(1234, 0))
        assertEquals(mapOf("result" to 1234L), dart.send("dev.flutter.pigeon.AudioHostApi.getAudioDuration", """["${sound.path}"]"""))
    }

    @Test
    fun statusChecksPassOnlyAfterTheyRan() {
        // checkStatus is false until checkAndroid has run once.
        assertEquals(false, call("StoreApi.checkStatus"))
        assertEquals(true, call("StoreApi.checkAndroid"))
        assertEquals(true, call("StoreApi.checkStatus"))
        assertEquals(true, call("StoreApi.getStatusSix"))
    }

    @Test
    fun userLogLinesLandInTheLogFile() {
        call("LogReporterHostApi.info", """["opened the song list"]""")
        assertTrue(logged("opened the song list"))
    }

    @Test
    fun deviceInfo() {
        // 35 is the SDK level these tests run at.
        assertEquals(35L, call("DeviceApi.getAndroidSdkInt"))
        assertEquals(false, call("DeviceApi.isDeviceRoot"))
    }
}
