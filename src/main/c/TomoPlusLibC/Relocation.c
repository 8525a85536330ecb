/*
 * Native of com.torvatec.tomoplus.timepicker.Relocation: shot relocation from direct arrivals.
 *
 * Called as geomall(<project>_relocation.gtt, OUT <project>_relocation.loc, near-surface
 * velocity, maximum RMS misfit in ms); the declared names do not match.
 * .gtt (big-endian, written by ShotDialog.generateTTFileForRelocation): a header at byte 0
 * (int shots, int receivers, long traces, int maxTrace, float minT, maxT, minD, maxD, bias,
 * 0, 0, int unit), shot records from byte 100: int id, int n, float x, y, -z, depth, then n x
 * {int recID, float x, y, -z, 0, time}; shot and receiver tables follow (not needed here).
 * For each shot the horizontal position (x, y) that best fits the picks as straight rays at
 * the near-surface velocity, t = |source - receiver| / v with the source at elevation
 * -z - depth, is found by damped Gauss-Newton from the recorded position. When its RMS misfit
 * is within the limit the shot is marked relocated (1) to it, otherwise it keeps its position
 * (0). Each .loc line: id x0 y0 z0 x1 y1 z1 relocated numRecs numUsedRecs (z as the shot's z).
 * Progress: iterationComplete(i, ns). geom1 has no caller that runs and is not implemented.
 */
#include "tp_common.h"

static int rl_int(FILE *f, int *v)
{
    unsigned char b[4];
    if (fread(b, 1, 4, f) != 4) return 0;
    *v = (int) ((unsigned) b[0] << 24 | (unsigned) b[1] << 16 | (unsigned) b[2] << 8 | b[3]);
    return 1;
}

static int rl_float(FILE *f, float *v)
{
    int i;
    if (!rl_int(f, &i)) return 0;
    memcpy(v, &i, 4);
    return 1;
}

/* RMS of t - dist/v at (x, y) */
static double rl_rms(double x, double y, double ez, const float *rx, const float *ry,
                     const float *rz, const float *rt, int n, double v)
{
    double s = 0;
    int k;
    for (k = 0; k < n; k++) {
        double d = sqrt((x - rx[k]) * (x - rx[k]) + (y - ry[k]) * (y - ry[k]) +
                        (ez - rz[k]) * (ez - rz[k]));
        double r = rt[k] - d / v;
        s += r * r;
    }
    return n > 0 ? sqrt(s / n) : 0;
}

/* damped Gauss-Newton on (x, y) */
static double rl_solve(double *x, double *y, double ez, const float *rx, const float *ry,
                       const float *rz, const float *rt, int n, double v)
{
    double lambda = 1e-3, cur = rl_rms(*x, *y, ez, rx, ry, rz, rt, n, v);
    int it, k;
    for (it = 0; it < 100; it++) {
        double a11 = 0, a12 = 0, a22 = 0, b1 = 0, b2 = 0, det, dx, dy, nx, ny, nr;
        for (k = 0; k < n; k++) {
            double ddx = *x - rx[k], ddy = *y - ry[k], ddz = ez - rz[k];
            double d = sqrt(ddx * ddx + ddy * ddy + ddz * ddz), gx, gy, r;
            if (d < 1e-6) d = 1e-6;
            gx = ddx / (d * v);         /* d(dist/v)/dx */
            gy = ddy / (d * v);
            r = rt[k] - d / v;
            a11 += gx * gx; a12 += gx * gy; a22 += gy * gy;
            b1 += gx * r; b2 += gy * r;
        }
        for (;;) {
            double m11 = a11 * (1 + lambda), m22 = a22 * (1 + lambda);
            det = m11 * m22 - a12 * a12;
            if (fabs(det) < 1e-30) return cur;
            dx = (b1 * m22 - b2 * a12) / det;
            dy = (m11 * b2 - a12 * b1) / det;
            nx = *x + dx;
            ny = *y + dy;
            nr = rl_rms(nx, ny, ez, rx, ry, rz, rt, n, v);
            if (nr <= cur) {
                *x = nx;
                *y = ny;
                lambda *= 0.3;
                break;
            }
            lambda *= 10;
            if (lambda > 1e12) return cur;
        }
        if (cur - nr < 1e-12 && hypot(dx, dy) < 1e-4) {
            cur = nr;
            break;
        }
        cur = nr;
    }
    return cur;
}

JNIEXPORT void JNICALL Java_com_torvatec_tomoplus_timepicker_Relocation_geomall
    (JNIEnv *env, jobject obj, jstring jin, jstring jout, jfloat velocity, jfloat maxMisfit)
{
    char *fin = tp_jstr(env, jin), *fout = tp_jstr(env, jout);
    FILE *f = NULL, *o = NULL;
    int ns, nrec, i, k;

    if (fin == NULL || fout == NULL || !(velocity > 0)) goto done;
    if ((f = fopen(fin, "rb")) == NULL) goto done;
    if (!rl_int(f, &ns) || !rl_int(f, &nrec) || ns < 0) goto done;
    if ((o = fopen(fout, "w")) == NULL) goto done;
    fseek(f, 100, SEEK_SET);
    for (i = 0; i < ns; i++) {
        int id, n, bad = 0;
        float sx, sy, se, sd, zero;
        float *rx, *ry, *rz, *rt;
        double x, y, ez, rms;
        if (!rl_int(f, &id) || !rl_int(f, &n) || n < 0 || !rl_float(f, &sx) ||
            !rl_float(f, &sy) || !rl_float(f, &se) || !rl_float(f, &sd))
            break;
        rx = (float *) malloc(sizeof(float) * (n + 1));
        ry = (float *) malloc(sizeof(float) * (n + 1));
        rz = (float *) malloc(sizeof(float) * (n + 1));
        rt = (float *) malloc(sizeof(float) * (n + 1));
        for (k = 0; k < n; k++) {
            int rid;
            if (!rl_int(f, &rid) || !rl_float(f, &rx[k]) || !rl_float(f, &ry[k]) ||
                !rl_float(f, &rz[k]) || !rl_float(f, &zero) || !rl_float(f, &rt[k])) {
                bad = 1;
                break;
            }
        }
        if (bad) {
            free(rx); free(ry); free(rz); free(rt);
            break;
        }
        x = sx;
        y = sy;
        ez = se - sd;           /* source elevation: surface elevation less the shot depth */
        rms = rl_solve(&x, &y, ez, rx, ry, rz, rt, n, velocity);
        if (n >= 3 && rms * 1000.0 <= maxMisfit)
            fprintf(o, "%d %g %g %g %g %g %g 1 %d %d\n", id, sx, sy, 0.0f - se, x, y, 0.0f - se, n, n);
        else
            fprintf(o, "%d %g %g %g %g %g %g 0 %d %d\n", id, sx, sy, 0.0f - se, sx, sy, 0.0f - se, n,
                    n >= 3 ? n : 0);
        free(rx); free(ry); free(rz); free(rt);
        tp_call2(env, obj, "iterationComplete", i + 1, ns);
    }
done:
    if (f != NULL) fclose(f);
    if (o != NULL) fclose(o);
    free(fin);
    free(fout);
}
