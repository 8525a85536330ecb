/* com.torvatec.thrustLine.postp.Deconvolution: Wiener-Levinson predictive deconvolution of one
 * trace in place. Called as run(trace, nSamples, operatorLength, predictionLag), lengths in
 * samples. The prediction filter a (operatorLength taps) predicts x[t] from x[t-lag-i]; the output
 * is the prediction error x[t] - sum a[i] x[t-lag-i]. A lag of 1 gives spiking deconvolution. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* Solves the symmetric Toeplitz system T a = g (T built from r[0..n-1]) by Levinson recursion.
 * Returns nonzero when the system is singular. */
static int levinson(int n, const double *r, const double *g, double *a)
{
    double *f = (double *)calloc(n + 1, sizeof(double));
    double *tmp = (double *)calloc(n + 1, sizeof(double));
    double ef, k, num;
    int j, m;

    if (r[0] == 0) { free(f); free(tmp); return 1; }
    f[0] = 1.0;
    ef = r[0];
    a[0] = g[0] / r[0];
    for (m = 1; m < n; m++) {
        /* forward prediction-error filter of order m */
        num = 0;
        for (j = 0; j < m; j++) num += f[j] * r[m - j];
        k = -num / ef;
        f[m] = 0;
        for (j = 0; j <= m; j++) tmp[j] = f[j] + k * f[m - j];
        memcpy(f, tmp, (m + 1) * sizeof(double));
        ef *= (1 - k * k);
        if (ef <= 0) { free(f); free(tmp); return 1; }
        /* solution of order m+1 */
        num = 0;
        for (j = 0; j < m; j++) num += a[j] * r[m - j];
        k = (g[m] - num) / ef;
        a[m] = 0;
        for (j = 0; j <= m; j++) a[j] += k * f[m - j];
    }
    free(f);
    free(tmp);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torvatec_thrustLine_postp_Deconvolution_run
  (JNIEnv *env, jobject obj, jfloatArray buffer, jint nSamples, jint operatorLength, jint lag)
{
    jfloat *x;
    double *r, *g, *a, *in;
    int n = nSamples, L = operatorLength, i, j, t;

    if (n <= 0 || L <= 0 || lag <= 0) {
        return 1;
    }
    x = (*env)->GetFloatArrayElements(env, buffer, NULL);
    r = (double *)calloc(L + lag, sizeof(double));
    g = (double *)calloc(L, sizeof(double));
    a = (double *)calloc(L, sizeof(double));
    in = (double *)malloc(n * sizeof(double));
    for (t = 0; t < n; t++) in[t] = x[t];
    for (i = 0; i < L + lag; i++)
        for (t = i; t < n; t++) r[i] += in[t] * in[t - i];
    if (r[0] == 0) {            /* dead trace: nothing to do */
        free(r); free(g); free(a); free(in);
        (*env)->ReleaseFloatArrayElements(env, buffer, x, JNI_ABORT);
        return 0;
    }
    for (i = 0; i < L; i++) g[i] = r[lag + i];
    r[0] *= 1.001;              /* 0.1% white noise keeps the system stable */
    if (levinson(L, r, g, a) != 0) {
        free(r); free(g); free(a); free(in);
        (*env)->ReleaseFloatArrayElements(env, buffer, x, JNI_ABORT);
        return 1;
    }
    for (t = 0; t < n; t++) {
        double p = 0;
        for (j = 0; j < L; j++) {
            int k = t - lag - j;
            if (k >= 0) p += a[j] * in[k];
        }
        x[t] = (float)(in[t] - p);
    }
    free(r); free(g); free(a); free(in);
    (*env)->ReleaseFloatArrayElements(env, buffer, x, 0);
    return 0;
}
