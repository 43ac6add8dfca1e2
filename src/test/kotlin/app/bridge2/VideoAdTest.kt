/*
 * Sends showVideoAd two entries, a GDT one with an empty placement and a CSJ one. After settling
 * the player a few times, it expects exactly one success message to Dart. It then clicks a button
 * in the ad dialog and waits until the backend holds four ad events, compared as a set.
 */
package app.bridge2

import android.widget.Button
import backend.Backend
import config.AppSettings
import host.DartPlayer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** showVideoAd tries each entry in turn through the ad SDKs and tells Dart when one shows. */
@RunWith(RobolectricTestRunner::class)
class VideoAdTest {
    @Test
    fun nextEntryShowsWhenTheFirstHasNoAd() {
        AppSettings.put("base_url", Backend.start())
        val dart = DartPlayer {}
        dart.launch()

        // The GDT entry names no placement, so GDT has no ad for it; the CSJ entry shows.
        dart.send("dev.flutter.pigeon.AdHostApi.showVideoAd",
            """[[{"${'$'}tag":128,"${'$'}fields":[1,"","reward","gdt"]},{"${'$'}tag":128,"${'$'}fields":[2,"csj-reward","reward","csj"]}]]""")
        repeat(5) { dart.settle() }
        assertEquals(listOf("dev.flutter.pigeon.AdFlutterApi.sendVideoAdShowSuccess"), dart.toDart.map { it.first }.filter { "Ad" in it })

        // The ad page is the latest dialog, and the click goes to the second child of its content
        // view, which the expected CSJ CLOSE event shows closes the ad.
        val page = ShadowDialog.getLatestDialog()
        (page.window!!.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup)
            .getChildAt(1).let { (it as Button).performClick() }
        // The reports go to the server in the background, so their order is not kept.
        repeat(10) { if (Backend.adEvents.size < 4) dart.settle() }
        assertEquals(setOf("gdt REQUEST", "csj REQUEST", "csj SUCCESS", "csj CLOSE"), Backend.adEvents.toSet())
    }
}
