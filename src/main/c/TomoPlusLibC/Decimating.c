/* Natives of com.torvatec.tomoplus.traveltime.Decimating: run() reads a .tt file into memory
 * and finds its smallest shot and receiver spacings; load(out, minShot, minReceiver) writes the
 * data decimated so that, in file order, kept shots and the kept receivers of a shot stand at
 * least the allowed spacing apart; free() drops the data (DecimatingDialog). */
#include <stdlib.h>
#include <math.h>
#include "ttio.h"

static TTData data;
static int loaded;
static float minShotSpacing, minReceiverSpacing;
static int shotNumber, maxNumber, currentShot, currentMaxRS, decimatedNumber;

JNIEXPORT void JNICALL Java_com_torvatec_tomoplus_traveltime_Decimating_free(JNIEnv *env, jclass cls)
{
    if (loaded) tt_free(&data);
    loaded = 0;
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_Decimating_run(JNIEnv *env, jobject obj, jstring jname)
{
    float aveShot, aveRec;
    int st;

    Java_com_torvatec_tomoplus_traveltime_Decimating_free(env, NULL);
    st = tt_read(env, jname, &data, NULL, 0);
    if (st != 0) return st;
    loaded = 1;
    tt_spacings(&data, &minShotSpacing, &aveShot, &minReceiverSpacing, &aveRec);
    shotNumber = data.ns;
    maxNumber = tt_max_receivers(&data);
    return 0;
}

/* at least the allowed spacing apart, with a little room for rounding in the file */
static int far_enough(float a, float b, float allowed)
{
    return fabsf(a - b) >= allowed * (1 - 1e-4f);
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_Decimating_load(JNIEnv *env, jobject obj, jstring jname,
                                                                          jfloat minShot, jfloat minReceiver)
{
    TTData out;
    int i, j, st;
    float lastShot = 0;

    if (!loaded) return 1;
    out.ns = 0;
    out.iunit = data.iunit;
    out.shots = calloc(data.ns, sizeof(TTShot));
    currentMaxRS = 0;
    decimatedNumber = 0;
    for (i = 0; i < data.ns; i++) {
        TTShot *s = &data.shots[i], *o;
        float lastRec = 0;
        tt_progress(env, obj, "iterationComplete", i, data.ns);
        if (out.ns > 0 && !far_enough(s->sx, lastShot, minShot)) continue;
        lastShot = s->sx;
        o = &out.shots[out.ns++];
        *o = *s;
        o->nr = 0;
        o->rid = NULL; o->rx = o->rz = o->t = NULL;
        tt_shot_alloc(o, s->nr);
        for (j = 0; j < s->nr; j++) {
            if (o->nr > 0 && !far_enough(s->rx[j], lastRec, minReceiver)) continue;
            lastRec = s->rx[j];
            o->rid[o->nr] = s->rid[j];
            o->rx[o->nr] = s->rx[j];
            o->rz[o->nr] = s->rz[j];
            o->t[o->nr] = s->t[j];
            o->nr++;
        }
        if (o->nr < s->nr) decimatedNumber++;
        if (o->nr > currentMaxRS) currentMaxRS = o->nr;
    }
    currentShot = out.ns;
    st = tt_write(env, jname, &out, NULL, 0);
    tt_free(&out);
    tt_progress(env, obj, "iterationComplete", data.ns, data.ns);
    return st;
}

JNIEXPORT jfloat JNICALL Java_com_torvatec_tomoplus_traveltime_Decimating_getMinReceiverSpacing(JNIEnv *env, jclass cls) { return minReceiverSpacing; }
JNIEXPORT jfloat JNICALL Java_com_torvatec_tomoplus_traveltime_Decimating_getMinShotSpacing(JNIEnv *env, jclass cls) { return minShotSpacing; }
JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_Decimating_getShotNumber(JNIEnv *env, jclass cls) { return shotNumber; }
JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_Decimating_getMaxNumber(JNIEnv *env, jclass cls) { return maxNumber; }
JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_Decimating_getCurrentShot(JNIEnv *env, jclass cls) { return currentShot; }
JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_Decimating_getCurrentMaxRS(JNIEnv *env, jclass cls) { return currentMaxRS; }
JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_Decimating_getDecimatedNumber(JNIEnv *env, jclass cls) { return decimatedNumber; }
