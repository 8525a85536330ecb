/* com.torvatec.thrustLine.postp.FXDecon: F-X deconvolution (Canales) of a panel in place.
 * Called as run(traces, nTrace, nSamples, dt (s), lowFreq (Hz), highFreq (Hz)); the traces lie
 * end to end (trace k at k*nSamples). Each frequency slice between lowFreq and highFreq is replaced
 * by the mean of its forward and backward complex linear predictions across the traces
 * (least-squares filters of FXLEN taps); other frequencies pass unchanged. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <complex.h>
#include "sgyutil.h"

#define FXLEN 4

/* Solves the n x n complex system A x = b (A row-major) by Gaussian elimination. */
static int csolve(int n, double complex *A, double complex *b, double complex *x)
{
    int i, j, k, p;
    for (k = 0; k < n; k++) {
        p = k;
        for (i = k + 1; i < n; i++) if (cabs(A[i * n + k]) > cabs(A[p * n + k])) p = i;
        if (cabs(A[p * n + k]) == 0) return 1;
        if (p != k) {
            for (j = 0; j < n; j++) { double complex t = A[k * n + j]; A[k * n + j] = A[p * n + j]; A[p * n + j] = t; }
            { double complex t = b[k]; b[k] = b[p]; b[p] = t; }
        }
        for (i = k + 1; i < n; i++) {
            double complex f = A[i * n + k] / A[k * n + k];
            for (j = k; j < n; j++) A[i * n + j] -= f * A[k * n + j];
            b[i] -= f * b[k];
        }
    }
    for (i = n - 1; i >= 0; i--) {
        double complex s = b[i];
        for (j = i + 1; j < n; j++) s -= A[i * n + j] * x[j];
        x[i] = s / A[i * n + i];
    }
    return 0;
}

/* Least-squares filter a[1..L] with y[k] ~ sum a[j] y[k-dir*j]; dir 1 forward, -1 backward. */
static int predfilter(const double complex *y, int n, int L, int dir, double complex *a)
{
    double complex A[FXLEN * FXLEN], b[FXLEN];
    double tr = 0;
    int i, j, k;
    memset(A, 0, sizeof(A));
    memset(b, 0, sizeof(b));
    for (k = L; k < n; k++) {
        int kk = dir > 0 ? k : n - 1 - k;          /* predicted sample */
        for (i = 0; i < L; i++) {
            double complex yi = conj(y[kk - dir * (i + 1)]);
            for (j = 0; j < L; j++) A[i * L + j] += yi * y[kk - dir * (j + 1)];
            b[i] += yi * y[kk];
        }
    }
    for (i = 0; i < L; i++) tr += creal(A[i * L + i]);
    if (tr == 0) return 1;
    for (i = 0; i < L; i++) A[i * L + i] += 0.01 * tr / L;   /* 1% prewhitening */
    return csolve(L, A, b, a);
}

JNIEXPORT jint JNICALL Java_com_torvatec_thrustLine_postp_FXDecon_run
  (JNIEnv *env, jobject obj, jfloatArray buffer, jint nTrace, jint nSamples, jfloat dt,
   jfloat lowFreq, jfloat highFreq)
{
    jfloat *x;
    float *c;
    double complex *y, *pf, af[FXLEN], ab[FXLEN];
    int *cnt;
    int nfft, nf, k, i, j, if1, if2, L;
    float df;
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID cb = (*env)->GetMethodID(env, cls, "iterationComplete", "(II)V");

    if (nTrace <= 0 || nSamples <= 0 || dt <= 0) {
        return 1;
    }
    L = FXLEN;
    if (L > (nTrace - 1) / 2) L = (nTrace - 1) / 2;
    if (L < 1) return 0;                 /* too few traces to predict across */

    x = (*env)->GetFloatArrayElements(env, buffer, NULL);
    nfft = tl_next_pow2(nSamples);
    nf = nfft / 2 + 1;
    df = 1.0f / (nfft * dt);
    c = (float *)calloc((size_t)2 * nfft * nTrace, sizeof(float));
    for (k = 0; k < nTrace; k++) {
        float *ck = c + (size_t)2 * nfft * k;
        for (i = 0; i < nSamples; i++) ck[2 * i] = x[(size_t)k * nSamples + i];
        tl_fft(ck, nfft, -1);
    }
    if1 = (int)(lowFreq / df + 0.5f);
    if2 = (int)(highFreq / df + 0.5f);
    if (if1 < 0) if1 = 0;
    if (if2 > nf - 1) if2 = nf - 1;
    y = (double complex *)malloc(sizeof(double complex) * nTrace);
    pf = (double complex *)malloc(sizeof(double complex) * nTrace);
    cnt = (int *)malloc(sizeof(int) * nTrace);
    for (i = if1; i <= if2; i++) {
        for (k = 0; k < nTrace; k++) {
            float *ck = c + (size_t)2 * nfft * k;
            y[k] = ck[2 * i] + I * ck[2 * i + 1];
            pf[k] = 0;
            cnt[k] = 0;
        }
        if (predfilter(y, nTrace, L, 1, af) == 0 && predfilter(y, nTrace, L, -1, ab) == 0) {
            for (k = L; k < nTrace; k++) {
                double complex p = 0, q = 0;
                for (j = 0; j < L; j++) p += af[j] * y[k - j - 1];
                pf[k] += p; cnt[k]++;
                for (j = 0; j < L; j++) q += ab[j] * y[nTrace - 1 - k + j + 1];
                pf[nTrace - 1 - k] += q; cnt[nTrace - 1 - k]++;
            }
            for (k = 0; k < nTrace; k++) {
                double complex v = cnt[k] ? pf[k] / cnt[k] : y[k];
                float *ck = c + (size_t)2 * nfft * k;
                ck[2 * i] = (float)creal(v);
                ck[2 * i + 1] = (float)cimag(v);
                if (i > 0 && i < nfft / 2) {      /* keep the spectrum Hermitian */
                    ck[2 * (nfft - i)] = (float)creal(v);
                    ck[2 * (nfft - i) + 1] = (float)-cimag(v);
                }
            }
        }
        if (cb != NULL) (*env)->CallVoidMethod(env, obj, cb, i - if1 + 1, if2 - if1 + 1);
    }
    for (k = 0; k < nTrace; k++) {
        float *ck = c + (size_t)2 * nfft * k;
        tl_fft(ck, nfft, 1);
        for (i = 0; i < nSamples; i++) x[(size_t)k * nSamples + i] = ck[2 * i] / nfft;
    }
    free(c); free(y); free(pf); free(cnt);
    (*env)->ReleaseFloatArrayElements(env, buffer, x, 0);
    return 0;
}
