/*
 * Native of com.torvatec.tomoplus.gridmodel.MergeFiles. MergeFiles.run is Java; its only
 * failure return (1) is for two models in different distance units, which is what this
 * message tells.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_torvatec_tomoplus_gridmodel_MergeFiles_getErrorMessage
    (JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "The two models use different distance units.");
}
