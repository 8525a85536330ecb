/* Licence natives of com.torvatec.util.LicenseMgr: each asks the dongle for one feature. */
#include <jni.h>
#include "hasp.h"

JNIEXPORT jint JNICALL Java_com_torvatec_util_LicenseMgr_isHaspOK(JNIEnv *env, jclass cls)
{
    return hasp_check(HASP_FEATURE_SUITE);
}

JNIEXPORT jint JNICALL Java_com_torvatec_util_LicenseMgr_isDemoOK(JNIEnv *env, jclass cls)
{
    return hasp_check(HASP_FEATURE_DEMO);
}

JNIEXPORT jint JNICALL Java_com_torvatec_util_LicenseMgr_isJTIPSok(JNIEnv *env, jclass cls)
{
    return hasp_check(HASP_FEATURE_JTIPS);
}

JNIEXPORT jint JNICALL Java_com_torvatec_util_LicenseMgr_isJTIPSBlockedLogok(JNIEnv *env, jclass cls)
{
    return hasp_check(HASP_FEATURE_BLOCKEDLOG);
}

JNIEXPORT jint JNICALL Java_com_torvatec_util_LicenseMgr_isJTIPSThinBedok(JNIEnv *env, jclass cls)
{
    return hasp_check(HASP_FEATURE_THINBED);
}

JNIEXPORT jstring JNICALL Java_com_torvatec_util_LicenseMgr_getErrorMessage(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, hasp_error_text());
}
