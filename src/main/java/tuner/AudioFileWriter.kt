/*
 * Holds at most one Recorder. open first closes any previous one, so that file gets its header,
 * and then prepares and starts a new file at the path.
 */
package tuner

import recording.Recorder

/** Writes the tuner's microphone PCM (44.1 kHz, mono, 16 bit) to a WAV file. */
class AudioFileWriter {
    private var recorder: Recorder? = null

    fun open(bufferSize: Int, path: String) {
        close()
        recorder = Recorder(path).apply {
            prepare()
            start()
        }
    }

    /** Writes [samples] 16-bit samples of [data]. */
    fun write(data: ByteArray, samples: Int) {
        // Samples are 16 bit, so 1024 samples are 2048 bytes.
        recorder?.write(data, samples * 2)
    }

    fun close() {
        recorder?.stop()
        recorder = null
    }
}
