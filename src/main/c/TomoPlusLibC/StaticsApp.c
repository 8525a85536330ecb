/*
 * Natives of com.torvatec.tomoplus.statics.StaticsApp (tomostatics).
 *
 * Statics are computed per station (the unique shots and receivers of the geometry .tt) in the
 * depth coordinates of the .tt and .mdl (z down): minus the travel time through the velocity
 * model from the station down to the intermediate datum, plus the time from the intermediate
 * datum to the final datum at the replacement velocity. For a constant-velocity layer of
 * thickness h above the datum the weathering part is h / v.
 * Output .sts: "ns nr", then rows "id x z static d1 d2" with d1, d2 the intermediate and final
 * datum elevations (-z); the static in ms (time unit 0) or s.
 *
 * The error message is shared with StaticsDown (the Java side shows StaticsApp's).
 * convert and ExportAramcoUTM have no caller that runs and are not implemented.
 */
#include "tp_common.h"

char tp_statics_err[TP_ERRLEN] = "";
#define sa_err tp_statics_err

JNIEXPORT jstring JNICALL Java_com_torvatec_tomoplus_statics_StaticsApp_getErrorMessage
    (JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, sa_err);
}

/* Vertical-ray statics of every station; 0 ok. */
static int sa_vertical(JNIEnv *env, jobject obj, const tp_model *m, tp_sta *st, int n,
                       const tp_datum *di, const tp_datum *df, float rpvel, float scale,
                       int done, int total)
{
    int i;
    for (i = 0; i < n; i++) {
        float zi = tp_datum_at(di, st[i].x), zf = tp_datum_at(df, st[i].x);
        double s = tp_station_static(m, st[i].x, st[i].z, zi, zf, rpvel, 0);
        if (isnan(s)) {
            snprintf(sa_err, TP_ERRLEN, "The model has a velocity <= 0 below station %d at x %g",
                     st[i].id, st[i].x);
            return 1;
        }
        st[i].t = (float) (s * scale);
        st[i].d1 = 0.0f - zi;
        st[i].d2 = 0.0f - zf;
        tp_call2(env, obj, "iterationComplete", done + i + 1, total);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_statics_StaticsApp_run
    (JNIEnv *env, jobject obj, jstring jmodel, jstring jgeom, jint datumType, jfloat depth,
     jstring jdatum, jstring jout, jint fileFormat, jfloat zele, jfloat rpvel, jstring jfinal,
     jint timeUnit)
{
    char *fmodel = tp_jstr(env, jmodel), *fgeom = tp_jstr(env, jgeom);
    char *fdatum = tp_jstr(env, jdatum), *fout = tp_jstr(env, jout), *ffinal = tp_jstr(env, jfinal);
    tp_model m;
    tp_tt tt;
    tp_datum di, df;
    tp_sta *s = NULL, *r = NULL;
    int ns = 0, nr = 0, ret = 1;
    float scale = timeUnit == 0 ? 1000.0f : 1.0f;

    sa_err[0] = 0;
    memset(&m, 0, sizeof(m));
    memset(&tt, 0, sizeof(tt));
    memset(&di, 0, sizeof(di));
    memset(&df, 0, sizeof(df));
    if (!(rpvel > 0)) {
        snprintf(sa_err, TP_ERRLEN, "The replacement velocity must be positive (%g).", rpvel);
        goto done;
    }
    if (datumType == 1 && fdatum == NULL) {
        snprintf(sa_err, TP_ERRLEN, "The variable intermediate datum file is not given.");
        goto done;
    }
    if (tp_read_model(fmodel, &m, sa_err) != 0) goto done;
    if (tp_read_tt(fgeom, &tt, sa_err) != 0) goto done;
    if (tp_datum_init(&di, datumType == 1 ? fdatum : NULL, depth, sa_err) != 0) goto done;
    if (tp_datum_init(&df, ffinal, zele, sa_err) != 0) goto done;
    tp_stations(&tt, &s, &ns, &r, &nr);
    if (sa_vertical(env, obj, &m, s, ns, &di, &df, rpvel, scale, 0, ns + nr) != 0) goto done;
    if (sa_vertical(env, obj, &m, r, nr, &di, &df, rpvel, scale, ns, ns + nr) != 0) goto done;
    ret = tp_write_sts(fout, s, ns, r, nr, sa_err);
done:
    free(s);
    free(r);
    free(m.v);
    tp_free_tt(&tt);
    tp_datum_free(&di);
    tp_datum_free(&df);
    free(fmodel);
    free(fgeom);
    free(fdatum);
    free(fout);
    free(ffinal);
    return ret;
}

/* ------------------------------------------------------------ wave paths (runStaticsWave) */

/* binary heap of node indices keyed by time */
typedef struct {
    int *a, n;
    const double *key;
    int *pos;
} sa_heap;

static void sa_swap(sa_heap *h, int i, int j)
{
    int t = h->a[i];
    h->a[i] = h->a[j];
    h->a[j] = t;
    h->pos[h->a[i]] = i;
    h->pos[h->a[j]] = j;
}

static void sa_up(sa_heap *h, int i)
{
    while (i > 0 && h->key[h->a[(i - 1) / 2]] > h->key[h->a[i]]) {
        sa_swap(h, i, (i - 1) / 2);
        i = (i - 1) / 2;
    }
}

static void sa_down(sa_heap *h, int i)
{
    for (;;) {
        int l = 2 * i + 1, b = i;
        if (l < h->n && h->key[h->a[l]] < h->key[h->a[b]]) b = l;
        if (l + 1 < h->n && h->key[h->a[l + 1]] < h->key[h->a[b]]) b = l + 1;
        if (b == i) return;
        sa_swap(h, i, b);
        i = b;
    }
}

static void sa_push(sa_heap *h, int node)
{
    if (h->pos[node] >= 0) {
        sa_up(h, h->pos[node]);
        return;
    }
    h->a[h->n] = node;
    h->pos[node] = h->n++;
    sa_up(h, h->n - 1);
}

static int sa_pop(sa_heap *h)
{
    int top = h->a[0];
    h->pos[top] = -1;
    h->n--;
    if (h->n > 0) {
        h->a[0] = h->a[h->n];
        h->pos[h->a[0]] = 0;
        sa_down(h, 0);
    }
    return top;
}

/*
 * First-arrival (shortest path) time from the station (x, zs) down to the flat datum zd on
 * the grid of cell centres, 16 neighbours per node, edge time = length * mean slowness.
 * The path (station, nodes, datum point) goes into px/pz (at most maxp points).
 * Returns the time, or NAN on a velocity <= 0.
 */
static double sa_wave_time(const tp_model *m, float x, float zs, float zd, double *tm, int *pred,
                           sa_heap *h, float *px, float *pz, int maxp, int *np)
{
    static const int off[16][2] = {{1,0},{-1,0},{0,1},{0,-1},{1,1},{1,-1},{-1,1},{-1,-1},
                                   {1,2},{1,-2},{-1,2},{-1,-2},{2,1},{2,-1},{-2,1},{-2,-1}};
    int nx = m->nx, nz = m->nz, ncell = nx * nz, i, k;
    int sx = (int) floor((x - m->x0) / m->dx), sz = (int) floor((zs - m->z0) / m->dz);
    int best = -1, *touched, nt = 0;
    double bestT = INFINITY;

    *np = 0;
    if (sx < 0) sx = 0;
    if (sx >= nx) sx = nx - 1;
    if (sz < 0) sz = 0;
    if (sz >= nz) sz = nz - 1;
    touched = (int *) malloc(sizeof(int) * ncell);
    {
        int s0 = nx * sz + sx;
        float v = m->v[s0];
        double cx = m->x0 + (sx + 0.5) * m->dx, cz = m->z0 + (sz + 0.5) * m->dz;
        if (!(v > 0)) { free(touched); return NAN; }
        if (cz >= zd) {
            /* the datum is inside the station's cell: straight down */
            free(touched);
            px[0] = x; pz[0] = zs; px[1] = x; pz[1] = zd; *np = 2;
            return (zd - zs) / v;
        }
        tm[s0] = hypot(cx - x, cz - zs) / v;
        pred[s0] = -1;
        touched[nt++] = s0;
        sa_push(h, s0);
    }
    while (h->n > 0) {
        int u = sa_pop(h), ux = u % nx, uz = u / nx;
        double cz = m->z0 + (uz + 0.5) * m->dz, su = 1.0 / m->v[u];
        if (tm[u] >= bestT) break;
        /* the datum lies in the next row down: finish vertically */
        if (cz + m->dz > zd) {
            double t = tm[u] + (zd - cz) * su;
            if (t < bestT) { bestT = t; best = u; }
            continue;
        }
        for (k = 0; k < 16; k++) {
            int vx = ux + off[k][0], vz = uz + off[k][1], w;
            double len, t;
            if (vx < 0 || vx >= nx || vz < 0 || vz >= nz) continue;
            w = nx * vz + vx;
            if (!(m->v[w] > 0)) continue;
            len = hypot(off[k][0] * m->dx, off[k][1] * m->dz);
            t = tm[u] + len * 0.5 * (su + 1.0 / m->v[w]);
            if (t < tm[w]) {
                if (isinf(tm[w])) touched[nt++] = w;
                tm[w] = t;
                pred[w] = u;
                sa_push(h, w);
            }
        }
    }
    /* path back from the best node */
    if (best >= 0) {
        int cnt = 0, u;
        for (u = best; u >= 0; u = pred[u]) cnt++;
        if (cnt + 2 <= maxp) {
            px[0] = x; pz[0] = zs;
            i = cnt;
            for (u = best; u >= 0; u = pred[u], i--) {
                px[i] = m->x0 + (u % nx + 0.5) * m->dx;
                pz[i] = m->z0 + (u / nx + 0.5) * m->dz;
            }
            px[cnt + 1] = px[cnt];
            pz[cnt + 1] = zd;
            *np = cnt + 2;
        }
    }
    /* reset the work arrays for the next station */
    for (i = 0; i < nt; i++) {
        tm[touched[i]] = INFINITY;
        h->pos[touched[i]] = -1;
    }
    h->n = 0;
    free(touched);
    return best >= 0 ? bestT : NAN;
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_statics_StaticsApp_runStaticsWave
    (JNIEnv *env, jobject obj, jstring jmodel, jstring jgeom, jstring jout, jstring jray,
     jfloat depth, jfloat zele, jfloat rpvel)
{
    char *fmodel = tp_jstr(env, jmodel), *fgeom = tp_jstr(env, jgeom);
    char *fout = tp_jstr(env, jout), *fray = tp_jstr(env, jray);
    tp_model m;
    tp_tt tt;
    tp_sta *st[2] = {NULL, NULL};
    int n[2] = {0, 0}, ret = 1, k, i, ncell, maxp;
    double *tm = NULL;
    int *pred = NULL;
    sa_heap h;
    float *px = NULL, *pz = NULL;
    FILE *ray = NULL;

    sa_err[0] = 0;
    memset(&m, 0, sizeof(m));
    memset(&tt, 0, sizeof(tt));
    memset(&h, 0, sizeof(h));
    if (!(rpvel > 0)) {
        snprintf(sa_err, TP_ERRLEN, "The replacement velocity must be positive (%g).", rpvel);
        goto done;
    }
    if (tp_read_model(fmodel, &m, sa_err) != 0) goto done;
    if (tp_read_tt(fgeom, &tt, sa_err) != 0) goto done;
    tp_stations(&tt, &st[0], &n[0], &st[1], &n[1]);
    ncell = m.nx * m.nz;
    maxp = ncell + 2;
    tm = (double *) malloc(sizeof(double) * ncell);
    pred = (int *) malloc(sizeof(int) * ncell);
    h.a = (int *) malloc(sizeof(int) * ncell);
    h.pos = (int *) malloc(sizeof(int) * ncell);
    h.key = tm;
    px = (float *) malloc(sizeof(float) * maxp);
    pz = (float *) malloc(sizeof(float) * maxp);
    for (i = 0; i < ncell; i++) {
        tm[i] = INFINITY;
        h.pos[i] = -1;
    }
    if (fray != NULL) {
        ray = fopen(fray, "w");
        if (ray == NULL) {
            snprintf(sa_err, TP_ERRLEN, "Can not create ray path file %s", fray);
            goto done;
        }
        fprintf(ray, "%d %d\n", n[0] + n[1], m.iunit);
    }
    for (k = 0; k < 2; k++) {
        for (i = 0; i < n[k]; i++) {
            tp_sta *p = &st[k][i];
            double tw;
            int np = 0, j;
            if (depth >= p->z) {
                tw = sa_wave_time(&m, p->x, p->z, depth, tm, pred, &h, px, pz, maxp, &np);
            } else {
                /* datum above the station: no ray to trace, vertical through the model */
                tw = tp_vertical_time(&m, p->x, p->z, depth, 0);
                px[0] = px[1] = p->x; pz[0] = p->z; pz[1] = depth; np = 2;
            }
            if (isnan(tw)) {
                snprintf(sa_err, TP_ERRLEN, "No wave path from station %d at x %g to the datum "
                         "(velocity <= 0 in the model)", p->id, p->x);
                goto done;
            }
            p->t = (float) (1000.0 * (-tw + (depth - zele) / rpvel));
            p->d1 = 0.0f - depth;
            p->d2 = 0.0f - zele;
            if (ray != NULL) {
                fprintf(ray, "%d\n", np);
                for (j = 0; j < np; j++) fprintf(ray, "%g %g\n", px[j], pz[j]);
            }
            tp_call2(env, obj, "iterationComplete", (k ? n[0] : 0) + i + 1, n[0] + n[1]);
        }
    }
    if (ray != NULL) {
        if (fclose(ray) != 0) {
            ray = NULL;
            snprintf(sa_err, TP_ERRLEN, "Error writing ray path file %s", fray);
            goto done;
        }
        ray = NULL;
    }
    ret = tp_write_sts(fout, st[0], n[0], st[1], n[1], sa_err);
done:
    if (ray != NULL) fclose(ray);
    free(st[0]);
    free(st[1]);
    free(tm);
    free(pred);
    free(h.a);
    free(h.pos);
    free(px);
    free(pz);
    free(m.v);
    tp_free_tt(&tt);
    free(fmodel);
    free(fgeom);
    free(fout);
    free(fray);
    return ret;
}

/* ------------------------------------------------------------ runTopo */

/*
 * Variable datum at depth below the topography: at each station x of the geometry (shots and
 * receivers, equal x merged) z = station z + depth, kept inside the model's depth range;
 * smoothing 1 applies a 5-point running mean. Writes "x z" lines.
 */
JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_statics_StaticsApp_runTopo
    (JNIEnv *env, jclass cls, jstring jmodel, jstring jgeom, jfloat depth, jint smoothing,
     jstring jout)
{
    char *fmodel = tp_jstr(env, jmodel), *fgeom = tp_jstr(env, jgeom), *fout = tp_jstr(env, jout);
    tp_model m;
    tp_tt tt;
    tp_sta *s = NULL, *r = NULL, *all = NULL;
    float *px = NULL, *pz = NULL, *sm = NULL;
    int ns = 0, nr = 0, n = 0, i, j, ret = 1;
    FILE *f;

    sa_err[0] = 0;
    memset(&m, 0, sizeof(m));
    memset(&tt, 0, sizeof(tt));
    if (tp_read_model(fmodel, &m, sa_err) != 0) goto done;
    if (tp_read_tt(fgeom, &tt, sa_err) != 0) goto done;
    tp_stations(&tt, &s, &ns, &r, &nr);
    if (ns + nr == 0) {
        snprintf(sa_err, TP_ERRLEN, "The geometry file %s has no station.", fgeom);
        goto done;
    }
    all = (tp_sta *) malloc(sizeof(tp_sta) * (ns + nr));
    memcpy(all, s, sizeof(tp_sta) * ns);
    memcpy(all + ns, r, sizeof(tp_sta) * nr);
    qsort(all, ns + nr, sizeof(tp_sta), tp_cmp_sta);
    px = (float *) malloc(sizeof(float) * (ns + nr));
    pz = (float *) malloc(sizeof(float) * (ns + nr));
    sm = (float *) malloc(sizeof(float) * (ns + nr));
    for (i = 0; i < ns + nr; i = j) {
        double zsum = 0;
        for (j = i; j < ns + nr && all[j].x == all[i].x; j++) zsum += all[j].z;
        px[n] = all[i].x;
        pz[n] = (float) (zsum / (j - i)) + depth;
        n++;
    }
    if (smoothing == 1 && n > 2) {
        for (i = 0; i < n; i++) {
            double sum = 0;
            int c = 0;
            for (j = i - 2; j <= i + 2; j++)
                if (j >= 0 && j < n) { sum += pz[j]; c++; }
            sm[i] = (float) (sum / c);
        }
        memcpy(pz, sm, sizeof(float) * n);
    }
    if (fout == NULL || (f = fopen(fout, "w")) == NULL) {
        snprintf(sa_err, TP_ERRLEN, "Can not create datum file %s", fout ? fout : "(null)");
        goto done;
    }
    for (i = 0; i < n; i++) {
        float z = pz[i];
        if (z < m.z0) z = m.z0;
        if (z > m.z0 + m.nz * m.dz) z = m.z0 + m.nz * m.dz;
        fprintf(f, "%g %g\n", px[i], z);
    }
    ret = fclose(f) != 0;
    if (ret) snprintf(sa_err, TP_ERRLEN, "Error writing datum file %s", fout);
done:
    free(s);
    free(r);
    free(all);
    free(px);
    free(pz);
    free(sm);
    free(m.v);
    tp_free_tt(&tt);
    free(fmodel);
    free(fgeom);
    free(fout);
    return ret;
}

/* ------------------------------------------------------------ smoothTopo */

/*
 * Smooths an "x z" datum file (as runTopo writes it) into another: the x range is cut into
 * 10 (smoothing 0) or 20 (smoothing 1) equal sections, each section's points give one control
 * point (their mean x, mean z), and every input x gets the control curve, linear between the
 * control points and along the end segments beyond them. The dialog calls 20-point the less
 * smooth, so the number is of control points, not a window width: fewer means smoother.
 * A straight datum stays as it is. Writes "x z" lines at the input's x.
 */
JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_statics_StaticsApp_smoothTopo
    (JNIEnv *env, jclass cls, jstring jin, jint smoothing, jstring jout)
{
    char *fin = tp_jstr(env, jin), *fout = tp_jstr(env, jout);
    tp_curve d, c;
    double *sx = NULL, *sz = NULL;
    int *cnt = NULL, ns = smoothing == 1 ? 20 : 10, i, k, ret = 1;
    float w;
    FILE *f;

    sa_err[0] = 0;
    memset(&c, 0, sizeof(c));
    if (tp_read_curve(fin, &d, sa_err) != 0) goto done;
    sx = (double *) calloc(ns, sizeof(double));
    sz = (double *) calloc(ns, sizeof(double));
    cnt = (int *) calloc(ns, sizeof(int));
    w = (d.x[d.n - 1] - d.x[0]) / ns;
    for (i = 0; i < d.n; i++) {
        k = w > 0 ? (int) ((d.x[i] - d.x[0]) / w) : 0;
        if (k >= ns) k = ns - 1;
        sx[k] += d.x[i];
        sz[k] += d.z[i];
        cnt[k]++;
    }
    /* control points, with room for the two ends */
    c.x = (float *) malloc(sizeof(float) * (ns + 2));
    c.z = (float *) malloc(sizeof(float) * (ns + 2));
    c.n = 1;
    for (k = 0; k < ns; k++)
        if (cnt[k] > 0) {
            c.x[c.n] = (float) (sx[k] / cnt[k]);
            c.z[c.n] = (float) (sz[k] / cnt[k]);
            c.n++;
        }
    /* the end segments carried out to the first and last x */
    c.x[0] = d.x[0];
    c.z[0] = c.z[1];
    c.x[c.n] = d.x[d.n - 1];
    c.z[c.n] = c.z[c.n - 1];
    if (c.n > 2) {
        c.z[0] = c.z[1] + (c.z[2] - c.z[1]) * (c.x[0] - c.x[1]) / (c.x[2] - c.x[1]);
        c.z[c.n] = c.z[c.n - 1] + (c.z[c.n - 1] - c.z[c.n - 2]) * (c.x[c.n] - c.x[c.n - 1]) /
                   (c.x[c.n - 1] - c.x[c.n - 2]);
    }
    c.n++;
    if (fout == NULL || (f = fopen(fout, "w")) == NULL) {
        snprintf(sa_err, TP_ERRLEN, "Can not create datum file %s", fout ? fout : "(null)");
        goto done;
    }
    for (i = 0; i < d.n; i++) fprintf(f, "%g %g\n", d.x[i], tp_curve_at(&c, d.x[i]));
    ret = fclose(f) != 0;
    if (ret) snprintf(sa_err, TP_ERRLEN, "Error writing datum file %s", fout);
done:
    tp_free_curve(&d);
    tp_free_curve(&c);
    free(sx);
    free(sz);
    free(cnt);
    free(fin);
    free(fout);
    return ret;
}

/* ------------------------------------------------------------ calculate (delay-time statics) */

/*
 * Input: the depth-velocity layer file of the delay-time analysis (gui.util.DelayTime):
 * "nInterfaces flag", "xmin zmin xmax zmax", then per interface "np" and np lines "x z v"
 * (the surface first; v is the velocity below the interface). Stations are the surface points.
 * The static of each is minus the vertical time through the layers from the surface to the
 * intermediate datum (depth, or the datum file when izflg is 1) plus the time from there to
 * the final datum zele at the replacement velocity, in ms. The .sts gets the surface points as
 * both shot and receiver rows (station statics serve both).
 */
JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_statics_StaticsApp_calculate
    (JNIEnv *env, jclass cls, jstring jvel, jstring jout, jstring jdatum, jfloat depth,
     jint izflg, jfloat zele, jfloat rpvel)
{
    char *fvel = tp_jstr(env, jvel), *fout = tp_jstr(env, jout), *fdatum = tp_jstr(env, jdatum);
    FILE *f = NULL;
    int nif = 0, flag, k, i, ret = 1;
    float bx0, bz0, bx1, bz1;
    tp_curve *zc = NULL, *vc = NULL;
    tp_datum di;
    tp_sta *st = NULL;

    sa_err[0] = 0;
    memset(&di, 0, sizeof(di));
    if (!(rpvel > 0)) {
        snprintf(sa_err, TP_ERRLEN, "The replacement velocity must be positive (%g).", rpvel);
        goto done;
    }
    if (fvel == NULL || (f = fopen(fvel, "r")) == NULL) {
        snprintf(sa_err, TP_ERRLEN, "Can not open depth-velocity file %s", fvel ? fvel : "(null)");
        goto done;
    }
    if (fscanf(f, "%d %d %f %f %f %f", &nif, &flag, &bx0, &bz0, &bx1, &bz1) != 6 || nif < 1) {
        snprintf(sa_err, TP_ERRLEN, "Depth-velocity file %s has a bad header", fvel);
        goto done;
    }
    zc = (tp_curve *) calloc(nif, sizeof(tp_curve));
    vc = (tp_curve *) calloc(nif, sizeof(tp_curve));
    for (k = 0; k < nif; k++) {
        int np;
        if (fscanf(f, "%d", &np) != 1 || np < 1) {
            snprintf(sa_err, TP_ERRLEN, "Depth-velocity file %s: interface %d has no points",
                     fvel, k + 1);
            goto done;
        }
        zc[k].n = vc[k].n = np;
        zc[k].x = (float *) malloc(sizeof(float) * np);
        zc[k].z = (float *) malloc(sizeof(float) * np);
        vc[k].x = (float *) malloc(sizeof(float) * np);
        vc[k].z = (float *) malloc(sizeof(float) * np);
        for (i = 0; i < np; i++) {
            if (fscanf(f, "%f %f %f", &zc[k].x[i], &zc[k].z[i], &vc[k].z[i]) != 3) {
                snprintf(sa_err, TP_ERRLEN, "Depth-velocity file %s: interface %d point %d is bad",
                         fvel, k + 1, i + 1);
                goto done;
            }
            vc[k].x[i] = zc[k].x[i];
        }
        tp_sort_curve(&zc[k]);
        tp_sort_curve(&vc[k]);
    }
    if (izflg == 1 && fdatum == NULL) {
        snprintf(sa_err, TP_ERRLEN, "The variable datum file is not given.");
        goto done;
    }
    if (tp_datum_init(&di, izflg == 1 ? fdatum : NULL, depth, sa_err) != 0) goto done;
    st = (tp_sta *) calloc(zc[0].n, sizeof(tp_sta));
    for (i = 0; i < zc[0].n; i++) {
        float x = zc[0].x[i], zs = zc[0].z[i], zi = tp_datum_at(&di, x);
        double a = zs < zi ? zs : zi, b = zs < zi ? zi : zs, t = 0;
        /* integrate 1/v over [a, b]: layer k spans interface k .. interface k+1 */
        for (k = 0; k < nif; k++) {
            double top = tp_curve_at(&zc[k], x);
            double bot = k + 1 < nif ? tp_curve_at(&zc[k + 1], x) : INFINITY;
            double v = tp_curve_at(&vc[k], x);
            double lo = a > top ? a : top, hi = b < bot ? b : bot;
            if (k == 0 && a < top) lo = a;      /* above the surface: surface velocity */
            if (hi <= lo) continue;
            if (!(v > 0)) {
                snprintf(sa_err, TP_ERRLEN, "Layer %d has velocity %g at x %g", k + 1, v, x);
                goto done;
            }
            t += (hi - lo) / v;
        }
        if (zi < zs) t = -t;
        st[i].id = i + 1;
        st[i].x = x;
        st[i].z = zs;
        st[i].t = (float) (1000.0 * (-t + (zi - zele) / rpvel));
        st[i].d1 = 0.0f - zi;
        st[i].d2 = 0.0f - zele;
    }
    ret = tp_write_sts(fout, st, zc[0].n, st, zc[0].n, sa_err);
done:
    if (f != NULL) fclose(f);
    if (zc != NULL) {
        for (k = 0; k < nif; k++) {
            tp_free_curve(&zc[k]);
            tp_free_curve(&vc[k]);
        }
    }
    free(zc);
    free(vc);
    free(st);
    tp_datum_free(&di);
    free(fvel);
    free(fout);
    free(fdatum);
    return ret;
}

/* ------------------------------------------------------------ save (datum depth file) */

/*
 * Called as save(grid .mdl, OUT datum file, np, x[], z[]): writes the datum picked through
 * the points (linear between them, constant beyond) at every column centre of the grid, as
 * "x z" lines.
 */
JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_statics_StaticsApp_save
    (JNIEnv *env, jclass cls, jstring jgrid, jstring jout, jint np, jfloatArray jx, jfloatArray jz)
{
    char *fgrid = tp_jstr(env, jgrid), *fout = tp_jstr(env, jout);
    tp_model m;
    tp_curve c;
    FILE *f;
    int i, ret = 1;

    sa_err[0] = 0;
    memset(&m, 0, sizeof(m));
    memset(&c, 0, sizeof(c));
    if (np < 1 || jx == NULL || jz == NULL || (*env)->GetArrayLength(env, jx) < np ||
        (*env)->GetArrayLength(env, jz) < np) {
        snprintf(sa_err, TP_ERRLEN, "No datum point to save.");
        goto done;
    }
    if (tp_read_model(fgrid, &m, sa_err) != 0) goto done;
    c.n = np;
    c.x = (float *) malloc(sizeof(float) * np);
    c.z = (float *) malloc(sizeof(float) * np);
    (*env)->GetFloatArrayRegion(env, jx, 0, np, c.x);
    (*env)->GetFloatArrayRegion(env, jz, 0, np, c.z);
    tp_sort_curve(&c);
    if (fout == NULL || (f = fopen(fout, "w")) == NULL) {
        snprintf(sa_err, TP_ERRLEN, "Can not create datum file %s", fout ? fout : "(null)");
        goto done;
    }
    for (i = 0; i < m.nx; i++) {
        float x = m.x0 + (i + 0.5f) * m.dx;
        fprintf(f, "%g %g\n", x, tp_curve_at(&c, x));
    }
    ret = fclose(f) != 0;
    if (ret) snprintf(sa_err, TP_ERRLEN, "Error writing datum file %s", fout);
done:
    tp_free_curve(&c);
    free(m.v);
    free(fgrid);
    free(fout);
    return ret;
}
