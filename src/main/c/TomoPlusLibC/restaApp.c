/*
 * Natives of com.torvatec.tomoplus.statics.restaApp: refraction residual statics.
 *
 * The picks of the .tt with min <= |offset| <= max (no upper bound when max <= 0), corrected by
 * the input tomostatics (.sts, ms, t + shot static + receiver static; optional), are fitted
 * surface-consistently as t = a(shot) + b(receiver) + |offset| * p by alternating least squares
 * (numIter passes). The residual static of a station is minus its delay term less the running
 * mean of the delay terms over a window of smooth * spacing in x (all stations of its kind when
 * smooth <= 1 or spacing <= 0), in ms. Output .sts rows: id x z residual d1 d2 (d1, d2 taken
 * from the input statics when it has the station, else -z).
 *
 * run (data-based): p = 1 / refractor velocity, separate receiver and shot smoothing.
 * runmodel (model-based): p is fitted too; called as runmodel(tt, sts, out, numIter,
 * spacing, minOffset, maxOffset, smooth), the declared parameter names do not match.
 * Progress: iterationComplete(it, numIter), residualStatics(i, n, 1 receivers / 2 shots).
 * run2 has no caller that runs and is not implemented.
 */
#include "tp_common.h"

static char ra_err[TP_ERRLEN] = "";

JNIEXPORT jstring JNICALL Java_com_torvatec_tomoplus_statics_restaApp_getErrorMessage
    (JNIEnv *env, jobject obj)
{
    return (*env)->NewStringUTF(env, ra_err);
}

typedef struct {
    int is, ir;         /* shot and receiver station index */
    double off, t;
} ra_pick;

static int ra_find(const tp_sta *a, int n, int id)
{
    int i;
    for (i = 0; i < n; i++)
        if (a[i].id == id) return i;
    return -1;
}

/* residual = -(d - running mean of d within |x - xi| <= half); d undefined where cnt == 0 */
static void ra_residual(tp_sta *st, int n, const double *d, const int *cnt, int smooth,
                        float spacing)
{
    int i, j;
    double half = (smooth > 1 && spacing > 0) ? 0.5 * smooth * spacing : INFINITY;
    for (i = 0; i < n; i++) {
        double sum = 0;
        int c = 0;
        if (cnt[i] == 0) {
            st[i].t = 0;
            continue;
        }
        for (j = 0; j < n; j++) {
            if (cnt[j] == 0 || fabs(st[j].x - st[i].x) > half + 1e-6) continue;
            sum += d[j];
            c++;
        }
        st[i].t = (float) (1000.0 * (sum / c - d[i]));
    }
}

