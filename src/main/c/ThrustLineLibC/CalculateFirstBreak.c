/* com.torvatec.powerpick.calculateFirstBreak.CalculateFirstBreak: 3-D first-break picking.
 * The SEG-Y volume holds ny shots of nx traces (shot-major, 240-byte headers, nt samples at dt
 * from t0, in s). Seed picks come as rows per seeded shot
 * (shotPickTime[k*nx+ix]) and columns per seeded offset (offsetPickTime[k*ny+iy]); negative means
 * no pick. option 1 uses the shot seeds, 2 the offset seeds, 3 both. The seeds are interpolated
 * along their shots and offsets (linearly, extrapolated from the two nearest seeds). The seeded
 * shots (option 2: offsets) are picked first, then the others shot by shot outwards, each trace
 * guessed from the same trace of the neighbouring shot already picked; a pick is the largest
 * energy ratio (energy of the next `step` over the mean of the three before it) within
 * +-step of its guess; step is in ms, dt and the picks in s. Traces outside minOffset..maxOffset (trace indices) get no pick. The grid is written to pick3DFileName as "nx ny" then ny rows of nx picks
 * (-1 = none). Returns 0, or 1 when a file cannot be read or written. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "sgyutil.h"

/* Fills the unset (negative) entries of v[0], v[s], v[2s], ... (n values) by linear
 * interpolation between set ones and linear extrapolation from the two nearest set ones;
 * returns the number of set entries found. */
static int fill_line(float *v, int n, int s)
{
    int i, j, nset = 0, prev = -1, first = -1, second = -1, last = -1, before = -1;
    for (i = 0; i < n; i++) if (v[i * s] >= 0) nset++;
    if (nset == 0 || nset == n) return nset;
    for (i = 0; i < n; i++) {
        if (v[i * s] < 0) continue;
        if (first < 0) first = i; else if (second < 0) second = i;
        if (prev >= 0)
            for (j = prev + 1; j < i; j++)
                v[j * s] = v[prev * s] + (v[i * s] - v[prev * s]) * (j - prev) / (i - prev);
        before = prev;
        prev = last = i;
    }
    for (j = 0; j < first; j++)
        v[j * s] = second < 0 ? v[first * s]
                 : v[first * s] - (v[second * s] - v[first * s]) * (first - j) / (second - first);
    for (j = last + 1; j < n; j++)
        v[j * s] = before < 0 ? v[last * s]
                 : v[last * s] + (v[last * s] - v[before * s]) * (j - last) / (last - before);
    for (j = 0; j < n; j++) if (v[j * s] < 0) v[j * s] = 0;
    return nset;
}

/* Moves the pick of trace (ix, iy) from its guess (or from `from` when not negative) to the
 * sample with the largest energy ratio (next w samples over the 3w before) within +-w samples; seeds stay, dead traces get -1. */
static void refine(const Segy *s, float *g, const float *seed, int ix, int iy, int nx, int nt,
                   float dt, float t0, int w, float from)
{
    const float *x = s->data + (size_t)(iy * nx + ix) * s->ns;
    double eps = 0, bestR = -1;
    int i, i0, i1, best = -1;

    if (seed[iy * nx + ix] >= 0) return;
    if (from >= 0) g[iy * nx + ix] = from;
    if (g[iy * nx + ix] < 0) return;
    for (i = 0; i < nt; i++) eps += (double)x[i] * x[i];
    if (eps == 0) { g[iy * nx + ix] = -1; return; }
    eps = 1e-3 * eps / nt * w;                   /* keeps quiet noise from ruling the ratio */
    i = (int)((g[iy * nx + ix] - t0) / dt + 0.5f);
    i0 = i - w; i1 = i + w;
    if (i0 < 1) i0 = 1;
    if (i1 > nt - 1) i1 = nt - 1;
    for (i = i0; i <= i1; i++) {
        double ea = 0, eb = 0, rr;
        int j, nb = 0;
        for (j = i; j < i + w && j < nt; j++) ea += (double)x[j] * x[j];
        /* mean energy of w samples over the (at the trace start shorter) window before */
        for (j = i - 3 * w; j < i; j++) if (j >= 0) { eb += (double)x[j] * x[j]; nb++; }
        rr = ea / (eps + eb * w / nb);
        if (rr > bestR) { bestR = rr; best = i; }
    }
    if (best >= 0) g[iy * nx + ix] = t0 + best * dt;
}

