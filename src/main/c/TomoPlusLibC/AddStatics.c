/* Natives of com.torvatec.tomoplus.traveltime.AddStatics: "Apply Statics" (AddStaticsDialog).
 * Adds to every pick the static of its shot and of its receiver, both found by ID in a .sts
 * file ("ns nr", ns shot rows then nr receiver rows "id x elevation time(ms) [d1 d2]"). */
#include <stdio.h>
#include <stdlib.h>
#include "ttio.h"

static char errmsg[512];

typedef struct { int n; int *id; float *ms; } Statics;

static int read_rows(FILE *f, Statics *s, int n)
{
    char line[1024];
    float x, z;
    s->n = 0;
    s->id = malloc((n + 1) * sizeof(int));
    s->ms = malloc((n + 1) * sizeof(float));
    while (s->n < n && fgets(line, sizeof line, f) != NULL) {
        if (sscanf(line, "%d %f %f %f", &s->id[s->n], &x, &z, &s->ms[s->n]) == 4) s->n++;
    }
    return s->n == n ? 0 : 1;
}

static int find(const Statics *s, int id, float *ms)
{
    int i;
    for (i = 0; i < s->n; i++)
        if (s->id[i] == id) {
            *ms = s->ms[i];
            return 1;
        }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_AddStatics_runStatics(JNIEnv *env, jobject obj, jstring jsts,
                                                                                jstring jin, jstring jout)
{
    TTData d;
    Statics shot = {0, NULL, NULL}, rec = {0, NULL, NULL};
    FILE *f;
    char line[1024], *name;
    int i, j, ns, nr, st = 1;

    errmsg[0] = 0;
    name = tt_jstr(env, jsts);
    f = name ? fopen(name, "r") : NULL;
    if (f == NULL) {
        tt_seterr(errmsg, sizeof errmsg, "Can't open statics file %s", name ? name : "(none)");
        free(name);
        return 1;
    }
    if (fgets(line, sizeof line, f) == NULL || sscanf(line, "%d %d", &ns, &nr) != 2 || ns < 0 || nr < 0
        || read_rows(f, &shot, ns) != 0 || read_rows(f, &rec, nr) != 0) {
        tt_seterr(errmsg, sizeof errmsg, "Wrong statics file %s", name);
        fclose(f);
        goto done;
    }
    fclose(f);
    free(name);
    name = NULL;
    if (tt_read(env, jin, &d, errmsg, sizeof errmsg) != 0) goto done;
    for (i = 0; i < d.ns; i++) {
        TTShot *s = &d.shots[i];
        float ss, rs;
        if (!find(&shot, s->id, &ss)) {
            tt_seterr(errmsg, sizeof errmsg, "No static for shot %d", s->id);
            tt_free(&d);
            goto done;
        }
        for (j = 0; j < s->nr; j++) {
            if (!find(&rec, s->rid[j], &rs)) {
                tt_seterr(errmsg, sizeof errmsg, "No static for receiver %d", s->rid[j]);
                tt_free(&d);
                goto done;
            }
            s->t[j] += (ss + rs) / 1000;
        }
        tt_progress(env, obj, "iterationComplete", i + 1, d.ns);
    }
    st = tt_write(env, jout, &d, errmsg, sizeof errmsg);
    tt_free(&d);
done:
    free(name);
    free(shot.id); free(shot.ms);
    free(rec.id); free(rec.ms);
    return st;
}

JNIEXPORT jstring JNICALL Java_com_torvatec_tomoplus_traveltime_AddStatics_getErrorMessage(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, errmsg);
}
