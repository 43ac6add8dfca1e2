/* Stand-in for the native library `libjalvonix` of StaffDetector: its YOLOv8 staff model and the
 * ONNX custom ops it runs on cannot be had. nativeInit gives a handle (1) once the model file
 * can be read, else 0; nativeDetect finds no staff and answers no boxes. */
#include <jni.h>
#include <unistd.h>

JNIEXPORT jlong JNICALL Java_com_dorrerix_flutter_flutter_1staff_1detect_StaffDetector_nativeInit(JNIEnv *env, jobject self,
    jstring modelPath, jstring customOpLibraryPath) {
  const char *path = (*env)->GetStringUTFChars(env, modelPath, NULL);
  jlong handle = access(path, R_OK) == 0 ? 1 : 0;
  (*env)->ReleaseStringUTFChars(env, modelPath, path);
  return handle;
}

JNIEXPORT jobjectArray JNICALL Java_com_dorrerix_flutter_flutter_1staff_1detect_StaffDetector_nativeDetect(JNIEnv *env, jobject self,
    jlong handle, jobject data, jint size) {
  return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "[F"), NULL);
}
