/*
 * Natives of com.torvatec.tomoplus.timepicker.project2d: 3-D picks to a 2-D .tt.
 *
 * Callers pass run(3-D pick file .3dttb, isr, ia, refX, refY, degree, OUT 2-D .tt, SRD file,
 * maximum shot offset, decimation, SRD unit); the declared names do not match.
 * .3dttb (big-endian): int ns, int iunit; per shot int id, int n, double x, double y, float z,
 * then n x {int recID, double x, double y, float z, float time}.
 * The 2-D coordinate of a point:
 *   ia 0: its position along the straight line fitted (principal axis) through the receivers
 *         (isr 1), the sources (isr 0) or both (isr 2), measured from the foot of (refX, refY),
 *         pointing from the first shot towards the last;
 *   ia 1: along the azimuth `degree` (counter-clockwise from the x axis) from (refX, refY);
 *   ia 2: the distance from the first shot, signed along the axis (x or y) on which the shots
 *         spread most (as the time picker's 2-D export does).
 * Picks farther than the maximum offset (3-D distance, when > 0) from their shot are left out,
 * and only every ndec-th shot is kept (ndec > 1). z is kept as it is. The SRD file and its unit
 * play no part in the projection and are not read.
 * Progress: iterationComplete(i, ns).
 */
#include "tp_common.h"

static char p2_err[TP_ERRLEN] = "";

JNIEXPORT jstring JNICALL Java_com_torvatec_tomoplus_timepicker_project2d_getErrorMessage
    (JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, p2_err);
}

typedef struct {
    int id;
    double x, y;
    float z, t;
    int use;            /* within the maximum offset */
} p2_pt;

typedef struct {
    int id, n;
    double x, y;
    float z;
    p2_pt *r;
} p2_shot;

static int p2_int(FILE *f, int *v)
{
    unsigned char b[4];
    if (fread(b, 1, 4, f) != 4) return 0;
    *v = (int) ((unsigned) b[0] << 24 | (unsigned) b[1] << 16 | (unsigned) b[2] << 8 | b[3]);
    return 1;
}

static int p2_float(FILE *f, float *v)
{
    int i;
    if (!p2_int(f, &i)) return 0;
    memcpy(v, &i, 4);
    return 1;
}

