/* Shared helper of PrepLibC: a radix-2 complex FFT. */
#include <math.h>
#include "prepfft.h"

int prep_next_pow2(int n)
{
    int m = 1;
    while (m < n) m <<= 1;
    return m;
}

void prep_fft(float *c, int n, int sign)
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
                double t;
                c[b] = (float)(c[a] - xr); c[b + 1] = (float)(c[a + 1] - xi);
                c[a] = (float)(c[a] + xr); c[a + 1] = (float)(c[a + 1] + xi);
                t = ur * wr - ui * wi;
                ui = ur * wi + ui * wr;
                ur = t;
            }
        }
    }
}
