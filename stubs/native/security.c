/*
 * Stand-in for the app's native library libSecurity-lib (com.dorrerix.security.SecurityUtil), which
 * cannot be had. It agrees with the backend replacement in stubs/ and nothing else: its cipher is
 * an XOR with its own fixed stand-in key (the keys that the app passes are not used), its signature
 * is a plain FNV-1a hash, and it decodes nothing that the real library would.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const char KEY[] = "stand-in-cipher";

static void xor_bytes(unsigned char *data, jsize length) {
  for (jsize i = 0; i < length; i++) data[i] ^= (unsigned char)KEY[i % (sizeof(KEY) - 1)];
}

static jbyteArray xor_array(JNIEnv *env, jbyteArray input) {
  jsize length = (*env)->GetArrayLength(env, input);
  jbyte *bytes = (*env)->GetByteArrayElements(env, input, NULL);
  jbyteArray out = (*env)->NewByteArray(env, length);
  xor_bytes((unsigned char *)bytes, length);
  (*env)->SetByteArrayRegion(env, out, 0, length, bytes);
  (*env)->ReleaseByteArrayElements(env, input, bytes, JNI_ABORT);
  return out;
}

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static char *base64_encode(const unsigned char *in, size_t n) {
  char *out = malloc(4 * ((n + 2) / 3) + 1), *p = out;
  for (size_t i = 0; i < n; i += 3) {
    unsigned v = in[i] << 16 | (i + 1 < n ? in[i + 1] << 8 : 0) | (i + 2 < n ? in[i + 2] : 0);
    *p++ = B64[v >> 18 & 63];
    *p++ = B64[v >> 12 & 63];
    *p++ = i + 1 < n ? B64[v >> 6 & 63] : '=';
    *p++ = i + 2 < n ? B64[v & 63] : '=';
  }
  *p = 0;
  return out;
}

static unsigned char *base64_decode(const char *in, size_t *n) {
  size_t len = strlen(in);
  unsigned char *out = malloc(len / 4 * 3 + 3);
  unsigned v = 0;
  int bits = 0;
  *n = 0;
  for (size_t i = 0; i < len && in[i] != '='; i++) {
    const char *c = strchr(B64, in[i]);
    if (!c || !*c) continue;
    v = v << 6 | (unsigned)(c - B64);
    bits += 6;
    if (bits >= 8) {
      bits -= 8;
      out[(*n)++] = (unsigned char)(v >> bits);
    }
  }
  return out;
}

JNIEXPORT jstring JNICALL Java_com_dorrerix_security_SecurityUtil_encryptString(JNIEnv *env, jobject self, jstring data) {
  const char *text = (*env)->GetStringUTFChars(env, data, NULL);
  size_t n = strlen(text);
  unsigned char *bytes = malloc(n + 1);
  memcpy(bytes, text, n);
  (*env)->ReleaseStringUTFChars(env, data, text);
  xor_bytes(bytes, (jsize)n);
  char *encoded = base64_encode(bytes, n);
  jstring out = (*env)->NewStringUTF(env, encoded);
  free(bytes);
  free(encoded);
  return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_dorrerix_security_SecurityUtil_decryptStringNative(JNIEnv *env, jobject self, jstring data) {
  const char *text = (*env)->GetStringUTFChars(env, data, NULL);
  size_t n;
  unsigned char *bytes = base64_decode(text, &n);
  (*env)->ReleaseStringUTFChars(env, data, text);
  xor_bytes(bytes, (jsize)n);
  jbyteArray out = (*env)->NewByteArray(env, (jsize)n);
  (*env)->SetByteArrayRegion(env, out, 0, (jsize)n, (jbyte *)bytes);
  free(bytes);
  return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_dorrerix_security_SecurityUtil_encryptByteArray(JNIEnv *env, jobject self, jbyteArray key, jbyteArray input) {
  return xor_array(env, input);
}

JNIEXPORT jbyteArray JNICALL Java_com_dorrerix_security_SecurityUtil_decryptByteArray(JNIEnv *env, jobject self, jbyteArray key, jbyteArray input) {
  return xor_array(env, input);
}

JNIEXPORT jbyteArray JNICALL Java_com_dorrerix_security_SecurityUtil_decryptSmartScore(JNIEnv *env, jobject self, jbyteArray input) {
  return xor_array(env, input);
}

JNIEXPORT void JNICALL Java_com_dorrerix_security_SecurityUtil_initNative(JNIEnv *env, jobject self, jstring token) {
}

/* FNV-1a over "k1=v1&k2=v2…" in the order given, as 16 hex digits. */
JNIEXPORT jstring JNICALL Java_com_dorrerix_security_SecurityUtil_signNative(JNIEnv *env, jobject self, jobjectArray params, jint length) {
  unsigned long long hash = 1469598103934665603ULL;
  for (jint i = 0; i < 2 * length; i++) {
    jstring s = (jstring)(*env)->GetObjectArrayElement(env, params, i);
    const char *text = (*env)->GetStringUTFChars(env, s, NULL);
    if (i > 0) hash = (hash ^ (unsigned char)(i % 2 ? '=' : '&')) * 1099511628211ULL;
    for (const char *c = text; *c; c++) hash = (hash ^ (unsigned char)*c) * 1099511628211ULL;
    (*env)->ReleaseStringUTFChars(env, s, text);
  }
  char out[17];
  snprintf(out, sizeof(out), "%016llx", hash);
  return (*env)->NewStringUTF(env, out);
}
