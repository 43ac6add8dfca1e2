/*
 * Drives the practice room's pigeon host API through DartPlayer, with a synthetic microphone
 * behind ShadowAudioRecord and a shadow media player. Device messages are tagged objects whose
 * first field is the index later passed to getOnsetTime. Device on and off events reach Dart on
 * MidiDeviceConnectFlutter, and file playback reports on FilePlayFlutter.
 */
package midi.room

import android.Manifest
import host.DartPlayer
import java.io.File
import kotlin.math.PI
import kotlin.math.sin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The practice room as Dart drives it: the microphone transcription and recording, MIDI input, segment playback and app state. */
@RunWith(RobolectricTestRunner::class)
class PracticeRoomTest {
    private val room = "dev.flutter.pigeon.flutter_sdk_practice.AdaptRoomControllerHost."
    private val dart = DartPlayer {}

    /**
     * Returns the method names of messages sent to Dart on channels containing api, in the order
     * sent.
     */
    private fun channels(api: String = "MidiDeviceConnectFlutter") = dart.toDart.map { it.first }.filter { api in it }.map { it.substringAfterLast('.') }

    /** A 440 Hz tone at 44.1 kHz, delivered as fast as a microphone would. */
    private val tone = object : ShadowAudioRecord.AudioRecordSource {
        var sample = 0L
        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            // Sleeps about as long as the bytes would take to record: 44100 two-byte samples a
            // second is 88200 bytes, about 88 a millisecond, so 8820 bytes take 100 ms.
            Thread.sleep(sizeInBytes / 88L)
            for (i in 0 until sizeInBytes / 2) {
                // sample keeps counting across reads, so the sine stays continuous between
                // buffers; 8000 keeps the peak well inside the 16-bit range.
                val value = (8000 * sin(2 * PI * 440 * sample++ / 44100)).toInt()
                // Each sample is written low byte first, as little-endian PCM.
                audioData[offsetInBytes + 2 * i] = value.toByte()
                audioData[offsetInBytes + 2 * i + 1] = (value shr 8).toByte()
            }
            return sizeInBytes
        }
    }

    /** The microphone transcribes and records while it is open; USB MIDI with no device stays closed. */
    @Test
    fun microphoneTranscribesAndRecords() {
        val main = dart.launch()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        assertEquals(listOf(true), dart.send("${room}checkRecordPermission", "null"))
        ShadowAudioRecord.setSource(tone)

        val model = File(main.cacheDir, "model.tflite").apply { writeBytes(ByteArray(64)) }
        // A device message carries its model config as a plain list.
        val config = """["1",512,16,[],${List(88) { 0.5 }},"",false,"$model","mel_basis.bin","","",""]"""
        val audio = """{"${'$'}tag":129,"${'$'}fields":[0,$config]}"""
        dart.send("${room}startMidiIO", "[[$audio],[$audio]]")
        val wav = File(main.cacheDir, "take.wav")
        dart.send("${room}startRecordFile", "[0,\"$wav\"]")
        // The first onset time is read before any settle round, so a larger value after five
        // rounds shows that audio kept flowing.
        val first = (dart.send("${room}getOnsetTime", "[0]") as List<*>)[0] as Long
        repeat(5) { dart.settle() }
        assertTrue((dart.send("${room}getOnsetTime", "[0]") as List<*>)[0] as Long > first)
        dart.send("${room}stopRecordFile", "null")
        dart.send("${room}stopMidiIO", "[[$audio]]")
        assertEquals(listOf("midiDeviceOn", "midiDeviceOff"), channels())
        // More than 44100 bytes after a 44-byte header means the recording captured audio, not
        // just a header.
        assertTrue(wav.length() > 44 + 44100)
        // ISO-8859-1 maps each byte to one char, so the first four chars are the first four bytes.
        assertEquals("RIFF", wav.readText(Charsets.ISO_8859_1).take(4))

        // Index 1 with a null config finds no USB MIDI device: its onset time stays 0 and no new
        // device events appear.
        dart.send("${room}startMidiIO", """[[{"${'$'}tag":129,"${'$'}fields":[1,null]}],[{"${'$'}tag":129,"${'$'}fields":[1,null]}]]""")
        assertEquals(listOf(0L), dart.send("${room}getOnsetTime", "[1]"))
        dart.send("${room}stopAllMidiIO", "null")
        assertEquals(listOf("midiDeviceOn", "midiDeviceOff"), channels())
    }

    /** A segment of a file plays with its progress, then its end goes to Dart with the play's id. */
    @Test
    fun segmentPlaysToItsEnd() {
        val main = dart.launch()
        val song = File(main.cacheDir, "take.wav").apply { writeBytes(ByteArray(64)) }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.path), ShadowMediaPlayer.MediaInfo(3000, 0))
        dart.send("dev.flutter.pigeon.flutter_sdk_practice.FilePlayHost.playAudio", "[\"$song\",500,1000,7]")
        // Up to ten settle rounds run, stopping once the end message has arrived.
        repeat(10) { if ("resultAudioPlayEnd" !in channels("FilePlayFlutter")) dart.settle() }
        assertEquals("resultAudioCallback", channels("FilePlayFlutter").first())
        assertEquals(listOf(7L), dart.toDart.last { it.first.endsWith("resultAudioPlayEnd") }.second)
    }
}
