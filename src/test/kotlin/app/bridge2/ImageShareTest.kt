/*
 * Installs QQ in the shadow package manager and asks for an image share of type 2. It checks that
 * the activity started outside the app targets QQ's package. After leaving and returning, exactly
 * one share-related message has gone to Dart.
 */
package app.bridge2

import android.content.pm.PackageInfo
import host.DartPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An image shared to QQ goes to QQ, and returning to the app reports the share to Dart (alone: FileProvider keeps its roots per process). */
@RunWith(RobolectricTestRunner::class)
class ImageShareTest {
    @Test
    fun imageShareReportsSuccessOnReturn() {
        val out = mutableListOf<String>()
        val dart = DartPlayer { out.add(it) }
        val main = dart.launch()
        shadowOf(main.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        // Type 2 is QQ in ShareType's order, matching the package checked below.
        dart.send("dev.flutter.pigeon.ShareCallback.shareWithType", "[2,true]")
        assertTrue(out.single { it.startsWith("started outside the app: ") }.contains("package=com.tencent.mobileqq"))
        dart.leaveAndReturn()
        assertEquals(listOf("dev.flutter.pigeon.PianoShareFlutterApi.share"), dart.toDart.map { it.first }.filter { "Share" in it })
    }
}
