package app.monitor

import android.content.Context
import android.net.ConnectivityManager
import backend.Backend
import config.AppSettings
import host.DartPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J43: the monitors start with the app; leaving for another app and coming back reach the server. */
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
        repeat(10) { if (Backend.appEvents.size < 3) dart.settle() }
        assertEquals(listOf("start coldBoot=true", "stop", "start coldBoot=false"), Backend.appEvents.toList())
    }
}
