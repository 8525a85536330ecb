/* Native of com.torvatec.tomoplus.traveltime.Interpolate (the "Interpolate Data" dialog, as its
 * Java twin runJava): resamples every shot's picks at a new receiver spacing dx on one x grid
 * from the smallest receiver x; time and z are linear between neighbouring receivers, gaps wider
 * than three average receiver spacings stay empty, and between the two receivers around the source
 * the time is extrapolated from the same side. The new receiver ID is the grid index + 1. */
#include <stdlib.h>
#include <math.h>
#include "ttio.h"

typedef struct { int id; float x, z, t; } R;

static int cmp_r(const void *a, const void *b)
{
    float x = ((const R *)a)->x, y = ((const R *)b)->x;
    return (x > y) - (x < y);
}

static float lin(float x, float x1, float y1, float x2, float y2)
{
    return y1 + (y2 - y1) * (x - x1) / (x2 - x1);
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_Interpolate_run(JNIEnv *env, jobject obj, jstring jin, jstring jout,
                                                                          jfloat dx)
{
    TTData in, out;
    float xmin = 0, minShot, aveShot, minRec, aveRec;
    int i, j, k, st, first = 1;
    R *r;

    st = tt_read(env, jin, &in, NULL, 0);
    if (st != 0) return 1;
    if (dx <= 0) {
        tt_free(&in);
        return 2;
    }
    for (i = 0; i < in.ns; i++)
        for (j = 0; j < in.shots[i].nr; j++)
            if (first || in.shots[i].rx[j] < xmin) {
                xmin = in.shots[i].rx[j];
                first = 0;
            }
    tt_spacings(&in, &minShot, &aveShot, &minRec, &aveRec);
    out.ns = in.ns;
    out.iunit = in.iunit;
    out.shots = calloc(in.ns, sizeof(TTShot));
    r = malloc((tt_max_receivers(&in) + 1) * sizeof(R));
    for (i = 0; i < in.ns; i++) {
        TTShot *s = &in.shots[i], *o = &out.shots[i];
        int nr = s->nr, k0, k1;
        o->id = s->id;
        o->sx = s->sx;
        o->sz = s->sz;
        if (nr < 2) continue;
        for (j = 0; j < nr; j++) {
            r[j].id = s->rid[j]; r[j].x = s->rx[j]; r[j].z = s->rz[j]; r[j].t = s->t[j];
        }
        qsort(r, nr, sizeof(R), cmp_r);
        k0 = (int)ceil((r[0].x - xmin) / dx - 1e-4);
        k1 = (int)floor((r[nr - 1].x - xmin) / dx + 1e-4);
        tt_shot_alloc(o, k1 - k0 + 1);
        for (k = k0, j = 0; k <= k1; k++) {
            float x = xmin + k * dx;
            int a, b;
            while (j < nr - 2 && r[j + 1].x < x) j++;
            a = j; b = j + 1;
            if (r[b].x - r[a].x > 3 * aveRec) continue;                   /* gap */
            if ((r[a].x - s->sx) * (r[b].x - s->sx) < 0) {               /* source in between */
                if (x <= s->sx && a >= 1) { b = a; a = a - 1; }
                else if (x > s->sx && b + 1 < nr) { a = b; b = b + 1; }
                else continue;
            }
            if (r[b].x == r[a].x) continue;
            o->rid[o->nr] = k + 1;
            o->rx[o->nr] = x;
            o->rz[o->nr] = lin(x, r[a].x, r[a].z, r[b].x, r[b].z);
            o->t[o->nr] = lin(x, r[a].x, r[a].t, r[b].x, r[b].t);
            o->nr++;
        }
        tt_progress(env, obj, "setProcessBar", i + 1, in.ns);
    }
    free(r);
    st = tt_write(env, jout, &out, NULL, 0);
    tt_free(&in);
    tt_free(&out);
    return st ? 3 : 0;
}
