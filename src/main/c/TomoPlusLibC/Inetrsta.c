/*
 * Natives of com.torvatec.tomoplus.statics.Inetrsta: statics for the full geometry.
 * run(statics .sts, full geometry .tt, OUT .sts): every shot and receiver of the full geometry
 * takes the static (and datum columns) of the row with its ID in the input statics, or else the
 * linear interpolation in x between the input rows of its kind (constant beyond the ends).
 * getStatus has no caller and is not implemented.
 */
#include "tp_common.h"

static char is_err[TP_ERRLEN] = "";

JNIEXPORT jstring JNICALL Java_com_torvatec_tomoplus_statics_Inetrsta_getErrorMessage
    (JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, is_err);
}

/* fills p->t, d1, d2 from the rows a[0..n-1] (sorted by x) */
static void is_fill(tp_sta *p, const tp_sta *a, int n)
{
    int i, lo, hi;
    double w;
    for (i = 0; i < n; i++) {
        if (a[i].id == p->id) {
            p->t = a[i].t;
            p->d1 = a[i].d1;
            p->d2 = a[i].d2;
            return;
        }
    }
    if (p->x <= a[0].x || n == 1) { lo = hi = 0; w = 0; }
    else if (p->x >= a[n - 1].x) { lo = hi = n - 1; w = 0; }
    else {
        for (hi = 1; hi < n - 1 && a[hi].x < p->x; hi++) ;
        lo = hi - 1;
        w = a[hi].x > a[lo].x ? (p->x - a[lo].x) / (a[hi].x - a[lo].x) : 0;
    }
    p->t = (float) (a[lo].t + w * (a[hi].t - a[lo].t));
    p->d1 = (float) (a[lo].d1 + w * (a[hi].d1 - a[lo].d1));
    p->d2 = (float) (a[lo].d2 + w * (a[hi].d2 - a[lo].d2));
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_statics_Inetrsta_run
    (JNIEnv *env, jobject obj, jstring jsts, jstring jtt, jstring jout)
{
    char *fsts = tp_jstr(env, jsts), *ftt = tp_jstr(env, jtt), *fout = tp_jstr(env, jout);
    tp_sta *is = NULL, *ir = NULL, *s = NULL, *r = NULL;
    int ins = 0, inr = 0, ns = 0, nr = 0, i, ret = 1;
    tp_tt tt;

    is_err[0] = 0;
    memset(&tt, 0, sizeof(tt));
    if (tp_read_sts(fsts, &is, &ins, &ir, &inr, is_err) != 0) goto done;
    if (tp_read_tt(ftt, &tt, is_err) != 0) goto done;
    tp_stations(&tt, &s, &ns, &r, &nr);
    if ((ns > 0 && ins == 0) || (nr > 0 && inr == 0)) {
        snprintf(is_err, TP_ERRLEN, "The statics file %s has no %s statics to interpolate.", fsts,
                 ins == 0 ? "shot" : "receiver");
        goto done;
    }
    qsort(is, ins, sizeof(tp_sta), tp_cmp_sta);
    qsort(ir, inr, sizeof(tp_sta), tp_cmp_sta);
    for (i = 0; i < ns; i++) is_fill(&s[i], is, ins);
    for (i = 0; i < nr; i++) is_fill(&r[i], ir, inr);
    ret = tp_write_sts(fout, s, ns, r, nr, is_err);
done:
    free(is);
    free(ir);
    free(s);
    free(r);
    tp_free_tt(&tt);
    free(fsts);
    free(ftt);
    free(fout);
    return ret;
}
