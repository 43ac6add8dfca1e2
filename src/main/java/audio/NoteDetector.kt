/*
 * Turns per-frame model probabilities for 88 keys into Note events. buildNoteFrames keeps at most
 * the last 8 frames, picks per-key peaks that reach that key's threshold from the config probs,
 * and builds Notes with pitch equal to key index plus 21 and a time in milliseconds. filterNotes
 * compares them with a 16-slot history to mark each one as a repeat or an onset, and returns the
 * onsets sorted by notePlusStep. detectNotes chains the two and returns frameIndex + 2 as the next
 * index.
 */
package audio

import app.pigeon.PigeonMessages
import db.Note
import kotlin.math.abs

class NoteDetector(
    private val audioModelEntity: PigeonMessages.ModelConfig
) {
    private val tag = "NoteDetector"
    /**
     * A sliding history of 16 slots, each a list of per-frame note lists; new frames are written
     * into slots 8 onward, so frameNotes may hold at most 8 frames.
     */
    private var noteFrames = Array(16) { mutableListOf<MutableList<Note>>() }
    private val noteThresholds = audioModelEntity.probs


    fun filterNotes(frameNotes: Array<MutableList<Note>>): MutableList<Note> {
        // 丢弃最早的两帧，末尾补上空帧
        noteFrames = Array(16) {
            // e.g. old slot 2 becomes slot 0, and slots 14 and 15 start empty.
            if (it < noteFrames.size - 2) noteFrames[it + 2] else mutableListOf<MutableList<Note>>()
        }
        val middleC4Notes = mutableListOf<Note>()

        // The first pass handles notes with velocity 0.5 or more, so they are checked before any
        // weaker note from this call enters the history.
        for (i in frameNotes.indices) {
            val noteList = mutableListOf<Note>()
            for (note in frameNotes[i]) {
                if (!(note.velocity < 0.5)) {
                    // With ignoreLow true, history notes below 0.5 do not count against this
                    // strong note.
                    if (hasOverlappingNote(note, true)) {
                        note.isRepeated = true
                    } else {
                        note.isOnset = true
                        middleC4Notes.add(note)
                    }
                    noteList.add(note)
                }
            }
            // Each frame gets one list in its slot, and the second pass appends its weak notes to
            // that same list.
            noteFrames[i + 8].add(noteList)
        }

        for (i in frameNotes.indices) {
            val noteList = mutableListOf<Note>()
            for (note in frameNotes[i]) {
                if (!(note.velocity >= 0.5)) {
                    if (hasOverlappingNote(note, false)) {
                        note.isRepeated = true
                    } else {
                        note.isOnset = true
                        middleC4Notes.add(note)
                    }
                    noteList.add(note)
                }
            }
            // last() is the list the first pass just added for this frame index.
            noteFrames[i + 8].last().addAll(noteList)
        }

        if (middleC4Notes.size > 1)
            middleC4Notes.sortWith(NoteTimeComparator())
        return middleC4Notes
    }

    fun detectNotes(frameIndex: Int, processedSamplesLength: Int, probFrames: Array<FloatArray>): Pair<MutableList<Note>, Int> {
        val  frameNotes = buildNoteFrames(frameIndex, processedSamplesLength, probFrames);
        val  allNotes = filterNotes(frameNotes);

        // The index advances by 2, the same number of slots the history drops on each call.
        return Pair(allNotes, frameIndex + 2);
    }

    /**
     * probs[i] must reach the threshold of [note] and be no smaller than either neighbour. The edges
     * compare against 0, and every frame of an equal plateau counts as a peak.
     */
    fun pickPeaks(probs: FloatArray, note: Int): List<Int> {
        val peaks = mutableListOf<Int>()
        for (i in probs.indices) {
            val prev = if (i == 0) 0f else probs[i - 1]
            val next = if (i + 1 < probs.size) probs[i + 1] else 0f
            // e.g. with threshold 0.3, probs 0.2, 0.4, 0.4, 0.1 give peaks at 1 and 2.
            if (probs[i] >= noteThresholds[note] && probs[i] >= prev && probs[i] >= next) {
                peaks.add(i)
            }
        }
        return peaks
    }


    /**
     * @param note 检测的成员
     * @param ignoreLow 检测值不低于 0.5 时，忽略低于 0.5 的历史音符
     *
     * 返回是否存在同音符同时间的音
     */
    fun hasOverlappingNote(note: Note, ignoreLow: Boolean = false): Boolean {
        for (noteList in noteFrames) {
            for (notes in noteList) {
                for (inNote in notes) {
                    // 同音符
                    if (note.pitch == inNote.pitch && !inNote.isRepeated) {
                        // 历史值低于 0.5 且检测值不低于 0.5 时，不在本次检测中
                        if (ignoreLow && inNote.velocity < 0.5 && note.velocity >= 0.5) {
                            continue
                        }
                        // 差值，前后3个单位
                        if (isSameNoteNearby(note, inNote)) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    private fun isSameNoteNearby(testNote: Note, historyNote: Note): Boolean {
        // e.g. steps 40 and 43 count as nearby, but 40 and 44 do not.
        if (abs(testNote.notePlusStep - historyNote.notePlusStep) > 3) {
            return false
        }
        return  historyNote.isOnset
    }

    fun buildNoteFrames(frameIndex: Int, processedSamplesLength: Int, probFrames: Array<FloatArray>): Array<MutableList<Note>> {
        var frameProbs = probFrames
        // 减少计算，降低资源消耗
        if (frameProbs.size > 8) {
            // e.g. 10 frames are cut to frames 2..9; frame indices used below are then relative to
            // the kept frames.
            frameProbs = frameProbs.sliceArray((frameProbs.size - 8)..(frameProbs.size - 1))
        }

        // [帧号][音符]
        val output = Array(frameProbs.size) { mutableListOf<Note>() }
        for (substeps in 0 until 88) {
            // 该音符在每一帧的预测值
            val signals = FloatArray(frameProbs.size) { frame -> frameProbs[frame][substeps] }
            val peaks = pickPeaks(signals, substeps)

            // 筛选出来的峰值数组
            peaks.forEach { noteSymbol ->
                output[noteSymbol].add(
                    Note(
                        pitch = substeps + 21,
                        timeMs = frameToTimeMs(processedSamplesLength, noteSymbol).toLong(),
                        velocity = frameProbs[noteSymbol][substeps],
                        notePlusStep = frameIndex + noteSymbol,
                    )
                )
            }
        }


        return output
    }

    // 根据跳数转换成时间
    private fun frameToTimeMs(processedSamplesLength: Int = 0, frameSymbol: Int, baseTime: Int = 0): Int {
        // Converts samples at 16000 Hz to milliseconds, e.g. processedSamplesLength 32000, frame 2
        // and hopLength 512 give (32000 + 1024) × 1000 / 16000 = 2064.
        return baseTime + ((processedSamplesLength + frameSymbol * audioModelEntity.hopLength) * 1000.0 / 16000.0).toInt()
    }

    class NoteTimeComparator: Comparator<Note> {
        override fun compare(p0: Note?, p1: Note?): Int {
            // compareValues sorts a null step first, and sortWith is stable, so notes with equal
            // steps keep their order.
            return compareValues(p0?.notePlusStep, p1?.notePlusStep)
        }
    }

}
