/*
 * Natives of com.torvatec.tomoplus.statics.tomorefr: tomo-refraction statics.
 *
 * run(velocity .mdl, refraction .tt, full .tt, OUT .sts, OUT <refr>_fwd.tt, OUT <refr>_bwd.tt,
 *     minimum refraction velocity, intermediate datum type (1 flat at depth, 2 datum file),
 *     final datum type (1 flat at zele, 2 datum file), datum file, final datum file, depth,
 *     zele, replacement velocity, time unit (0 ms, else s)).
 *
 * Statics: for every shot and receiver of the full geometry, minus the vertical travel time
 * through the model from the station to the intermediate datum plus the time from there to the
 * final datum at the replacement velocity (as in the tomostatics).
 * _fwd.tt: the refraction geometry with the modelled head-wave times: the refractor below a
 * station is the first depth where the model reaches the minimum refraction velocity, its
 * velocity the model's there; t = delay(shot) + delay(receiver) + offset * mean refractor
 * slowness, delay = integral of sqrt(1/v^2 - 1/Vr^2) dz from the station to the refractor.
 * _bwd.tt: the refraction picks with the statics of their shot and receiver applied (s).
 * Progress: processComplete(i, n), first over the full-geometry stations (sorting), then over
 * the refraction shots (ray tracing). getStatus has no caller and is not implemented.
 */
#include "tp_common.h"

static char tr_err[TP_ERRLEN] = "";

JNIEXPORT jstring JNICALL Java_com_torvatec_tomoplus_statics_tomorefr_getErrorMessage
    (JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, tr_err);
}

/* refractor below (x, zs): depth *zr and velocity *vr; returns the delay time, NAN on v <= 0 */
static double tr_delay(const tp_model *m, float x, float zs, float vmin, double *zr, double *vr)
{
    int ix = (int) floor((x - m->x0) / m->dx), iz = (int) floor((zs - m->z0) / m->dz), k;
    double z = zs, d = 0, V;
    if (ix < 0) ix = 0;
    if (ix >= m->nx) ix = m->nx - 1;
    if (iz < 0) iz = 0;
    /* find the refractor */
    for (k = iz; k < m->nz && m->v[m->nx * k + ix] < vmin; k++) ;
    if (k < m->nz) {
        V = m->v[m->nx * k + ix];
        *zr = m->z0 + k * m->dz;
        if (*zr < zs) *zr = zs;
    } else {
        V = m->v[m->nx * (m->nz - 1) + ix];
        if (V < vmin) V = vmin;
        *zr = m->z0 + m->nz * m->dz;
    }
    *vr = V;
    if (!(V > 0)) return NAN;
    /* cell by cell down to the refractor */
    while (z < *zr - 1e-9) {
        int kz = (int) floor((z - m->z0) / m->dz + 1e-9);
        double next = m->z0 + (double) (kz + 1) * m->dz, v, q;
        if (kz < 0) next = m->z0;
        if (next > *zr) next = *zr;
        if (next <= z) next = *zr;
        v = tp_model_at(m, x, (float) (0.5 * (z + next)));
        if (!(v > 0)) return NAN;
        q = 1.0 / (v * v) - 1.0 / (V * V);
        if (q > 0) d += (next - z) * sqrt(q);
        z = next;
    }
    return d;
}

