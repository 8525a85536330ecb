/* Natives of com.torvatec.tomoplus.traveltime.Model1D: a 1-D layered model from first-break
 * picks. run(n, time[] (s), offset[]) takes the picks at the ends of the straight segments of the
 * offset-time curve (TravelTimeView.createVelocityModel) and gives the layer velocities (segment
 * slopes) and thicknesses (intercept times). autoRun(.tt, .pck, dv, vFixed flag, v, points)
 * finds these picks for every shot (AutoDialog) and writes them to the .pck pick file. */
#include <stdio.h>
#include <stdlib.h>
#include "ttio.h"

static char errmsg[512];
static int nlay;
static float *velocity, *thickness;

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_Model1D_run(JNIEnv *env, jclass cls, jint n,
                                                                      jfloatArray jtime, jfloatArray jdist)
{
    jfloat *t, *d;
    int st;

    errmsg[0] = 0;
    if (n < 1 || jtime == NULL || jdist == NULL
        || (*env)->GetArrayLength(env, jtime) < n || (*env)->GetArrayLength(env, jdist) < n) {
        tt_seterr(errmsg, sizeof errmsg, "No point");
        return 1;
    }
    free(velocity);
    free(thickness);
    nlay = n;
    velocity = calloc(n, sizeof(float));
    thickness = calloc(n > 1 ? n - 1 : 1, sizeof(float));
    t = (*env)->GetFloatArrayElements(env, jtime, NULL);
    d = (*env)->GetFloatArrayElements(env, jdist, NULL);
    st = model1d(n, t, d, velocity, thickness, errmsg, sizeof errmsg);
    (*env)->ReleaseFloatArrayElements(env, jtime, t, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, jdist, d, JNI_ABORT);
    return st;
}

static jfloatArray to_java(JNIEnv *env, const float *v, int n)
{
    jfloatArray a = (*env)->NewFloatArray(env, n);
    if (a != NULL && n > 0) (*env)->SetFloatArrayRegion(env, a, 0, n, v);
    return a;
}

JNIEXPORT jfloatArray JNICALL Java_com_torvatec_tomoplus_traveltime_Model1D_getVelocity(JNIEnv *env, jclass cls)
{
    return to_java(env, velocity, velocity ? nlay : 0);
}

JNIEXPORT jfloatArray JNICALL Java_com_torvatec_tomoplus_traveltime_Model1D_getThickness(JNIEnv *env, jclass cls)
{
    return to_java(env, thickness, thickness ? (nlay > 1 ? nlay - 1 : 1) : 0);
}

JNIEXPORT jstring JNICALL Java_com_torvatec_tomoplus_traveltime_Model1D_getErrorMessage(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, errmsg);
}

typedef struct { float d, t; } DT;

static int cmp_dt(const void *a, const void *b)
{
    float x = ((const DT *)a)->d, y = ((const DT *)b)->d;
    return (x > y) - (x < y);
}

/* Picks of one shot: the points (offset-sorted) are split where the slopes of two successive
 * steps exceed the velocity of the current segment by more than dv; a line is fitted to each segment (the first
 * through the origin, with slope 1/vFixed when given); the picks are the crossings of successive
 * lines and the end of the last line, at most maxPicks of them. Returns the number of picks. */