JNIEXPORT jint JNICALL Java_com_torvatec_powerpick_calculateFirstBreak_CalculateFirstBreak_run
  (JNIEnv *env, jobject obj, jstring segyFileName, jstring mapFileName, jstring pick3DFileName,
   jint nx, jint ny, jint nt, jfloat dx, jfloat dy, jfloat dt, jfloat x0, jfloat y0, jfloat t0,
   jint nShotPick, jint nOffsetPick, jintArray shotPickIndex, jintArray offsetPickIndex,
   jfloatArray shotPickTime, jfloatArray offsetPickTime, jint option, jint trackerType,
   jfloat traceLength, jfloat step, jfloat smooth, jint numSmooth, jint minOffset, jint maxOffset)
{
    char err[512];
    const char *segyName, *pickName;
    Segy s;
    float *g, *seed;
    jint *spi = NULL, *opi = NULL;
    jfloat *spt = NULL, *opt = NULL;
    int ix, iy, k, w, r = 0;
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID cb = (*env)->GetMethodID(env, cls, "iterationComplete", "(II)V");
    FILE *f;

    if (nx <= 0 || ny <= 0 || dt <= 0) return 1;
    segyName = (*env)->GetStringUTFChars(env, segyFileName, NULL);
    r = tl_segy_read(segyName, &s, err, sizeof(err));
    (*env)->ReleaseStringUTFChars(env, segyFileName, segyName);
    if (r != 0) { fprintf(stderr, "%s\n", err); return 1; }
    if (s.ntr < nx * ny) { tl_segy_free(&s); return 1; }
    if (nt <= 0 || nt > s.ns) nt = s.ns;

    g = (float *)malloc(sizeof(float) * nx * ny);          /* g[iy*nx+ix] */
    seed = (float *)malloc(sizeof(float) * nx * ny);
    for (k = 0; k < nx * ny; k++) g[k] = -1;
    if (nShotPick > 0) {
        spi = (*env)->GetIntArrayElements(env, shotPickIndex, NULL);
        spt = (*env)->GetFloatArrayElements(env, shotPickTime, NULL);
    }
    if (nOffsetPick > 0) {
        opi = (*env)->GetIntArrayElements(env, offsetPickIndex, NULL);
        opt = (*env)->GetFloatArrayElements(env, offsetPickTime, NULL);
    }
    if ((option == 1 || option == 3) && spi != NULL)
        for (k = 0; k < nShotPick; k++)
            for (ix = 0; ix < nx; ix++)
                if (spi[k] >= 0 && spi[k] < ny && spt[k * nx + ix] >= 0)
                    g[spi[k] * nx + ix] = spt[k * nx + ix];
    if ((option == 2 || option == 3) && opi != NULL)
        for (k = 0; k < nOffsetPick; k++)
            for (iy = 0; iy < ny; iy++)
                if (opi[k] >= 0 && opi[k] < nx && opt[k * ny + iy] >= 0 && g[iy * nx + opi[k]] < 0)
                    g[iy * nx + opi[k]] = opt[k * ny + iy];
    memcpy(seed, g, sizeof(float) * nx * ny);
    /* along the seeded shots and offsets, then across shots, then along every shot */
    if ((option == 1 || option == 3) && spi != NULL)
        for (k = 0; k < nShotPick; k++)
            if (spi[k] >= 0 && spi[k] < ny) fill_line(g + spi[k] * nx, nx, 1);
    if ((option == 2 || option == 3) && opi != NULL)
        for (k = 0; k < nOffsetPick; k++)
            if (opi[k] >= 0 && opi[k] < nx) fill_line(g + opi[k], ny, nx);
    for (ix = 0; ix < nx; ix++) fill_line(g + ix, ny, nx);
    for (iy = 0; iy < ny; iy++) fill_line(g + iy * nx, nx, 1);

    /* track: the traces of the seeded shots (offsets for option 2) first, each unseeded one
     * moved from its guess to the largest energy ratio near it; then shot by shot (offset by
     * offset) outwards, each guessed from its neighbour already picked */
    w = (int)(step / 1000.0f / dt + 0.5f);       /* step in ms (tracker parameters), dt in s */
    if (w < 3) w = 3;
    {
        int byShot = (option == 1 || option == 3) && nShotPick > 0;
        int nl = byShot ? ny : nx, nl2 = byShot ? nx : ny;
        int *done = (int *)calloc(nl, sizeof(int));
        int changed = 1, loop = 0;
        for (k = 0; k < (byShot ? nShotPick : nOffsetPick); k++) {
            int l = byShot ? spi[k] : opi[k];
            if (l >= 0 && l < nl) done[l] = 1;
        }
        for (k = 0; k < nl; k++) if (done[k]) {
            for (ix = 0; ix < nl2; ix++) refine(&s, g, seed, byShot ? ix : k, byShot ? k : ix, nx, nt, dt, t0, w, -1);
            loop++;
        }
        while (changed) {
            changed = 0;
            for (k = 0; k < nl; k++) {
                int nb = -1;
                if (done[k] == 1) continue;
                if (k > 0 && done[k - 1] == 1) nb = k - 1;
                else if (k < nl - 1 && done[k + 1] == 1) nb = k + 1;
                if (nb < 0) continue;
                for (ix = 0; ix < nl2; ix++) {
                    int gx = byShot ? ix : k, gy = byShot ? k : ix;
                    float gn = g[byShot ? nb * nx + ix : ix * nx + nb];
                    refine(&s, g, seed, gx, gy, nx, nt, dt, t0, w, gn);
                }
                done[k] = 2;               /* usable as a neighbour from the next sweep on */
                changed = 1;
                loop++;
                if (cb != NULL) {
                    (*env)->CallVoidMethod(env, obj, cb, loop, nl);
                    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
                }
            }
            for (k = 0; k < nl; k++) if (done[k] == 2) done[k] = 1;
        }
        free(done);
    }
    for (iy = 0; iy < ny; iy++)
        for (ix = 0; ix < nx; ix++)
            if (ix < minOffset || ix > maxOffset) g[iy * nx + ix] = -1;

    pickName = (*env)->GetStringUTFChars(env, pick3DFileName, NULL);
    f = fopen(pickName, "w");
    (*env)->ReleaseStringUTFChars(env, pick3DFileName, pickName);
    if (f == NULL) r = 1;
    else {
        fprintf(f, "%d %d\n", nx, ny);
        for (iy = 0; iy < ny; iy++) {
            for (ix = 0; ix < nx; ix++) {
                fprintf(f, "%.3f ", g[iy * nx + ix]);
                if (ix % 6 == 5 || ix == nx - 1) fprintf(f, "\n");
            }
        }
        r = fclose(f) != 0;
    }
    if (spi != NULL) {
        (*env)->ReleaseIntArrayElements(env, shotPickIndex, spi, JNI_ABORT);
        (*env)->ReleaseFloatArrayElements(env, shotPickTime, spt, JNI_ABORT);
    }
    if (opi != NULL) {
        (*env)->ReleaseIntArrayElements(env, offsetPickIndex, opi, JNI_ABORT);
        (*env)->ReleaseFloatArrayElements(env, offsetPickTime, opt, JNI_ABORT);
    }
    free(g);
    free(seed);
    tl_segy_free(&s);
    return r;
}
