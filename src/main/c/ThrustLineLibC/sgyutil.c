/* Shared helpers of ThrustLineLibC: SEG-Y and .mdl file access, FFT and band-pass. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>
#include "sgyutil.h"

int tl_be_int(const unsigned char *p)
{
    return (int)(((uint32_t)p[0] << 24) | ((uint32_t)p[1] << 16) | ((uint32_t)p[2] << 8) | p[3]);
}

int tl_be_short(const unsigned char *p)
{
    return (int16_t)((p[0] << 8) | p[1]);
}

void tl_put_be_int(unsigned char *p, int v)
{
    p[0] = (unsigned char)(v >> 24); p[1] = (unsigned char)(v >> 16);
    p[2] = (unsigned char)(v >> 8);  p[3] = (unsigned char)v;
}

void tl_put_be_short(unsigned char *p, int v)
{
    p[0] = (unsigned char)(v >> 8); p[1] = (unsigned char)v;
}

static float ieee_of(const unsigned char *p)
{
    uint32_t u = (uint32_t)tl_be_int(p);
    float f;
    memcpy(&f, &u, 4);
    return f;
}

static float ibm_of(const unsigned char *p)
{
    uint32_t u = (uint32_t)tl_be_int(p);
    int sign = (u >> 31) ? -1 : 1;
    int expo = (int)((u >> 24) & 0x7f) - 64;
    double frac = (double)(u & 0x00ffffff) / 16777216.0;
    return (float)(sign * frac * pow(16.0, expo));
}

int tl_segy_read(const char *name, Segy *s, char *err, int errlen)
{
    FILE *f = fopen(name, "rb");
    long len;
    int i, j, fmt, tlen;
    unsigned char *buf;

    memset(s, 0, sizeof(*s));
    if (f == NULL) { snprintf(err, errlen, "Cannot open SEGY file %s", name); return 1; }
    fseek(f, 0, SEEK_END);
    len = ftell(f);
    fseek(f, 0, SEEK_SET);
    if (len < 3600 + 240 || fread(s->head, 1, 3600, f) != 3600) {
        fclose(f);
        snprintf(err, errlen, "SEGY file %s is too short", name);
        return 1;
    }
    s->ns = tl_be_short(s->head + 3220) & 0xffff;
    s->dtHeader = tl_be_short(s->head + 3216) & 0xffff;
    fmt = tl_be_short(s->head + 3224);
    {
        unsigned char th[240];
        if (fread(th, 1, 240, f) != 240) { fclose(f); snprintf(err, errlen, "Bad SEGY %s", name); return 1; }
        if (s->ns <= 0) s->ns = tl_be_short(th + 114) & 0xffff;
        if (s->dtHeader <= 0) s->dtHeader = tl_be_short(th + 116) & 0xffff;
        fseek(f, 3600, SEEK_SET);
    }
    if (s->ns <= 0) { fclose(f); snprintf(err, errlen, "No sample count in %s", name); return 1; }
    tlen = 240 + 4 * s->ns;
    s->ntr = (int)((len - 3600) / tlen);
    s->th = (unsigned char *)malloc((size_t)s->ntr * 240);
    s->data = (float *)malloc((size_t)s->ntr * s->ns * sizeof(float));
    buf = (unsigned char *)malloc(tlen);
    for (i = 0; i < s->ntr; i++) {
        if (fread(buf, 1, tlen, f) != (size_t)tlen) break;
        memcpy(s->th + (size_t)i * 240, buf, 240);
        for (j = 0; j < s->ns; j++)
            s->data[(size_t)i * s->ns + j] = (fmt == 1) ? ibm_of(buf + 240 + 4 * j)
                                                       : ieee_of(buf + 240 + 4 * j);
    }
    s->ntr = i;
    free(buf);
    fclose(f);
    return 0;
}

int tl_segy_write(const char *name, const Segy *s, const float *data, int ns, int dtHeader,
               char *err, int errlen)
{
    FILE *f = fopen(name, "wb");
    unsigned char head[3600], th[240];
    unsigned char *buf;
    int i, j;

    if (f == NULL) { snprintf(err, errlen, "Cannot create SEGY file %s", name); return 1; }
    memcpy(head, s->head, 3600);
    tl_put_be_short(head + 3216, dtHeader);
    tl_put_be_short(head + 3220, ns);
    tl_put_be_short(head + 3224, 5);
    fwrite(head, 1, 3600, f);
    buf = (unsigned char *)malloc(4 * (size_t)ns);
    for (i = 0; i < s->ntr; i++) {
        memcpy(th, s->th + (size_t)i * 240, 240);
        tl_put_be_short(th + 114, ns);
        tl_put_be_short(th + 116, dtHeader);
        fwrite(th, 1, 240, f);
        for (j = 0; j < ns; j++) {
            uint32_t u;
            memcpy(&u, &data[(size_t)i * ns + j], 4);
            tl_put_be_int(buf + 4 * j, (int)u);
        }
        fwrite(buf, 1, 4 * (size_t)ns, f);
    }
    free(buf);
    if (fclose(f) != 0) { snprintf(err, errlen, "Cannot write SEGY file %s", name); return 1; }
    return 0;
}

void tl_segy_free(Segy *s)
{
    free(s->th);
    free(s->data);
    s->th = NULL;
    s->data = NULL;
}

float tl_scaled(int v, int sc)
{
    float x = (float)v;
    if (sc > 0) x *= sc;
    else if (sc < 0) x /= -sc;
    return x;
}

float tl_segy_trace_x(const Segy *s, int i)
{
    const unsigned char *h = s->th + (size_t)i * 240;
    return tl_scaled(tl_be_int(h + 72), tl_be_short(h + 70));
}

int tl_model_read(const char *name, Model *m, char *err, int errlen)
{
    FILE *f = fopen(name, "r");
    char line[1024];
    double t[8];
    int n = 0, i;
    char *p, *q;

    memset(m, 0, sizeof(*m));
    if (f == NULL) { snprintf(err, errlen, "Cannot open model file %s", name); return 1; }
    if (fgets(line, sizeof(line), f) == NULL) {
        fclose(f);
        snprintf(err, errlen, "Input Model File is not right");
        return 1;
    }
    for (p = line; n < 8; p = q) {
        t[n] = strtod(p, &q);
        if (q == p) break;
        n++;
    }
    if (n < 6) { fclose(f); snprintf(err, errlen, "Input Model File is not right"); return 1; }
    m->nx = (int)t[0];
    m->nz = (int)t[1];
    m->dx = (float)t[2];
    if (n == 7) { m->dz = (float)t[3]; m->x0 = (float)t[4]; m->z0 = (float)t[5]; m->iunit = (int)t[6]; }
    else        { m->dz = m->dx;       m->x0 = (float)t[3]; m->z0 = (float)t[4]; m->iunit = (int)t[5]; }
    if (m->nx <= 0 || m->nz <= 0) { fclose(f); snprintf(err, errlen, "Input Model File is not right"); return 1; }
    m->v = (float *)malloc((size_t)m->nx * m->nz * sizeof(float));
    for (i = 0; i < m->nx * m->nz; i++) {
        if (fscanf(f, "%f", &m->v[i]) != 1) {
            fclose(f);
            tl_model_free(m);
            snprintf(err, errlen, "Model file %s holds fewer than %d values", name, m->nx * m->nz);
            return 1;
        }
    }
    fclose(f);
    return 0;
}

void tl_model_free(Model *m)
{
    free(m->v);
    m->v = NULL;
}

float tl_model_value(const Model *m, float x, float z)
{
    float fx = m->dx != 0 ? (x - m->x0) / m->dx : 0;
    float fz = m->dz != 0 ? (z - m->z0) / m->dz : 0;
    int ix, iz;
    float wx, wz, a, b;

    if (fx < 0) fx = 0;
    if (fz < 0) fz = 0;
    if (fx > m->nx - 1) fx = (float)(m->nx - 1);
    if (fz > m->nz - 1) fz = (float)(m->nz - 1);
    ix = (int)fx; iz = (int)fz;
    if (ix > m->nx - 2) ix = m->nx - 2;
    if (iz > m->nz - 2) iz = m->nz - 2;
    if (ix < 0) ix = 0;
    if (iz < 0) iz = 0;
    wx = m->nx > 1 ? fx - ix : 0;
    wz = m->nz > 1 ? fz - iz : 0;
#define MV(i, k) m->v[(size_t)((k) < m->nz ? (k) : m->nz - 1) * m->nx + ((i) < m->nx ? (i) : m->nx - 1)]
    a = MV(ix, iz) * (1 - wx) + MV(ix + 1, iz) * wx;
    b = MV(ix, iz + 1) * (1 - wx) + MV(ix + 1, iz + 1) * wx;
#undef MV
    return a * (1 - wz) + b * wz;
}

int tl_next_pow2(int n)
{
    int m = 1;
    while (m < n) m <<= 1;
    return m;
}

void tl_fft(float *c, int n, int sign)
{
    int i, j, k, m;
    for (i = 1, j = 0; i < n; i++) {
        int bit = n >> 1;
        for (; j & bit; bit >>= 1) j ^= bit;
        j ^= bit;
        if (i < j) {
            float tr = c[2 * i], ti = c[2 * i + 1];
            c[2 * i] = c[2 * j]; c[2 * i + 1] = c[2 * j + 1];
            c[2 * j] = tr; c[2 * j + 1] = ti;
        }
    }
    for (m = 2; m <= n; m <<= 1) {
        double ang = sign * 2.0 * M_PI / m;
        double wr = cos(ang), wi = sin(ang);
        for (k = 0; k < n; k += m) {
            double ur = 1.0, ui = 0.0;
            for (j = 0; j < m / 2; j++) {
                int a = 2 * (k + j), b = 2 * (k + j + m / 2);
                double xr = c[b] * ur - c[b + 1] * ui;
                double xi = c[b] * ui + c[b + 1] * ur;
                c[b] = (float)(c[a] - xr); c[b + 1] = (float)(c[a + 1] - xi);
                c[a] = (float)(c[a] + xr); c[a + 1] = (float)(c[a + 1] + xi);
                {
                    double t = ur * wr - ui * wi;
                    ui = ur * wi + ui * wr;
                    ur = t;
                }
            }
        }
    }
}

float tl_bandpass_gain(float f, float flow, float fhigh, float tlow, float thigh)
{
    if (f < flow) {
        if (tlow <= 0 || f <= flow - tlow) return 0.0f;
        return (float)(0.5 - 0.5 * cos(M_PI * (f - (flow - tlow)) / tlow));
    }
    if (fhigh > 0 && f > fhigh) {
        if (thigh <= 0 || f >= fhigh + thigh) return 0.0f;
        return (float)(0.5 + 0.5 * cos(M_PI * (f - fhigh) / thigh));
    }
    return 1.0f;
}
