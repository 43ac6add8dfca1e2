/*
 * Wraps a native synthesizer in a singleton for live MIDI control. The native library loads when
 * the object is first used, init passes it a soundfont path, and each note and controller method
 * forwards to an external function. Every method skips its native call below Android N, where the
 * library is never loaded, so callers can use them on any version without reaching the external
 * functions.
 */
package com.dorrerix.fluidsynth

import android.os.Build

/**
 * midi param util
 */
object MidiNoteUtil {

    /**
     * Set true by init on every Android version, even when the native call was skipped, so it
     * records that init ran rather than that a soundfont is loaded.
     */
    var soundFontLoaded = false

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            System.loadLibrary("native-lib")
        }
    }

    fun init(soundfontPath: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            initNative(soundfontPath)
        }
        soundFontLoaded = true
    }

    fun release() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            releaseNative()
        }
    }

    fun changeInstrument(channel: Int, bank: Int, program: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            changeInstrumentNative(channel, bank, program)
        }
    }

    fun noteOn(channel: Int, key: Int, velocity: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            noteOnNative(channel, key, velocity)
        }
    }

    fun noteOff(channel: Int, key: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            noteOffNative(channel, key)
        }
    }

    fun stopChannel(channel: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopChannelNative(channel)
        }
    }

    fun stopAll() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Passes -1 through stopChannel, which repeats the version check.
            stopChannel(-1)
        }
    }

    fun sustainOn(channel: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Controller 64 is the MIDI sustain pedal; 127 presses it here and sustainOff sends 0
            // to release it.
            controlChangeNative(channel, 64, 127)
        }
    }

    fun sustainOff(channel: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            controlChangeNative(channel, 64, 0)
        }
    }

    fun setVolume(channel: Int, volume: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Controller 7 is MIDI channel volume.
            controlChangeNative(channel, 7, volume)
        }
    }

    fun pitchBend(channel: Int, value: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            pitchBendNative(channel, value)
        }
    }

    fun setModulation(channel: Int, value: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Controller 1 is the MIDI modulation wheel.
            controlChangeNative(channel, 1, value)
        }
    }

    private external fun changeInstrumentNative(channel: Int, bank: Int, program: Int)
    private external fun controlChangeNative(channel: Int, control: Int, value: Int)
    private external fun initNative(soundfontPath: String)
    private external fun noteOnNative(channel: Int, key: Int, velocity: Int)
    private external fun noteOffNative(channel: Int, key: Int)
    private external fun releaseNative()
    private external fun pitchBendNative(channel: Int, value: Int)
    private external fun stopChannelNative(channel: Int)
}
