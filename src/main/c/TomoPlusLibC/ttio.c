/* Shared helpers of the traveltime natives (see ttio.h). */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdarg.h>
#include <math.h>
#include "ttio.h"

void tt_seterr(char *err, int errlen, const char *fmt, ...)
{
    va_list ap;
    if (err == NULL || errlen <= 0) return;
    va_start(ap, fmt);
    vsnprintf(err, errlen, fmt, ap);
    va_end(ap);
}

/* Next non-blank line of f into *buf; 0 at end of file. */
static int next_line(FILE *f, char **buf, size_t *cap)
{
    while (getline(buf, cap, f) != -1) {
        char *p = *buf;
        while (*p == ' ' || *p == '\t' || *p == '\r' || *p == '\n') p++;
        if (*p) return 1;
    }
    return 0;
}

void tt_shot_alloc(TTShot *s, int n)
{
    if (n < 1) n = 1;
    s->rid = realloc(s->rid, n * sizeof(int));
    s->rx = realloc(s->rx, n * sizeof(float));
    s->rz = realloc(s->rz, n * sizeof(float));
    s->t = realloc(s->t, n * sizeof(float));
}

static int read_tt(const char *path, TTData *d, char *err, int errlen)
{
    FILE *f;
    char *line = NULL;
    size_t cap = 0;
    int i, j;

    memset(d, 0, sizeof(*d));
    if (path == NULL || (f = fopen(path, "r")) == NULL) {
        tt_seterr(err, errlen, "Can't open travel time file %s", path ? path : "(none)");
        return 1;
    }
    if (!next_line(f, &line, &cap) || sscanf(line, "%d %d", &d->ns, &d->iunit) != 2 || d->ns <= 0) {
        tt_seterr(err, errlen, "Wrong header in travel time file %s", path);
        goto fail;
    }
    d->shots = calloc(d->ns, sizeof(TTShot));
    for (i = 0; i < d->ns; i++) {
        TTShot *s = &d->shots[i];
        if (!next_line(f, &line, &cap) || sscanf(line, "%d %d", &s->id, &s->nr) != 2 || s->nr < 0) {
            tt_seterr(err, errlen, "Wrong shot line of shot %d in %s", i + 1, path);
            goto fail;
        }
        if (!next_line(f, &line, &cap) || sscanf(line, "%f %f", &s->sx, &s->sz) != 2) {
            tt_seterr(err, errlen, "Wrong source coordinates of shot %d in %s", s->id, path);
            goto fail;
        }
        tt_shot_alloc(s, s->nr);
        for (j = 0; j < s->nr; j++) {
            if (!next_line(f, &line, &cap)
                || sscanf(line, "%d %f %f %f", &s->rid[j], &s->rx[j], &s->rz[j], &s->t[j]) != 4) {
                tt_seterr(err, errlen, "Wrong receiver line %d of shot %d in %s", j + 1, s->id, path);
                goto fail;
            }
        }
    }
    free(line);
    fclose(f);
    return 0;
fail:
    free(line);
    fclose(f);
    tt_free(d);
    return 1;
}

static int write_tt(const char *path, const TTData *d, char *err, int errlen)
{
    FILE *f;
    int i, j, ns = 0;

    if (path == NULL || (f = fopen(path, "w")) == NULL) {
        tt_seterr(err, errlen, "Can't write travel time file %s", path ? path : "(none)");
        return 1;
    }
    for (i = 0; i < d->ns; i++)
        if (d->shots[i].nr > 0) ns++;
    fprintf(f, "%d %d\n", ns, d->iunit);
    for (i = 0; i < d->ns; i++) {
        const TTShot *s = &d->shots[i];
        if (s->nr <= 0) continue;
        fprintf(f, "%d %d\n%.7g %.7g\n", s->id, s->nr, s->sx, s->sz);
        for (j = 0; j < s->nr; j++)
            fprintf(f, "%d %.7g %.7g %.7g\n", s->rid[j], s->rx[j], s->rz[j], s->t[j]);
    }
    if (fclose(f) != 0) {
        tt_seterr(err, errlen, "Error writing travel time file %s", path);
        return 1;
    }
    return 0;
}

