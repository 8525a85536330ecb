/* com.torvatec.thrustLine.depthm.depthmApp: post-stack (exploding-reflector) wave-equation depth
 * migration of a zero-offset time section with an interval-velocity depth model (.mdl), by
 * split-step Fourier downward continuation at half the model velocity and imaging at t = 0.
 *
 * Called as run(in SEG-Y, velocity .mdl, OUT depth SEG-Y, bpfLow, bpfHigh, tpLow, tpHigh (Hz;
 * pass band and taper widths), nParallel, tmax (max input length, ms), tmax2 (max output depth),
 * dzvel (depth step), elevation, waveType). Depth 0 of the output is the model top z0; trace x
 * comes from bytes 73-76 (scalar 71-72); the output sample interval field holds dz*1000.
 * Status protocol: while run() works getStatus() is the percentage done; afterwards it is the exit
 * code (0 ok, else getErrorMessage()); stop() from another thread cancels the run. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>
#include "sgyutil.h"

static volatile int status = 0;
static volatile int stopFlag = 0;
static char errorMessage[512] = "";

static int migrate(JNIEnv *env, jobject obj, const char *inName, const char *velName,
                   const char *outName, float f1, float f2, float t1, float t2, float tmax,
                   float zmax, float dz)
{
    Segy s;
    Model m;
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID cb = (*env)->GetMethodID(env, cls, "iterationComplete", "(II)V");
    int nt, ntp, nxp, nw, iw0, iz, nz, i, k, lastPct = -1;
    float dt, dxTr, *x, *img, *v, *wgain, *c;
    float *P;   /* nw frequencies x nxp positions, complex */

    if (tl_segy_read(inName, &s, errorMessage, sizeof(errorMessage)) != 0) return 1;
    if (tl_model_read(velName, &m, errorMessage, sizeof(errorMessage)) != 0) { tl_segy_free(&s); return 1; }
    if (s.ntr < 1) { snprintf(errorMessage, sizeof(errorMessage), "No traces in %s", inName); tl_segy_free(&s); tl_model_free(&m); return 1; }
    dt = s.dtHeader / 1.0e6f;
    nt = s.ns;
    if (tmax > 0 && (int)(tmax / 1000.0f / dt) + 1 < nt) nt = (int)(tmax / 1000.0f / dt) + 1;
    if (dz <= 0) dz = m.dz;
    if (zmax <= 0) zmax = (m.nz - 1) * m.dz;
    nz = (int)(zmax / dz + 0.5f) + 1;

    /* trace positions: header x, or the model grid where the headers carry none */
    x = (float *)malloc(sizeof(float) * s.ntr);
    for (i = 0; i < s.ntr; i++) x[i] = tl_segy_trace_x(&s, i);
    dxTr = s.ntr > 1 ? (x[s.ntr - 1] - x[0]) / (s.ntr - 1) : m.dx;
    if (dxTr == 0) {
        dxTr = m.dx;
        for (i = 0; i < s.ntr; i++) x[i] = m.x0 + i * m.dx;
    }
    dxTr = fabsf(dxTr);

    /* time FFT of each trace; keep the positive frequencies inside the band */
    ntp = tl_next_pow2(2 * nt);
    nxp = tl_next_pow2(2 * s.ntr);
    iw0 = 1;
    nw = ntp / 2 - 1;
    P = (float *)calloc((size_t)2 * nw * nxp, sizeof(float));
    wgain = (float *)malloc(sizeof(float) * nw);
    for (k = 0; k < nw; k++) wgain[k] = tl_bandpass_gain((k + iw0) / (ntp * dt), f1, f2, t1, t2);
    c = (float *)malloc(sizeof(float) * 2 * (ntp > nxp ? ntp : nxp));
    for (i = 0; i < s.ntr; i++) {
        memset(c, 0, sizeof(float) * 2 * ntp);
        for (k = 0; k < nt; k++) c[2 * k] = s.data[(size_t)i * s.ns + k];
        tl_fft(c, ntp, -1);
        for (k = 0; k < nw; k++) {
            P[((size_t)k * nxp + i) * 2] = c[2 * (k + iw0)] * wgain[k];
            P[((size_t)k * nxp + i) * 2 + 1] = c[2 * (k + iw0) + 1] * wgain[k];
        }
    }

    img = (float *)calloc((size_t)s.ntr * nz, sizeof(float));
    v = (float *)malloc(sizeof(float) * nxp);
    for (iz = 0; iz < nz; iz++) {
        float v0 = 0;
        if (stopFlag) {
            snprintf(errorMessage, sizeof(errorMessage), "Job is cancelled");
            free(x); free(P); free(wgain); free(c); free(img); free(v);
            tl_segy_free(&s); tl_model_free(&m);
            return 1;
        }
        /* image: the wavefield at t = 0 (positive frequencies, both signs by symmetry) */
        for (k = 0; k < nw; k++)
            for (i = 0; i < s.ntr; i++)
                img[(size_t)i * nz + iz] += 2.0f * P[((size_t)k * nxp + i) * 2] / ntp;
        if (iz == nz - 1) break;
        /* exploding reflector: half the interval velocity of this step */
        for (i = 0; i < nxp; i++) {
            float xi = i < s.ntr ? x[i] : x[s.ntr - 1];
            v[i] = 0.5f * tl_model_value(&m, xi, m.z0 + (iz + 0.5f) * dz);
            if (i < s.ntr) v0 += v[i];
        }
        v0 /= s.ntr;
        for (k = 0; k < nw; k++) {
            float *pk = P + (size_t)2 * k * nxp;
            double w = 2.0 * M_PI * (k + iw0) / (ntp * dt);
            int j;
            if (wgain[k] == 0) continue;
            memcpy(c, pk, sizeof(float) * 2 * nxp);
            tl_fft(c, nxp, -1);
            for (j = 0; j < nxp; j++) {
                double kx = 2.0 * M_PI * (j <= nxp / 2 ? j : j - nxp) / (nxp * dxTr);
                double kk = (w / v0) * (w / v0) - kx * kx;
                if (kk <= 0) { c[2 * j] = 0; c[2 * j + 1] = 0; continue; }   /* evanescent */
                {
                    double ph = sqrt(kk) * dz, cr = cos(ph), ci = sin(ph);
                    double re = c[2 * j], im = c[2 * j + 1];
                    c[2 * j] = (float)((re * cr - im * ci) / nxp);
                    c[2 * j + 1] = (float)((re * ci + im * cr) / nxp);
                }
            }
            tl_fft(c, nxp, 1);
            for (j = 0; j < nxp; j++) {       /* split-step correction for lateral change */
                double ph = w * (1.0 / v[j] - 1.0 / v0) * dz, cr = cos(ph), ci = sin(ph);
                double re = c[2 * j], im = c[2 * j + 1];
                pk[2 * j] = (float)(re * cr - im * ci);
                pk[2 * j + 1] = (float)(re * ci + im * cr);
            }
        }
        {
            int pct = (int)(100.0 * (iz + 1) / nz);
            status = pct;
            if (pct != lastPct && cb != NULL) {
                (*env)->CallVoidMethod(env, obj, cb, iz + 1, nz);
                if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
                lastPct = pct;
            }
        }
    }
    i = tl_segy_write(outName, &s, img, nz, (int)(dz * 1000.0f + 0.5f), errorMessage, sizeof(errorMessage));
    free(x); free(P); free(wgain); free(c); free(img); free(v);
    tl_segy_free(&s);
    tl_model_free(&m);
    return i;
}

