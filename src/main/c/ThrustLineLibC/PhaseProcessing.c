/* com.torvatec.thrustLine.deliv.PhaseProcessing: constant phase rotation of traces.
 * Each trace x becomes x*cos(angle) + H[x]*sin(angle) (H = Hilbert transform), so 90 degrees
 * turns a cosine into a sine. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>
#include "sgyutil.h"

/* trcin holds nt traces of nsmp samples end to end; trcout receives the rotated traces. */
JNIEXPORT jint JNICALL Java_com_torvatec_thrustLine_deliv_PhaseProcessing_run
  (JNIEnv *env, jobject obj, jfloatArray trcin, jint nsmp, jint nt, jfloat angle, jfloat dt,
   jfloatArray trcout)
{
    jfloat *in, *out;
    int n, i, k;
    float *c;
    double th = angle * M_PI / 180.0, cs = cos(th), sn = sin(th);

    if (nsmp <= 0 || nt <= 0) return 0;
    in = (*env)->GetFloatArrayElements(env, trcin, NULL);
    out = (*env)->GetFloatArrayElements(env, trcout, NULL);
    n = tl_next_pow2(2 * nsmp);
    c = (float *)malloc(2 * sizeof(float) * n);
    for (k = 0; k < nt; k++) {
        memset(c, 0, 2 * sizeof(float) * n);
        for (i = 0; i < nsmp; i++) c[2 * i] = in[(size_t)k * nsmp + i];
        tl_fft(c, n, -1);
        /* positive frequencies times exp(-i*angle), negative ones times exp(+i*angle);
         * DC and Nyquist are real and keep only the cosine part */
        for (i = 0; i < n; i++) {
            double re = c[2 * i], im = c[2 * i + 1], s;
            if (i == 0 || i == n / 2) { c[2 * i] = (float)(re * cs); c[2 * i + 1] = (float)(im * cs); continue; }
            s = (i < n / 2) ? -sn : sn;
            c[2 * i] = (float)(re * cs - im * s);
            c[2 * i + 1] = (float)(re * s + im * cs);
        }
        tl_fft(c, n, 1);
        for (i = 0; i < nsmp; i++) out[(size_t)k * nsmp + i] = c[2 * i] / n;
    }
    free(c);
    (*env)->ReleaseFloatArrayElements(env, trcin, in, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, trcout, out, 0);
    return 0;
}
