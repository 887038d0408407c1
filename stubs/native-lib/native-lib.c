/*
 * Stand-in for the app's missing native-lib (JNI). Every function answers with a value from a setting:
 * the Java system property "native-lib.<name>" if set, else the property <name> of the properties file
 * named by the system property "native-lib.settings" (stubs/native-lib/native-lib.properties in the
 * build), else "". It holds no key and decodes nothing.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static jstring call_static_string(JNIEnv *env, const char *cls, const char *name, const char *sig, jstring arg) {
    jclass c = (*env)->FindClass(env, cls);
    jmethodID m = (*env)->GetStaticMethodID(env, c, name, sig);
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, arg);
}

/* the setting named name, or "" */
static jstring setting(JNIEnv *env, const char *name) {
    char key[128];
    snprintf(key, sizeof key, "native-lib.%s", name);
    const char *sig = "(Ljava/lang/String;)Ljava/lang/String;";
    jstring value = call_static_string(env, "java/lang/System", "getProperty", sig, (*env)->NewStringUTF(env, key));
    if (value != NULL) return value;
    jstring path = call_static_string(env, "java/lang/System", "getProperty", sig,
                                      (*env)->NewStringUTF(env, "native-lib.settings"));
    if (path != NULL) {
        jclass inCls = (*env)->FindClass(env, "java/io/FileInputStream");
        jobject in = (*env)->NewObject(env, inCls, (*env)->GetMethodID(env, inCls, "<init>", "(Ljava/lang/String;)V"), path);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
        } else {
            jclass propsCls = (*env)->FindClass(env, "java/util/Properties");
            jobject props = (*env)->NewObject(env, propsCls, (*env)->GetMethodID(env, propsCls, "<init>", "()V"));
            (*env)->CallVoidMethod(env, props, (*env)->GetMethodID(env, propsCls, "load", "(Ljava/io/InputStream;)V"), in);
            (*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, inCls, "close", "()V"));
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionClear(env);
            } else {
                value = (jstring) (*env)->CallObjectMethod(env, props,
                        (*env)->GetMethodID(env, propsCls, "getProperty", sig), (*env)->NewStringUTF(env, name));
                if (value != NULL) return value;
            }
        }
    }
    return (*env)->NewStringUTF(env, "");
}

#define SETTING(CLS, NAME) \
    JNIEXPORT jstring JNICALL Java_##CLS##_##NAME(JNIEnv *env, jobject thiz) { return setting(env, #NAME); }

#define SETTING_APP(NAME) SETTING(com_ixrerel_blu_android_application_App, NAME)

SETTING(com_ixrerel_blu_android_crypto_AESCrypto, getKey)
SETTING(com_ixrerel_blu_android_crypto_TripleDES, getKey)
SETTING(com_brivolor_exoplayer_PlayerActivity, getMuxEnvironmentKey)
SETTING(com_ixrerel_blu_android_retrofitagw_connection_builder_ServiceBuilderAgw, getAgwToken)
SETTING_APP(getLamaTabletPlatform) SETTING_APP(getLamaPhonePlatform) SETTING_APP(getAzeTabletPlatform)
SETTING_APP(getAzePhonePlatform) SETTING_APP(getMenaTabletPlatform) SETTING_APP(getMenaPhonePlatform)
SETTING_APP(getBluTabletPlatform) SETTING_APP(getBluPhonePlatform)
SETTING_APP(getGoogleLoginServerId) SETTING_APP(getAdjustAppToken)
SETTING_APP(getMenaTabletAppId) SETTING_APP(getMenaPhoneAppId) SETTING_APP(getAzeTabletAppId) SETTING_APP(getAzePhoneAppId)
SETTING_APP(getBluTabletAppId) SETTING_APP(getBluPhoneAppId) SETTING_APP(getLamaTabletAppId) SETTING_APP(getLamaPhoneAppId)
SETTING_APP(getMenaTabletAppSecret) SETTING_APP(getMenaPhoneAppSecret) SETTING_APP(getAzeTabletAppSecret)
SETTING_APP(getAzePhoneAppSecret) SETTING_APP(getBluTabletAppSecret) SETTING_APP(getBluPhoneAppSecret)
SETTING_APP(getLamaTabletAppSecret) SETTING_APP(getLamaPhoneAppSecret)
SETTING_APP(getTelnenixFirebaseIntegrationKey) SETTING_APP(getTelnenixHuaweiIntegrationKey)

/* The signing pair of a gateway request: { key, expires }. key is the setting getKeyAgw, expires the
 * date of the server info the request is signed against. */
JNIEXPORT jobjectArray JNICALL
Java_com_ixrerel_blu_android_retrofitagw_connection_builder_ServiceBuilderAgw_getKeyAgw(JNIEnv *env, jobject thiz,
                                                                                    jobject serverInfo, jstring path) {
    jobjectArray out = (*env)->NewObjectArray(env, 2, (*env)->FindClass(env, "java/lang/String"), NULL);
    (*env)->SetObjectArrayElement(env, out, 0, setting(env, "getKeyAgw"));
    jclass infoCls = (*env)->GetObjectClass(env, serverInfo);
    jfieldID date = (*env)->GetFieldID(env, infoCls, "date", "Ljava/lang/String;");
    (*env)->SetObjectArrayElement(env, out, 1, (*env)->GetObjectField(env, serverInfo, date));
    return out;
}
