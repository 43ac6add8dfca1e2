/*
 * Checks the transcription's pieces against values computed in the test itself. Each mel band must
 * equal the power spectrum weighted by the whole of its filter row from mel_basis.bin.
 * NoteDetector must pick the peaks above the threshold, turn a peak frame into a MIDI pitch and a
 * time, and not count a note held into the next window as a new onset. Each key is held to its own
 * threshold from ModelConfig.probs.
 */
package audio

import app.fft.FftProcessor
import app.pigeon.PigeonMessages.ModelConfig
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The transcription's own rules: the mel bands over the whole of each filter, and the detector's peaks and repeats. */
@RunWith(RobolectricTestRunner::class)
class NoteDetectionTest {
    /**
     * JUnit makes a new test instance for every method, so the change to probs in the last test
     * does not reach the others.
     */
    private val config = ModelConfig().apply {
        hopLength = 512; steps = 16; probs = List(88) { 0.5 }
    }

    @Test
    fun eachMelBandSumsItsWholeFilter() {
        val app = RuntimeEnvironment.getApplication()
        val mel = MelSpectrogram().apply { loadMelBasis(app, "flutter_assets/mel_basis.bin") }
        val basis = ByteBuffer.wrap(app.assets.open("flutter_assets/mel_basis.bin").readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        // A tone in the lowest band's range (bin 6 of 2048 at 16 kHz).
        val frame = FloatArray(2048) { sin(2 * PI * 6 * it / 2048).toFloat() }
        val power = FftProcessor().transform(frame)
        val bands = mel.computeMelSpectrum(frame)!!
        for (band in listOf(0, 1, 100)) {
            // Each filter row holds 1025 little-endian doubles, one per FFT bin, so band b starts
            // at byte b × 1025 × 8.
            val expected = (0 until 1025).sumOf { basis.getDouble((band * 1025 + it) * 8) * power[it][0] }
            assertEquals(expected, bands[band][0], 1e-6 * (1 + expected))
        }
    }

    @Test
    fun peaksPassTheThresholdAndRepeatsAreNotOnsets() {
        val detector = NoteDetector(config)
        // Above 0.5 are indices 1, 3, 4 and 7; the equal values 0.7 at 3 and 4 both count, while
        // 0.4 and 0.3 do not.
        assertEquals(listOf(1, 3, 4, 7), detector.pickPeaks(floatArrayOf(0.2f, 0.6f, 0.4f, 0.7f, 0.7f, 0.1f, 0.3f, 0.9f), 0))

        // Middle C (index 39) peaks in frame 2 of the last eight.
        val frames = Array(8) { FloatArray(88) }.apply { this[2][39] = 0.8f }
        val (notes, next) = detector.detectNotes(8, 16000, frames)
        // Pitch 60 is key index 39 plus 21.
        assertEquals(listOf(60L to 1064L), notes.map { it.pitch.toLong() to it.timeMs })
        assertEquals(10, next)
        // The same note two steps later is a repeat, not a new onset.
        val again = Array(8) { FloatArray(88) }.apply { this[0][39] = 0.8f }
        assertEquals(emptyList<Any>(), detector.detectNotes(next, 17024, again).first)
    }

    @Test
    fun eachNoteIsHeldToItsOwnThreshold() {
        // Middle C (index 39) needs 0.9, every other note 0.1: its 0.8 is no note, C#'s 0.3 is one.
        config.probs = List(88) { if (it == 39) 0.9 else 0.1 }
        val frames = Array(8) { FloatArray(88) }.apply { this[2][39] = 0.8f; this[5][40] = 0.3f }
        assertEquals(listOf(61), NoteDetector(config).detectNotes(8, 16000, frames).first.map { it.pitch })
    }
}
