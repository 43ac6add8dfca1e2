/*
 * Receives readings as two doubles; onPitchChanged widens the pitch to a Double and forwards both
 * values to onSample.
 */
package callback

/** Told each pitch and loudness the tuner reads from the microphone: Hz and dB. */
interface RecordCallback {
    fun onSample(value1: Double, value2: Double)

    fun onPitchChanged(pitch: Float, db: Double) = onSample(pitch.toDouble(), db)
}
