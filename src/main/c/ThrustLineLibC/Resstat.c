/* com.torvatec.thrustLine.postp.Resstat: residual shot statics from CRP gathers.
 *
 * Called as run(CRP gathers SEG-Y, layer file, OUT statics .dat, sxByte, rxByte, dt); the only
 * caller (ProcessAllShotData.calculate_statics) hands the trace-header byte positions of source X
 * (72) and receiver X (80) and the sample interval in s in the slots declared leftnum, rightnum
 * and flatDepth. A gather is a run of traces with the same receiver X (the CRP location); a shot
 * is a source X (scaled by the coordinate scalar of the first trace, byte 70, as the Java readers
 * do). The layer file is the one postpDoc.saveLines writes from the stack: a layer count, then per
 * layer a point count and lines "index x time(s)", index being the 1-based stack trace, i.e. the
 * gather number. The first two layers, interpolated linearly in the index, bound the correlation
 * window of each gather.
 * Each of NLOOP iterations: every trace, shifted by the statics found so far, is cross-correlated
 * in its gather's window with the gather's pilot (the stack of the other shifted traces) over lags
 * up to a quarter of the window; the lag of the peak (parabolic sub-sample) is the trace's delay.
 * A shot's static of the iteration is minus its mean delay, less the mean over the shots, so
 * applying it (positive = later, as MemorySegy.apply_statics) lines the shots up.
 * The .dat (text) has "NLOOP nshots", then per iteration one line per shot (in order of X)
 * "id x elevation static(s)", id from trace byte 8 (or the shot number when 0), elevation from
 * byte 44 scaled by byte 68; the caller sums the iterations. iterationComplete(it, NLOOP) follows
 * each iteration. Returns 0, or 1 with getErrorMessage() telling why. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>
#include "sgyutil.h"

#define NLOOP 5

static char errorMessage[512] = "";

static int cmp_int(const void *a, const void *b)
{
    int x = *(const int *)a, y = *(const int *)b;
    return x < y ? -1 : x > y;
}

/* Value of layer points (idx[], t[], n of them, in index order) at index g, held at the ends. */
static float layer_time(const float *idx, const float *t, int n, float g)
{
    int i;
    if (g <= idx[0]) return t[0];
    for (i = 1; i < n; i++)
        if (g <= idx[i])
            return idx[i] == idx[i - 1] ? t[i]
                 : t[i - 1] + (t[i] - t[i - 1]) * (g - idx[i - 1]) / (idx[i] - idx[i - 1]);
    return t[n - 1];
}

/* Reads the first two layers; returns 0 or fills errorMessage. */
static int read_layers(const char *name, float *idx[2], float *t[2], int np[2])
{
    FILE *f = fopen(name, "r");
    int nl, l, i, ok;
    float x;

    if (f == NULL) { snprintf(errorMessage, sizeof(errorMessage), "Cannot open layer file %s", name); return 1; }
    ok = fscanf(f, "%d", &nl) == 1 && nl >= 2;
    for (l = 0; ok && l < 2; l++) {
        ok = fscanf(f, "%d", &np[l]) == 1 && np[l] >= 1;
        if (!ok) break;
        idx[l] = (float *)malloc(sizeof(float) * np[l]);
        t[l] = (float *)malloc(sizeof(float) * np[l]);
        for (i = 0; ok && i < np[l]; i++)
            ok = fscanf(f, "%f %f %f", &idx[l][i], &x, &t[l][i]) == 3;
    }
    fclose(f);
    if (!ok) snprintf(errorMessage, sizeof(errorMessage), "Layer file %s does not hold two time lines", name);
    return !ok;
}

/* out(t) = in(t - shift), shift in samples, linear interpolation, zero outside. */
static void shift_trace(const float *in, float *out, int ns, float shift)
{
    int i, k;
    float u, w;
    for (i = 0; i < ns; i++) {
        u = i - shift;
        k = (int)floorf(u);
        w = u - k;
        out[i] = (k >= 0 && k < ns ? in[k] * (1 - w) : 0) + (k + 1 >= 0 && k + 1 < ns ? in[k + 1] * w : 0);
    }
}

