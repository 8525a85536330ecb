/*
 * Natives of com.torvatec.tomoplus.gridmodel.PartialFile: cuts the cells of a .mdl model that
 * lie inside the window xmin..xmax, zmin..zmax and writes them as a new .mdl (the caller passes
 * the window bounds in the parameters declared x0, z0, dx, dz). Progress: iterationComplete(i, n).
 */
#include "tp_common.h"

static char pf_err[TP_ERRLEN] = "";

JNIEXPORT jstring JNICALL Java_com_torvatec_tomoplus_gridmodel_PartialFile_getErrorMessage
    (JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, pf_err);
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_gridmodel_PartialFile_run
    (JNIEnv *env, jobject obj, jstring in, jfloat xmin, jfloat xmax, jfloat zmin, jfloat zmax,
     jstring out)
{
    char *fin = tp_jstr(env, in), *fout = tp_jstr(env, out);
    tp_model m, c;
    int ix0, ix1, iz0, iz1, ix, iz, ret = 1;

    pf_err[0] = 0;
    memset(&c, 0, sizeof(c));
    if (tp_read_model(fin, &m, pf_err) != 0) goto done;
    if (xmax < xmin) { float t = xmin; xmin = xmax; xmax = t; }
    if (zmax < zmin) { float t = zmin; zmin = zmax; zmax = t; }
    /* whole cells inside the window (cell edges within half a cell of a bound count) */
    ix0 = (int) ceil((xmin - m.x0) / m.dx - 0.5f);
    ix1 = (int) floor((xmax - m.x0) / m.dx + 0.5f);
    iz0 = (int) ceil((zmin - m.z0) / m.dz - 0.5f);
    iz1 = (int) floor((zmax - m.z0) / m.dz + 0.5f);
    if (ix0 < 0) ix0 = 0;
    if (iz0 < 0) iz0 = 0;
    if (ix1 > m.nx) ix1 = m.nx;
    if (iz1 > m.nz) iz1 = m.nz;
    if (ix1 <= ix0 || iz1 <= iz0) {
        snprintf(pf_err, TP_ERRLEN, "The window x %g..%g, z %g..%g holds no cell of the model "
                 "(x %g..%g, z %g..%g)", xmin, xmax, zmin, zmax, m.x0, m.x0 + m.nx * m.dx,
                 m.z0, m.z0 + m.nz * m.dz);
        free(m.v);
        goto done;
    }
    c = m;
    c.nx = ix1 - ix0;
    c.nz = iz1 - iz0;
    c.x0 = m.x0 + ix0 * m.dx;
    c.z0 = m.z0 + iz0 * m.dz;
    c.v = (float *) malloc(sizeof(float) * c.nx * c.nz);
    for (iz = 0; iz < c.nz; iz++) {
        for (ix = 0; ix < c.nx; ix++)
            c.v[c.nx * iz + ix] = m.v[m.nx * (iz + iz0) + ix + ix0];
        tp_call2(env, obj, "iterationComplete", iz + 1, c.nz);
    }
    free(m.v);
    ret = tp_write_model(fout, &c, pf_err);
    free(c.v);
done:
    free(fin);
    free(fout);
    return ret;
}
