/*
 * Native of com.torvatec.tomoplus.timepicker.TrackingPickerShot: tracks the first breaks of a
 * whole gather from the picks already made.
 * Callers pass run(number of traces, samples per trace, sample interval (s), source x, y, z,
 * picks[] (s, in/out), traces[], trace x,y,z[], tracking length (ms), maximum tracking step
 * (ms), starting offset of the smoothing window, number of smoothing traces, tracker type); the
 * declared parameter names do not match. Between two picks the traces are filled by tracking
 * guided by the line between them; beyond the first and the last pick tracking goes on outwards
 * from the last two picks until the trace or time range ends (tp_track.h).
 * Progress: iterationComplete(i, n). 0 ok, 1 bad input or no pick to start from.
 */
#include "tp_track.h"

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_timepicker_TrackingPickerShot_run
    (JNIEnv *env, jobject obj, jint nt, jint ns, jfloat dt, jfloat sx, jfloat sy, jfloat sz,
     jfloatArray jpicks, jfloatArray jdata, jfloatArray jxyz, jfloat traceLen, jfloat step,
     jfloat window, jint nsmooth, jint type)
{
    float *picks, *data, *off;
    char *tracked;
    int k, first = -1, last = -1, prev, done = 0;
    tk_ctx c;

    if (jpicks == NULL || jdata == NULL || nt <= 0 || ns <= 0 || !(dt > 0) ||
        (*env)->GetArrayLength(env, jpicks) < nt ||
        (*env)->GetArrayLength(env, jdata) < (jsize) ((size_t) nt * ns))
        return 1;
    picks = (float *) malloc(sizeof(float) * nt);
    (*env)->GetFloatArrayRegion(env, jpicks, 0, nt, picks);
    for (k = 0; k < nt; k++) {
        if (picks[k] > 0) {
            if (first < 0) first = k;
            last = k;
        }
    }
    if (first < 0) {
        free(picks);
        return 1;
    }
    data = (float *) malloc(sizeof(float) * (size_t) nt * ns);
    off = (float *) malloc(sizeof(float) * nt);
    tracked = (char *) calloc(nt, 1);
    (*env)->GetFloatArrayRegion(env, jdata, 0, (jsize) ((size_t) nt * ns), data);
    tk_offsets(env, off, jxyz, nt, sx, sy);
    tk_init(&c, data, nt, ns, dt, traceLen, step);

    /* between the picks */
    prev = first;
    for (k = first + 1; k <= last; k++) {
        if (!(picks[k] > 0) || tracked[k]) continue;
        if (k - prev > 1) tk_segment(env, obj, &c, picks, tracked, prev, k, 1, &done, nt);
        prev = k;
    }
    /* outwards */
    tk_segment(env, obj, &c, picks, tracked, last, nt, 0, &done, nt);
    tk_segment(env, obj, &c, picks, tracked, first, -1, 0, &done, nt);
    tk_smooth(picks, tracked, off, nt, nsmooth, window);

    (*env)->SetFloatArrayRegion(env, jpicks, 0, nt, picks);
    free(picks);
    free(data);
    free(off);
    free(tracked);
    return 0;
}