int tt_read(JNIEnv *env, jstring jpath, TTData *d, char *err, int errlen)
{
    char *path = tt_jstr(env, jpath);
    int st = read_tt(path, d, err, errlen);
    free(path);
    return st;
}

int tt_write(JNIEnv *env, jstring jpath, const TTData *d, char *err, int errlen)
{
    char *path = tt_jstr(env, jpath);
    int st = write_tt(path, d, err, errlen);
    free(path);
    return st;
}

void tt_free(TTData *d)
{
    int i;
    if (d->shots) {
        for (i = 0; i < d->ns; i++) {
            free(d->shots[i].rid);
            free(d->shots[i].rx);
            free(d->shots[i].rz);
            free(d->shots[i].t);
        }
        free(d->shots);
    }
    memset(d, 0, sizeof(*d));
}

float tt_offset(const TTShot *s, int j)
{
    float dx = s->rx[j] - s->sx, dz = s->rz[j] - s->sz;
    return sqrtf(dx * dx + dz * dz);
}

int tt_max_receivers(const TTData *d)
{
    int i, m = 0;
    for (i = 0; i < d->ns; i++)
        if (d->shots[i].nr > m) m = d->shots[i].nr;
    return m;
}

static int cmp_float(const void *a, const void *b)
{
    float x = *(const float *)a, y = *(const float *)b;
    return (x > y) - (x < y);
}

/* Sorts x[0..n-1]; smallest positive gap and sum/count of positive gaps. */
static void gaps(float *x, int n, float *mn, double *sum, int *cnt)
{
    int i;
    qsort(x, n, sizeof(float), cmp_float);
    for (i = 1; i < n; i++) {
        float g = x[i] - x[i - 1];
        if (g <= 0) continue;
        if (*mn < 0 || g < *mn) *mn = g;
        *sum += g;
        (*cnt)++;
    }
}

void tt_spacings(const TTData *d, float *minShot, float *aveShot, float *minRec, float *aveRec)
{
    int i, cnt = 0, m = tt_max_receivers(d);
    float mn = -1;
    double sum = 0;
    float *x = malloc((d->ns > m ? d->ns : m) * sizeof(float) + sizeof(float));

    for (i = 0; i < d->ns; i++) x[i] = d->shots[i].sx;
    gaps(x, d->ns, &mn, &sum, &cnt);
    *minShot = mn < 0 ? 0 : mn;
    *aveShot = cnt ? (float)(sum / cnt) : 0;

    mn = -1; sum = 0; cnt = 0;
    for (i = 0; i < d->ns; i++) {
        memcpy(x, d->shots[i].rx, d->shots[i].nr * sizeof(float));
        gaps(x, d->shots[i].nr, &mn, &sum, &cnt);
    }
    *minRec = mn < 0 ? 0 : mn;
    *aveRec = cnt ? (float)(sum / cnt) : 0;
    free(x);
}

int mdl_write(const char *path, int nx, int nz, float dx, float dz, float x0, float z0,
              int iunit, const float *v, char *err, int errlen)
{
    FILE *f;
    int ix, iz;

    if (path == NULL || (f = fopen(path, "w")) == NULL) {
        tt_seterr(err, errlen, "Can't write model file %s", path ? path : "(none)");
        return 1;
    }
    fprintf(f, "%d  %d  %.7g  %.7g  %.7g  %.7g  %d\n", nx, nz, dx, dz, x0, z0, iunit);
    for (iz = 0; iz < nz; iz++) {
        for (ix = 0; ix < nx; ix++) {
            fprintf(f, "  %.7g", v[iz * nx + ix]);
            if (ix % 6 == 5 || ix == nx - 1) fputc('\n', f);
        }
    }
    if (fclose(f) != 0) {
        tt_seterr(err, errlen, "Error writing model file %s", path);
        return 1;
    }
    return 0;
}

