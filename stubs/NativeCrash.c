/*
 * Stand-in for the game's native side (C++ and Lua in the game, not here), built into
 * libNativeCrash.so. Each function the Java side calls reports what it was handed through
 * android.util.Log, tag "native", as the game would receive it.
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *format, jstring first, jstring second)
{
    const char *a = first ? (*env)->GetStringUTFChars(env, first, NULL) : "";
    const char *b = second ? (*env)->GetStringUTFChars(env, second, NULL) : "";
    char text[4096];
    snprintf(text, sizeof text, format, a, b);
    if (first) (*env)->ReleaseStringUTFChars(env, first, a);
    if (second) (*env)->ReleaseStringUTFChars(env, second, b);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "native"), (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_pelriren_luagame_LCActivity_dispatchEvent(JNIEnv *env, jclass cls, jstring name, jstring data)
{
    report(env, "dispatchEvent(%s, %s)", name, data);
}

JNIEXPORT void JNICALL Java_com_pelriren_luagame_ChannelActivity_initCallback(JNIEnv *env, jclass cls)
{
    report(env, "initCallback()", NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_pelriren_luagame_ChannelActivity_loginCallback(JNIEnv *env, jclass cls, jstring result)
{
    report(env, "loginCallback(%s)", result, NULL);
}

JNIEXPORT void JNICALL Java_com_pelriren_luagame_ChannelActivity_logoutCallback(JNIEnv *env, jclass cls)
{
    report(env, "logoutCallback()", NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_pelriren_luagame_ChannelActivity_payCallback(JNIEnv *env, jclass cls, jint result, jstring cporderid)
{
    char format[32];
    snprintf(format, sizeof format, "payCallback(%d, %%s)", (int) result);
    report(env, format, cporderid, NULL);
}
