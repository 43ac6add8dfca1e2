/*
 * Pitch, time, probability and step are fixed at creation. The repeat and onset flags start false
 * and are set afterwards.
 */
package db

/** A note that the detector found in the model's output: MIDI pitch, time, probability and frame step. */
class Note(val pitch: Int, val timeMs: Long, val velocity: Float, val notePlusStep: Int) {
    var isRepeated = false
    var isOnset = false
}
