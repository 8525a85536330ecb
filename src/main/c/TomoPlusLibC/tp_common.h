/*
 * Shared helpers of the time picker, grid model and statics natives of TomoPlusLibC:
 * JNI string and callback helpers, and readers/writers of the text formats the Java side
 * uses (.mdl grid model, .tt 2-D travel times, "x z" datum files, .sts statics).
 * Every function is static, so each .c file that includes this header gets its own copy.
 *
 * Coordinates follow the Java side: x along the line, z positive downwards (the .tt and
 * .mdl z; an elevation is -z). Grid cell (ix, iz) covers x0+ix*dx .. x0+(ix+1)*dx and
 * z0+iz*dz .. z0+(iz+1)*dz; values are stored row by row, index nx*iz+ix.
 */
#ifndef TP_COMMON_H
#define TP_COMMON_H

#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>

#define TP_ERRLEN 512

/* ---------------------------------------------------------------- JNI helpers */

/* Copy of a Java string (NULL for a null or empty string); free with free(). */
static char *tp_jstr(JNIEnv *env, jstring s)
{
    const char *c;
    char *r;
    if (s == NULL) return NULL;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL) return NULL;
    if (c[0] == 0) {
        (*env)->ReleaseStringUTFChars(env, s, c);
        return NULL;
    }
    r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

