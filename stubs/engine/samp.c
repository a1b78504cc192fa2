/*
 * Stand-in for the game engine's libsamp.so. The engine is not rebuilt here: this library
 * implements every native method of AmrpDoc and VoiceAudio and writes one line per call, its
 * name and arguments, to the file named by ENGINE_LOG (appended), or to stderr.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>

static FILE *out;
static pthread_once_t once = PTHREAD_ONCE_INIT;

static void open_log(void) {
    const char *path = getenv("ENGINE_LOG");
    out = path && *path ? fopen(path, "a") : NULL;
    if (out == NULL) out = stderr;
    setvbuf(out, NULL, _IOLBF, 0);
}

static FILE *log_file(void) {
    pthread_once(&once, open_log);
    return out;
}

JNIEXPORT void JNICALL
Java_com_zalvator_game_ui_AmrpDoc_nativeSend(JNIEnv *env, jclass cls, jbyteArray cmd) {
    jsize n = (*env)->GetArrayLength(env, cmd);
    jbyte *b = (*env)->GetByteArrayElements(env, cmd, NULL);
    FILE *f = log_file();
    flockfile(f);
    fputs("nativeSend ", f);
    fwrite(b, 1, (size_t) n, f);
    fputc('\n', f);
    funlockfile(f);
    (*env)->ReleaseByteArrayElements(env, cmd, b, JNI_ABORT);
}

JNIEXPORT void JNICALL
Java_com_zalvator_game_ui_AmrpDoc_nativeDocRight(JNIEnv *env, jclass cls, jint allowX) {
    fprintf(log_file(), "nativeDocRight %d\n", (int) allowX);
}

JNIEXPORT void JNICALL
Java_com_zalvator_game_ui_AmrpDoc_nativeDocOpen(JNIEnv *env, jclass cls, jboolean open) {
    fprintf(log_file(), "nativeDocOpen %s\n", open ? "true" : "false");
}

JNIEXPORT void JNICALL
Java_com_zalvator_game_VoiceAudio_nativePcm(JNIEnv *env, jclass cls, jobject pcm, jint bytes) {
    fprintf(log_file(), "nativePcm %d\n", (int) bytes);
}

JNIEXPORT void JNICALL
Java_com_zalvator_game_VoiceAudio_nativeCaptureState(JNIEnv *env, jclass cls, jint state) {
    fprintf(log_file(), "nativeCaptureState %d\n", (int) state);
}

JNIEXPORT void JNICALL
Java_com_zalvator_game_VoiceAudio_nativeBassSource(JNIEnv *env, jclass cls, jint source) {
    fprintf(log_file(), "nativeBassSource %d\n", (int) source);
}

JNIEXPORT void JNICALL
Java_com_zalvator_game_VoiceAudio_nativeSilenced(JNIEnv *env, jclass cls, jboolean silenced) {
    fprintf(log_file(), "nativeSilenced %s\n", silenced ? "true" : "false");
}

JNIEXPORT void JNICALL
Java_com_zalvator_game_VoiceAudio_nativeLog(JNIEnv *env, jclass cls, jstring msg) {
    const char *m = (*env)->GetStringUTFChars(env, msg, NULL);
    fprintf(log_file(), "nativeLog %s\n", m);
    (*env)->ReleaseStringUTFChars(env, msg, m);
}