static int resstat(JNIEnv *env, jobject obj, const char *segyName, const char *layerName,
                   const char *outName, int sxByte, int rxByte, float dt)
{
    Segy s;
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID cb = (*env)->GetMethodID(env, cls, "iterationComplete", "(II)V");
    float *lidx[2] = {NULL, NULL}, *lt[2] = {NULL, NULL};
    int lnp[2] = {0, 0};
    int ntr, ns, nshot, i, j, k, g, it, sc, esc, g0, g1, w1, w2, L, r = 1;
    int *sxv, *shot, *sid;
    float *stat, *work, *pilot, *total, *sx, *sz, *sum;
    int *cnt;
    double *xc;
    FILE *f;

    if (tl_segy_read(segyName, &s, errorMessage, sizeof(errorMessage)) != 0) return 1;
    ntr = s.ntr;
    ns = s.ns;
    if (dt <= 0) dt = s.dtHeader / 1.0e6f;
    if (ntr < 1 || sxByte < 0 || sxByte > 236 || rxByte < 0 || rxByte > 236) {
        snprintf(errorMessage, sizeof(errorMessage), "No traces or bad header positions in %s", segyName);
        tl_segy_free(&s);
        return 1;
    }
    if (read_layers(layerName, lidx, lt, lnp) != 0) {
        for (i = 0; i < 2; i++) { free(lidx[i]); free(lt[i]); }
        tl_segy_free(&s);
        return 1;
    }

    /* shots: the distinct source X values in increasing order */
    sxv = (int *)malloc(sizeof(int) * ntr);
    for (i = 0; i < ntr; i++) sxv[i] = tl_be_int(s.th + (size_t)i * 240 + sxByte);
    qsort(sxv, ntr, sizeof(int), cmp_int);
    for (i = 1, nshot = 1; i < ntr; i++) if (sxv[i] != sxv[nshot - 1]) sxv[nshot++] = sxv[i];
    shot = (int *)malloc(sizeof(int) * ntr);
    sid = (int *)calloc(nshot, sizeof(int));
    sx = (float *)malloc(sizeof(float) * nshot);
    sz = (float *)calloc(nshot, sizeof(float));
    sc = tl_be_short(s.th + 70);
    esc = tl_be_short(s.th + 68);
    for (i = 0; i < ntr; i++) {
        const unsigned char *h = s.th + (size_t)i * 240;
        int v = tl_be_int(h + sxByte);
        shot[i] = (int *)bsearch(&v, sxv, nshot, sizeof(int), cmp_int) - sxv;
        sid[shot[i]] = tl_be_int(h + 8);
        sz[shot[i]] = tl_scaled(tl_be_int(h + 44), esc);
    }
    for (k = 0; k < nshot; k++) {
        sx[k] = tl_scaled(sxv[k], sc);
        if (sid[k] == 0) sid[k] = k + 1;
    }

    stat = (float *)malloc(sizeof(float) * NLOOP * nshot);
    total = (float *)calloc(nshot, sizeof(float));
    sum = (float *)malloc(sizeof(float) * nshot);
    cnt = (int *)malloc(sizeof(int) * nshot);
    work = (float *)malloc(sizeof(float) * (size_t)ntr * ns);
    pilot = (float *)malloc(sizeof(float) * ns);
    xc = (double *)malloc(sizeof(double) * ns);     /* correlation at lags -L..L, 2L < ns */
    for (it = 0; it < NLOOP; it++) {
        double mean = 0;
        int nm = 0;
        memset(sum, 0, sizeof(float) * nshot);
        memset(cnt, 0, sizeof(int) * nshot);
        for (i = 0; i < ntr; i++)
            shift_trace(s.data + (size_t)i * ns, work + (size_t)i * ns, ns, total[shot[i]] / dt);
        for (g0 = 0, g = 1; g0 < ntr; g0 = g1, g++) {
            int rx = tl_be_int(s.th + (size_t)g0 * 240 + rxByte);
            float t1 = layer_time(lidx[0], lt[0], lnp[0], (float)g);
            float t2 = layer_time(lidx[1], lt[1], lnp[1], (float)g);
            for (g1 = g0 + 1; g1 < ntr && tl_be_int(s.th + (size_t)g1 * 240 + rxByte) == rx; g1++) ;
            if (t1 > t2) { float t = t1; t1 = t2; t2 = t; }
            w1 = (int)(t1 / dt + 0.5f);
            w2 = (int)(t2 / dt + 0.5f);
            if (w1 < 0) w1 = 0;
            if (w2 > ns - 1) w2 = ns - 1;
            L = (w2 - w1) / 4;
            if (L < 1 || g1 - g0 < 2) continue;
            memset(pilot, 0, sizeof(float) * ns);
            for (i = g0; i < g1; i++)
                for (j = 0; j < ns; j++) pilot[j] += work[(size_t)i * ns + j];
            for (i = g0; i < g1; i++) {
                const float *a = work + (size_t)i * ns;
                double best = 0, d;
                int kb = 0;
                for (k = -L; k <= L; k++) {
                    double cc = 0;
                    for (j = w1; j <= w2; j++)
                        if (j + k >= 0 && j + k < ns) cc += (pilot[j] - a[j]) * a[j + k];
                    xc[k + L] = cc;
                    if (cc > best) { best = cc; kb = k; }
                }
                if (best <= 0) continue;            /* dead trace or no likeness */
                d = kb;
                if (kb > -L && kb < L) {            /* parabola through the peak and its neighbours */
                    double c0 = xc[kb + L - 1], c2 = xc[kb + L + 1], den = c0 - 2 * best + c2;
                    if (den < 0) d += 0.5 * (c0 - c2) / den;
                }
                sum[shot[i]] += (float)d;
                cnt[shot[i]]++;
            }
        }
        for (k = 0; k < nshot; k++) {
            stat[it * nshot + k] = cnt[k] > 0 ? -sum[k] / cnt[k] * dt : 0;
            if (cnt[k] > 0) { mean += stat[it * nshot + k]; nm++; }
        }
        for (k = 0; k < nshot; k++) {
            if (cnt[k] > 0) stat[it * nshot + k] -= (float)(mean / nm);
            total[k] += stat[it * nshot + k];
        }
        if (cb != NULL) {
            (*env)->CallVoidMethod(env, obj, cb, it + 1, NLOOP);
            if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        }
    }

    f = fopen(outName, "w");
    if (f == NULL) snprintf(errorMessage, sizeof(errorMessage), "Cannot create statics file %s", outName);
    else {
        fprintf(f, "%d  %d\n", NLOOP, nshot);
        for (it = 0; it < NLOOP; it++)
            for (k = 0; k < nshot; k++)
                fprintf(f, "%d  %.3f  %.3f  %.6f\n", sid[k], sx[k], sz[k], stat[it * nshot + k]);
        r = fclose(f) != 0;
        if (r) snprintf(errorMessage, sizeof(errorMessage), "Cannot write statics file %s", outName);
    }
    free(sxv); free(shot); free(sid); free(sx); free(sz); free(stat); free(total); free(sum);
    free(cnt); free(work); free(pilot); free(xc);
    for (i = 0; i < 2; i++) { free(lidx[i]); free(lt[i]); }
    tl_segy_free(&s);
    return r;
}

JNIEXPORT jint JNICALL Java_com_torvatec_thrustLine_postp_Resstat_run
  (JNIEnv *env, jobject obj, jstring segyFileName, jstring layerFileName, jstring staticsFileName,
   jint leftnum, jint rightnum, jfloat flatDepth)
{
    const char *segy = (*env)->GetStringUTFChars(env, segyFileName, NULL);
    const char *layer = (*env)->GetStringUTFChars(env, layerFileName, NULL);
    const char *out = (*env)->GetStringUTFChars(env, staticsFileName, NULL);
    int r;
    errorMessage[0] = 0;
    r = resstat(env, obj, segy, layer, out, leftnum, rightnum, flatDepth);
    (*env)->ReleaseStringUTFChars(env, segyFileName, segy);
    (*env)->ReleaseStringUTFChars(env, layerFileName, layer);
    (*env)->ReleaseStringUTFChars(env, staticsFileName, out);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_torvatec_thrustLine_postp_Resstat_getErrorMessage
  (JNIEnv *env, jobject obj)
{
    return (*env)->NewStringUTF(env, errorMessage);
}
