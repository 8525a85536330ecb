/* Natives of com.torvatec.tomoplus.traveltime.Datinfo: data information of a .tt file
 * (DataInfoDialog). run() reads the file and keeps the results for the static getters. */
#include <stdlib.h>
#include <string.h>
#include "ttio.h"

static int Ns, Mr, Ntotal, Iunit;
static float ReceiverDr, SourceDs, ReceiverDrave, SourceDsave;
static float SourceXmin, SourceXmax, ReceiverXmin, ReceiverXmax;
static int SourceIDmin, SourceIDmax, ReceiverIDmin, ReceiverIDmax;
static int SourceRepeat, ReceiverRepeat, ReceiverUnique;
static int SourceOrien, ReceiverOrien, SourceReverse, ReceiverReverse;

typedef struct { int id; float x; } IdX;

static int cmp_int(const void *a, const void *b)
{
    int x = *(const int *)a, y = *(const int *)b;
    return (x > y) - (x < y);
}

static int cmp_idx(const void *a, const void *b)
{
    const IdX *p = a, *q = b;
    if (p->id != q->id) return (p->id > q->id) - (p->id < q->id);
    return (p->x > q->x) - (p->x < q->x);
}

/* 1 when the sorted ints a[0..n-1] hold a value twice. */
static int has_repeat(int *a, int n)
{
    int i;
    qsort(a, n, sizeof(int), cmp_int);
    for (i = 1; i < n; i++)
        if (a[i] == a[i - 1]) return 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_Datinfo_run(JNIEnv *env, jclass cls, jstring jname)
{
    TTData d;
    int i, j, k, up, down, *ids;
    IdX *all;

    if (tt_read(env, jname, &d, NULL, 0) != 0) return 1;

    Ns = d.ns;
    Iunit = d.iunit;
    Mr = tt_max_receivers(&d);
    Ntotal = 0;
    for (i = 0; i < d.ns; i++) Ntotal += d.shots[i].nr;
    tt_spacings(&d, &SourceDs, &SourceDsave, &ReceiverDr, &ReceiverDrave);

    SourceXmin = SourceXmax = d.shots[0].sx;
    SourceIDmin = SourceIDmax = d.shots[0].id;
    ReceiverXmin = ReceiverXmax = 0;
    ReceiverIDmin = ReceiverIDmax = 0;
    k = 0;
    for (i = 0; i < d.ns; i++) {
        TTShot *s = &d.shots[i];
        if (s->sx < SourceXmin) SourceXmin = s->sx;
        if (s->sx > SourceXmax) SourceXmax = s->sx;
        if (s->id < SourceIDmin) SourceIDmin = s->id;
        if (s->id > SourceIDmax) SourceIDmax = s->id;
        for (j = 0; j < s->nr; j++, k++) {
            if (k == 0 || s->rx[j] < ReceiverXmin) ReceiverXmin = s->rx[j];
            if (k == 0 || s->rx[j] > ReceiverXmax) ReceiverXmax = s->rx[j];
            if (k == 0 || s->rid[j] < ReceiverIDmin) ReceiverIDmin = s->rid[j];
            if (k == 0 || s->rid[j] > ReceiverIDmax) ReceiverIDmax = s->rid[j];
        }
    }

    /* repeated shot IDs; repeated receiver IDs within a shot */
    ids = malloc((d.ns > Mr ? d.ns : Mr) * sizeof(int) + sizeof(int));
    for (i = 0; i < d.ns; i++) ids[i] = d.shots[i].id;
    SourceRepeat = has_repeat(ids, d.ns);
    ReceiverRepeat = 0;
    for (i = 0; i < d.ns && !ReceiverRepeat; i++) {
        memcpy(ids, d.shots[i].rid, d.shots[i].nr * sizeof(int));
        ReceiverRepeat = has_repeat(ids, d.shots[i].nr);
    }
    free(ids);

    /* a receiver ID is unique when it stands at one position in every shot */
    all = malloc((Ntotal + 1) * sizeof(IdX));
    for (i = 0, k = 0; i < d.ns; i++)
        for (j = 0; j < d.shots[i].nr; j++, k++) {
            all[k].id = d.shots[i].rid[j];
            all[k].x = d.shots[i].rx[j];
        }
    qsort(all, Ntotal, sizeof(IdX), cmp_idx);
    ReceiverUnique = 0;
    for (k = 1; k < Ntotal; k++)
        if (all[k].id == all[k - 1].id && all[k].x - all[k - 1].x > 0.01f) ReceiverUnique = 1;
    free(all);

    /* orientation: the direction most steps take, in file order; reverse: some step goes back */
    up = down = 0;
    for (i = 1; i < d.ns; i++) {
        if (d.shots[i].sx > d.shots[i - 1].sx) up++;
        else if (d.shots[i].sx < d.shots[i - 1].sx) down++;
    }
    SourceOrien = down > up ? 1 : 0;
    SourceReverse = (SourceOrien ? up : down) > 0 ? 1 : 0;
    up = down = 0;
    for (i = 0; i < d.ns; i++)
        for (j = 1; j < d.shots[i].nr; j++) {
            if (d.shots[i].rx[j] > d.shots[i].rx[j - 1]) up++;
            else if (d.shots[i].rx[j] < d.shots[i].rx[j - 1]) down++;
        }
    ReceiverOrien = down > up ? 1 : 0;
    ReceiverReverse = (ReceiverOrien ? up : down) > 0 ? 1 : 0;

    tt_free(&d);
    return 0;
}

#define GETI(n) JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_Datinfo_get##n(JNIEnv *env, jclass cls) { return n; }
#define GETF(n) JNIEXPORT jfloat JNICALL Java_com_torvatec_tomoplus_traveltime_Datinfo_get##n(JNIEnv *env, jclass cls) { return n; }

GETI(Ns)
GETI(Mr)
GETI(Ntotal)
GETI(Iunit)
GETF(ReceiverDr)
GETF(SourceDs)
GETF(ReceiverDrave)
GETF(SourceDsave)
GETF(SourceXmin)
GETF(SourceXmax)
GETF(ReceiverXmin)
GETF(ReceiverXmax)
GETI(SourceIDmin)
GETI(SourceIDmax)
GETI(ReceiverIDmin)
GETI(ReceiverIDmax)
GETI(SourceRepeat)
GETI(ReceiverRepeat)
GETI(ReceiverUnique)
GETI(SourceOrien)
GETI(ReceiverOrien)
GETI(SourceReverse)
GETI(ReceiverReverse)
