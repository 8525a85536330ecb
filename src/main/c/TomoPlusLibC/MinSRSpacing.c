/* Natives of com.torvatec.tomoplus.traveltime.MinSRSpacing: smallest spacing of the distinct
 * shot positions and of the receivers within a shot of a .tt file (TravelTimeView.minSpacing). */
#include <stdlib.h>
#include "ttio.h"

static char errmsg[512];
static float minShot, minReceiver;

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_MinSRSpacing_run(JNIEnv *env, jclass cls, jstring jname)
{
    TTData d;
    float aveShot, aveRec;
    int st = tt_read(env, jname, &d, errmsg, sizeof errmsg);

    if (st != 0) return st;
    tt_spacings(&d, &minShot, &aveShot, &minReceiver, &aveRec);
    tt_free(&d);
    errmsg[0] = 0;
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_torvatec_tomoplus_traveltime_MinSRSpacing_getErrorMessage(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, errmsg);
}

JNIEXPORT jfloat JNICALL Java_com_torvatec_tomoplus_traveltime_MinSRSpacing_getMinShotSpacing(JNIEnv *env, jclass cls)
{
    return minShot;
}

JNIEXPORT jfloat JNICALL Java_com_torvatec_tomoplus_traveltime_MinSRSpacing_getMinReceiverSpacing(JNIEnv *env, jclass cls)
{
    return minReceiver;
}
