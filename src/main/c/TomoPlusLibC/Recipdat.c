/* Natives of com.torvatec.tomoplus.traveltime.Recipdat: "Create Reciprocal Times". For every
 * pick from shot A to a receiver standing at shot B whose shot has no receiver at A's position,
 * B gets that receiver with the same time (reciprocity); the receiver ID is the one used
 * at A's position elsewhere in the file, else A's shot ID. Receivers stay ordered by x. */
#include <stdlib.h>
#include <string.h>
#include "ttio.h"

static char errmsg[512];
static int numRecPair;

/* ID of a receiver at (x,z) anywhere in d, else def. */
static int receiver_id_at(const TTData *d, float x, float z, float tol, int def)
{
    int i, k;
    for (i = 0; i < d->ns; i++)
        if ((k = tt_find_receiver(&d->shots[i], x, z, tol)) >= 0) return d->shots[i].rid[k];
    return def;
}

/* Inserts a receiver into s keeping the receivers in x order of the shot's direction. */
static void insert_receiver(TTShot *s, int id, float x, float z, float t)
{
    int j, up = s->nr < 2 || s->rx[s->nr - 1] >= s->rx[0];
    tt_shot_alloc(s, s->nr + 1);
    for (j = s->nr; j > 0 && (up ? s->rx[j - 1] > x : s->rx[j - 1] < x); j--) {
        s->rid[j] = s->rid[j - 1];
        s->rx[j] = s->rx[j - 1];
        s->rz[j] = s->rz[j - 1];
        s->t[j] = s->t[j - 1];
    }
    s->rid[j] = id;
    s->rx[j] = x;
    s->rz[j] = z;
    s->t[j] = t;
    s->nr++;
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_Recipdat_run(JNIEnv *env, jobject obj, jstring jin, jstring jout)
{
    TTData in, out;
    int a, j, st;
    float tol;

    numRecPair = 0;
    errmsg[0] = 0;
    /* the picks read (in) give the reciprocal times added to the copy written (out) */
    st = tt_read(env, jin, &in, errmsg, sizeof errmsg);
    if (st == 0 && (st = tt_read(env, jin, &out, errmsg, sizeof errmsg)) != 0) tt_free(&in);
    if (st != 0) return st;
    tol = tt_pair_tolerance(&in);
    for (a = 0; a < in.ns; a++) {
        TTShot *A = &in.shots[a];
        for (j = 0; j < A->nr; j++) {
            int b = tt_find_shot(&in, A->rx[j], A->rz[j], tol, a);
            if (b < 0 || tt_find_receiver(&out.shots[b], A->sx, A->sz, tol) >= 0) continue;
            insert_receiver(&out.shots[b], receiver_id_at(&in, A->sx, A->sz, tol, A->id), A->sx, A->sz, A->t[j]);
            numRecPair++;
        }
        tt_progress(env, obj, "iterationComplete", a + 1, in.ns);
    }
    st = tt_write(env, jout, &out, errmsg, sizeof errmsg);
    tt_free(&in);
    tt_free(&out);
    return st;
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_Recipdat_getNumRecPair(JNIEnv *env, jclass cls)
{
    return numRecPair;
}

JNIEXPORT jstring JNICALL Java_com_torvatec_tomoplus_traveltime_Recipdat_getErrorMessage(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, errmsg);
}
