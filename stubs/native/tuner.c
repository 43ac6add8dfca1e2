/* The native library `libtuner` of the tuner's RecordUtil (its `initPitch`, `getPitch` and
 * `cleanupPitch`), built for this machine by the build: pitch detection through Debian's libaubio
 * (yinfft, in Hz). Its state stays in RecordUtil's fields `ptr` (the output vector), `pitch` (the
 * detector) and `input` (one hop of samples, a quarter of the buffer size). */
#include <jni.h>
#include <stdint.h>
#include <aubio/aubio.h>

static jfieldID field(JNIEnv *env, jobject self, const char *name) {
  return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), name, "J");
}

static void *get(JNIEnv *env, jobject self, const char *name) {
  return (void *) (intptr_t) (*env)->GetLongField(env, self, field(env, self, name));
}

static void set(JNIEnv *env, jobject self, const char *name, void *value) {
  (*env)->SetLongField(env, self, field(env, self, name), (jlong) (intptr_t) value);
}

JNIEXPORT void JNICALL Java_com_example_flutter_1tuner_1sdk_record_RecordUtil_initPitch(JNIEnv *env, jobject self,
    jint sampleRate, jint bufferSize) {
  uint_t hop = (uint_t) bufferSize / 4;
  aubio_pitch_t *pitch = new_aubio_pitch("yinfft", (uint_t) bufferSize, hop, (uint_t) sampleRate);
  aubio_pitch_set_unit(pitch, "Hz");
  set(env, self, "pitch", pitch);
  set(env, self, "input", new_fvec(hop));
  set(env, self, "ptr", new_fvec(1));
}

JNIEXPORT jfloat JNICALL Java_com_example_flutter_1tuner_1sdk_record_RecordUtil_getPitch(JNIEnv *env, jobject self,
    jfloatArray samples) {
  aubio_pitch_t *pitch = get(env, self, "pitch");
  fvec_t *input = get(env, self, "input"), *out = get(env, self, "ptr");
  if (pitch == NULL) return 0;
  jsize length = (*env)->GetArrayLength(env, samples);
  if ((uint_t) length > input->length) length = (jsize) input->length;
  fvec_zeros(input);
  (*env)->GetFloatArrayRegion(env, samples, 0, length, input->data);
  aubio_pitch_do(pitch, input, out);
  return out->data[0];
}

JNIEXPORT void JNICALL Java_com_example_flutter_1tuner_1sdk_record_RecordUtil_cleanupPitch(JNIEnv *env, jobject self) {
  aubio_pitch_t *pitch = get(env, self, "pitch");
  if (pitch == NULL) return;
  del_aubio_pitch(pitch);
  del_fvec(get(env, self, "input"));
  del_fvec(get(env, self, "ptr"));
  set(env, self, "pitch", NULL);
  set(env, self, "input", NULL);
  set(env, self, "ptr", NULL);
}
