/*
 * Compresses the first length bytes of a buffer with Deflater at best compression and appends the
 * result to a file after a fixed header, so repeated calls leave a sequence of header-plus-block
 * records.
 */
package app.log

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.Deflater

object LogCompressor {
    // Written before every compressed block
    val header: ByteArray by lazy { "header".toByteArray() }

    fun writeCompressed(input: ByteArray, length: Int, targetFile: File) {
        // If compression fails, compress has already logged the error and nothing is written to
        // the file.
        val compressed = compress(input, length) ?: return
        targetFile.openAppend(append = true).use {
            it.write(header)
            it.write(compressed)
        }
    }

    fun compress(input: ByteArray, length: Int): ByteArray? {
        // Deflater holds native memory, so the finally block ends it on the success path and on
        // the error path.
        val deflater = Deflater(Deflater.BEST_COMPRESSION)
        val outputStream = ByteArrayOutputStream()
        try {
            deflater.setInput(input, 0, length)
            deflater.finish()

            val buffer = ByteArray(2048)
            while (deflater.finished().not()) {
                val count = deflater.deflate(buffer)
                outputStream.write(buffer, 0, count)
            }
        } catch (e: Exception) {
            AppLog.logError("compress error ${e.message}")
            return null
        } finally {
            deflater.end()
        }
        return outputStream.toByteArray()
    }
}
