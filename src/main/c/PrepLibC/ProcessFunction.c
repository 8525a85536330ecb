/* com.torvatec.prep.ProcessFunction: the PREP engine. run() executes step iProcess of the flow
 * in <project>_prep.par (the "$NAME" ... "&NAME" blocks after the "$PREP" block; step 0 is the
 * original gather) on one gather and keeps the result for the getters.
 *
 * Called as run(par file, iProcess, gather index, nr, nt, dt (s), traces, file header): traces
 * hold nr x (240-byte header + nt big-endian IEEE floats); the 3600-byte file header receives the
 * spectrum range of the result (nf at 3304, fmin at 3316, df at 3328; start time at 3324 is kept).
 * Steps by name (case-insensitive); numbers are the step's numeric values in order:
 *   MuteOutside / MuteInside: mute times (s, negative = none) of this gather from the
 *     "#Input mute File" of $PREP (records: int id, float x y z, int nr, then nr x float offset,
 *     outside, inside, t3, t4), gather id = int at the "#Prestack Gather Index" byte of trace 1;
 *     outside zeroes samples before its time, inside zeroes samples after its time.
 *   LMOVEL: first value is the LMO velocity file ("n nLayer unit", then per gather
 *     "id x y z depth nLayer" and "offset time ..." in ms); each trace moves up by the time
 *     interpolated at its |offset| (bytes 37-40) on the line through the origin and the picks.
 *   names with AGC: window (ms); FILTER / BANDPASS / BPF: corner frequencies f1 f2 f3 f4 (Hz);
 *   DECON: operator length and prediction lag (ms); SCAL / GAIN: factor.
 * Returns 0, or nonzero (step missing, unknown name, unreadable file). */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <ctype.h>
#include <math.h>
#include <stdint.h>
#include "prepfft.h"

#define MAXPAR 64

typedef struct {
    char name[128];
    int npar;
    char label[MAXPAR][256];
    char value[MAXPAR][1024];
} Block;

static int gNr = 0, gNt = 0;
static float gDt = 0;
static unsigned char *gTraces = NULL;
static size_t gLen = 0;

static int get_int(const unsigned char *p)
{
    return (int)(((uint32_t)p[0] << 24) | ((uint32_t)p[1] << 16) | ((uint32_t)p[2] << 8) | p[3]);
}

static float get_float(const unsigned char *p)
{
    uint32_t u = (uint32_t)get_int(p);
    float f;
    memcpy(&f, &u, 4);
    return f;
}

static void put_int(unsigned char *p, int v)
{
    p[0] = (unsigned char)(v >> 24); p[1] = (unsigned char)(v >> 16);
    p[2] = (unsigned char)(v >> 8);  p[3] = (unsigned char)v;
}

static void put_float(unsigned char *p, float f)
{
    uint32_t u;
    memcpy(&u, &f, 4);
    put_int(p, (int)u);
}

static char *trim(char *s)
{
    char *e;
    while (isspace((unsigned char)*s)) s++;
    e = s + strlen(s);
    while (e > s && isspace((unsigned char)e[-1])) *--e = 0;
    return s;
}

/* Reads block `index` (1-based, $PREP not counted) into b and the $PREP block into prep. */
static int read_par(const char *file, int index, Block *b, Block *prep)
{
    FILE *f = fopen(file, "r");
    char line[2048];
    Block *cur = NULL;
    int count = 0, inTag = 0;

    memset(b, 0, sizeof(*b));
    memset(prep, 0, sizeof(*prep));
    if (f == NULL) return 1;
    while (fgets(line, sizeof(line), f) != NULL) {
        char *s = trim(line);
        if (inTag) { if (strstr(s, "</") != NULL) inTag = 0; continue; }
        if (cur == NULL) {
            if (s[0] != '$' || s[1] == '[') continue;
            if (strcasecmp(s + 1, "prep") == 0) cur = prep;
            else if (++count == index) cur = b;
            else continue;
            snprintf(cur->name, sizeof(cur->name), "%s", s + 1);
            continue;
        }
        if (s[0] == '&') {
            if (cur == b) break;
            cur = NULL;
            continue;
        }
        if (s[0] == '<') { if (strstr(s, "</") == NULL) inTag = 1; continue; }
        if (s[0] == '#' && cur->npar < MAXPAR) {
            snprintf(cur->label[cur->npar], sizeof(cur->label[0]), "%s", s);
            if (fgets(line, sizeof(line), f) == NULL) break;
            snprintf(cur->value[cur->npar], sizeof(cur->value[0]), "%s", trim(line));
            cur->npar++;
        }
    }
    fclose(f);
    return b->name[0] ? 0 : 1;
}

