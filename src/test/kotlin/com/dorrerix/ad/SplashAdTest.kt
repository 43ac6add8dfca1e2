/*
 * Runs the splash ad flow end to end against the local Backend. A VIP login leaves the main
 * activity in front. A non-VIP login opens SplashActivity with the server's image, a skip
 * countdown and ad events reported to the Backend, and skipping returns to the main activity.
 * Later steps rewrite splash.json and third-splash.json in a temporary data directory and launch
 * SplashActivity directly. These steps check which third-party item or platform it shows.
 */
package com.dorrerix.ad

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import backend.Backend
import com.dorrerix.piano.splash.SplashActivity
import config.AppSettings
import host.DartPlayer
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** showSplashAd opens the splash screen unless the user is VIP: the server's own image ad with its countdown and skip button, else the SDK splash. */
@RunWith(RobolectricTestRunner::class)
class SplashAdTest {
    private val login = "dev.flutter.pigeon.PianoApi.saveLoginInfo"
    private val show = "dev.flutter.pigeon.AdHostApi.showSplashAd"

    /**
     * Settles until the condition holds or 10 s pass, then asserts the condition.
     */
    private fun DartPlayer.waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) settle()
        assertTrue(condition())
    }

    @Test
    fun splashShowsTheOwnImageElseTheSdkSplash() {
        AppSettings.put("base_url", Backend.start())
        val dart = DartPlayer {}
        val main = dart.launch()

        // The third field of the login info is what this test toggles: true here keeps the splash
        // away, false in the next login lets it show.
        dart.send(login, """[{"${'$'}tag":128,"${'$'}fields":["t","{}",true]}]""")
        dart.send(show, "null")
        assertEquals(main, dart.activity)

        dart.send(login, """[{"${'$'}tag":128,"${'$'}fields":["t","{}",false]}]""")
        dart.send(show, "null")
        val splash = dart.activity as SplashActivity
        val skip = splash.findViewById<TextView>(R.id.tv_skip)
        dart.waitFor { skip.isShown && skip.text.startsWith("跳过") }
        assertNotNull(splash.findViewById<ImageView>(R.id.splash_image).drawable)
        dart.waitFor { Backend.adEvents.toList() == listOf("us SUCCESS") }

        skip.performClick()
        dart.waitFor { dart.activity === main }
        dart.waitFor { Backend.adEvents.toList() == listOf("us SUCCESS", "us CLOSE") }
        // Another splash waits for the server's ad interval.
        dart.send(show, "null")
        assertEquals(main, dart.activity)

        // Of the server's third-party list, only the item within its schedule shows.
        val dir = kotlin.io.path.createTempDirectory("splash").toFile()
        File(dir, "splash.json").writeText("""{"splashes": [], "adPlatformConfigs": [{"name": "us"}]}""")
        val item = """"image": "${'$'}BASE/static/splash.png", "playTime": 1000"""
        // Thirty items whose endTime is 1 fall outside their schedule; item 31 has no endTime and
        // is the one expected to report success.
        val expired = (1..30).joinToString("") { """{"id": $it, "endTime": 1, "adPlatform": "gdt", $item},""" }
        File(dir, "third-splash.json").writeText("""[$expired {"id": 31, "adPlatform": "csj", $item}]""")
        Backend.dataDir = dir
        dart.launch(SplashActivity::class.java.name)
        dart.waitFor { Backend.adEvents.size > 2 }
        assertEquals("csj SUCCESS", Backend.adEvents[2])
        dart.waitFor { dart.activity === main }

        // With no own image the splash tries the configured platforms: an empty own list, then the GDT splash, which closes it.
        File(dir, "splash.json").writeText("""{"splashes": [], "adPlatformConfigs": [{"name": "us"}, {"name": "gdt"}]}""")
        File(dir, "third-splash.json").writeText("[]")
        dart.launch(SplashActivity::class.java.name)
        // A single child in the container, together with a gdt success event, shows that the GDT
        // splash filled the container.
        val container = dart.activity.findViewById<ViewGroup>(R.id.rl_container)
        dart.waitFor { container.childCount == 1 && Backend.adEvents.contains("gdt SUCCESS") }
        dart.waitFor { dart.activity === main }
    }
}
