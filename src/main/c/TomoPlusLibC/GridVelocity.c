/* Natives of com.torvatec.tomoplus.traveltime.GridVelocity: the 2-D initial velocity model
 * (VelocityModelPanel). run(n, time[] (s), offset[], x0, z0, x1, z1, grid, .tt, .mdl, nearOffset)
 * builds the 1-D layered model of the picks (as Model1D.run), hangs it from the surface given
 * by the source and receiver positions of the .tt file (z grows downwards; nodes above the surface
 * take the top velocity, as VelocityModelDialog2 does) and writes it as a grid from (x0, z0) to
 * (x1, z1) with the given spacing. With nearOffset set, the top layer velocity follows each
 * shot's own direct arrivals (offsets up to the first pick), interpolated between shots. */
#include <stdlib.h>
#include <math.h>
#include "ttio.h"

static char errmsg[512];

typedef struct { float x, v; } XV;

static int cmp_xv(const void *a, const void *b)
{
    float x = ((const XV *)a)->x, y = ((const XV *)b)->x;
    return (x > y) - (x < y);
}

/* Sorts p by x and merges equal x (mean value); returns the count left. */
static int merge_sorted(XV *p, int n)
{
    int i, m = 0, c = 1;
    qsort(p, n, sizeof(XV), cmp_xv);
    for (i = 1; i <= n; i++) {
        if (i < n && p[i].x == p[m].x) {
            p[m].v += p[i].v;
            c++;
            continue;
        }
        p[m].v /= c;
        if (i < n) p[++m] = p[i];
        c = 1;
    }
    return n > 0 ? m + 1 : 0;
}

/* Linear interpolation in the sorted p, constant beyond the ends. */
static float interp(const XV *p, int n, float x)
{
    int i;
    if (x <= p[0].x) return p[0].v;
    for (i = 1; i < n; i++)
        if (x <= p[i].x) return p[i - 1].v + (p[i].v - p[i - 1].v) * (x - p[i - 1].x) / (p[i].x - p[i - 1].x);
    return p[n - 1].v;
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_GridVelocity_run(JNIEnv *env, jobject obj, jint n,
        jfloatArray jtime, jfloatArray jdist, jfloat x0, jfloat z0, jfloat x1, jfloat z1, jfloat grid,
        jstring jin, jstring jout, jint nearOffset)
{
    TTData d;
    float *vel, *thick, *model = NULL;
    jfloat *t, *dist;
    XV *surf = NULL, *near = NULL;
    int i, j, k, ns = 0, nn = 0, nx, nz, ix, iz, st;
    char *name;

    errmsg[0] = 0;
    if (n < 1 || jtime == NULL || jdist == NULL
        || (*env)->GetArrayLength(env, jtime) < n || (*env)->GetArrayLength(env, jdist) < n) {
        tt_seterr(errmsg, sizeof errmsg, "No point");
        return 1;
    }
    if (grid <= 0 || x1 <= x0 || z1 <= z0) {
        tt_seterr(errmsg, sizeof errmsg, "Wrong model range or grid size");
        return 1;
    }
    vel = calloc(n, sizeof(float));
    thick = calloc(n, sizeof(float));
    t = (*env)->GetFloatArrayElements(env, jtime, NULL);
    dist = (*env)->GetFloatArrayElements(env, jdist, NULL);
    st = model1d(n, t, dist, vel, thick, errmsg, sizeof errmsg);
    if (st == 0) st = tt_read(env, jin, &d, errmsg, sizeof errmsg);
    if (st != 0) goto done;

    /* surface from the source and receiver positions; near-offset velocity of each shot */
    for (i = 0, k = 0; i < d.ns; i++) k += d.shots[i].nr + 1;
    surf = malloc(k * sizeof(XV));
    near = malloc(d.ns * sizeof(XV));
    for (i = 0; i < d.ns; i++) {
        TTShot *s = &d.shots[i];
        double sdd = 0, sdt = 0;
        surf[ns].x = s->sx;
        surf[ns++].v = s->sz;
        for (j = 0; j < s->nr; j++) {
            float off = tt_offset(s, j);
            surf[ns].x = s->rx[j];
            surf[ns++].v = s->rz[j];
            if (off > 0 && s->t[j] > 0 && off <= dist[0] * 1.0001f) {
                sdd += off * off;
                sdt += off * s->t[j];
            }
        }
        if (sdt > 0) {
            near[nn].x = s->sx;
            near[nn++].v = (float)(sdd / sdt);
        }
    }
    ns = merge_sorted(surf, ns);
    nn = merge_sorted(near, nn);

    nx = (int)floor((x1 - x0) / grid + 1e-3) + 1;
    nz = (int)floor((z1 - z0) / grid + 1e-3) + 1;
    model = malloc((size_t)nx * nz * sizeof(float));
    for (ix = 0; ix < nx; ix++) {
        float x = x0 + ix * grid, zs = interp(surf, ns, x);
        float v0 = (nearOffset && nn > 0) ? interp(near, nn, x) : vel[0];
        for (iz = 0; iz < nz; iz++) {
            float depth = z0 + iz * grid - zs, top = 0, v = v0;
            for (k = 0; k < n - 1; k++) {
                top += thick[k];
                if (depth < top) break;
                v = vel[k + 1];
            }
            model[iz * nx + ix] = v;
        }
        tt_progress(env, obj, "iterationComplete", ix + 1, nx);
    }
    name = tt_jstr(env, jout);
    st = mdl_write(name, nx, nz, grid, grid, x0, z0, d.iunit, model, errmsg, sizeof errmsg);
    free(name);
    tt_free(&d);
done:
    (*env)->ReleaseFloatArrayElements(env, jtime, t, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, jdist, dist, JNI_ABORT);
    free(vel);
    free(thick);
    free(model);
    free(surf);
    free(near);
    return st;
}

JNIEXPORT jstring JNICALL Java_com_torvatec_tomoplus_traveltime_GridVelocity_getErrorMessage(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, errmsg);
}