/* Calls void name(int,int) on obj, if obj has it. */
static void tp_call2(JNIEnv *env, jobject obj, const char *name, int a, int b)
{
    jclass cls;
    jmethodID mid;
    if (obj == NULL) return;
    cls = (*env)->GetObjectClass(env, obj);
    mid = (*env)->GetMethodID(env, cls, name, "(II)V");
    if (mid == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->CallVoidMethod(env, obj, mid, (jint) a, (jint) b);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

/* Calls void name(int,int,int) on obj, if obj has it. */
static void tp_call3(JNIEnv *env, jobject obj, const char *name, int a, int b, int c)
{
    jclass cls;
    jmethodID mid;
    if (obj == NULL) return;
    cls = (*env)->GetObjectClass(env, obj);
    mid = (*env)->GetMethodID(env, cls, name, "(III)V");
    if (mid == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->CallVoidMethod(env, obj, mid, (jint) a, (jint) b, (jint) c);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

/* ---------------------------------------------------------------- .mdl grid model */

typedef struct {
    int nx, nz;
    float dx, dz, x0, z0;
    int iunit;
    int hasdz;          /* header had the dz token (7 tokens) */
    float *v;           /* nx*nz values, index nx*iz+ix */
} tp_model;

/*
 * Reads "nx nz dx [dz] x0 z0 iunit" then nx*nz values in any line layout.
 * forceDz: 1 = the header has dz whatever its token count; 0 = seven tokens mean dz is there.
 * Progress: if cb is given it is called as cb(env, obj, done_rows, nz).
 */
static int tp_read_model_cb(const char *fn, tp_model *m, int forceDz, char *err,
                            JNIEnv *env, jobject obj, const char *cbname)
{
    FILE *f;
    char line[4096];
    double t[8];
    int n = 0, i, count, lastRow = -1;
    char *p, *q;

    memset(m, 0, sizeof(*m));
    if (fn == NULL) {
        snprintf(err, TP_ERRLEN, "Model file name is not given.");
        return 1;
    }
    f = fopen(fn, "r");
    if (f == NULL) {
        snprintf(err, TP_ERRLEN, "Can not open model file %s", fn);
        return 1;
    }
    if (fgets(line, sizeof(line), f) == NULL) {
        fclose(f);
        snprintf(err, TP_ERRLEN, "Model file %s is empty", fn);
        return 1;
    }
    p = line;
    while (n < 8) {
        double d = strtod(p, &q);
        if (q == p) break;
        t[n++] = d;
        p = q;
    }
    if (n < 6) {
        fclose(f);
        snprintf(err, TP_ERRLEN, "Model file %s has a bad header", fn);
        return 1;
    }
    m->nx = (int) t[0];
    m->nz = (int) t[1];
    m->dx = (float) t[2];
    if (n >= 7 || forceDz) {
        if (n < 7) {
            fclose(f);
            snprintf(err, TP_ERRLEN, "Model file %s has no dz in its header", fn);
            return 1;
        }
        m->hasdz = 1;
        m->dz = (float) t[3];
        m->x0 = (float) t[4];
        m->z0 = (float) t[5];
        m->iunit = (int) t[6];
    } else {
        m->dz = m->dx;
        m->x0 = (float) t[3];
        m->z0 = (float) t[4];
        m->iunit = (int) t[5];
    }
    if (m->nx <= 0 || m->nz <= 0 || m->dx <= 0 || m->dz <= 0) {
        fclose(f);
        snprintf(err, TP_ERRLEN, "Model file %s: nx, nz, dx and dz must be positive", fn);
        return 1;
    }
    count = m->nx * m->nz;
    m->v = (float *) malloc(sizeof(float) * count);
    if (m->v == NULL) {
        fclose(f);
        snprintf(err, TP_ERRLEN, "Out of memory for %d model cells", count);
        return 1;
    }
    for (i = 0; i < count; i++) {
        if (fscanf(f, "%f", &m->v[i]) != 1) {
            fclose(f);
            free(m->v);
            m->v = NULL;
            snprintf(err, TP_ERRLEN, "Model file %s has %d values, %d expected", fn, i, count);
            return 1;
        }
        if (cbname != NULL && (i + 1) % m->nx == 0) {
            int row = (i + 1) / m->nx;
            if (row != lastRow) {
                tp_call2(env, obj, cbname, row, m->nz);
                lastRow = row;
            }
        }
    }
    fclose(f);
    return 0;
}

static int tp_read_model(const char *fn, tp_model *m, char *err)
{
    return tp_read_model_cb(fn, m, 0, err, NULL, NULL, NULL);
}

/* Writes the header (with dz when m->hasdz) and the values, nx per line. */
static int tp_write_model(const char *fn, const tp_model *m, char *err)
{
    FILE *f;
    int ix, iz;
    if (fn == NULL || (f = fopen(fn, "w")) == NULL) {
        snprintf(err, TP_ERRLEN, "Can not create model file %s", fn ? fn : "(null)");
        return 1;
    }
    if (m->hasdz)
        fprintf(f, "%d %d %g %g %g %g %d\n", m->nx, m->nz, m->dx, m->dz, m->x0, m->z0, m->iunit);
    else
        fprintf(f, "%d %d %g %g %g %d\n", m->nx, m->nz, m->dx, m->x0, m->z0, m->iunit);
    for (iz = 0; iz < m->nz; iz++) {
        for (ix = 0; ix < m->nx; ix++)
            fprintf(f, ix ? " %g" : "%g", m->v[m->nx * iz + ix]);
        fputc('\n', f);
    }
    if (fclose(f) != 0) {
        snprintf(err, TP_ERRLEN, "Error writing model file %s", fn);
        return 1;
    }
    return 0;
}

/* Velocity of the cell holding (x, z); points outside take the nearest edge cell. */
static float tp_model_at(const tp_model *m, float x, float z)
{
    int ix = (int) floor((x - m->x0) / m->dx);
    int iz = (int) floor((z - m->z0) / m->dz);
    if (ix < 0) ix = 0;
    if (ix >= m->nx) ix = m->nx - 1;
    if (iz < 0) iz = 0;
    if (iz >= m->nz) iz = m->nz - 1;
    return m->v[m->nx * iz + ix];
}

/*
 * Vertical travel time at x from depth za to depth zb through the model: the sum over the
 * cells crossed of (length in the cell) / velocity. Negative when zb is above za.
 * Velocities below vmin (when vmin > 0) are raised to vmin. Returns NAN on a velocity <= 0.
 */
static double tp_vertical_time(const tp_model *m, float x, float za, float zb, float vmin)
{
    double a = za, b = zb, t = 0, sign = 1;
    if (b < a) {
        double s = a;
        a = b;
        b = s;
        sign = -1;
    }
    while (a < b - 1e-9) {
        int iz = (int) floor((a - m->z0) / m->dz + 1e-9);
        double next = m->z0 + (double) (iz + 1) * m->dz;
        float v;
        if (iz < 0) next = m->z0;        /* above the model: top row velocity */
        if (iz >= m->nz) next = b;       /* below the model: bottom row velocity */
        if (next > b) next = b;
        if (next <= a) next = b;
        v = tp_model_at(m, x, (float) (0.5 * (a + next)));
        if (vmin > 0 && v < vmin) v = vmin;
        if (!(v > 0)) return NAN;
        t += (next - a) / v;
        a = next;
    }
    return sign * t;
}

/* ---------------------------------------------------------------- .tt travel times */

typedef struct {
    int id;
    float x, z, t;
} tp_rec;

typedef struct {
    int id, nr;
    float x, z;
    tp_rec *r;
} tp_shot;

typedef struct {
    int ns, iunit;
    tp_shot *s;
    int hasTrailer;
    char trailer[256];  /* a line after the last shot (reference point), kept as read */
} tp_tt;

static void tp_free_tt(tp_tt *tt)
{
    int i;
    if (tt->s != NULL) {
        for (i = 0; i < tt->ns; i++) free(tt->s[i].r);
        free(tt->s);
    }
    memset(tt, 0, sizeof(*tt));
}

/* Reads line 1 "ns iunit", per shot "shotID nrec", "sx sz", nrec x "recID x z t". */
static int tp_read_tt(const char *fn, tp_tt *tt, char *err)
{
    FILE *f;
    int i, j;
    char line[256];

    memset(tt, 0, sizeof(*tt));
    if (fn == NULL || (f = fopen(fn, "r")) == NULL) {
        snprintf(err, TP_ERRLEN, "Can not open travel time file %s", fn ? fn : "(null)");
        return 1;
    }
    if (fscanf(f, "%d %d", &tt->ns, &tt->iunit) != 2 || tt->ns < 0) {
        fclose(f);
        snprintf(err, TP_ERRLEN, "Travel time file %s has a bad header", fn);
        return 1;
    }
    tt->s = (tp_shot *) calloc(tt->ns > 0 ? tt->ns : 1, sizeof(tp_shot));
    for (i = 0; i < tt->ns; i++) {
        tp_shot *s = &tt->s[i];
        if (fscanf(f, "%d %d %f %f", &s->id, &s->nr, &s->x, &s->z) != 4 || s->nr < 0) {
            fclose(f);
            tt->ns = i;
            tp_free_tt(tt);
            snprintf(err, TP_ERRLEN, "Travel time file %s: shot %d is incomplete", fn, i + 1);
            return 1;
        }
        s->r = (tp_rec *) calloc(s->nr > 0 ? s->nr : 1, sizeof(tp_rec));
        for (j = 0; j < s->nr; j++) {
            tp_rec *r = &s->r[j];
            if (fscanf(f, "%d %f %f %f", &r->id, &r->x, &r->z, &r->t) != 4) {
                fclose(f);
                tt->ns = i + 1;
                tp_free_tt(tt);
                snprintf(err, TP_ERRLEN, "Travel time file %s: shot %d receiver %d is incomplete",
                         fn, i + 1, j + 1);
                return 1;
            }
        }
    }
    /* keep a trailing line (the reference point written by the time picker) */
    if (fgets(line, sizeof(line), f) != NULL) {
        if (strspn(line, " \t\r\n") == strlen(line)) {
            if (fgets(line, sizeof(line), f) == NULL) line[0] = 0;
        }
        line[strcspn(line, "\r\n")] = 0;
        if (line[0] != 0) {
            tt->hasTrailer = 1;
            snprintf(tt->trailer, sizeof(tt->trailer), "%s", line);
        }
    }
    fclose(f);
    return 0;
}

/* Writes tt; when times is given it replaces the time of the k-th receiver line (file order). */
static int tp_write_tt(const char *fn, const tp_tt *tt, const float *times, char *err)
{
    FILE *f;
    int i, j, k = 0;
    if (fn == NULL || (f = fopen(fn, "w")) == NULL) {
        snprintf(err, TP_ERRLEN, "Can not create travel time file %s", fn ? fn : "(null)");
        return 1;
    }
    fprintf(f, "%d %d\n", tt->ns, tt->iunit);
    for (i = 0; i < tt->ns; i++) {
        const tp_shot *s = &tt->s[i];
        fprintf(f, "%d %d\n%g %g\n", s->id, s->nr, s->x, s->z);
        for (j = 0; j < s->nr; j++, k++)
            fprintf(f, "%d %g %g %g\n", s->r[j].id, s->r[j].x, s->r[j].z,
                    times != NULL ? times[k] : s->r[j].t);
    }
    if (tt->hasTrailer) fprintf(f, "%s\n", tt->trailer);
    if (fclose(f) != 0) {
        snprintf(err, TP_ERRLEN, "Error writing travel time file %s", fn);
        return 1;
    }
    return 0;
}

static int tp_tt_count(const tp_tt *tt)
{
    int i, n = 0;
    for (i = 0; i < tt->ns; i++) n += tt->s[i].nr;
    return n;
}

/* ---------------------------------------------------------------- stations (.sts rows) */

typedef struct {
    int id;
    float x, z;     /* position, z as in the .tt */
    float t;        /* static */
    float d1, d2;   /* intermediate and final datum elevations */
} tp_sta;

static int tp_cmp_sta(const void *a, const void *b)
{
    const tp_sta *p = (const tp_sta *) a, *q = (const tp_sta *) b;
    if (p->x < q->x) return -1;
    if (p->x > q->x) return 1;
    return (p->id > q->id) - (p->id < q->id);
}

/* Unique shots (by ID, first position kept, file order) and receivers (by ID, sorted by x). */
static void tp_stations(const tp_tt *tt, tp_sta **shots, int *ns, tp_sta **recs, int *nr)
{
    int i, j, k, n = 0, m = 0;
    int total = tp_tt_count(tt);
    tp_sta *s = (tp_sta *) calloc(tt->ns > 0 ? tt->ns : 1, sizeof(tp_sta));
    tp_sta *r = (tp_sta *) calloc(total > 0 ? total : 1, sizeof(tp_sta));
    for (i = 0; i < tt->ns; i++) {
        for (k = 0; k < n; k++)
            if (s[k].id == tt->s[i].id) break;
        if (k == n) {
            s[n].id = tt->s[i].id;
            s[n].x = tt->s[i].x;
            s[n].z = tt->s[i].z;
            n++;
        }
        for (j = 0; j < tt->s[i].nr; j++) {
            const tp_rec *rc = &tt->s[i].r[j];
            for (k = 0; k < m; k++)
                if (r[k].id == rc->id) break;
            if (k == m) {
                r[m].id = rc->id;
                r[m].x = rc->x;
                r[m].z = rc->z;
                m++;
            }
        }
    }
    qsort(r, m, sizeof(tp_sta), tp_cmp_sta);
    *shots = s;
    *ns = n;
    *recs = r;
    *nr = m;
}

/* Writes "ns nr" then the rows "id x z time d1 d2" in the fixed columns of StaticsDoc. */
static int tp_write_sts(const char *fn, const tp_sta *s, int ns, const tp_sta *r, int nr, char *err)
{
    FILE *f;
    int i;
    if (fn == NULL || (f = fopen(fn, "w")) == NULL) {
        snprintf(err, TP_ERRLEN, "Can not create statics file %s", fn ? fn : "(null)");
        return 1;
    }
    fprintf(f, "%d    %d\n", ns, nr);
    for (i = 0; i < ns; i++)
        fprintf(f, "%10d%15.1f%15.1f%15.6f%15.1f%15.1f\n", s[i].id, s[i].x, s[i].z, s[i].t,
                s[i].d1, s[i].d2);
    for (i = 0; i < nr; i++)
        fprintf(f, "%10d%15.1f%15.1f%15.6f%15.1f%15.1f\n", r[i].id, r[i].x, r[i].z, r[i].t,
                r[i].d1, r[i].d2);
    if (fclose(f) != 0) {
        snprintf(err, TP_ERRLEN, "Error writing statics file %s", fn);
        return 1;
    }
    return 0;
}

/* Reads a .sts: "ns nr" then rows "id x z time [d1 d2]" (d1 = d2 = -z when absent). */
static int tp_read_sts(const char *fn, tp_sta **s, int *ns, tp_sta **r, int *nr, char *err)
{
    FILE *f;
    char line[512];
    int i, n[2], k;
    tp_sta *a[2];
    *s = *r = NULL;
    *ns = *nr = 0;
    if (fn == NULL || (f = fopen(fn, "r")) == NULL) {
        snprintf(err, TP_ERRLEN, "Can not open statics file %s", fn ? fn : "(null)");
        return 1;
    }
    if (fgets(line, sizeof(line), f) == NULL || sscanf(line, "%d %d", &n[0], &n[1]) != 2 ||
        n[0] < 0 || n[1] < 0) {
        fclose(f);
        snprintf(err, TP_ERRLEN, "Statics file %s has a bad header", fn);
        return 1;
    }
    for (k = 0; k < 2; k++) {
        a[k] = (tp_sta *) calloc(n[k] > 0 ? n[k] : 1, sizeof(tp_sta));
        for (i = 0; i < n[k]; i++) {
            tp_sta *p = &a[k][i];
            int got;
            if (fgets(line, sizeof(line), f) == NULL) break;
            got = sscanf(line, "%d %f %f %f %f %f", &p->id, &p->x, &p->z, &p->t, &p->d1, &p->d2);
            if (got < 4) break;
            if (got != 6) p->d1 = p->d2 = -p->z;
        }
        if (i < n[k]) {
            fclose(f);
            free(a[0]);
            if (k == 1) free(a[1]);
            snprintf(err, TP_ERRLEN, "Statics file %s: %s row %d is missing or bad", fn,
                     k == 0 ? "shot" : "receiver", i + 1);
            return 1;
        }
    }
    fclose(f);
    *s = a[0];
    *ns = n[0];
    *r = a[1];
    *nr = n[1];
    return 0;
}

/* ---------------------------------------------------------------- "x z" curves (datum files) */

typedef struct {
    int n;
    float *x, *z;
} tp_curve;

static void tp_free_curve(tp_curve *c)
{
    free(c->x);
    free(c->z);
    memset(c, 0, sizeof(*c));
}

/* Sorts the points by x (insertion sort; datum files are short and mostly sorted). */
static void tp_sort_curve(tp_curve *c)
{
    int i, j;
    for (i = 1; i < c->n; i++) {
        float x = c->x[i], z = c->z[i];
        for (j = i - 1; j >= 0 && c->x[j] > x; j--) {
            c->x[j + 1] = c->x[j];
            c->z[j + 1] = c->z[j];
        }
        c->x[j + 1] = x;
        c->z[j + 1] = z;
    }
}

/* Reads "x z" per line (further tokens ignored). */
static int tp_read_curve(const char *fn, tp_curve *c, char *err)
{
    FILE *f;
    char line[512];
    int cap = 64;
    memset(c, 0, sizeof(*c));
    if (fn == NULL || (f = fopen(fn, "r")) == NULL) {
        snprintf(err, TP_ERRLEN, "Can not open datum file %s", fn ? fn : "(null)");
        return 1;
    }
    c->x = (float *) malloc(sizeof(float) * cap);
    c->z = (float *) malloc(sizeof(float) * cap);
    while (fgets(line, sizeof(line), f) != NULL) {
        float x, z;
        if (strspn(line, " \t\r\n") == strlen(line)) continue;
        if (sscanf(line, "%f %f", &x, &z) != 2) {
            fclose(f);
            tp_free_curve(c);
            snprintf(err, TP_ERRLEN, "Datum file %s has a bad line: %.60s", fn, line);
            return 1;
        }
        if (c->n == cap) {
            cap *= 2;
            c->x = (float *) realloc(c->x, sizeof(float) * cap);
            c->z = (float *) realloc(c->z, sizeof(float) * cap);
        }
        c->x[c->n] = x;
        c->z[c->n] = z;
        c->n++;
    }
    fclose(f);
    if (c->n == 0) {
        tp_free_curve(c);
        snprintf(err, TP_ERRLEN, "Datum file %s has no points", fn);
        return 1;
    }
    tp_sort_curve(c);
    return 0;
}

/* Linear interpolation in x; constant beyond the ends. */
static float tp_curve_at(const tp_curve *c, float x)
{
    int lo = 0, hi = c->n - 1;
    if (c->n == 1 || x <= c->x[0]) return c->z[0];
    if (x >= c->x[hi]) return c->z[hi];
    while (hi - lo > 1) {
        int mid = (lo + hi) / 2;
        if (c->x[mid] <= x) lo = mid;
        else hi = mid;
    }
    if (c->x[hi] == c->x[lo]) return c->z[lo];
    return c->z[lo] + (c->z[hi] - c->z[lo]) * (x - c->x[lo]) / (c->x[hi] - c->x[lo]);
}

/* ---------------------------------------------------------------- datum surfaces and statics */

/* A datum: flat at depth z, or the curve of an "x z" file. */
typedef struct {
    int variable;
    float z;
    tp_curve c;
} tp_datum;

static float tp_datum_at(const tp_datum *d, float x)
{
    return d->variable ? tp_curve_at(&d->c, x) : d->z;
}

/* Flat datum at z when fn is NULL, else the datum file fn. */
static int tp_datum_init(tp_datum *d, const char *fn, float z, char *err)
{
    memset(d, 0, sizeof(*d));
    d->z = z;
    if (fn == NULL) return 0;
    d->variable = 1;
    return tp_read_curve(fn, &d->c, err);
}

static void tp_datum_free(tp_datum *d)
{
    if (d->variable) tp_free_curve(&d->c);
    d->variable = 0;
}

/*
 * Static of a station at (x, zs) in seconds: minus the vertical travel time through the model
 * from the station to the intermediate datum zi, plus the time from zi to the final datum zf
 * at the replacement velocity rpvel (none when rpvel <= 0 or zi == zf). A positive static
 * delays the trace. Returns NAN when the model has a velocity <= 0 on the way.
 */
static double tp_station_static(const tp_model *m, float x, float zs, float zi, float zf,
                                float rpvel, float vmin)
{
    double tw = tp_vertical_time(m, x, zs, zi, vmin);
    double te = (rpvel > 0 && zi != zf) ? (zi - zf) / rpvel : 0;
    return -tw + te;
}

#endif
