/* com.torvatec.thrustLine.demig.demigApp: post-stack demigration (Kirchhoff modelling) of a
 * migrated image back to a zero-offset time section.
 *
 * Called as run(in image SEG-Y, velocity .mdl (fallback), time model .mdl, OUT SEG-Y, bpfLow,
 * bpfHigh, tpLow, tpHigh (Hz; pass band and taper widths), nParallel, elevation, waveType,
 * demigType, dtmig (ms), tmaxmig (ms)).
 *  demigType 0 (time image, also each VTCUBE panel): the time model is an RMS velocity field over
 *    time (rows in s, or in ms when its row step is 0.5 or more); the output has the input's
 *    samples and sample interval.
 *  demigType 1 (depth image, sample interval field = dz*1000): the time model is an interval
 *    velocity-depth model whose top z0 is depth 0 of the image; vertical two-way time and RMS
 *    velocity are integrated down each image trace; the output has dtmig ms samples up to tmaxmig.
 * Every image sample spreads along its zero-offset diffraction t = sqrt(tau^2 + 4 h^2 / vrms^2)
 * with weight (dx/vrms) sqrt(2/tau) tau/t, times the sample's two-way time over the output step
 * (1 for a time image); each output trace then gets the 2-D half-derivative
 * sqrt(i w / pi) and the band-pass, so a flat reflector comes back as a pulse of its amplitude.
 * Status protocol as depthmApp: getStatus() is the percentage while running, then the exit code. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>
#include "sgyutil.h"

static volatile int status = 0;
static volatile int stopFlag = 0;
static char errorMessage[512] = "";

static int demigrate(JNIEnv *env, jobject obj, const char *inName, const char *modelName,
                     const char *outName, float f1, float f2, float t1, float t2, int type,
                     float dtmig, float tmaxmig)
{
    Segy s;
    Model m;
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID cb = (*env)->GetMethodID(env, cls, "iterationComplete", "(II)V");
    int ntr, ns, nto, i, j, k, ntp, lastPct = -1, dtOutHeader;
    float dtIn, dto, dxTr, *x, *out, *tau, *vr, *th, *c;

    if (tl_segy_read(inName, &s, errorMessage, sizeof(errorMessage)) != 0) return 1;
    if (tl_model_read(modelName, &m, errorMessage, sizeof(errorMessage)) != 0) { tl_segy_free(&s); return 1; }
    ntr = s.ntr;
    ns = s.ns;
    if (ntr < 1) { snprintf(errorMessage, sizeof(errorMessage), "No traces in %s", inName); tl_segy_free(&s); tl_model_free(&m); return 1; }
    if (type == 1) {
        dtIn = s.dtHeader / 1000.0f;                  /* depth step */
        dto = (dtmig > 0 ? dtmig : 4.0f) / 1000.0f;
        nto = tmaxmig > 0 ? (int)(tmaxmig / 1000.0f / dto + 0.5f) + 1 : ns;
        dtOutHeader = (int)(dto * 1.0e6f + 0.5f);
    } else {
        dtIn = s.dtHeader / 1.0e6f;
        dto = dtIn;
        nto = ns;
        dtOutHeader = s.dtHeader;
    }

    x = (float *)malloc(sizeof(float) * ntr);
    for (i = 0; i < ntr; i++) x[i] = tl_segy_trace_x(&s, i);
    dxTr = ntr > 1 ? (x[ntr - 1] - x[0]) / (ntr - 1) : m.dx;
    if (dxTr == 0) {
        dxTr = m.dx;
        for (i = 0; i < ntr; i++) x[i] = m.x0 + i * m.dx;
    }
    dxTr = fabsf(dxTr);

    out = (float *)calloc((size_t)ntr * nto, sizeof(float));
    tau = (float *)malloc(sizeof(float) * ns);
    vr = (float *)malloc(sizeof(float) * ns);
    th = (float *)malloc(sizeof(float) * ns);
    for (i = 0; i < ntr; i++) {
        const float *a = s.data + (size_t)i * ns;
        if (stopFlag) {
            snprintf(errorMessage, sizeof(errorMessage), "Job is cancelled");
            free(x); free(out); free(tau); free(vr); free(th); tl_segy_free(&s); tl_model_free(&m);
            return 1;
        }
        /* two-way zero-offset time and RMS velocity of each image sample of this trace */
        if (type == 1) {
            double t = 0, v2t = 0;
            for (k = 0; k < ns; k++) {
                float v = tl_model_value(&m, x[i], m.z0 + (k + 0.5f) * dtIn);
                double dtk = 2.0 * dtIn / v;
                tau[k] = (float)(k > 0 ? t : 0.5 * dtk);
                vr[k] = (float)(k > 0 ? sqrt(v2t / t) : v);
                th[k] = (float)(dtk / dto);
                t += dtk;
                v2t += (double)v * v * dtk;
            }
        } else {
            float zs = m.dz < 0.5f ? 1.0f : 1000.0f;      /* model rows in s or ms */
            for (k = 0; k < ns; k++) {
                tau[k] = k > 0 ? k * dtIn : 0.5f * dtIn;
                vr[k] = tl_model_value(&m, x[i], tau[k] * zs);
                th[k] = 1;
            }
        }
        for (k = 0; k < ns; k++) {
            float amp = a[k], w0;
            if (amp == 0 || vr[k] <= 0) continue;
            w0 = amp * th[k] * (dxTr / vr[k]) * sqrtf(2.0f / tau[k]);
            for (j = 0; j < ntr; j++) {
                float h = x[j] - x[i];
                float t = sqrtf(tau[k] * tau[k] + 4.0f * h * h / (vr[k] * vr[k]));
                float ft = t / dto;
                int it = (int)ft;
                float fr = ft - it, w;
                if (it >= nto - 1) continue;
                w = w0 * tau[k] / t;
                out[(size_t)j * nto + it] += w * (1 - fr);
                out[(size_t)j * nto + it + 1] += w * fr;
            }
        }
        {
            int pct = (int)(100.0 * (i + 1) / ntr);
            status = pct;
            if (pct != lastPct && cb != NULL) {
                (*env)->CallVoidMethod(env, obj, cb, i + 1, ntr);
                if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
                lastPct = pct;
            }
        }
    }

    /* half-derivative sqrt(i w / pi) and band-pass on each output trace */
    ntp = tl_next_pow2(2 * nto);
    c = (float *)malloc(sizeof(float) * 2 * ntp);
    for (j = 0; j < ntr; j++) {
        memset(c, 0, sizeof(float) * 2 * ntp);
        for (k = 0; k < nto; k++) c[2 * k] = out[(size_t)j * nto + k];
        tl_fft(c, ntp, -1);
        for (k = 0; k < ntp; k++) {
            int kk = k <= ntp / 2 ? k : ntp - k;
            double f = kk / (ntp * dto);
            double g = sqrt(2.0 * M_PI * f / M_PI) * tl_bandpass_gain((float)f, f1, f2, t1, t2);
            double ph = (k == 0 || k == ntp / 2) ? 0 : (k < ntp / 2 ? M_PI / 4 : -M_PI / 4);
            double re = c[2 * k], im = c[2 * k + 1];
            c[2 * k] = (float)(g * (re * cos(ph) - im * sin(ph)));
            c[2 * k + 1] = (float)(g * (re * sin(ph) + im * cos(ph)));
        }
        tl_fft(c, ntp, 1);
        for (k = 0; k < nto; k++) out[(size_t)j * nto + k] = c[2 * k] / ntp;
    }
    k = tl_segy_write(outName, &s, out, nto, dtOutHeader, errorMessage, sizeof(errorMessage));
    free(c); free(x); free(out); free(tau); free(vr); free(th);
    tl_segy_free(&s);
    tl_model_free(&m);
    return k;
}

