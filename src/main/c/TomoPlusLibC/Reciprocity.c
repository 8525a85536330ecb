/* Natives of com.torvatec.tomoplus.traveltime.Reciprocity: reciprocal-time errors of a .tt
 * file. Shots A and B form a reciprocal pair when A has a receiver at B's position and B one at
 * A's; the pair's error is the difference of the two times. The output (<base>_recip.tt, read by
 * TravelTimeDoc.readOnePointShot) holds, for every shot with a pair, one receiver line at the
 * shot position whose time is the mean absolute reciprocal error of that shot, in s. */
#include <stdlib.h>
#include <math.h>
#include "ttio.h"

static char errmsg[512];
static int numRecPair;

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_Reciprocity_run(JNIEnv *env, jobject obj, jstring jin, jstring jout)
{
    TTData in, out;
    int a, j, st;
    float tol;

    numRecPair = 0;
    errmsg[0] = 0;
    st = tt_read(env, jin, &in, errmsg, sizeof errmsg);
    if (st != 0) return st;
    tol = tt_pair_tolerance(&in);
    out.iunit = in.iunit;
    out.ns = 0;
    out.shots = calloc(in.ns, sizeof(TTShot));
    for (a = 0; a < in.ns; a++) {
        TTShot *A = &in.shots[a];
        double sum = 0;
        int cnt = 0;
        for (j = 0; j < A->nr; j++) {
            int b = tt_find_shot(&in, A->rx[j], A->rz[j], tol, a), k;
            if (b < 0) continue;
            k = tt_find_receiver(&in.shots[b], A->sx, A->sz, tol);
            if (k < 0) continue;
            sum += fabs(A->t[j] - in.shots[b].t[k]);
            cnt++;
            if (a < b) numRecPair++;
        }
        if (cnt > 0) {
            TTShot *o = &out.shots[out.ns++];
            o->id = A->id;
            o->nr = 1;
            o->sx = A->sx;
            o->sz = A->sz;
            tt_shot_alloc(o, 1);
            o->rid[0] = A->id;
            o->rx[0] = A->sx;
            o->rz[0] = A->sz;
            o->t[0] = (float)(sum / cnt);
        }
        tt_progress(env, obj, "iterationComplete", a + 1, in.ns);
    }
    if (out.ns == 0) {
        tt_seterr(errmsg, sizeof errmsg, "No reciprocal pairs found");
        st = 1;
    } else {
        st = tt_write(env, jout, &out, errmsg, sizeof errmsg);
    }
    tt_free(&in);
    tt_free(&out);
    return st;
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_Reciprocity_getNumRecPair(JNIEnv *env, jobject obj)
{
    return numRecPair;
}

JNIEXPORT jstring JNICALL Java_com_torvatec_tomoplus_traveltime_Reciprocity_getErrorMessage(JNIEnv *env, jobject obj)
{
    return (*env)->NewStringUTF(env, errmsg);
}
