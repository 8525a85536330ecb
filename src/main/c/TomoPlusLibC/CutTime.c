/* Natives of com.torvatec.tomoplus.traveltime.CutTime: "Limit Traveltime Range" (CutTimePanel).
 * Keeps the picks whose time lies in [tMin, tMax] (given in ms; the .tt holds s) and drops shots
 * left without picks. getErrorMessage also reports RmShots failures, which CutShotPanel shows. */
#include <stdlib.h>
#include <string.h>
#include "ttio.h"

static char errmsg[512];

void cuttime_set_error(const char *msg)
{
    strncpy(errmsg, msg, sizeof errmsg - 1);
    errmsg[sizeof errmsg - 1] = 0;
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_CutTime_run(JNIEnv *env, jobject obj, jstring jin, jstring jout,
                                                                      jfloat tMin, jfloat tMax)
{
    TTData d;
    int i, j, k, left = 0, st;

    errmsg[0] = 0;
    st = tt_read(env, jin, &d, errmsg, sizeof errmsg);
    if (st != 0) return st;
    for (i = 0; i < d.ns; i++) {
        TTShot *s = &d.shots[i];
        for (j = 0, k = 0; j < s->nr; j++) {
            float ms = s->t[j] * 1000;
            if (ms < tMin || ms > tMax) continue;
            s->rid[k] = s->rid[j];
            s->rx[k] = s->rx[j];
            s->rz[k] = s->rz[j];
            s->t[k] = s->t[j];
            k++;
        }
        s->nr = k;
        left += k;
        tt_progress(env, obj, "iterationComplete1", i + 1, d.ns);
    }
    if (left == 0) {
        tt_seterr(errmsg, sizeof errmsg, "No travel time within %g - %g ms", tMin, tMax);
        st = 1;
    } else {
        st = tt_write(env, jout, &d, errmsg, sizeof errmsg);
    }
    tt_free(&d);
    return st;
}

JNIEXPORT jstring JNICALL Java_com_torvatec_tomoplus_traveltime_CutTime_getErrorMessage(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, errmsg);
}
