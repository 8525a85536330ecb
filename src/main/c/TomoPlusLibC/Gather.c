/* Natives of com.torvatec.tomoplus.traveltime.Gather: common-shot .tt to common-receiver .tt
 * (GatherDialog). Every distinct receiver ID becomes a "shot" at its position, holding the
 * shots that recorded it as its receivers (shot ID, shot position, time). */
#include <stdlib.h>
#include <string.h>
#include "ttio.h"

static char errmsg[512];
static int status;

typedef struct { int rid, shot, j; } Rec;

static int cmp_rec(const void *a, const void *b)
{
    const Rec *p = a, *q = b;
    if (p->rid != q->rid) return (p->rid > q->rid) - (p->rid < q->rid);
    return (p->shot > q->shot) - (p->shot < q->shot);
}

JNIEXPORT void JNICALL Java_com_torvatec_tomoplus_traveltime_Gather_run(JNIEnv *env, jobject obj, jstring jin, jstring jout)
{
    TTData in, out;
    Rec *r;
    int i, j, n = 0, k, m;

    status = tt_read(env, jin, &in, errmsg, sizeof errmsg);
    if (status != 0) return;
    for (i = 0; i < in.ns; i++) n += in.shots[i].nr;
    r = malloc((n + 1) * sizeof(Rec));
    for (i = 0, k = 0; i < in.ns; i++)
        for (j = 0; j < in.shots[i].nr; j++, k++) {
            r[k].rid = in.shots[i].rid[j];
            r[k].shot = i;
            r[k].j = j;
        }
    qsort(r, n, sizeof(Rec), cmp_rec);

    out.iunit = in.iunit;
    out.ns = 0;
    out.shots = calloc(n + 1, sizeof(TTShot));
    for (k = 0; k < n; k = m) {
        TTShot *o = &out.shots[out.ns++];
        TTShot *s0 = &in.shots[r[k].shot];
        for (m = k; m < n && r[m].rid == r[k].rid; m++) ;
        o->id = r[k].rid;
        o->sx = s0->rx[r[k].j];
        o->sz = s0->rz[r[k].j];
        o->nr = m - k;
        tt_shot_alloc(o, o->nr);
        for (i = k; i < m; i++) {
            TTShot *s = &in.shots[r[i].shot];
            o->rid[i - k] = s->id;
            o->rx[i - k] = s->sx;
            o->rz[i - k] = s->sz;
            o->t[i - k] = s->t[r[i].j];
        }
        tt_progress(env, obj, "iterationComplete", m, n);
    }
    free(r);
    status = tt_write(env, jout, &out, errmsg, sizeof errmsg);
    tt_free(&in);
    tt_free(&out);
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_Gather_getStatus(JNIEnv *env, jclass cls)
{
    return status;
}

JNIEXPORT jstring JNICALL Java_com_torvatec_tomoplus_traveltime_Gather_getErrorMessage(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, errmsg);
}
