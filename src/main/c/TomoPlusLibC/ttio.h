/* Shared helpers of the traveltime natives: the 2-D .tt traveltime file, the .mdl grid model,
 * spacings, the 1-D layered model from picks and the progress callbacks. */
#ifndef TTIO_H
#define TTIO_H

#include <jni.h>

/* One shot of a .tt file: "shotID nrec", "sx sz", then nrec lines "recID x z t" (t in s). */
typedef struct {
    int id;
    int nr;
    float sx, sz;
    int *rid;
    float *rx, *rz, *t;
} TTShot;

/* A whole .tt file: first line "ns iunit" (1 m, 2 ft). */
typedef struct {
    int ns;
    int iunit;
    TTShot *shots;
} TTData;

/* Reads the .tt file the Java string names; 0 ok, else err holds the reason. */
int tt_read(JNIEnv *env, jstring jpath, TTData *d, char *err, int errlen);
/* Writes the .tt file the Java string names, leaving out shots without receivers; 0 ok, else
 * err holds the reason. */
int tt_write(JNIEnv *env, jstring jpath, const TTData *d, char *err, int errlen);
void tt_free(TTData *d);
/* Makes room for n receivers in shot s (keeps what it held). */
void tt_shot_alloc(TTShot *s, int n);
/* Source-receiver distance of receiver j of shot s. */
float tt_offset(const TTShot *s, int j);
int tt_max_receivers(const TTData *d);

/* Smallest and average spacing of the distinct source x positions, and of the distinct
 * receiver x positions within each shot (0 where there is none). */
void tt_spacings(const TTData *d, float *minShot, float *aveShot, float *minRec, float *aveRec);

/* Reciprocal pairs: a receiver of one shot stands at another shot when they are closer than
 * the tolerance, half the smallest receiver spacing. find_receiver gives the receiver of s
 * nearest to (x,z) within tol, find_shot the shot other than skip nearest to (x,z); -1 if none. */
float tt_pair_tolerance(const TTData *d);
int tt_find_receiver(const TTShot *s, float x, float z, float tol);
int tt_find_shot(const TTData *d, float x, float z, float tol, int skip);

/* Writes a .mdl grid model: "nx nz dx dz x0 z0 iunit", then nz depth rows of nx values. */
int mdl_write(const char *path, int nx, int nz, float dx, float dz, float x0, float z0,
              int iunit, const float *v, char *err, int errlen);

/* 1-D layered model from n picks (offset d[i], time t[i] in s) at the ends of the segments of
 * a first-break curve: vel[i] is the slope of segment i (segment 0 runs from the origin),
 * thick[i] (i < n-1) comes from the intercept times; thick[0] = d[0] for a single pick.
 * vel holds n values, thick max(n-1,1). 0 ok, else err holds the reason. */
int model1d(int n, const float *t, const float *d, float *vel, float *thick, char *err, int errlen);

/* Java string to a malloc'ed C string (NULL for a null string). */
char *tt_jstr(JNIEnv *env, jstring s);
/* Calls obj.<name>(int,int) about ten times over a run of n steps (at i = 0, ..., n). */
void tt_progress(JNIEnv *env, jobject obj, const char *name, int i, int n);

void tt_seterr(char *err, int errlen, const char *fmt, ...);

#endif
