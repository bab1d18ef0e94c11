/*
 * Stand-in for the cocos2d-x engine's two native libraries (libxtool.so and libxtoolcpp.so are both
 * built from this file). Each JNI function that the Java side declares reports its call on stderr,
 * and also appends it to the file named by ENGINE_LOG when that is set, so that tests can read it.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static void report(JNIEnv *env, const char *call, jstring arg, const char *prefix)
{
    const char *s = arg ? (*env)->GetStringUTFChars(env, arg, NULL) : NULL;
    const char *log = getenv("ENGINE_LOG");
    FILE *f = log ? fopen(log, "a") : NULL;
    fprintf(stderr, "engine: %s %s%s\n", call, prefix, s ? s : "null");
    fflush(stderr);
    if (f) {
        fprintf(f, "engine: %s %s%s\n", call, prefix, s ? s : "null");
        fclose(f);
    }
    if (s)
        (*env)->ReleaseStringUTFChars(env, arg, s);
}

JNIEXPORT void JNICALL Java_com_ralmezo_PS90HD_Receiver_nativeGetAction(JNIEnv *env, jclass cls, jstring action)
{
    report(env, "nativeGetAction", action, "");
}

JNIEXPORT void JNICALL Java_com_ralmezo_PS90HD_AppActivity_nativeGetBluetoothState(JNIEnv *env, jclass cls,
        jboolean val, jstring address)
{
    report(env, "nativeGetBluetoothState", address, val ? "true " : "false ");
}

JNIEXPORT void JNICALL Java_com_ralmezo_PS90HD_AppActivity_nativeCopyFromUpan(JNIEnv *env, jclass cls, jstring dirName)
{
    report(env, "nativeCopyFromUpan", dirName, "");
}