JNIEXPORT void JNICALL Java_com_torvatec_thrustLine_demig_demigApp_run
  (JNIEnv *env, jobject obj, jstring inSegy, jstring inVel, jstring timeModel, jstring outImage,
   jfloat bpfLow, jfloat bpfHigh, jfloat tpLow, jfloat tpHigh, jint nParallel, jfloat elevation,
   jint waveType, jint demigType, jfloat dtmig, jfloat tmaxmig)
{
    const char *in = (*env)->GetStringUTFChars(env, inSegy, NULL);
    const char *model = (*env)->GetStringUTFChars(env, timeModel != NULL ? timeModel : inVel, NULL);
    const char *out = (*env)->GetStringUTFChars(env, outImage, NULL);
    int r;
    stopFlag = 0;
    status = 0;
    errorMessage[0] = 0;
    r = demigrate(env, obj, in, model, out, bpfLow, bpfHigh, tpLow, tpHigh, demigType, dtmig, tmaxmig);
    status = r;
    (*env)->ReleaseStringUTFChars(env, inSegy, in);
    (*env)->ReleaseStringUTFChars(env, timeModel != NULL ? timeModel : inVel, model);
    (*env)->ReleaseStringUTFChars(env, outImage, out);
}

JNIEXPORT jstring JNICALL Java_com_torvatec_thrustLine_demig_demigApp_getErrorMessage
  (JNIEnv *env, jobject obj)
{
    return (*env)->NewStringUTF(env, errorMessage);
}

JNIEXPORT jint JNICALL Java_com_torvatec_thrustLine_demig_demigApp_getStatus
  (JNIEnv *env, jobject obj)
{
    return status;
}

JNIEXPORT void JNICALL Java_com_torvatec_thrustLine_demig_demigApp_stop
  (JNIEnv *env, jobject obj, jint sig)
{
    stopFlag = sig;
}
