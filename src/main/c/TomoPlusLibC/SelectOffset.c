/* Natives of com.torvatec.tomoplus.traveltime.SelectOffset: "Limit Offset Range"
 * (SelectOffsetPanel). Keeps the picks whose source-receiver distance lies in
 * [offsetMin, offsetMax] and drops shots left without picks. */
#include <stdlib.h>
#include "ttio.h"

static char errmsg[512];
static int maxReceiver;

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_SelectOffset_run(JNIEnv *env, jobject obj, jstring jin, jstring jout,
                                                                           jfloat offsetMin, jfloat offsetMax)
{
    TTData d;
    int i, j, k, left = 0, st;

    errmsg[0] = 0;
    st = tt_read(env, jin, &d, errmsg, sizeof errmsg);
    if (st != 0) return st;
    for (i = 0; i < d.ns; i++) {
        TTShot *s = &d.shots[i];
        for (j = 0, k = 0; j < s->nr; j++) {
            float off = tt_offset(s, j);
            if (off < offsetMin || off > offsetMax) continue;
            s->rid[k] = s->rid[j];
            s->rx[k] = s->rx[j];
            s->rz[k] = s->rz[j];
            s->t[k] = s->t[j];
            k++;
        }
        s->nr = k;
        left += k;
        tt_progress(env, obj, "iterationComplete", i + 1, d.ns);
    }
    maxReceiver = tt_max_receivers(&d);
    if (left == 0) {
        tt_seterr(errmsg, sizeof errmsg, "No receiver within offsets %g - %g", offsetMin, offsetMax);
        st = 1;
    } else {
        st = tt_write(env, jout, &d, errmsg, sizeof errmsg);
    }
    tt_free(&d);
    return st;
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_SelectOffset_getMaxReceiver(JNIEnv *env, jclass cls)
{
    return maxReceiver;
}

JNIEXPORT jstring JNICALL Java_com_torvatec_tomoplus_traveltime_SelectOffset_getErrorMessage(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, errmsg);
}
