/*
 * Feeds the recorder a steady 440 Hz tone through Robolectric's AudioRecord shadow and drives the
 * record channels as the Dart side would. It then checks the SampleNotifier messages sent back and
 * the written file. Permission is granted and checked before recordTo, and stop comes only after a
 * few settles, so samples have been read.
 */
package record

import android.Manifest
import host.DartPlayer
import java.io.File
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

/** The tuner sends the pitch that aubio finds in the microphone's tone, with its loudness, and records it to a file. */
@RunWith(RobolectricTestRunner::class)
class TunerTest {
    @Test
    fun toneGivesItsPitchAndIsRecorded() {
        var sample = 0L
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                // Sleeps about as long as the samples would last at 44100 per second, that is 44
                // per millisecond, so reading runs near real time.
                Thread.sleep(sizeInShorts / 44L)
                // A 440 Hz sine at amplitude 8000. Because sample keeps counting across reads, the
                // wave has no jump between buffers.
                for (i in 0 until sizeInShorts) audioData[offsetInShorts + i] = (8000 * sin(2 * PI * 440 * sample++ / 44100)).toInt().toShort()
                return sizeInShorts
            }
        })
        val dart = DartPlayer {}
        val main = dart.launch()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        dart.send("dev.flutter.pigeon.RecordListener.checkRecordPermission", "null")
        val take = File(main.cacheDir, "tuner.wav")
        dart.send("dev.flutter.pigeon.RecordListener.recordTo", "[\"$take\"]")
        repeat(5) { dart.settle() }
        dart.send("dev.flutter.pigeon.RecordListener.stop", "null")

        val samples = dart.toDart.filter { it.first.startsWith("dev.flutter.pigeon.SampleNotifier.") }
        assertEquals("dev.flutter.pigeon.SampleNotifier.start", samples.first().first)
        val (pitch, db) = samples.last().second as List<*>
        assertTrue("pitch $pitch", abs(pitch as Double - 440) < 5)
        assertTrue("loudness $db", db as Double > 60)
        // The file must hold more than 44100 bytes beyond a 44-byte header.
        assertTrue(take.length() > 44 + 44100)
    }
}
