/*
 * Stand-in for the app's native library "emupw" (not in the tree), loaded by utils/NativeClass.
 * emupwGetMobilePasswd(serial, user): a password of this project's own, the 64-bit FNV-1a hash of
 * the serial, a NUL and the user, printed as 16 lowercase hex digits. The gateway stand-in
 * (stubs/server) asks its own serial's password through the same call.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>

static uint64_t fnv1a(uint64_t hash, const char *text, int withNul) {
    for (const unsigned char *c = (const unsigned char *) text; *c; c++) hash = (hash ^ *c) * 0x100000001b3ULL;
    return withNul ? hash * 0x100000001b3ULL : hash;
}

JNIEXPORT jstring JNICALL Java_com_dalvaza_installer_utils_NativeClass_emupwGetMobilePasswd(
        JNIEnv *env, jclass cls, jstring serial, jstring user) {
    const char *s = (*env)->GetStringUTFChars(env, serial, NULL);
    const char *u = (*env)->GetStringUTFChars(env, user, NULL);
    uint64_t hash = fnv1a(fnv1a(0xcbf29ce484222325ULL, s, 1), u, 0);
    (*env)->ReleaseStringUTFChars(env, serial, s);
    (*env)->ReleaseStringUTFChars(env, user, u);
    char text[17];
    snprintf(text, sizeof text, "%016llx", (unsigned long long) hash);
    return (*env)->NewStringUTF(env, text);
}
