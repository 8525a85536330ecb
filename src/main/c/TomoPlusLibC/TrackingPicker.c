/*
 * Native of com.torvatec.tomoplus.timepicker.TrackingPicker: tracks a first break from a new
 * seed pick to the nearest picked trace on each side.
 * Callers pass run(seed trace, seed time (s), number of traces, samples per trace, sample
 * interval (s), source x, y, z, picks[] (s, in/out), traces[], trace x,y,z[], tracking length
 * (ms), maximum tracking step (ms), starting offset of the smoothing window, number of
 * smoothing traces, tracker type); the declared parameter names do not match. The traces
 * between the seed and each neighbouring pick are filled by tracking guided by the line between
 * the two picks (tp_track.h). Progress: iterationComplete(i, n). 0 ok, 1 bad input.
 * getErrorMessage has no caller and is not implemented.
 */
#include "tp_track.h"

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_timepicker_TrackingPicker_run
    (JNIEnv *env, jobject obj, jint seed, jfloat seedTime, jint nt, jint ns, jfloat dt,
     jfloat sx, jfloat sy, jfloat sz, jfloatArray jpicks, jfloatArray jdata, jfloatArray jxyz,
     jfloat traceLen, jfloat step, jfloat window, jint nsmooth, jint type)
{
    float *picks, *data, *off;
    char *tracked;
    int left = -1, right = -1, k, done = 0, total;
    tk_ctx c;

    if (jpicks == NULL || jdata == NULL || nt <= 0 || ns <= 0 || !(dt > 0) || seed < 0 ||
        seed >= nt || !(seedTime > 0) || (*env)->GetArrayLength(env, jpicks) < nt ||
        (*env)->GetArrayLength(env, jdata) < (jsize) ((size_t) nt * ns))
        return 1;
    picks = (float *) malloc(sizeof(float) * nt);
    data = (float *) malloc(sizeof(float) * (size_t) nt * ns);
    off = (float *) malloc(sizeof(float) * nt);
    tracked = (char *) calloc(nt, 1);
    (*env)->GetFloatArrayRegion(env, jpicks, 0, nt, picks);
    (*env)->GetFloatArrayRegion(env, jdata, 0, (jsize) ((size_t) nt * ns), data);
    tk_offsets(env, off, jxyz, nt, sx, sy);
    tk_init(&c, data, nt, ns, dt, traceLen, step);

    picks[seed] = seedTime;
    for (k = seed + 1; k < nt; k++)
        if (picks[k] > 0) { right = k; break; }
    for (k = seed - 1; k >= 0; k--)
        if (picks[k] > 0) { left = k; break; }
    total = (right > 0 ? right - seed - 1 : 0) + (left >= 0 ? seed - left - 1 : 0);
    if (total < 1) total = 1;
    if (right > 0) tk_segment(env, obj, &c, picks, tracked, seed, right, 1, &done, total);
    if (left >= 0) tk_segment(env, obj, &c, picks, tracked, seed, left, 1, &done, total);
    tk_smooth(picks, tracked, off, nt, nsmooth, window);

    (*env)->SetFloatArrayRegion(env, jpicks, 0, nt, picks);
    free(picks);
    free(data);
    free(off);
    free(tracked);
    return 0;
}
