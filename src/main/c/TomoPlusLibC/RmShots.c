/* Natives of com.torvatec.tomoplus.traveltime.RmShots: "Remove Shots" (CutShotPanel). Copies a
 * .tt file without the shots whose IDs are given. Errors also go to CutTime's message, which is
 * the one CutShotPanel shows. */
#include <stdlib.h>
#include "ttio.h"

void cuttime_set_error(const char *msg);

static char errmsg[512];

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_traveltime_RmShots_run(JNIEnv *env, jobject obj, jstring jin, jstring jout,
                                                                      jint n, jintArray jids)
{
    TTData d;
    int i, k, left = 0, st;
    jint *ids;

    errmsg[0] = 0;
    st = tt_read(env, jin, &d, errmsg, sizeof errmsg);
    if (st == 0) {
        if (jids != NULL && n > (*env)->GetArrayLength(env, jids)) n = (*env)->GetArrayLength(env, jids);
        ids = jids != NULL ? (*env)->GetIntArrayElements(env, jids, NULL) : NULL;
        for (i = 0; i < d.ns; i++) {
            for (k = 0; k < n; k++)
                if (ids[k] == d.shots[i].id) d.shots[i].nr = 0;   /* tt_write leaves it out */
            if (d.shots[i].nr > 0) left++;
            tt_progress(env, obj, "iterationComplete", i + 1, d.ns);
        }
        if (ids != NULL) (*env)->ReleaseIntArrayElements(env, jids, ids, JNI_ABORT);
        if (left == 0) {
            tt_seterr(errmsg, sizeof errmsg, "No shot would be left");
            st = 1;
        } else {
            st = tt_write(env, jout, &d, errmsg, sizeof errmsg);
        }
        tt_free(&d);
    }
    cuttime_set_error(errmsg);
    return st;
}

JNIEXPORT jstring JNICALL Java_com_torvatec_tomoplus_traveltime_RmShots_getErrorMessage(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, errmsg);
}