static double tr_static(const tp_model *m, float x, float zs, const tp_datum *di,
                        const tp_datum *df, float rpvel)
{
    float zi = tp_datum_at(di, x), zf = tp_datum_at(df, x);
    return tp_station_static(m, x, zs, zi, zf, rpvel, 0);
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_statics_tomorefr_run
    (JNIEnv *env, jobject obj, jstring jvel, jstring jtime, jstring jfull, jstring jout,
     jstring jfwd, jstring jbwd, jfloat minVelocity, jint type, jint type1, jstring jdatum,
     jstring jdatumF, jfloat depth, jfloat zele, jfloat rpvel, jint timeUnit)
{
    char *fvel = tp_jstr(env, jvel), *ftime = tp_jstr(env, jtime), *ffull = tp_jstr(env, jfull);
    char *fout = tp_jstr(env, jout), *ffwd = tp_jstr(env, jfwd), *fbwd = tp_jstr(env, jbwd);
    char *fdatum = tp_jstr(env, jdatum), *fdatumF = tp_jstr(env, jdatumF);
    tp_model m;
    tp_tt refr, full;
    tp_datum di, df;
    tp_sta *st[2] = {NULL, NULL};
    int n[2] = {0, 0}, i, j, k, ret = 1, total;
    float *fwd = NULL, *bwd = NULL;
    double scale = timeUnit == 0 ? 1000.0 : 1.0;

    tr_err[0] = 0;
    memset(&m, 0, sizeof(m));
    memset(&refr, 0, sizeof(refr));
    memset(&full, 0, sizeof(full));
    memset(&di, 0, sizeof(di));
    memset(&df, 0, sizeof(df));
    if (!(rpvel > 0)) {
        snprintf(tr_err, TP_ERRLEN, "The replacement velocity must be positive (%g).", rpvel);
        goto done;
    }
    if (!(minVelocity > 0)) {
        snprintf(tr_err, TP_ERRLEN, "The minimum refraction velocity must be positive (%g).",
                 minVelocity);
        goto done;
    }
    if ((type == 2 && fdatum == NULL) || (type1 == 2 && fdatumF == NULL)) {
        snprintf(tr_err, TP_ERRLEN, "The variable %s datum file is not given.",
                 type == 2 && fdatum == NULL ? "intermediate" : "final");
        goto done;
    }
    if (tp_read_model(fvel, &m, tr_err) != 0) goto done;
    if (tp_read_tt(ftime, &refr, tr_err) != 0) goto done;
    if (tp_read_tt(ffull, &full, tr_err) != 0) goto done;
    if (tp_datum_init(&di, type == 2 ? fdatum : NULL, depth, tr_err) != 0) goto done;
    if (tp_datum_init(&df, type1 == 2 ? fdatumF : NULL, zele, tr_err) != 0) goto done;

    /* statics of the full geometry */
    tp_stations(&full, &st[0], &n[0], &st[1], &n[1]);
    total = n[0] + n[1];
    for (k = 0; k < 2; k++) {
        for (i = 0; i < n[k]; i++) {
            tp_sta *p = &st[k][i];
            double s = tr_static(&m, p->x, p->z, &di, &df, rpvel);
            if (isnan(s)) {
                snprintf(tr_err, TP_ERRLEN, "The model has a velocity <= 0 below station %d "
                         "at x %g", p->id, p->x);
                goto done;
            }
            p->t = (float) (s * scale);
            p->d1 = 0.0f - tp_datum_at(&di, p->x);
            p->d2 = 0.0f - tp_datum_at(&df, p->x);
            tp_call2(env, obj, "processComplete", (k ? n[0] : 0) + i + 1, total);
        }
    }
    if (tp_write_sts(fout, st[0], n[0], st[1], n[1], tr_err) != 0) goto done;

    /* forward head-wave times and corrected picks of the refraction geometry */
    fwd = (float *) malloc(sizeof(float) * (tp_tt_count(&refr) + 1));
    bwd = (float *) malloc(sizeof(float) * (tp_tt_count(&refr) + 1));
    for (i = 0, k = 0; i < refr.ns; i++) {
        const tp_shot *s = &refr.s[i];
        double zrs, vrs, ds = tr_delay(&m, s->x, s->z, minVelocity, &zrs, &vrs);
        double ss = tr_static(&m, s->x, s->z, &di, &df, rpvel);
        for (j = 0; j < s->nr; j++, k++) {
            const tp_rec *rc = &s->r[j];
            double zrr, vrr, dr = tr_delay(&m, rc->x, rc->z, minVelocity, &zrr, &vrr);
            double sr = tr_static(&m, rc->x, rc->z, &di, &df, rpvel);
            if (isnan(ds) || isnan(dr) || isnan(ss) || isnan(sr)) {
                snprintf(tr_err, TP_ERRLEN, "The model has a velocity <= 0 under shot %d", s->id);
                goto done;
            }
            fwd[k] = (float) (ds + dr + fabs(rc->x - s->x) * 0.5 * (1.0 / vrs + 1.0 / vrr));
            bwd[k] = (float) (rc->t + ss + sr);
        }
        tp_call2(env, obj, "processComplete", i + 1, refr.ns);
    }
    if (tp_write_tt(ffwd, &refr, fwd, tr_err) != 0) goto done;
    ret = tp_write_tt(fbwd, &refr, bwd, tr_err);
done:
    free(fwd);
    free(bwd);
    free(st[0]);
    free(st[1]);
    free(m.v);
    tp_free_tt(&refr);
    tp_free_tt(&full);
    tp_datum_free(&di);
    tp_datum_free(&df);
    free(fvel);
    free(ftime);
    free(ffull);
    free(fout);
    free(ffwd);
    free(fbwd);
    free(fdatum);
    free(fdatumF);
    return ret;
}
