/*
 * Native of com.torvatec.tomoplus.statics.StaticsDown: tomostatics to a floating datum.
 * Called as run(model .mdl, geometry .tt, datumType, depth, datum file, OUT .sts, fileFormat,
 * timeUnit) - the declared names of the 5th and 6th parameters are swapped and the last is the
 * time unit (0 ms, else s). The intermediate datum (flat at depth for datumType 0, else the
 * datum file) is itself the final datum: each station's static is minus the vertical travel
 * time through the model from the station to that datum. Errors go to StaticsApp's message.
 * getErrorMessage of this class has no caller and is not implemented.
 */
#include "tp_common.h"

extern char tp_statics_err[TP_ERRLEN];

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_statics_StaticsDown_run
    (JNIEnv *env, jobject obj, jstring jmodel, jstring jgeom, jint datumType, jfloat depth,
     jstring jdatum, jstring jout, jint fileFormat, jint timeUnit)
{
    char *fmodel = tp_jstr(env, jmodel), *fgeom = tp_jstr(env, jgeom);
    char *fdatum = tp_jstr(env, jdatum), *fout = tp_jstr(env, jout);
    char *err = tp_statics_err;
    tp_model m;
    tp_tt tt;
    tp_datum di;
    tp_sta *st[2] = {NULL, NULL};
    int n[2] = {0, 0}, k, i, ret = 1;
    double scale = timeUnit == 0 ? 1000.0 : 1.0;

    err[0] = 0;
    memset(&m, 0, sizeof(m));
    memset(&tt, 0, sizeof(tt));
    memset(&di, 0, sizeof(di));
    if (datumType != 0 && fdatum == NULL) {
        snprintf(err, TP_ERRLEN, "The floating datum file is not given.");
        goto done;
    }
    if (tp_read_model(fmodel, &m, err) != 0) goto done;
    if (tp_read_tt(fgeom, &tt, err) != 0) goto done;
    if (tp_datum_init(&di, datumType != 0 ? fdatum : NULL, depth, err) != 0) goto done;
    tp_stations(&tt, &st[0], &n[0], &st[1], &n[1]);
    for (k = 0; k < 2; k++) {
        for (i = 0; i < n[k]; i++) {
            tp_sta *p = &st[k][i];
            float zi = tp_datum_at(&di, p->x);
            double s = tp_station_static(&m, p->x, p->z, zi, zi, 0, 0);
            if (isnan(s)) {
                snprintf(err, TP_ERRLEN, "The model has a velocity <= 0 below station %d at x %g",
                         p->id, p->x);
                goto done;
            }
            p->t = (float) (s * scale);
            p->d1 = p->d2 = 0.0f - zi;
            tp_call2(env, obj, "iterationComplete", (k ? n[0] : 0) + i + 1, n[0] + n[1]);
        }
    }
    ret = tp_write_sts(fout, st[0], n[0], st[1], n[1], err);
done:
    free(st[0]);
    free(st[1]);
    free(m.v);
    tp_free_tt(&tt);
    tp_datum_free(&di);
    free(fmodel);
    free(fgeom);
    free(fdatum);
    free(fout);
    return ret;
}
