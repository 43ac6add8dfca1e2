/*
 * Plays MIDI files through a single soundfont in native code, on Android N and above only.
 * loadSoundFont releases any earlier native instance before creating a new one, and playMidi stops
 * current playback before starting another file.
 */
package com.dorrerix.fluidsynth

import android.os.Build

/**
 * single soundfont sample
 */
object MidiUtil {

    var soundFontReady = false
    var soundFontLoaded = false
    var playing = false

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            System.loadLibrary("native-lib")
        }
    }

    fun loadSoundFont(soundfontPath: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            release()
            initNative()
            loadSoundFontNative(soundfontPath)
            soundFontLoaded = true
        }
        // Set even below N, where nothing was loaded; soundFontLoaded alone reflects the native
        // state.
        soundFontReady = true
    }

    fun release() {
        // The flag makes release a no-op when nothing is loaded, so loadSoundFont can call it
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && soundFontLoaded) {
            releaseNative()
            soundFontLoaded = false
        }
    }

    fun playMidi(path: String?, loop: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (path.isNullOrEmpty()) return
            if (playing) stopMidi()
            playing = true
            playMidiNative(path, if (loop) 0 else -1)
            // playing is true only while playMidiNative runs and is cleared as soon as it returns.
            playing = false
        }
    }

    fun stopMidi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            playing = false
            stopMidiNative()
        }
    }

    private external fun initNative()
    private external fun loadSoundFontNative(soundfontPath: String)
    private external fun playMidiNative(path: String, repeat: Int)
    private external fun stopMidiNative()
    private external fun releaseNative()
}
