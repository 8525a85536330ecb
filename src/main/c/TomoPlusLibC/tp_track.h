/*
 * First-break tracking shared by the TrackingPicker and TrackingPickerShot natives.
 *
 * picks[] holds one time per trace in seconds (> 0 picked, anything else none); data[] the
 * traces, nt x ns samples; dt the sample interval in seconds. A pick is carried from a traced
 * trace to its neighbour by normalised cross-correlation: the waveform around the known pick
 * (half-length L samples) is matched against the neighbour at every lag within +-step of the
 * predicted time, and the best match becomes the neighbour's pick. The prediction is the
 * straight line to the next seed when tracking between two seeds, otherwise the linear
 * extrapolation of the last two picks. Times must stay above 0 and below the tracking length.
 * Traces without signal in the window get no pick and the last waveform is carried on.
 */
#ifndef TP_TRACK_H
#define TP_TRACK_H

#include "tp_common.h"

typedef struct {
    const float *data;
    int nt, ns;
    double dt;
    double tmax;        /* upper time bound (s) */
    int step;           /* search half-width, samples */
    int half;           /* correlation half-length, samples */
} tk_ctx;

static void tk_init(tk_ctx *c, const float *data, int nt, int ns, float dt, float traceLenMs,
                    float stepMs)
{
    c->data = data;
    c->nt = nt;
    c->ns = ns;
    c->dt = dt;
    c->tmax = (double) ns * dt;
    if (traceLenMs > 0 && traceLenMs / 1000.0 < c->tmax) c->tmax = traceLenMs / 1000.0;
    c->step = (int) floor((stepMs > 0 ? stepMs : 4.0 * dt * 1000.0) / 1000.0 / dt + 0.5);
    if (c->step < 1) c->step = 1;
    c->half = 2 * c->step;
    if (c->half < 4) c->half = 4;
}

static float tk_sample(const tk_ctx *c, int trace, int i)
{
    if (i < 0 || i >= c->ns) return 0.0f;
    return c->data[(size_t) trace * c->ns + i];
}

/* best lag time on trace `to` matching trace `from` around time tref, searched near tpred */
static double tk_match(const tk_ctx *c, int from, double tref, int to, double tpred)
{
    int cr = (int) floor(tref / c->dt + 0.5), cp = (int) floor(tpred / c->dt + 0.5);
    int lag, m, best = -1;
    double er = 0, bestv = 0;
    for (m = -c->half; m <= c->half; m++) {
        double r = tk_sample(c, from, cr + m);
        er += r * r;
    }
    if (er <= 0) return -1;
    for (lag = cp - c->step; lag <= cp + c->step; lag++) {
        double xy = 0, ed = 0, v;
        if (lag < 1 || lag * c->dt >= c->tmax) continue;
        for (m = -c->half; m <= c->half; m++) {
            double d = tk_sample(c, to, lag + m);
            xy += tk_sample(c, from, cr + m) * d;
            ed += d * d;
        }
        if (ed <= 0) continue;
        v = xy / sqrt(er * ed);
        if (best < 0 || v > bestv) {
            bestv = v;
            best = lag;
        }
    }
    if (best < 0 || bestv <= 0) return -1;
    return best * c->dt;
}

/*
 * Tracks from trace a (picked) towards trace b, exclusive, in steps of +-1. When guided, b is
 * picked too and predictions follow the line from a to b. Returns the number of new picks.
 * tracked[] marks the traces picked here.
 */
static int tk_segment(JNIEnv *env, jobject obj, const tk_ctx *c, float *picks, char *tracked,
                      int a, int b, int guided, int *done, int total)
{
    int dir = b > a ? 1 : -1, k, ref = a, prev = -1, n = 0;
    if (!guided) {
        /* the pick behind a gives the first slope */
        for (k = a - dir; k >= 0 && k < c->nt; k -= dir)
            if (picks[k] > 0) { prev = k; break; }
    }
    for (k = a + dir; k != b; k += dir) {
        double tpred, t;
        if (guided)
            tpred = picks[a] + (picks[b] - picks[a]) * (double) (k - a) / (double) (b - a);
        else if (prev >= 0)
            tpred = picks[ref] + (picks[ref] - picks[prev]) * (double) (k - ref) / (ref - prev);
        else
            tpred = picks[ref];
        if (tpred <= 0 || tpred >= c->tmax) {
            if (!guided) break;
            continue;
        }
        t = tk_match(c, ref, picks[ref], k, tpred);
        (*done)++;
        tp_call2(env, obj, "iterationComplete", *done, total);
        if (t <= 0) continue;
        picks[k] = (float) t;
        tracked[k] = 1;
        prev = ref;
        ref = k;
        n++;
    }
    return n;
}

/*
 * Smooths the picks made by the tracker: each becomes the mean of the picked values within
 * nsm traces around it, for traces whose offset is at least `from` (all when from <= 0).
 * Seeds stay as they are. Does nothing when nsm <= 1.
 */
static void tk_smooth(float *picks, const char *tracked, const float *offset, int nt, int nsm,
                      float from)
{
    int i, j, h = nsm / 2;
    float *out;
    if (nsm <= 1) return;
    out = (float *) malloc(sizeof(float) * nt);
    memcpy(out, picks, sizeof(float) * nt);
    for (i = 0; i < nt; i++) {
        double sum = 0;
        int cnt = 0;
        if (!tracked[i] || (from > 0 && offset[i] < from)) continue;
        for (j = i - h; j <= i + h; j++) {
            if (j < 0 || j >= nt || !(picks[j] > 0)) continue;
            sum += picks[j];
            cnt++;
        }
        if (cnt > 0) out[i] = (float) (sum / cnt);
    }
    memcpy(picks, out, sizeof(float) * nt);
    free(out);
}

/* horizontal source-to-trace distances from the trace x,y,z array (0 where it has none) */
static void tk_offsets(JNIEnv *env, float *off, jfloatArray jxyz, int nt, float sx, float sy)
{
    int i, nxyz = jxyz != NULL ? (*env)->GetArrayLength(env, jxyz) : 0;
    float *xyz = (float *) malloc(sizeof(float) * (nxyz > 0 ? nxyz : 1));
    if (nxyz > 0) (*env)->GetFloatArrayRegion(env, jxyz, 0, nxyz, xyz);
    for (i = 0; i < nt; i++) {
        if (3 * i + 1 < nxyz)
            off[i] = (float) hypot(xyz[3 * i] - sx, xyz[3 * i + 1] - sy);
        else
            off[i] = 0;
    }
    free(xyz);
}

#endif
