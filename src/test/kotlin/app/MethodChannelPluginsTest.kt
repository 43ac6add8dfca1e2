/*
 * Launches the app with a scripted Dart side and sends raw method-channel messages, checking each
 * registered plugin's reply. home_indicator answers isHidden and hide and reports NotImplemented
 * for an unknown method. Two plugins report the platform version, and the engine holds
 * EmptyLifecyclePlugin.
 */
package app

import app.lifecycle.EmptyLifecyclePlugin
import host.DartPlayer
import host.NotImplemented
import io.flutter.embedding.android.FlutterFragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The method-channel plugins answer Dart once the app has started and registered them. */
@RunWith(RobolectricTestRunner::class)
class MethodChannelPluginsTest {
    @Test
    fun registeredPluginsAnswerDart() {
        val dart = DartPlayer {}
        val activity = dart.launch() as FlutterFragmentActivity
        assertEquals(true, dart.send("home_indicator", """{"method":"isHidden"}"""))
        assertEquals(null, dart.send("home_indicator", """{"method":"hide"}"""))
        assertEquals(NotImplemented, dart.send("home_indicator", """{"method":"other"}"""))
        assertEquals("Android 15", dart.send("flutter_sdk_music_score", """{"method":"getPlatformVersion"}"""))
        // This message also carries explicit null arguments, which the plugin answers the same
        // way.
        assertEquals("Android 15", dart.send("meldelin", """{"method":"getPlatformVersion","arguments":null}"""))
        assertTrue(activity.flutterEngine.plugins.has(EmptyLifecyclePlugin::class.java))
    }
}
