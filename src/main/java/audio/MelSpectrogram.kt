/*
 * Turns one frame of audio into a 229-band mel spectrum. loadMelBasis reads a 229×1025 matrix of
 * little-endian doubles from an asset once, records for each band the span of positive weights,
 * and creates the FftProcessor. computeMelSpectrum then runs the FFT and, for each band, sums
 * weight times column 0 of each FFT bin over that band's span. Before loading completes it returns
 * null.
 */
package audio

import android.content.Context
import app.fft.FftProcessor
import java.nio.ByteBuffer
import java.nio.ByteOrder

class MelSpectrogram {

    // melBasis[编码器数][傅里叶变换点数]
    var melBasis: Array<DoubleArray>? = null
    /**
     * For each band this holds the [first, last] bin of its first run of positive weights; [-1,
     * -1] marks a band with no positive weight.
     */
    var melBasisIndexRanges: Array<IntArray>? = null
    var fftProcessor: FftProcessor? = null

    private fun buildIndexRanges(melBasis: Array<DoubleArray>) {
        val indexRanges = Array(229) { IntArray(2) }
        for (encoderIndex in 0 until 229) {
            var maxIndex = -1
            var minFrequencyIndex = -1

            for (frequencyIndex in 0 until 1025) {
                val value = melBasis[encoderIndex][frequencyIndex]
                // Only the first run of positive weights is kept, e.g. weights 0, 0.2, 0.5, 0, 0.1
                // at bins 0..4 give [1, 2], and bin 4 is left out.
                if (value > 0 && minFrequencyIndex < 0) {
                    minFrequencyIndex = frequencyIndex
                    maxIndex = frequencyIndex
                }
                else if (value > 0 && minFrequencyIndex >= 0){
                    maxIndex = frequencyIndex
                }
                // 加快速度
                if (value <= 0 && minFrequencyIndex >= 0){
                    break
                }
                indexRanges[encoderIndex][0] = minFrequencyIndex;
                indexRanges[encoderIndex][1] = maxIndex;
            }
        }
        melBasisIndexRanges = indexRanges
    }

    fun loadMelBasis(
        context: Context,
        melBasisPath: String,
    ) {
        // Loading is skipped once all three fields are set, so repeated calls reuse the first
        // asset read.
        if (melBasis == null
            || melBasisIndexRanges == null
            || fftProcessor == null
        ) {
            val open = context.resources.assets.open(melBasisPath)
            // melBasis[编码器数][傅里叶变换点数]
            melBasis = Array(229) { DoubleArray(1025) }
            // Reads 2048 bytes (256 doubles) at a time, completing a double that a read ends in.
            // Each 8-byte step fills the next bin and moves to the next band after bin 1024.
            val buffer = ByteArray(256 * 8)
            var encoderIndex = 0
            var amplitudeIndex = 0
            while (true) {
                // read returns -1 at end of stream, which ends the outer loop.
                var read = open.read(buffer)
                if (read <= -1) break
                while (read % 8 != 0) read += open.read(buffer, read, buffer.size - read).takeIf { it > 0 } ?: break
                // The fresh buffer receives all 2048 bytes, but the loop below decodes only the
                // first read bytes.
                val byteBuffer = ByteBuffer.allocate(buffer.size)
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                byteBuffer.put(buffer)
                for (offset in 0 until read step 8) {
                    melBasis!![encoderIndex][amplitudeIndex] = byteBuffer.getDouble(offset)
                    amplitudeIndex++
                    if (amplitudeIndex == 1025){
                        encoderIndex++
                        amplitudeIndex = 0
                    }
                }
            }
            open.close()

            // 创建一个稀疏矩阵，减少运算量。
            buildIndexRanges(melBasis!!)
            fftProcessor = FftProcessor()
        }
    }

    /**
     * 计算当前帧数据跟梅尔规则形成的梅尔频谱
     */
    fun computeMelSpectrum(inputArray: FloatArray): Array<DoubleArray>? {
        // A NullPointerException, such as one from calling this before loadMelBasis, yields null
        // instead of propagating.
        try {
            val fftBins = fftProcessor!!.transform(inputArray)
            return applyMelBasis(fftBins)
        }catch (_: NullPointerException){
        }
        return null
    }

    private fun applyMelBasis(fftBins: Array<DoubleArray>): Array<DoubleArray> {
        // Each band starts at 0.0 in a one-column row; bands whose start is -1 stay at 0.
        val melSpectrogram = Array(229) { DoubleArray(1) }
        melBasisIndexRanges!!.forEachIndexed { index: Int, indexRange: IntArray ->
            val end = indexRange[1]
            val start = indexRange[0]
            if (start < 0) return@forEachIndexed
            // The span is inclusive, e.g. range [3, 5] adds the weights at bins 3, 4 and 5.
            for (fftIndex in start..end) {
                // 是否可以优化成稀疏矩阵？or 多线程
               melSpectrogram[index][0] +=  melBasis!![index][fftIndex] * (fftBins[fftIndex][0])
            }
        }
        return melSpectrogram
    }
}
