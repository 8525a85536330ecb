/* Shared helper of PrepLibC: a radix-2 complex FFT. */
#ifndef PREPFFT_H
#define PREPFFT_H

int  prep_next_pow2(int n);
/* In-place FFT of n (power of 2) interleaved re/im values; sign -1 forward, +1 inverse
 * (inverse is not scaled). */
void prep_fft(float *c, int n, int sign);

#endif