static const char *par_value(const Block *b, const char *labelStart)
{
    int i;
    for (i = 0; i < b->npar; i++)
        if (strncasecmp(b->label[i], labelStart, strlen(labelStart)) == 0) return b->value[i];
    return NULL;
}

/* All numbers of the non-file values of a block, in order. */
static int numbers(const Block *b, double *v, int max)
{
    int i, n = 0;
    for (i = 0; i < b->npar && n < max; i++) {
        const char *p = b->value[i];
        char *q;
        if (strstr(b->label[i], "[B") != NULL || strstr(b->label[i], "[T") != NULL) continue;
        while (n < max) {
            double d = strtod(p, &q);
            if (q == p) break;
            v[n++] = d;
            p = q;
        }
    }
    return n;
}

static int has(const char *name, const char *word)
{
    size_t n = strlen(word);
    const char *p;
    for (p = name; *p; p++) if (strncasecmp(p, word, n) == 0) return 1;
    return 0;
}

/* Mute times (s) of gather id from the mute file; returns the number of traces found. */
static int read_mute(const char *file, int id, int which, float *t, int nr)
{
    FILE *f = fopen(file, "rb");
    unsigned char h[20], row[20];
    int m, i, j, found = 0;
    if (f == NULL) return 0;
    if (fread(h, 1, 4, f) != 4) { fclose(f); return 0; }
    m = get_int(h);
    for (i = 0; i < m && !found; i++) {
        int rid, n;
        if (fread(h, 1, 20, f) != 20) break;
        rid = get_int(h);
        n = get_int(h + 16);
        for (j = 0; j < n; j++) {
            if (fread(row, 1, 20, f) != 20) break;
            if (rid == id && j < nr) t[j] = get_float(row + 4 + 4 * which);
        }
        if (rid == id) found = n < nr ? n : nr;
    }
    fclose(f);
    return found;
}

/* LMO picks (offset, ms) of gather id; returns the number of pairs. */
static int read_lmo(const char *file, int id, float *off, float *tm, int max)
{
    FILE *f = fopen(file, "r");
    char line[8192];
    int n = 0;
    if (f == NULL) return 0;
    if (fgets(line, sizeof(line), f) == NULL) { fclose(f); return 0; }
    while (fgets(line, sizeof(line), f) != NULL) {
        int sid = atoi(line);
        if (fgets(line, sizeof(line), f) == NULL) break;
        if (sid == id) {
            char *p = line, *q;
            while (n < max) {
                float o = strtof(p, &q), t;
                if (q == p) break;
                p = q;
                t = strtof(p, &q);
                if (q == p) break;
                p = q;
                off[n] = fabsf(o);
                tm[n] = t;
                n++;
            }
            break;
        }
    }
    fclose(f);
    return n;
}

static float lmo_time(const float *off, const float *tm, int n, float o)
{
    float po = 0, pt = 0;
    int i;
    for (i = 0; i < n; i++) {
        if (o <= off[i]) return off[i] == po ? tm[i] : pt + (tm[i] - pt) * (o - po) / (off[i] - po);
        po = off[i];
        pt = tm[i];
    }
    if (n >= 2 && off[n - 1] != off[n - 2])
        return tm[n - 1] + (tm[n - 1] - tm[n - 2]) * (o - off[n - 1]) / (off[n - 1] - off[n - 2]);
    return n >= 1 && off[n - 1] != 0 ? tm[n - 1] * o / off[n - 1] : 0;
}

static void shift_up(float *x, int nt, float samples)
{
    float *y = (float *)malloc(sizeof(float) * nt);
    int i;
    for (i = 0; i < nt; i++) {
        float s = i + samples;
        int k = (int)floorf(s);
        float w = s - k;
        y[i] = 0;
        if (k >= 0 && k < nt) y[i] += (1 - w) * x[k];
        if (k + 1 >= 0 && k + 1 < nt) y[i] += w * x[k + 1];
    }
    memcpy(x, y, sizeof(float) * nt);
    free(y);
}

static void agc(float *x, int nt, int w)
{
    float *y = (float *)malloc(sizeof(float) * nt);
    int i, j;
    for (i = 0; i < nt; i++) {
        double s = 0;
        int c = 0;
        for (j = i - w / 2; j <= i + w / 2; j++) if (j >= 0 && j < nt) { s += fabsf(x[j]); c++; }
        y[i] = s > 0 ? (float)(x[i] * c / s) : 0;
    }
    memcpy(x, y, sizeof(float) * nt);
    free(y);
}

static float corner_gain(float f, const double *c)
{
    if (f < c[0] || f > c[3]) return 0;
    if (f < c[1]) return c[1] > c[0] ? (float)(0.5 - 0.5 * cos(M_PI * (f - c[0]) / (c[1] - c[0]))) : 1;
    if (f > c[2]) return c[3] > c[2] ? (float)(0.5 + 0.5 * cos(M_PI * (f - c[2]) / (c[3] - c[2]))) : 1;
    return 1;
}

