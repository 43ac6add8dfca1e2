/*
 * Drives FluidSynth twice, first as a live synth through MidiNoteUtil and then as a file player
 * through MidiUtil, and checks that each run left a non-silent WAV under target. The synth run is
 * released before its file is read. The player run builds a one-note MIDI file on the fly.
 */
package com.dorrerix.fluidsynth

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The synth plays notes and the player plays a MIDI file through FluidSynth; with no sound device here, both render to WAV files that are not silent. */
@RunWith(RobolectricTestRunner::class)
class FluidSynthTest {
    private val soundfont = "/usr/share/sounds/sf2/TimGM6mb.sf2"

    /**
     * Reads the WAV as 16-bit little-endian samples after a 44-byte header and returns the largest
     * absolute value; a file with no samples makes maxOf throw.
     */
    private fun loudest(wav: File): Int {
        val samples = ByteBuffer.wrap(wav.readBytes()).order(ByteOrder.LITTLE_ENDIAN).apply { position(44) }.asShortBuffer()
        return (0 until samples.remaining()).maxOf { kotlin.math.abs(samples.get(it).toInt()) }
    }

    @Test
    fun notesAndMidiFileSound() {
        MidiNoteUtil.init(soundfont)
        MidiNoteUtil.changeInstrument(0, 0, 0)
        MidiNoteUtil.noteOn(0, 60, 100)
        Thread.sleep(500)
        MidiNoteUtil.noteOff(0, 60)
        MidiNoteUtil.release()
        assertTrue(loudest(File("target/fluidsynth-notes.wav")) > 100)

        // One middle C of half a second at 120 bpm, 480 ticks a beat.
        val track = byteArrayOf(0, 0x90.toByte(), 60, 100, 0x83.toByte(), 0x60, 0x80.toByte(), 60, 0, 0, 0xFF.toByte(), 0x2F, 0)
        val midi = File.createTempFile("note", ".mid").apply {
            // Only the low byte of the track length is written, after three zero bytes, so the
            // track must stay under 256 bytes; this one is 13.
            writeBytes("MThd".toByteArray() + byteArrayOf(0, 0, 0, 6, 0, 0, 0, 1, 0x01, 0xE0.toByte()) +
                "MTrk".toByteArray() + byteArrayOf(0, 0, 0, track.size.toByte()) + track)
        }
        MidiUtil.loadSoundFont(soundfont)
        MidiUtil.playMidi(midi.path, false)
        MidiUtil.release()
        assertTrue(loudest(File("target/fluidsynth-player.wav")) > 100)
    }
}
