/*
 * Filters microphone buffers on their way to a Recorder. Writes are dropped while paused, and the
 * first write that gets through tells the listener that the pipeline has started.
 */
package recording

import java.nio.ByteBuffer

/** Hands the microphone's PCM to the recorder unless paused. */
class AudioPipeline(private val recorder: Recorder, private val listener: Pipeline.Listener) : Pipeline {
    @Volatile
    private var paused = false
    private var started = false

    override fun write(buffer: ByteBuffer, len: Int) {
        if (paused) return
        if (!started) {
            started = true
            listener.onStart(this)
        }
        recorder.write(buffer.array(), len)
    }

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
    }
}
