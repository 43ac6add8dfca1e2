/*
 * Interpolates linearly at steps of 2.75625 inputs: 441 samples give 160, and output 1 mixes
 * inputs 2 and 3 with weight 0.75625 on input 3.
 */
package audio

/** Resamples the microphone's 44.1 kHz samples to the 16 kHz that the model and the note detector count in. */
object Resampler {
    private const val RATIO = 44100.0 / 16000.0

    fun resample(input: FloatArray): FloatArray = FloatArray((input.size / RATIO).toInt()) {
        val position = it * RATIO
        val index = position.toInt()
        val next = if (index + 1 < input.size) input[index + 1] else input[index]
        (input[index] + (next - input[index]) * (position - index)).toFloat()
    }
}
