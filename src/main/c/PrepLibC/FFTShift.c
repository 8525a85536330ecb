/* com.torvatec.prep.FFTShift: shift of a trace by a (possibly fractional) number of samples,
 * by a linear phase in the frequency domain. Called as shift(n, shift in samples, in[], out[]):
 * out(t) = in(t - shift), so a positive shift delays the trace; samples shifted in are zero. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>
#include "prepfft.h"

JNIEXPORT jint JNICALL Java_com_torvatec_prep_FFTShift_shift
  (JNIEnv *env, jclass cls, jint n, jfloat shift, jfloatArray f, jfloatArray amp)
{
    jfloat *in, *out;
    float *c;
    int m, i;

    if (n <= 0) return 0;
    in = (*env)->GetFloatArrayElements(env, f, NULL);
    out = (*env)->GetFloatArrayElements(env, amp, NULL);
    /* padding of at least n + |shift| keeps the wrap-around out of the trace */
    m = prep_next_pow2(n + (int)fabsf(shift) + 2);
    c = (float *)calloc(2 * (size_t)m, sizeof(float));
    for (i = 0; i < n; i++) c[2 * i] = in[i];
    prep_fft(c, m, -1);
    for (i = 0; i < m; i++) {
        int k = i <= m / 2 ? i : i - m;
        double ph = -2.0 * M_PI * k * shift / m, cr = cos(ph), ci = sin(ph);
        double re = c[2 * i], im = c[2 * i + 1];
        if (i == m / 2) { ci = 0; }      /* Nyquist stays real */
        c[2 * i] = (float)(re * cr - im * ci);
        c[2 * i + 1] = (float)(re * ci + im * cr);
    }
    prep_fft(c, m, 1);
    for (i = 0; i < n; i++) out[i] = c[2 * i] / m;
    free(c);
    (*env)->ReleaseFloatArrayElements(env, f, in, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, amp, out, 0);
    return 0;
}