static void bandpass(float *x, int nt, float dt, const double *c)
{
    int m = prep_next_pow2(2 * nt), i;
    float *z = (float *)calloc(2 * (size_t)m, sizeof(float));
    for (i = 0; i < nt; i++) z[2 * i] = x[i];
    prep_fft(z, m, -1);
    for (i = 0; i < m; i++) {
        int k = i <= m / 2 ? i : m - i;
        float g = corner_gain(k / (m * dt), c);
        z[2 * i] *= g;
        z[2 * i + 1] *= g;
    }
    prep_fft(z, m, 1);
    for (i = 0; i < nt; i++) x[i] = z[2 * i] / m;
    free(z);
}

/* Wiener-Levinson predictive deconvolution (L taps, lag samples). */
static void decon(float *x, int n, int L, int lag)
{
    double *r = (double *)calloc(L + lag, sizeof(double)), *g = (double *)calloc(L, sizeof(double));
    double *a = (double *)calloc(L, sizeof(double)), *f = (double *)calloc(L + 1, sizeof(double));
    double *tmp = (double *)calloc(L + 1, sizeof(double)), *in = (double *)malloc(sizeof(double) * n);
    double ef, k, num;
    int i, j, t, m, ok = 1;
    for (t = 0; t < n; t++) in[t] = x[t];
    for (i = 0; i < L + lag; i++) for (t = i; t < n; t++) r[i] += in[t] * in[t - i];
    if (r[0] > 0) {
        for (i = 0; i < L; i++) g[i] = r[lag + i];
        r[0] *= 1.001;
        f[0] = 1; ef = r[0]; a[0] = g[0] / r[0];
        for (m = 1; m < L && ok; m++) {
            num = 0;
            for (j = 0; j < m; j++) num += f[j] * r[m - j];
            k = -num / ef;
            f[m] = 0;
            for (j = 0; j <= m; j++) tmp[j] = f[j] + k * f[m - j];
            memcpy(f, tmp, (m + 1) * sizeof(double));
            ef *= 1 - k * k;
            if (ef <= 0) { ok = 0; break; }
            num = 0;
            for (j = 0; j < m; j++) num += a[j] * r[m - j];
            k = (g[m] - num) / ef;
            a[m] = 0;
            for (j = 0; j <= m; j++) a[j] += k * f[m - j];
        }
        if (ok)
            for (t = 0; t < n; t++) {
                double p = 0;
                for (j = 0; j < L; j++) if (t - lag - j >= 0) p += a[j] * in[t - lag - j];
                x[t] = (float)(in[t] - p);
            }
    }
    free(r); free(g); free(a); free(f); free(tmp); free(in);
}

