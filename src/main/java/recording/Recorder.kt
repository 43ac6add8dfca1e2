/*
 * A recording runs prepare, start, write and stop in that order. prepare truncates the file and
 * reserves 44 zero bytes for the header. Each write appends PCM and counts its bytes, and stop
 * seeks back to fill in the header with that count. Every method is synchronized, so a write and a
 * stop from different threads never interleave.
 */
package recording

import java.io.RandomAccessFile

/** Writes the microphone's PCM (44.1 kHz, mono, 16 bit) to a WAV file at [filePath]. */
class Recorder(private val filePath: String) {
    private var file: RandomAccessFile? = null
    private var started = false
    private var dataSize = 0

    @Synchronized
    fun prepare() {
        file = RandomAccessFile(filePath, "rw").apply {
            setLength(0)
            write(ByteArray(HEADER_SIZE))
        }
    }

    @Synchronized
    fun start() {
        started = true
    }

    @Synchronized
    fun write(bytes: ByteArray, len: Int) {
        // Writes before start or after stop are dropped and not counted.
        if (!started) return
        file?.write(bytes, 0, len)
        dataSize += len
    }

    /** Writes the header for the data written and closes the file. */
    @Synchronized
    fun stop() {
        val out = file ?: return
        started = false
        out.seek(0)
        out.write(header(dataSize))
        out.close()
        file = null
    }

    private fun header(size: Int): ByteArray = java.nio.ByteBuffer.allocate(HEADER_SIZE).order(java.nio.ByteOrder.LITTLE_ENDIAN).apply {
        // 36 + size is the RIFF chunk size: the 44-byte header minus the 8 bytes of the RIFF id
        // and its size field, plus the data.
        put("RIFF".toByteArray()); putInt(36 + size); put("WAVEfmt ".toByteArray())
        // Byte rate is 44100 × 2 = 88200, because each mono 16-bit sample takes 2 bytes; block
        // align is 2.
        putInt(16); putShort(1); putShort(1); putInt(SAMPLE_RATE); putInt(SAMPLE_RATE * 2); putShort(2); putShort(16)
        put("data".toByteArray()); putInt(size)
    }.array()

    companion object {
        private const val HEADER_SIZE = 44
        private const val SAMPLE_RATE = 44100
    }
}