int model1d(int n, const float *t, const float *d, float *vel, float *thick, char *err, int errlen)
{
    int i, k;

    if (n < 1) {
        tt_seterr(err, errlen, "No point");
        return 1;
    }
    if (t[0] <= 0 || d[0] <= 0) {
        tt_seterr(err, errlen, "The first pick must have a positive offset and time");
        return 1;
    }
    vel[0] = d[0] / t[0];
    thick[0] = d[0];
    for (i = 1; i < n; i++) {
        if (fabsf(t[i] - t[i - 1]) < 0.000001f) {
            tt_seterr(err, errlen, "infinite high velocity, pick points with different times!");
            return 1;
        }
        vel[i] = (d[i] - d[i - 1]) / (t[i] - t[i - 1]);
        if (vel[i] <= vel[i - 1]) {
            tt_seterr(err, errlen, "Velocity must increase (layer %d: %g after %g)", i + 1, vel[i], vel[i - 1]);
            return 1;
        }
    }
    /* Head wave along the top of layer k: t = x/v_k + sum_{j<k} 2 h_j cos(a_jk)/v_j with
     * sin(a_jk) = v_j/v_k; the intercept from pick k-1 (on segment k) gives h_{k-1}. */
    for (k = 1; k < n; k++) {
        double ti = t[k - 1] - d[k - 1] / vel[k];
        double c;
        for (i = 0; i < k - 1; i++) {
            double s = vel[i] / vel[k];
            ti -= 2 * thick[i] * sqrt(1 - s * s) / vel[i];
        }
        c = vel[k - 1] / vel[k];
        thick[k - 1] = (float)(ti * vel[k - 1] / (2 * sqrt(1 - c * c)));
        if (thick[k - 1] <= 0) {
            tt_seterr(err, errlen, "Layer %d gets no thickness, check the picks", k);
            return 1;
        }
    }
    return 0;
}

char *tt_jstr(JNIEnv *env, jstring s)
{
    const char *c;
    char *r;
    if (s == NULL) return NULL;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL) return NULL;
    r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

void tt_progress(JNIEnv *env, jobject obj, const char *name, int i, int n)
{
    jclass cls;
    jmethodID m;
    int step = n / 10 + 1;

    if (obj == NULL || (i % step != 0 && i != n)) return;
    cls = (*env)->GetObjectClass(env, obj);
    m = (*env)->GetMethodID(env, cls, name, "(II)V");
    if (m == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->CallVoidMethod(env, obj, m, (jint)i, (jint)n);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, cls);
}

float tt_pair_tolerance(const TTData *d)
{
    float minShot, aveShot, minRec, aveRec;
    tt_spacings(d, &minShot, &aveShot, &minRec, &aveRec);
    if (minRec > 0) return minRec / 2;
    if (minShot > 0) return minShot / 2;
    return 0.01f;
}

int tt_find_receiver(const TTShot *s, float x, float z, float tol)
{
    int j, best = -1;
    float bd = 0;
    for (j = 0; j < s->nr; j++) {
        float dx = s->rx[j] - x, dz = s->rz[j] - z, dd = sqrtf(dx * dx + dz * dz);
        if (dd <= tol && (best < 0 || dd < bd)) {
            best = j;
            bd = dd;
        }
    }
    return best;
}

int tt_find_shot(const TTData *d, float x, float z, float tol, int skip)
{
    int i, best = -1;
    float bd = 0;
    for (i = 0; i < d->ns; i++) {
        float dx = d->shots[i].sx - x, dz = d->shots[i].sz - z, dd = sqrtf(dx * dx + dz * dz);
        if (i != skip && dd <= tol && (best < 0 || dd < bd)) {
            best = i;
            bd = dd;
        }
    }
    return best;
}
