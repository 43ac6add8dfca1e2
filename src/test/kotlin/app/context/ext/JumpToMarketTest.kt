/*
 * Drives jumpToMarket against the local Backend, with a market app installed through the shadow
 * package manager, and checks three cases in order. A known package opens a market details link
 * that carries the package id, a ref and an appClientId. An unknown package logs one server error,
 * and an empty package name logs a different one. Each call works off the test thread, so the test
 * polls for its effect. The shared ShadowLog is cleared between the two error cases so that
 * networkError can only find the newer entry.
 */
package app.context.ext

import android.content.pm.PackageInfo
import android.util.Log
import backend.Backend
import config.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** openMarket through the network layer: the signed market link, and the server's errors. */
@RunWith(RobolectricTestRunner::class)
class JumpToMarketTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Polls every 20 ms for up to 10 s and returns the condition's last value, so a timeout fails
     * the assertion instead of hanging the test.
     */
    private fun waitFor(condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        return condition()
    }

    /**
     * Returns the first error-level line under the app's log tag whose text starts with "network
     * error", or null if none has been logged since the last clear.
     */
    private fun networkError() = ShadowLog.getLogsForTag("Dorrerix").firstOrNull { it.type == Log.ERROR && it.msg.startsWith("network error") }

    @Test
    fun theServerSignsTheMarketLinkOrAnswersWithItsError() {
        AppSettings.put("base_url", Backend.start())
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.xiaomi.market" })
        app.jumpToMarket("com.dorrerix.tuner")
        assertTrue(waitFor { shadowOf(app).peekNextStartedActivity() != null })
        val link = shadowOf(app).nextStartedActivity.data.toString()
        assertTrue(link, link.startsWith("mimarket://details?id=com.dorrerix.tuner&ref=com.dorrerix.piano&appClientId="))

        app.jumpToMarket("com.unknown.app")
        assertTrue(waitFor { networkError() != null })
        assertEquals("network error: network.ServerException: 应用不存在", networkError()!!.msg)
        ShadowLog.clear()

        app.jumpToMarket("")
        assertTrue(waitFor { networkError() != null })
        assertEquals("network error: network.ServerException: 服务器错误", networkError()!!.msg)
        // The two failing calls started no activity; the successful call's activity was already
        // taken by nextStartedActivity.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
