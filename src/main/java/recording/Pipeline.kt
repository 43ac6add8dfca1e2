/*
 * Lets a PCM source push buffers without knowing the sink, while a listener hears a pipeline's
 * start and end.
 */
package recording

import java.nio.ByteBuffer

/** Where microphone PCM goes on its way to a file; its listener hears when audio first arrives. */
interface Pipeline {
    fun write(buffer: ByteBuffer, len: Int)

    interface Listener {
        fun onStart(pipeline: Pipeline)
        fun onEnd(pipeline: Pipeline)
    }
}