static int shot_picks(DT *p, int n, float dv, int fixed, float vFixed, int maxPicks, DT *pick)
{
    int *start = malloc((n + 1) * sizeof(int)), nseg = 1, k, i, np = 0;
    double *a = malloc((n + 1) * sizeof(double)), *s = malloc((n + 1) * sizeof(double));
    float v = fixed ? vFixed : p[0].d / p[0].t;
    int lastEnd = n - 1;

    start[0] = 0;
    for (k = 0; k + 1 < n; k++) {
        float dt = p[k + 1].t - p[k].t, dd = p[k + 1].d - p[k].d, vloc;
        int s0 = start[nseg - 1];
        if (dt <= 0) continue;
        vloc = dd / dt;
        if (k == s0 && nseg > 1) {            /* first step of a new segment sets its velocity */
            v = vloc;
        } else if (vloc > v + dv && k + 2 < n && p[k + 2].t > p[k + 1].t
                   && (p[k + 2].d - p[k + 1].d) / (p[k + 2].t - p[k + 1].t) > v + dv) {
            if (nseg == maxPicks) {
                lastEnd = k;
                break;
            }
            start[nseg++] = k + 1;
        } else if (nseg == 1 && !fixed) {
            v = p[k + 1].d / p[k + 1].t;
        } else if (nseg > 1 && p[k + 1].t > p[s0].t) {
            v = (p[k + 1].d - p[s0].d) / (p[k + 1].t - p[s0].t);
        }
    }
    start[nseg] = lastEnd + 1;
    /* least-squares lines t = a + s*d */
    for (i = 0; i < nseg; i++) {
        double sd = 0, st = 0, sdd = 0, sdt = 0, m = start[i + 1] - start[i];
        for (k = start[i]; k < start[i + 1]; k++) {
            sd += p[k].d; st += p[k].t; sdd += p[k].d * p[k].d; sdt += p[k].d * p[k].t;
        }
        if (i == 0) {
            a[0] = 0;
            s[0] = fixed ? 1.0 / vFixed : sdt / sdd;
        } else if (m >= 2 && m * sdd - sd * sd > 0) {
            s[i] = (m * sdt - sd * st) / (m * sdd - sd * sd);
            a[i] = (st - s[i] * sd) / m;
        } else {                                /* one point: keep the previous line's slope */
            s[i] = s[i - 1];
            a[i] = st / m - s[i] * sd / m;
        }
    }
    for (i = 0; i + 1 < nseg; i++) {
        double x;
        if (s[i] - s[i + 1] <= 0) continue;
        x = (a[i + 1] - a[i]) / (s[i] - s[i + 1]);
        if (x <= (np > 0 ? pick[np - 1].d : 0) || x >= p[lastEnd].d) continue;
        pick[np].d = (float)x;
        pick[np].t = (float)(a[i] + s[i] * x);
        np++;
    }
    pick[np].d = p[lastEnd].d;
    pick[np].t = (float)(a[nseg - 1] + s[nseg - 1] * p[lastEnd].d);
    np++;
    free(start);
    free(a);
    free(s);
    return np;
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_Model1D_autoRun(JNIEnv *env, jclass cls, jstring jin, jstring jout,
                                                                          jfloat dv, jint fixed, jfloat vFixed, jint points)
{
    TTData d;
    FILE *f;
    DT *p, *pick;
    int i, j, n, np, written = 0, st;
    char *name;

    errmsg[0] = 0;
    st = tt_read(env, jin, &d, errmsg, sizeof errmsg);
    if (st != 0) return st;
    if (points < 1 || (fixed && vFixed <= 0)) {
        tt_seterr(errmsg, sizeof errmsg, "Wrong picking parameters");
        tt_free(&d);
        return 1;
    }
    name = tt_jstr(env, jout);
    f = name ? fopen(name, "w") : NULL;
    if (f == NULL) {
        tt_seterr(errmsg, sizeof errmsg, "Can't write pick file %s", name ? name : "(none)");
        free(name);
        tt_free(&d);
        return 1;
    }
    p = malloc((tt_max_receivers(&d) + 1) * sizeof(DT));
    pick = malloc((tt_max_receivers(&d) + 1) * sizeof(DT));
    for (i = 0; i < d.ns; i++) {
        TTShot *s = &d.shots[i];
        for (j = 0, n = 0; j < s->nr; j++) {
            p[n].d = tt_offset(s, j);
            p[n].t = s->t[j];
            if (p[n].d > 0 && p[n].t > 0) n++;
        }
        if (n < 2) continue;
        qsort(p, n, sizeof(DT), cmp_dt);
        np = shot_picks(p, n, dv, fixed, vFixed, points, pick);
        fprintf(f, "%d  %d  %d", i + 1, s->id, np);
        for (j = 0; j < np; j++) fprintf(f, " %.7g  %.7g", pick[j].d, pick[j].t);
        fprintf(f, "\n");
        written++;
    }
    free(p);
    free(pick);
    if (fclose(f) != 0) {
        tt_seterr(errmsg, sizeof errmsg, "Error writing pick file %s", name);
        written = -1;
    } else if (written == 0) {
        tt_seterr(errmsg, sizeof errmsg, "No shot has two picks with positive offset and time");
    }
    free(name);
    tt_free(&d);
    return written > 0 ? 0 : 1;
}