JNIEXPORT void JNICALL Java_com_torvatec_thrustLine_depthm_depthmApp_run
  (JNIEnv *env, jobject obj, jstring inSegy, jstring inVel, jstring outImage, jfloat bpfLow,
   jfloat bpfHigh, jfloat tpLow, jfloat tpHigh, jint nParallel, jfloat tmax, jfloat tmax2,
   jfloat dzvel, jfloat elevation, jint waveType)
{
    const char *in = (*env)->GetStringUTFChars(env, inSegy, NULL);
    const char *vel = (*env)->GetStringUTFChars(env, inVel, NULL);
    const char *out = (*env)->GetStringUTFChars(env, outImage, NULL);
    int r;
    stopFlag = 0;
    status = 0;
    errorMessage[0] = 0;
    r = migrate(env, obj, in, vel, out, bpfLow, bpfHigh, tpLow, tpHigh, tmax, tmax2, dzvel);
    status = r;
    (*env)->ReleaseStringUTFChars(env, inSegy, in);
    (*env)->ReleaseStringUTFChars(env, inVel, vel);
    (*env)->ReleaseStringUTFChars(env, outImage, out);
}

JNIEXPORT jstring JNICALL Java_com_torvatec_thrustLine_depthm_depthmApp_getErrorMessage
  (JNIEnv *env, jobject obj)
{
    return (*env)->NewStringUTF(env, errorMessage);
}

JNIEXPORT jint JNICALL Java_com_torvatec_thrustLine_depthm_depthmApp_getStatus
  (JNIEnv *env, jobject obj)
{
    return status;
}

JNIEXPORT void JNICALL Java_com_torvatec_thrustLine_depthm_depthmApp_stop
  (JNIEnv *env, jobject obj, jint sig)
{
    stopFlag = sig;
}
