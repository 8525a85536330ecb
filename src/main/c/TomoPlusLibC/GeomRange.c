/* Natives of com.torvatec.tomoplus.traveltime.GeomRange: x and z extent of the sources and
 * receivers of a .tt file, shot count and maximum receivers per shot (TravelTimeView.geomRange). */
#include <stdlib.h>
#include "ttio.h"

static float SourceXmin, SourceXmax, SourceZmin, SourceZmax;
static float ReceiverXmin, ReceiverXmax, ReceiverZmin, ReceiverZmax;
static int Ns, Mr;

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_GeomRange_run(JNIEnv *env, jobject obj, jstring jname)
{
    TTData d;
    int i, j, k = 0;

    if (tt_read(env, jname, &d, NULL, 0) != 0) return 1;
    Ns = d.ns;
    Mr = tt_max_receivers(&d);
    SourceXmin = SourceXmax = d.shots[0].sx;
    SourceZmin = SourceZmax = d.shots[0].sz;
    ReceiverXmin = ReceiverXmax = ReceiverZmin = ReceiverZmax = 0;
    for (i = 0; i < d.ns; i++) {
        TTShot *s = &d.shots[i];
        if (s->sx < SourceXmin) SourceXmin = s->sx;
        if (s->sx > SourceXmax) SourceXmax = s->sx;
        if (s->sz < SourceZmin) SourceZmin = s->sz;
        if (s->sz > SourceZmax) SourceZmax = s->sz;
        for (j = 0; j < s->nr; j++, k++) {
            if (k == 0 || s->rx[j] < ReceiverXmin) ReceiverXmin = s->rx[j];
            if (k == 0 || s->rx[j] > ReceiverXmax) ReceiverXmax = s->rx[j];
            if (k == 0 || s->rz[j] < ReceiverZmin) ReceiverZmin = s->rz[j];
            if (k == 0 || s->rz[j] > ReceiverZmax) ReceiverZmax = s->rz[j];
        }
        tt_progress(env, obj, "iterationComplete", i + 1, d.ns);
    }
    tt_free(&d);
    return 0;
}

#define GETF(n) JNIEXPORT jfloat JNICALL Java_com_torvatec_tomoplus_traveltime_GeomRange_get##n(JNIEnv *env, jclass cls) { return n; }
GETF(SourceXmin)
GETF(SourceXmax)
GETF(SourceZmin)
GETF(SourceZmax)
GETF(ReceiverXmin)
GETF(ReceiverXmax)
GETF(ReceiverZmin)
GETF(ReceiverZmax)
JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_GeomRange_getNs(JNIEnv *env, jclass cls) { return Ns; }
JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_GeomRange_getMr(JNIEnv *env, jclass cls) { return Mr; }
