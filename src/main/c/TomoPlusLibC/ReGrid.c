/*
 * Natives of com.torvatec.tomoplus.gridmodel.ReGrid: resamples a .mdl model to new cell sizes
 * dx, dz over the same extent (x0, z0 kept; nx = round(extent / dx)). Each new cell takes the
 * bilinear interpolation of the old cell-centre values at its own centre (edge values held
 * outside the outer centres). Progress: iterationComplete(i, n).
 */
#include "tp_common.h"

static char rg_err[TP_ERRLEN] = "";

JNIEXPORT jstring JNICALL Java_com_torvatec_tomoplus_gridmodel_ReGrid_getErrorMessage
    (JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, rg_err);
}

/* position u (in old cell units, centres at 0..n-1) -> lower index and weight */
static void rg_index(double u, int n, int *i0, double *w)
{
    if (u <= 0 || n == 1) { *i0 = 0; *w = 0; return; }
    if (u >= n - 1) { *i0 = n - 2; *w = 1; return; }
    *i0 = (int) floor(u);
    *w = u - *i0;
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_gridmodel_ReGrid_run
    (JNIEnv *env, jobject obj, jstring in, jstring out, jfloat dx, jfloat dz)
{
    char *fin = tp_jstr(env, in), *fout = tp_jstr(env, out);
    tp_model m, g;
    int ix, iz, ret = 1;

    rg_err[0] = 0;
    if (!(dx > 0) || !(dz > 0)) {
        snprintf(rg_err, TP_ERRLEN, "The new dx and dz must be positive (dx %g, dz %g).", dx, dz);
        goto done;
    }
    if (tp_read_model(fin, &m, rg_err) != 0) goto done;
    g = m;
    g.dx = dx;
    g.dz = dz;
    g.nx = (int) floor(m.nx * m.dx / dx + 0.5);
    g.nz = (int) floor(m.nz * m.dz / dz + 0.5);
    if (g.nx < 1) g.nx = 1;
    if (g.nz < 1) g.nz = 1;
    /* a model read without dz keeps that form only while the cells stay square */
    g.hasdz = m.hasdz || dx != dz;
    g.v = (float *) malloc(sizeof(float) * g.nx * g.nz);
    if (g.v == NULL) {
        snprintf(rg_err, TP_ERRLEN, "Out of memory for %d x %d cells", g.nx, g.nz);
        free(m.v);
        goto done;
    }
    for (iz = 0; iz < g.nz; iz++) {
        double uz = ((iz + 0.5) * dz) / m.dz - 0.5, wz;
        int jz;
        rg_index(uz, m.nz, &jz, &wz);
        for (ix = 0; ix < g.nx; ix++) {
            double ux = ((ix + 0.5) * dx) / m.dx - 0.5, wx, a, b;
            int jx, jx1, jz1;
            rg_index(ux, m.nx, &jx, &wx);
            jx1 = m.nx > 1 ? jx + 1 : jx;
            jz1 = m.nz > 1 ? jz + 1 : jz;
            a = (1 - wx) * m.v[m.nx * jz + jx] + wx * m.v[m.nx * jz + jx1];
            b = (1 - wx) * m.v[m.nx * jz1 + jx] + wx * m.v[m.nx * jz1 + jx1];
            g.v[g.nx * iz + ix] = (float) ((1 - wz) * a + wz * b);
        }
        tp_call2(env, obj, "iterationComplete", iz + 1, g.nz);
    }
    free(m.v);
    ret = tp_write_model(fout, &g, rg_err);
    free(g.v);
done:
    free(fin);
    free(fout);
    return ret;
}
