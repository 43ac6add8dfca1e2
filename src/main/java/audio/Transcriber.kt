/*
 * Records on its own thread and passes each sample block to process. process appends the block to
 * samples, cuts a frame, drops hop samples from the front and keeps the newest steps spectra, and
 * frameIndex carries the detector's position between calls. prepare must run first, since detect
 * uses the interpreter it sets.
 */
package audio

import android.app.Activity
import android.os.SystemClock
import app.pigeon.PigeonMessages.ControlMode
import app.pigeon.PigeonMessages.DeviceType
import app.pigeon.PigeonMessages.ModelConfig
import music.Note
import kotlin.concurrent.thread

/**
 * Turns the microphone into notes. AudioRecorder's PCM, resampled to 16 kHz, is cut into frames of
 * 2048 samples every hopLength samples; each frame becomes a 229-band mel spectrum; every second
 * frame the last `steps` spectra go through the model, and NoteDetector picks the notes from its
 * output. The raw PCM and the notes go to the listener.
 */
class Transcriber(private val listener: AudioListener, private val config: ModelConfig) {
    private val recorder = AudioRecorder()
    private val melSpectrogram = MelSpectrogram()
    private val detector = NoteDetector(config)
    /**
     * Set only by prepare. A detect before prepare throws UninitializedPropertyAccessException.
     */
    private lateinit var interpreter: TfLiteInterpreter
    private val hop = config.hopLength.toInt()
    private val steps = config.steps.toInt()
    private var samples = FloatArray(0)
    private val frames = ArrayDeque<Array<FloatArray>>()
    private var newFrames = 0
    /** The frame at which the detector's last eight frames begin. */
    private var frameIndex = (steps - 8).coerceAtLeast(0)
    private var startedAt = 0L
    @Volatile
    private var recording = false

    fun prepare(activity: Activity) {
        melSpectrogram.loadMelBasis(activity, config.melBasisPath)
        interpreter = TfLiteInterpreter(activity, config)
    }

    fun startRecord() {
        // startRecord resets the start time and resume keeps it, so paused spans still count in
        // getDuration.
        startedAt = SystemClock.elapsedRealtime()
        record()
    }

    private fun record() {
        // The flag keeps resume or a second startRecord from starting another recording thread.
        if (recording) return
        recording = true
        thread(name = "transcriber") {
            recorder.startRecording({ process(it) }, { buffer, len -> listener.onAudioBuffer(buffer, len) })
        }
    }

    fun pause() {
        recorder.stopRecording()
        recording = false
    }

    fun resume() = record()

    fun stop() {
        pause()
        recorder.release()
    }

    fun release() = stop()

    /** Milliseconds since the transcription started. */
    fun getDuration(): Long = if (startedAt == 0L) 0 else SystemClock.elapsedRealtime() - startedAt

    private fun process(input: FloatArray) {
        samples += input
        while (samples.size >= FRAME_SIZE) {
            // A null spectrum returns at once and keeps the samples, so the next call retries the
            // same frame.
            val mel = melSpectrogram.computeMelSpectrum(samples.copyOf(FRAME_SIZE)) ?: return
            frames.addLast(Array(mel.size) { floatArrayOf(mel[it][0].toFloat()) })
            if (frames.size > steps) frames.removeFirst()
            samples = samples.copyOfRange(hop, samples.size)
            // newFrames counts only once the window is full, so detect runs when frame steps+1
            // arrives and then on every second frame after it.
            if (frames.size == steps && ++newFrames == 2) {
                newFrames = 0
                detect()
            }
        }
    }

    private fun detect() {
        val (found, next) = detector.detectNotes(frameIndex, frameIndex * hop, interpreter.runInference(frames.toTypedArray()))
        frameIndex = next
        if (found.isEmpty()) return
        listener.onNotes(found.map {
            // A velocity of 0.5 gives 63, as toInt truncates 63.5. The unscaled value is passed
            // beside it.
            Note(it.pitch, it.timeMs, (it.velocity * 127).toInt(), it.velocity, it.notePlusStep, DeviceType.AUDIO, ControlMode.ON)
        })
    }

    private companion object {
        const val FRAME_SIZE = 2048
    }
}