JNIEXPORT jint JNICALL Java_com_torvatec_prep_ProcessFunction_run
  (JNIEnv *env, jobject obj, jstring parFile, jint iProcess, jint ishot, jint nr, jint nt,
   jfloat dt, jbyteArray buffer, jbyteArray bufferOut)
{
    const char *par = (*env)->GetStringUTFChars(env, parFile, NULL);
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID cb = (*env)->GetMethodID(env, cls, "iterationComplete", "(II)V");
    static Block b, prep;
    unsigned char head[3600];
    size_t tl = 240 + 4 * (size_t)nt;
    float *x, st = 0, *mute = NULL, lo[256], lt[256];
    double v[16];
    int nv = 0, i, j, r = 0, type = 0, id = 0, nmute = 0, nlmo = 0, nfft;

    if (nr < 0 || nt <= 0 || dt <= 0) { (*env)->ReleaseStringUTFChars(env, parFile, par); return 1; }
    free(gTraces);
    gLen = tl * nr;
    gTraces = (unsigned char *)malloc(gLen ? gLen : 1);
    (*env)->GetByteArrayRegion(env, buffer, 0, (jsize)gLen, (jbyte *)gTraces);
    (*env)->GetByteArrayRegion(env, bufferOut, 0, 3600, (jbyte *)head);
    gNr = nr; gNt = nt; gDt = dt;
    st = get_float(head + 3324) * 1000.0f;           /* ms */
    if (!isfinite(st)) st = 0;

    if (iProcess > 0) {
        const char *gi;
        if (read_par(par, iProcess, &b, &prep) != 0) r = 1;
        else {
            nv = numbers(&b, v, 16);
            gi = par_value(&prep, "#Prestack Gather Index");
            if (gi != NULL && atoi(gi) >= 1 && nr > 0 && atoi(gi) + 3 <= 240)
                id = get_int(gTraces + atoi(gi) - 1);
            if (strcasecmp(b.name, "MuteOutside") == 0 || strcasecmp(b.name, "MuteInside") == 0) {
                const char *mf = par_value(&prep, "#Input mute File");
                type = 1;
                mute = (float *)malloc(sizeof(float) * (nr ? nr : 1));
                for (i = 0; i < nr; i++) mute[i] = -1000;
                if (mf != NULL)
                    nmute = read_mute(mf, id, strcasecmp(b.name, "MuteOutside") == 0 ? 0 : 1, mute, nr);
            } else if (strcasecmp(b.name, "LMOVEL") == 0) {
                type = 2;
                if (b.npar > 0) nlmo = read_lmo(b.value[0], id, lo, lt, 256);
            } else if (has(b.name, "AGC")) type = 3;
            else if (has(b.name, "FILTER") || has(b.name, "BANDPASS") || has(b.name, "BPF")) {
                type = 4;
                if (nv == 2) { v[3] = v[2] = v[1]; v[1] = v[0]; }
                if (nv < 2) r = 2;
            } else if (has(b.name, "DECON")) type = 5;
            else if (has(b.name, "SCAL") || has(b.name, "GAIN")) type = 6;
            else r = 2;                                 /* no such step in this engine */
        }
    }
    if (r != 0) {
        fprintf(stderr, "PREP: cannot run step %d (%s) of %s\n", iProcess, b.name, par);
        (*env)->ReleaseStringUTFChars(env, parFile, par);
        free(mute);
        return r;
    }

    x = (float *)malloc(sizeof(float) * nt);
    for (i = 0; i < nr; i++) {
        unsigned char *tr = gTraces + tl * i;
        for (j = 0; j < nt; j++) x[j] = get_float(tr + 240 + 4 * j);
        switch (type) {
        case 1:
            if (i < nmute && mute[i] > -1) {
                int k = (int)ceilf((mute[i] * 1000.0f - st) / (dt * 1000.0f));
                if (strcasecmp(b.name, "MuteOutside") == 0) { for (j = 0; j < nt && j < k; j++) x[j] = 0; }
                else for (j = k > 0 ? k : 0; j < nt; j++) x[j] = 0;
            }
            break;
        case 2:
            if (nlmo > 0) shift_up(x, nt, lmo_time(lo, lt, nlmo, fabsf((float)get_int(tr + 36))) / (dt * 1000.0f));
            break;
        case 3:
            agc(x, nt, (int)((nv > 0 ? v[0] : 500.0) / (dt * 1000.0)));
            break;
        case 4:
            bandpass(x, nt, dt, v);
            break;
        case 5: {
            int L = (int)((nv > 0 ? v[0] : 80.0) / (dt * 1000.0)), lag = (int)((nv > 1 ? v[1] : dt * 1000.0) / (dt * 1000.0));
            decon(x, nt, L < 1 ? 1 : L, lag < 1 ? 1 : lag);
            break;
        }
        case 6:
            for (j = 0; j < nt; j++) x[j] *= (float)(nv > 0 ? v[0] : 1.0);
            break;
        }
        for (j = 0; j < nt; j++) put_float(tr + 240 + 4 * j, x[j]);
        if (cb != NULL && type != 0 && (i % 16 == 15 || i == nr - 1)) {
            (*env)->CallVoidMethod(env, obj, cb, i + 1, nr);
            if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        }
    }
    free(x);
    free(mute);

    /* spectrum range of the result: 0 .. Nyquist */
    nfft = prep_next_pow2(nt);
    put_int(head + 3304, nfft / 2);
    put_float(head + 3316, 0.0f);
    put_float(head + 3328, 1.0f / (nfft * dt));
    (*env)->SetByteArrayRegion(env, bufferOut, 0, 3600, (jbyte *)head);
    (*env)->ReleaseStringUTFChars(env, parFile, par);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torvatec_prep_ProcessFunction_getNumTraces(JNIEnv *env, jobject obj)
{
    return gNr;
}

JNIEXPORT jint JNICALL Java_com_torvatec_prep_ProcessFunction_getSamples(JNIEnv *env, jobject obj)
{
    return gNt;
}

JNIEXPORT jfloat JNICALL Java_com_torvatec_prep_ProcessFunction_getSampleRate(JNIEnv *env, jobject obj)
{
    return gDt;
}

JNIEXPORT jbyteArray JNICALL Java_com_torvatec_prep_ProcessFunction_getTraces(JNIEnv *env, jobject obj)
{
    jbyteArray a = (*env)->NewByteArray(env, (jsize)gLen);
    if (a != NULL && gLen > 0) (*env)->SetByteArrayRegion(env, a, 0, (jsize)gLen, (jbyte *)gTraces);
    return a;
}
