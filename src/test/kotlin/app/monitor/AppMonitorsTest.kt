/*
 * Launches the app against the local Backend and checks what comes up with it: the current
 * activity in the lifecycle tracker, at least one connectivity callback, and app events reported
 * to the server. Leaving for another app and coming back must report a cold start, a stop and a
 * warm start, in that order. The WiFi callback is then given two networks and the loss of the
 * older one. After that, the log cache must show the WiFi state and no lost state.
 */
package app.monitor

import android.content.Context
import android.net.ConnectivityManager
import backend.Backend
import config.AppSettings
import host.DartPlayer
import app.log.AppLog
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

/** The monitors start with the app; leaving for another app and coming back reach the server. */
@RunWith(RobolectricTestRunner::class)
class AppMonitorsTest {
    @Test
    fun monitorsFollowTheApp() {
        AppSettings.put("base_url", Backend.start())
        val dart = DartPlayer {}
        val main = dart.launch()
        assertEquals(main, AppLifecycleTracker.currentActivity)
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        assertTrue(shadowOf(connectivity).networkCallbacks.isNotEmpty())

        dart.leaveAndReturn()
        // Settles at most ten times, stopping as soon as the three events have arrived.
        repeat(10) { if (Backend.appEvents.size < 3) dart.settle() }
        assertEquals(listOf("start coldBoot=true", "stop", "start coldBoot=false"), Backend.appEvents.toList())

        // A WiFi network lost while a newer one stays up leaves the app on WiFi.
        val wifi = shadowOf(connectivity).networkCallbacks.single { it.javaClass.simpleName == "WifiCallback" }
        val (older, newer) = ShadowNetwork.newInstance(1) to ShadowNetwork.newInstance(2)
        wifi.onAvailable(older)
        wifi.onAvailable(newer)
        wifi.onLost(older)
        val cache = File(RuntimeEnvironment.getApplication().filesDir, "xihanglog/cache.txt")
        val deadline = System.currentTimeMillis() + 10_000
        // Logs a marker until it shows up in cache.txt, giving the log thread time to write the
        // lines the callback posted.
        while (System.currentTimeMillis() < deadline && "marker" !in cache.readText()) { AppLog.log("marker"); Thread.sleep(20) }
        assertTrue(cache.readText().contains("NetworkStateLog Available(type=Wifi), change"))
        assertFalse(cache.readText().contains("NetworkStateLog Lost, change"))
    }
}
