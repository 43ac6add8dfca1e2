/*
 * Launches the app with an ACTION_SEND intent whose data is a FileProvider URI for a small cached
 * file. While Dart has not yet called both handle and onReady, nothing may go out on a Linker
 * channel. After both calls, Dart gets exactly two messages, the file path first and the shared
 * URI second. The path must point to a copy whose content matches the original file.
 */
package app.fileio

import android.content.Intent
import androidx.core.content.FileProvider
import host.DartPlayer
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A file shared into the app reaches Dart as a cached copy, and its URI as a shared link, each once Dart says it is ready. */
@RunWith(RobolectricTestRunner::class)
class SharedIntoAppTest {
    @Test
    fun sharedFileAndUriReachDartOnceReady() {
        val app = RuntimeEnvironment.getApplication()
        val authority = "com.dorrerix.piano.fileprovider"
        val file = File(app.cacheDir, "shared/song.mid").apply { parentFile!!.mkdirs(); writeText("MThd") }
        val uri = FileProvider.getUriForFile(app, authority, file)
        val dart = DartPlayer {}
        dart.launch(data = uri.toString(), action = Intent.ACTION_SEND)
        repeat(3) { dart.settle() }
        // A function rather than a list, so that each call reads the messages sent to Dart so far.
        val linkers = { dart.toDart.filter { "Linker" in it.first } }
        assertTrue(linkers().isEmpty())

        dart.send("dev.flutter.pigeon.FileLinkerHostApi.handle", "null")
        dart.send("dev.flutter.pigeon.PushLinkerHostApi.onReady", "null")
        val (path, link) = linkers().map { (it.second as List<*>)[0] as String }
        assertEquals("MThd", File(path).readText())
        assertEquals(uri.toString(), link)
        assertEquals(listOf("dev.flutter.pigeon.FileLinkerApi.sendFilePath", "dev.flutter.pigeon.PushLinkerFlutterApi.sendSharedUri"), linkers().map { it.first })
    }
}
