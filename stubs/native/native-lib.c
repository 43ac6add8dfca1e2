/* The native library `libnative-lib` of com.dorrerix.fluidsynth (MidiNoteUtil, the live synth, and
 * MidiUtil, the MIDI file player), built for this machine by the build on Debian's libfluidsynth.
 * Each object has its own synth. Where the machine has no sound device (/dev/snd) the synths render
 * to WAV files instead: target/fluidsynth-notes.wav and target/fluidsynth-player.wav, under the
 * directory the JVM runs in. */
#include <jni.h>
#include <unistd.h>
#include <fluidsynth.h>

typedef struct {
  fluid_settings_t *settings;
  fluid_synth_t *synth;
  fluid_audio_driver_t *driver;
  fluid_player_t *player;
} engine;

static engine notes, player;

static void start(engine *e, const char *file) {
  e->settings = new_fluid_settings();
  if (access("/dev/snd", F_OK) != 0) {
    fluid_settings_setstr(e->settings, "audio.driver", "file");
    fluid_settings_setstr(e->settings, "audio.file.name", file);
  }
  e->synth = new_fluid_synth(e->settings);
  e->driver = new_fluid_audio_driver(e->settings, e->synth);
}

static void stop(engine *e) {
  if (e->player) { fluid_player_stop(e->player); fluid_player_join(e->player); delete_fluid_player(e->player); }
  if (e->driver) delete_fluid_audio_driver(e->driver);
  if (e->synth) delete_fluid_synth(e->synth);
  if (e->settings) delete_fluid_settings(e->settings);
  *e = (engine) {0};
}

static void load(JNIEnv *env, engine *e, jstring path) {
  const char *sf = (*env)->GetStringUTFChars(env, path, NULL);
  fluid_synth_sfload(e->synth, sf, 1);
  (*env)->ReleaseStringUTFChars(env, path, sf);
}

JNIEXPORT void JNICALL Java_com_dorrerix_fluidsynth_MidiNoteUtil_initNative(JNIEnv *env, jobject self, jstring path) {
  stop(&notes);
  start(&notes, "target/fluidsynth-notes.wav");
  load(env, &notes, path);
}

JNIEXPORT void JNICALL Java_com_dorrerix_fluidsynth_MidiNoteUtil_releaseNative(JNIEnv *env, jobject self) { stop(&notes); }

JNIEXPORT void JNICALL Java_com_dorrerix_fluidsynth_MidiNoteUtil_noteOnNative(JNIEnv *env, jobject self, jint channel, jint key, jint velocity) {
  if (notes.synth) fluid_synth_noteon(notes.synth, channel, key, velocity);
}

JNIEXPORT void JNICALL Java_com_dorrerix_fluidsynth_MidiNoteUtil_noteOffNative(JNIEnv *env, jobject self, jint channel, jint key) {
  if (notes.synth) fluid_synth_noteoff(notes.synth, channel, key);
}

JNIEXPORT void JNICALL Java_com_dorrerix_fluidsynth_MidiNoteUtil_changeInstrumentNative(JNIEnv *env, jobject self, jint channel, jint bank, jint program) {
  if (notes.synth) { fluid_synth_bank_select(notes.synth, channel, bank); fluid_synth_program_change(notes.synth, channel, program); }
}

JNIEXPORT void JNICALL Java_com_dorrerix_fluidsynth_MidiNoteUtil_controlChangeNative(JNIEnv *env, jobject self, jint channel, jint control, jint value) {
  if (notes.synth) fluid_synth_cc(notes.synth, channel, control, value);
}

JNIEXPORT void JNICALL Java_com_dorrerix_fluidsynth_MidiNoteUtil_pitchBendNative(JNIEnv *env, jobject self, jint channel, jint value) {
  if (notes.synth) fluid_synth_pitch_bend(notes.synth, channel, value);
}

/* A channel of -1 silences every channel. */
JNIEXPORT void JNICALL Java_com_dorrerix_fluidsynth_MidiNoteUtil_stopChannelNative(JNIEnv *env, jobject self, jint channel) {
  if (notes.synth) fluid_synth_all_notes_off(notes.synth, channel);
}

JNIEXPORT void JNICALL Java_com_dorrerix_fluidsynth_MidiUtil_initNative(JNIEnv *env, jobject self) {
  stop(&player);
  start(&player, "target/fluidsynth-player.wav");
}

JNIEXPORT void JNICALL Java_com_dorrerix_fluidsynth_MidiUtil_loadSoundFontNative(JNIEnv *env, jobject self, jstring path) {
  if (player.synth) load(env, &player, path);
}

/* Plays the file to its end: a negative [repeat] plays it once, 0 loops it until stopped, and n
 * plays it n more times. */
JNIEXPORT void JNICALL Java_com_dorrerix_fluidsynth_MidiUtil_playMidiNative(JNIEnv *env, jobject self, jstring path, jint repeat) {
  if (!player.synth) return;
  if (player.player) delete_fluid_player(player.player);
  player.player = new_fluid_player(player.synth);
  const char *file = (*env)->GetStringUTFChars(env, path, NULL);
  fluid_player_add(player.player, file);
  (*env)->ReleaseStringUTFChars(env, path, file);
  fluid_player_set_loop(player.player, repeat < 0 ? 1 : repeat == 0 ? -1 : repeat + 1);
  fluid_player_play(player.player);
  fluid_player_join(player.player);
}

JNIEXPORT void JNICALL Java_com_dorrerix_fluidsynth_MidiUtil_stopMidiNative(JNIEnv *env, jobject self) {
  if (player.player) fluid_player_stop(player.player);
}

JNIEXPORT void JNICALL Java_com_dorrerix_fluidsynth_MidiUtil_releaseNative(JNIEnv *env, jobject self) { stop(&player); }
