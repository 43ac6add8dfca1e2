/*
 * Writes each sample as two bytes, low byte first, e.g. 258 becomes 2, 1; the short view shares
 * the array that is returned.
 */
package audio

import java.nio.ByteBuffer
import java.nio.ByteOrder

/** 16-bit samples to their PCM bytes, little-endian. */
object AudioConverter {
    fun convert(samples: ShortArray): ByteArray =
        ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN).apply { asShortBuffer().put(samples) }.array()
}