static int p2_double(FILE *f, double *v)
{
    unsigned char b[8];
    unsigned long long u = 0;
    int i;
    if (fread(b, 1, 8, f) != 8) return 0;
    for (i = 0; i < 8; i++) u = u << 8 | b[i];
    memcpy(v, &u, 8);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_timepicker_project2d_run
    (JNIEnv *env, jobject obj, jstring jin, jint isr, jint ia, jfloat refX, jfloat refY,
     jfloat degree, jstring jout, jstring jsrd, jfloat maxOffset, jint ndec, jint unit)
{
    char *fin = tp_jstr(env, jin), *fout = tp_jstr(env, jout);
    FILE *f = NULL, *o = NULL;
    p2_shot *sh = NULL;
    int ns = 0, iunit = 0, i, j, ret = 1, kept = 0, dec = ndec > 1 ? ndec : 1;
    double ux = 1, uy = 0, ox = refX, oy = refY;
    int *keep = NULL, *cnt = NULL;

    p2_err[0] = 0;
    if (fin == NULL || (f = fopen(fin, "rb")) == NULL) {
        snprintf(p2_err, TP_ERRLEN, "Can not open 3D pick file %s", fin ? fin : "(null)");
        goto done;
    }
    if (!p2_int(f, &ns) || !p2_int(f, &iunit) || ns < 0) {
        snprintf(p2_err, TP_ERRLEN, "3D pick file %s has a bad header", fin);
        goto done;
    }
    sh = (p2_shot *) calloc(ns > 0 ? ns : 1, sizeof(p2_shot));
    for (i = 0; i < ns; i++) {
        p2_shot *s = &sh[i];
        if (!p2_int(f, &s->id) || !p2_int(f, &s->n) || s->n < 0 || !p2_double(f, &s->x) ||
            !p2_double(f, &s->y) || !p2_float(f, &s->z)) {
            snprintf(p2_err, TP_ERRLEN, "3D pick file %s: shot %d is incomplete", fin, i + 1);
            ns = i;
            goto done;
        }
        s->r = (p2_pt *) calloc(s->n > 0 ? s->n : 1, sizeof(p2_pt));
        for (j = 0; j < s->n; j++) {
            p2_pt *p = &s->r[j];
            if (!p2_int(f, &p->id) || !p2_double(f, &p->x) || !p2_double(f, &p->y) ||
                !p2_float(f, &p->z) || !p2_float(f, &p->t)) {
                snprintf(p2_err, TP_ERRLEN, "3D pick file %s: shot %d pick %d is incomplete",
                         fin, i + 1, j + 1);
                ns = i + 1;
                goto done;
            }
        }
    }
    if (ns == 0) {
        snprintf(p2_err, TP_ERRLEN, "3D pick file %s has no shot", fin);
        goto done;
    }

    /* the line */
    if (ia == 0) {
        double mx = 0, my = 0, sxx = 0, syy = 0, sxy = 0, n = 0, ang;
        for (i = 0; i < ns; i++) {
            if (isr != 1) { mx += sh[i].x; my += sh[i].y; n++; }
            if (isr != 0)
                for (j = 0; j < sh[i].n; j++) { mx += sh[i].r[j].x; my += sh[i].r[j].y; n++; }
        }
        if (n == 0) {
            snprintf(p2_err, TP_ERRLEN, "No point to fit the 2D line to.");
            goto done;
        }
        mx /= n;
        my /= n;
        for (i = 0; i < ns; i++) {
            if (isr != 1) {
                double dx = sh[i].x - mx, dy = sh[i].y - my;
                sxx += dx * dx; syy += dy * dy; sxy += dx * dy;
            }
            if (isr != 0)
                for (j = 0; j < sh[i].n; j++) {
                    double dx = sh[i].r[j].x - mx, dy = sh[i].r[j].y - my;
                    sxx += dx * dx; syy += dy * dy; sxy += dx * dy;
                }
        }
        ang = 0.5 * atan2(2 * sxy, sxx - syy);
        ux = cos(ang);
        uy = sin(ang);
        if ((sh[ns - 1].x - sh[0].x) * ux + (sh[ns - 1].y - sh[0].y) * uy < 0) {
            ux = -ux;
            uy = -uy;
        }
        /* origin: the foot of the reference point on the line */
        {
            double s = (refX - mx) * ux + (refY - my) * uy;
            ox = mx + s * ux;
            oy = my + s * uy;
        }
    } else if (ia == 1) {
        ux = cos(degree * M_PI / 180.0);
        uy = sin(degree * M_PI / 180.0);
    } else if (ia == 2) {
        ox = sh[0].x;
        oy = sh[0].y;
    } else {
        snprintf(p2_err, TP_ERRLEN, "Choose how to build the 2D geometry (ia %d).", ia);
        goto done;
    }

    keep = (int *) calloc(ns, sizeof(int));
    cnt = (int *) calloc(ns, sizeof(int));
    for (i = 0; i < ns; i++) {
        if (i % dec != 0) continue;
        for (j = 0; j < sh[i].n; j++) {
            p2_pt *p = &sh[i].r[j];
            double d = sqrt((p->x - sh[i].x) * (p->x - sh[i].x) + (p->y - sh[i].y) * (p->y - sh[i].y)
                            + (p->z - sh[i].z) * (p->z - sh[i].z));
            p->use = !(maxOffset > 0 && d > maxOffset);
            if (p->use) cnt[i]++;
        }
        if (cnt[i] > 0) {
            keep[i] = 1;
            kept++;
        }
    }
    if (fout == NULL || (o = fopen(fout, "w")) == NULL) {
        snprintf(p2_err, TP_ERRLEN, "Can not create 2D time file %s", fout ? fout : "(null)");
        goto done;
    }
    fprintf(o, "%d %d\n", kept, iunit);
    {
        int axisY = fabs(sh[ns - 1].y - sh[0].y) > fabs(sh[ns - 1].x - sh[0].x);
        for (i = 0; i < ns; i++) {
            double c;
            if (!keep[i]) {
                tp_call2(env, obj, "iterationComplete", i + 1, ns);
                continue;
            }
#define P2_COORD(px, py) (ia == 2 ? \
    hypot((px) - ox, (py) - oy) * ((axisY ? (py) - oy : (px) - ox) < 0 ? -1 : 1) : \
    ((px) - ox) * ux + ((py) - oy) * uy)
            c = floor(P2_COORD(sh[i].x, sh[i].y) * 1000 + 0.5) / 1000;
            fprintf(o, "%d %d\n%g %g\n", sh[i].id, cnt[i], c, sh[i].z);
            for (j = 0; j < sh[i].n; j++) {
                p2_pt *p = &sh[i].r[j];
                if (!p->use) continue;
                fprintf(o, "%d %g %g %g\n", p->id, floor(P2_COORD(p->x, p->y) * 1000 + 0.5) / 1000, p->z, p->t);
            }
#undef P2_COORD
            tp_call2(env, obj, "iterationComplete", i + 1, ns);
        }
    }
    if (fclose(o) != 0) {
        o = NULL;
        snprintf(p2_err, TP_ERRLEN, "Error writing 2D time file %s", fout);
        goto done;
    }
    o = NULL;
    ret = 0;
done:
    if (f != NULL) fclose(f);
    if (o != NULL) fclose(o);
    if (sh != NULL)
        for (i = 0; i < ns; i++) free(sh[i].r);
    free(sh);
    free(keep);
    free(cnt);
    free(fin);
    free(fout);
    return ret;
}
