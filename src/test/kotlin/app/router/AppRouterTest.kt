/*
 * Launches the app and sends three kinds of link through AppRouter.open, checking each by the next
 * activity the application starts. A jumpApp link first asks for confirmation in a dialog, then
 * starts a market details intent for the given package. An https link opens WebViewActivity with
 * the URL as an extra. A link in the app's own scheme with an unknown path relaunches the app's
 * main entry.
 */
package app.router

import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import host.DartPlayer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Once the app has started, the router opens its own routes, web links in the web page, and the app for a link it does not know. */
@RunWith(RobolectricTestRunner::class)
class AppRouterTest {
    @Test
    fun routesOpenTheirTargets() {
        val dart = DartPlayer {}
        val activity = dart.launch()
        val started = shadowOf(RuntimeEnvironment.getApplication())

        AppRouter.open(activity, "dorrerix://beta.example/jumpApp?packageName=com.dorrerix.tuner")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the main-thread work queued by the click before the test starts polling for the
        // started activity.
        shadowOf(Looper.getMainLooper()).idle()
        // The market link is looked up off the main thread.
        val deadline = System.currentTimeMillis() + 10_000
        while (started.peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals("market://details?id=com.dorrerix.tuner", started.nextStartedActivity.dataString)

        AppRouter.open(activity, "https://h5.siteone.example/help")
        val web = started.nextStartedActivity
        assertEquals("com.dorrerix.piano.splash.WebViewActivity", web.component?.className)
        assertEquals("https://h5.siteone.example/help", web.getStringExtra("extra_web_url"))

        AppRouter.open(activity, "dorrerix://alpha.example/nowhere")
        val relaunch = started.nextStartedActivity
        // The relaunch intent may name the app either by its package or through its component, so
        // both are accepted.
        assertEquals(activity.packageName, relaunch.`package` ?: relaunch.component?.packageName)
        assertEquals(Intent.ACTION_MAIN, relaunch.action)
    }
}
