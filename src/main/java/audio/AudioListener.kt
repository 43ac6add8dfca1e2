/*
 * Transcriber calls onAudioBuffer for each recorded buffer and onNotes only with non-empty lists.
 */
package audio

import java.nio.ByteBuffer

/** What the transcriber hands on: the microphone's raw PCM and the notes it found. */
interface AudioListener {
    fun onAudioBuffer(byteBuffer: ByteBuffer, len: Int)
    fun onNotes(notes: List<music.Note>)
}
