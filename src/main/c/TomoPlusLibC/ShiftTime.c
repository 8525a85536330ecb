/* Natives of com.torvatec.tomoplus.traveltime.ShiftTime: "Shift Trigger Time" (ShiftTimeDialog).
 * Adds the shift (ms) to every time of a .tt file (s). */
#include <stdlib.h>
#include "ttio.h"

static char errmsg[512];

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_ShiftTime_run(JNIEnv *env, jobject obj, jstring jin, jstring jout,
                                                                        jfloat shift)
{
    TTData d;
    int i, j, st;

    errmsg[0] = 0;
    st = tt_read(env, jin, &d, errmsg, sizeof errmsg);
    if (st != 0) return st;
    for (i = 0; i < d.ns; i++) {
        for (j = 0; j < d.shots[i].nr; j++) d.shots[i].t[j] += shift / 1000;
        tt_progress(env, obj, "iterationComplete", i + 1, d.ns);
    }
    st = tt_write(env, jout, &d, errmsg, sizeof errmsg);
    tt_free(&d);
    return st;
}

JNIEXPORT jstring JNICALL Java_com_torvatec_tomoplus_traveltime_ShiftTime_getErrorMessage(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, errmsg);
}