static int ra_solve(JNIEnv *env, jobject obj, jstring jtt, jstring jsts, jstring jout,
                    int numIter, double p, int fitP, float offMin, float offMax,
                    float recSpc, float shtSpc, int recSmooth, int shtSmooth)
{
    char *ftt = tp_jstr(env, jtt), *fsts = tp_jstr(env, jsts), *fout = tp_jstr(env, jout);
    tp_tt tt;
    tp_sta *s = NULL, *r = NULL, *ts = NULL, *tr = NULL;
    int ns = 0, nr = 0, tns = 0, tnr = 0, np = 0, i, j, k, it, ret = 1;
    ra_pick *pk = NULL;
    double *a = NULL, *b = NULL;
    int *ca = NULL, *cb = NULL;

    ra_err[0] = 0;
    memset(&tt, 0, sizeof(tt));
    if (tp_read_tt(ftt, &tt, ra_err) != 0) goto done;
    if (fsts != NULL && tp_read_sts(fsts, &ts, &tns, &tr, &tnr, ra_err) != 0) goto done;
    tp_stations(&tt, &s, &ns, &r, &nr);
    pk = (ra_pick *) malloc(sizeof(ra_pick) * (tp_tt_count(&tt) + 1));
    for (i = 0; i < tt.ns; i++) {
        int is = ra_find(s, ns, tt.s[i].id);
        int ks = ts != NULL ? ra_find(ts, tns, tt.s[i].id) : -1;
        for (j = 0; j < tt.s[i].nr; j++) {
            const tp_rec *rc = &tt.s[i].r[j];
            double off = fabs(rc->x - tt.s[i].x), t = rc->t;
            int kr;
            if (off < offMin || (offMax > 0 && off > offMax) || t <= 0) continue;
            kr = tr != NULL ? ra_find(tr, tnr, rc->id) : -1;
            if (ks >= 0) t += ts[ks].t / 1000.0;
            if (kr >= 0) t += tr[kr].t / 1000.0;
            pk[np].is = is;
            pk[np].ir = ra_find(r, nr, rc->id);
            pk[np].off = off;
            pk[np].t = t;
            np++;
        }
    }
    if (np == 0) {
        snprintf(ra_err, TP_ERRLEN, "No pick with an offset between %g and %g.", offMin, offMax);
        goto done;
    }
    a = (double *) calloc(ns + 1, sizeof(double));
    b = (double *) calloc(nr + 1, sizeof(double));
    ca = (int *) calloc(ns + 1, sizeof(int));
    cb = (int *) calloc(nr + 1, sizeof(int));
    for (k = 0; k < np; k++) {
        ca[pk[k].is]++;
        cb[pk[k].ir]++;
    }
    if (numIter < 1) numIter = 1;
    for (it = 0; it < numIter; it++) {
        double *sum = (double *) calloc((ns > nr ? ns : nr) + 1, sizeof(double));
        for (k = 0; k < np; k++) sum[pk[k].is] += pk[k].t - b[pk[k].ir] - p * pk[k].off;
        for (i = 0; i < ns; i++) {
            if (ca[i] > 0) a[i] = sum[i] / ca[i];
            tp_call3(env, obj, "residualStatics", i + 1, ns, 2);
        }
        memset(sum, 0, sizeof(double) * ((ns > nr ? ns : nr) + 1));
        for (k = 0; k < np; k++) sum[pk[k].ir] += pk[k].t - a[pk[k].is] - p * pk[k].off;
        for (i = 0; i < nr; i++) {
            if (cb[i] > 0) b[i] = sum[i] / cb[i];
            tp_call3(env, obj, "residualStatics", i + 1, nr, 1);
        }
        free(sum);
        if (fitP) {
            double num = 0, den = 0;
            for (k = 0; k < np; k++) {
                num += pk[k].off * (pk[k].t - a[pk[k].is] - b[pk[k].ir]);
                den += pk[k].off * pk[k].off;
            }
            if (den > 0) p = num / den;
        }
        tp_call2(env, obj, "iterationComplete", it + 1, numIter);
    }
    ra_residual(s, ns, a, ca, shtSmooth, shtSpc);
    ra_residual(r, nr, b, cb, recSmooth, recSpc);
    for (i = 0; i < ns; i++) {
        int q = ts != NULL ? ra_find(ts, tns, s[i].id) : -1;
        s[i].d1 = q >= 0 ? ts[q].d1 : 0.0f - s[i].z;
        s[i].d2 = q >= 0 ? ts[q].d2 : 0.0f - s[i].z;
    }
    for (i = 0; i < nr; i++) {
        int q = tr != NULL ? ra_find(tr, tnr, r[i].id) : -1;
        r[i].d1 = q >= 0 ? tr[q].d1 : 0.0f - r[i].z;
        r[i].d2 = q >= 0 ? tr[q].d2 : 0.0f - r[i].z;
    }
    ret = tp_write_sts(fout, s, ns, r, nr, ra_err);
done:
    free(pk);
    free(a);
    free(b);
    free(ca);
    free(cb);
    free(s);
    free(r);
    free(ts);
    free(tr);
    tp_free_tt(&tt);
    free(ftt);
    free(fsts);
    free(fout);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_statics_restaApp_run
    (JNIEnv *env, jobject obj, jstring jtt, jstring jsts, jstring jout, jint numIter,
     jfloat refVelocity, jfloat offMin, jfloat offMax, jfloat recSpc, jfloat shtSpc,
     jint smooth, jint smooth2, jint type, jint consType)
{
    if (!(refVelocity > 0)) {
        snprintf(ra_err, TP_ERRLEN, "The refractor velocity must be positive (%g).", refVelocity);
        return 1;
    }
    return ra_solve(env, obj, jtt, jsts, jout, numIter, 1.0 / refVelocity, 0, offMin, offMax,
                    recSpc, shtSpc, smooth, smooth2);
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_statics_restaApp_runmodel
    (JNIEnv *env, jobject obj, jstring jtt, jstring jsts, jstring jout, jint numIter,
     jfloat spacing, jfloat offMin, jfloat offMax, jint smooth)
{
    return ra_solve(env, obj, jtt, jsts, jout, numIter, 0, 1, offMin, offMax, spacing, spacing,
                    smooth, smooth);
}
