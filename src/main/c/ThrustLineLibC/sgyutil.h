/* Shared helpers of ThrustLineLibC: SEG-Y files (big-endian, 3600-byte file header, 240-byte
 * trace headers), .mdl grid models, a radix-2 FFT and a trapezoid band-pass. */
#ifndef SGYUTIL_H
#define SGYUTIL_H

#include <stdint.h>

typedef struct {
    unsigned char head[3600];   /* EBCDIC + binary file header, as read */
    int ntr;                    /* number of traces */
    int ns;                     /* samples per trace */
    int dtHeader;               /* sample interval as stored (us for time, dz*1000 for depth) */
    unsigned char *th;          /* ntr x 240 trace headers */
    float *data;                /* ntr x ns samples */
} Segy;

typedef struct {
    int nx, nz;
    float dx, dz, x0, z0;
    int iunit;
    float *v;                   /* nz rows of nx values (row iz, column ix) */
} Model;

int   tl_be_int(const unsigned char *p);
int   tl_be_short(const unsigned char *p);
void  tl_put_be_int(unsigned char *p, int v);
void  tl_put_be_short(unsigned char *p, int v);

/* Reads a whole SEG-Y file (IBM or IEEE samples); returns 0 or fills err. */
int   tl_segy_read(const char *name, Segy *s, char *err, int errlen);
/* Writes traces of ns samples (IEEE, format 5) with the given sample interval, copying the
 * file header and trace headers of s. */
int   tl_segy_write(const char *name, const Segy *s, const float *data, int ns, int dtHeader,
                 char *err, int errlen);
void  tl_segy_free(Segy *s);
/* Header value v with a SEG-Y scalar sc applied: sc > 0 multiplies, sc < 0 divides by -sc. */
float tl_scaled(int v, int sc);
/* Receiver/CDP x of trace i (bytes 73-76 scaled by the scalar at 71-72). */
float tl_segy_trace_x(const Segy *s, int i);

int   tl_model_read(const char *name, Model *m, char *err, int errlen);
void  tl_model_free(Model *m);
/* Bilinear value at (x, z), clamped to the grid. */
float tl_model_value(const Model *m, float x, float z);

int   tl_next_pow2(int n);
/* In-place complex FFT of n (power of 2) interleaved re/im values; sign -1 forward, +1 inverse
 * (inverse is not scaled). */
void  tl_fft(float *c, int n, int sign);
/* Gain of a band-pass at frequency f: 1 between flow and fhigh, cosine ramps of widths tlow
 * below and thigh above, 0 outside. fhigh <= 0 means no upper limit. */
float tl_bandpass_gain(float f, float flow, float fhigh, float tlow, float thigh);

#endif
