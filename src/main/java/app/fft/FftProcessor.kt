/*
 * Computes a power spectrum with an in-place radix-2 FFT. Input is windowed into re, reordered by
 * bit-reversed index, and then combined in butterfly stages of doubling length. The output keeps
 * the bins from 0 to size/2, each holding re² + im². size must be a power of two for the
 * reordering and the stages to line up.
 */
package app.fft

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * The power spectrum of one frame: a Hann-windowed 2048-point FFT, 1025 bins, each bin a row of one
 * value ([bin][0]) as the mel basis reads it. A shorter frame is padded with zeros.
 */
class FftProcessor(private val size: Int = 2048) {
    /**
     * The window divides by size rather than size - 1, so it is periodic. Index 0 is 0, and index
     * size/2 is 1.
     */
    private val window = DoubleArray(size) { 0.5 - 0.5 * cos(2 * PI * it / size) }

    fun transform(frame: FloatArray): Array<DoubleArray> {
        // Samples past size are dropped. Missing ones are 0.
        val re = DoubleArray(size) { if (it < frame.size) frame[it] * window[it] else 0.0 }
        val im = DoubleArray(size)
        // j tracks the bit-reversed form of i. For size 8, index 1 (001) swaps with 4 (100) and 3
        // (011) with 6 (110), and the check i < j swaps each pair only once.
        var j = 0
        for (i in 1 until size) {
            var bit = size shr 1
            while (j and bit != 0) { j = j xor bit; bit = bit shr 1 }
            j = j xor bit
            if (i < j) { re[i] = re[j].also { re[j] = re[i] }; im[i] = im[j].also { im[j] = im[i] } }
        }
        // Each pass merges pairs of half-length transforms. With size 8, lengths 2, 4 and 8 run,
        // log2(size) passes in all.
        var length = 2
        while (length <= size) {
            val angle = -2 * PI / length
            for (start in 0 until size step length) for (k in 0 until length / 2) {
                val wr = cos(angle * k); val wi = sin(angle * k)
                val a = start + k; val b = a + length / 2
                val tr = re[b] * wr - im[b] * wi; val ti = re[b] * wi + im[b] * wr
                re[b] = re[a] - tr; im[b] = im[a] - ti
                re[a] += tr; im[a] += ti
            }
            length = length shl 1
        }
        // Only bins up to size/2 are kept, since the rest mirror them for real input. With size 8
        // that gives 5 bins.
        return Array(size / 2 + 1) { doubleArrayOf(re[it] * re[it] + im[it] * im[it]) }
    }
}
