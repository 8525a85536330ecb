/*
 * Natives of com.torvatec.tomoplus.gridmodel.ReadFile: reads a .mdl grid model
 * ("nx nz dx [dz] x0 z0 iunit", then nx*nz values row by row) into state that the static
 * getters return. read2File reports progress through readingComplete(done, total).
 * readFile(String) and getDz have no caller and are not implemented.
 */
#include "tp_common.h"

static tp_model rf_model;
static int rf_status = -1;
static char rf_err[TP_ERRLEN] = "";

static void rf_read(JNIEnv *env, jobject obj, jstring name, int hasZ)
{
    char *fn = tp_jstr(env, name);
    free(rf_model.v);
    memset(&rf_model, 0, sizeof(rf_model));
    rf_err[0] = 0;
    rf_status = tp_read_model_cb(fn, &rf_model, hasZ == 1, rf_err, env, obj, "readingComplete");
    if (rf_status == 0 && rf_model.iunit == 0) {
        snprintf(rf_err, TP_ERRLEN, "Distance unit of %s is zero", fn);
        rf_status = 1;
    }
    free(fn);
}

JNIEXPORT void JNICALL Java_com_torvatec_tomoplus_gridmodel_ReadFile_read2File
    (JNIEnv *env, jobject obj, jstring name, jint hasZ)
{
    rf_read(env, obj, name, hasZ);
}

JNIEXPORT jstring JNICALL Java_com_torvatec_tomoplus_gridmodel_ReadFile_getErrorMessage
    (JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, rf_err);
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_gridmodel_ReadFile_getNx(JNIEnv *env, jclass cls)
{
    return rf_model.nx;
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_gridmodel_ReadFile_getNz(JNIEnv *env, jclass cls)
{
    return rf_model.nz;
}

JNIEXPORT jfloat JNICALL Java_com_torvatec_tomoplus_gridmodel_ReadFile_getDx(JNIEnv *env, jclass cls)
{
    return rf_model.dx;
}

JNIEXPORT jfloat JNICALL Java_com_torvatec_tomoplus_gridmodel_ReadFile_getX0(JNIEnv *env, jclass cls)
{
    return rf_model.x0;
}

JNIEXPORT jfloat JNICALL Java_com_torvatec_tomoplus_gridmodel_ReadFile_getZ0(JNIEnv *env, jclass cls)
{
    return rf_model.z0;
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_gridmodel_ReadFile_getDistanceUnit
    (JNIEnv *env, jclass cls)
{
    return rf_model.iunit;
}

JNIEXPORT jfloatArray JNICALL Java_com_torvatec_tomoplus_gridmodel_ReadFile_getGrid
    (JNIEnv *env, jclass cls)
{
    int n = rf_model.v != NULL ? rf_model.nx * rf_model.nz : 0;
    jfloatArray a = (*env)->NewFloatArray(env, n);
    if (a != NULL && n > 0) (*env)->SetFloatArrayRegion(env, a, 0, n, rf_model.v);
    return a;
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_gridmodel_ReadFile_getStatus(JNIEnv *env, jclass cls)
{
    return rf_status;
}
