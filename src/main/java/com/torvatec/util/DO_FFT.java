package com.torvatec.util;

public class DO_FFT {

  public DO_FFT() {
  }

  /**
   * Returns two rows of nn/2 values: row 0 is the frequency of each bin, row 1 its amplitude,
   * which is not divided by nn. For example, 1000 samples at dt = 0.001 pad to nn = 1024, giving
   * 512 bins about 0.977 Hz apart.
   */
  public static float[][] fft(float[] data, float dt) { //the data is zero padded to 2^n

    int n0 = data.length;
    int nn = getN(n0); //nn = 2^n >= n0
    // The array is interleaved complex: real parts at even indices, imaginary parts at odd ones.
    // Entries past n0 stay zero as padding.
    float[] fft_data = new float[2 * nn];
    for (int i = 0; i < nn && i < n0; i++) { //the imaginary part is zero
      fft_data[i * 2] = data[i];
    }
    FourierTransform(fft_data, nn, 1); //do fft

    int m = nn / 2; //only the positive limit is chosen as the discrete nyquist is half of the whole frequency
    float[][] return_data = new float[2][m];
    float d = dt * nn;
    for (int i = 0; i < m; i++) {
      return_data[0][i] = (float) i / d; //frequency, the zero is very important that must be included
      return_data[1][i] = (float) Math.sqrt(
          fft_data[i * 2] * fft_data[i * 2] +
          fft_data[i * 2 + 1] * fft_data[i * 2 + 1]); //do sqrt
    }
    data = null;
    fft_data = null;
    return return_data;
  }

  //calculate two functions together
  public static float[][] fft(float[] data1, float[] data2, float dt) { //the two functions' fft
    // the data is zero padded to 2^n

    int n0 = data1.length;
    // data2 must hold at least data1.length values. Both real series go through one complex FFT
    // and are split afterwards by conjugate symmetry. Row 2 of the result holds data2's amplitude.
    int nn = getN(n0); //nn = 2^n >= n0
    int nn2 = 2 * nn;
    int nn3 = nn2 + 1;
    float[] fft1 = new float[nn2]; //the two functions' fft
    float[] fft2 = new float[nn2];

    for (int i = 0; i < nn && i < n0; i++) {
      fft1[i * 2] = data1[i]; //real part
      fft1[i * 2 + 1] = data2[i]; //imagibary part
    }
    FourierTransform(fft1, nn, 1); //do fft

    //separate the two functions
    fft2[0] = fft1[1];
    // fft2[0] now holds data2's DC term, taken from the imaginary part of bin 0. Both DC terms are
    // real, so their imaginary slots are zeroed.
    fft2[1] = 0.0f;
    fft1[1] = 0.0f;
    float rep, rem, aip, aim;
    // Bin k = j/2 pairs with its mirror nn - k, stored at nn2 - j. At j = nn the Nyquist bin pairs
    // with itself, so rem and aim come out zero.
    for (int j = 2; j <= nn; j += 2) {
      rep = 0.5f * (fft1[j] + fft1[nn2 - j]); //real part
      rem = 0.5f * (fft1[j] - fft1[nn2 - j]); //imaginary part
      aip = 0.5f * (fft1[j + 1] + fft1[nn3 - j]);
      aim = 0.5f * (fft1[j + 1] - fft1[nn3 - j]);
      fft1[j] = rep;
      fft1[j + 1] = aim;
      fft1[nn2 - j] = rep;
      fft1[nn3 - j] = -aim;
      fft2[j] = aip;
      fft2[j + 1] = -rem; //minus sign is important
      fft2[nn2 - j] = aip;
      fft2[nn3 - j] = rem;
    }

    //store amplitude
    int m = nn / 2; //only the positive limit is chosen as the discrete nyquist is half of the whole frequency
    float[][] return_data = new float[3][m];
    float d = dt * nn;
    for (int i = 0; i < m; i++) {
      return_data[0][i] = (float) i / d; //frequency, the zero is very important that must be included
      return_data[1][i] = (float) Math.sqrt(fft1[i * 2] *
                                            fft1[i * 2] + fft1[i * 2 + 1] *
                                            fft1[i * 2 + 1]); //do sqrt
      return_data[2][i] = (float) Math.sqrt(fft2[i * 2] *
                                            fft2[i * 2] + fft2[i * 2 + 1] *
                                            fft2[i * 2 + 1]); //do sqrt
    }
    data1 = null;
    data2 = null;
    fft1 = null;
    fft2 = null;
    return return_data;
  }

  //real discrete fft for fourier spectrum
  public static float[][] real_fft(float[] data, float dt) {
    //n0 can be odd, even numbers

    int n0 = data.length;
    int nn = getN(n0); //nn = 2^n >= n0
    float[] fft_data = new float[2 * nn];
    for (int i = 0; i < nn && i < n0; i++) { //real samples stored one after another
      fft_data[i] = data[i];
    }
    RealFourierTransform(fft_data, nn, 1); //do fft

    // RealFourierTransform works on the first nn floats of fft_data as nn real samples, hence
    // nn/2 bins spaced 1/(dt*nn). For example, nn = 1024 and dt = 0.001 give 512 bins about
    // 0.977 Hz apart. Slot 1 holds the Nyquist value, so bin 0 uses the DC value only.
    int m = nn / 2; //only the positive limit is chosen as the discrete nyquist is half of the whole frequency
    float[][] return_data = new float[2][m];
    float d = dt * nn;
    for (int i = 0; i < m; i++) {
      return_data[0][i] = (float) i / d; //frequency, the zero is very important that must be included
      return_data[1][i] = (float) Math.sqrt(
          fft_data[i * 2] * fft_data[i * 2] +
          (i == 0 ? 0.0f : fft_data[i * 2 + 1] * fft_data[i * 2 + 1])); //do sqrt
    }

    data = null;
    fft_data = null;
    return return_data;
  }

  //scale so that the max amplitude is 10000
  private static void traceBalanceMax(float[] trace) {
    int size = trace.length;
    float sum = 0.0f;
    for (int i = 0; i < size; i++) {
      if (sum < Math.abs(trace[i])) {
        sum = Math.abs(trace[i]);
      }
    }
    // An all-zero trace is returned unchanged instead of dividing by zero.
    if (sum == 0 || Float.isNaN(sum)) {
      return;
    }
    // A peak of 2.5 gives a scale of 4000.
    float scale = 10000.f / sum;
    for (int i = 0; i < size; i++) {
      trace[i] *= scale;
    }
  }

  //to calculate the correlation using real fft
  public static float[] correlation(float[] data1, float[] data2, int mm) {
    // data2 must hold at least data1.length values and mm may be at most 2*nn. The output is
    // rescaled to a peak of 10000, so only its shape carries information.
    int n0 = data1.length;
    int nn = getN(n0); //nn = 2^n >= n0
    int nn2 = 2 * nn;
    int nn3 = nn2 + 1;
    float[] fft1 = new float[nn2]; //the two functions' fft
    float[] fft2 = new float[nn2];

    for (int i = 0; i < nn && i < n0; i++) {
      fft1[i * 2] = data1[i]; //real part
      fft1[i * 2 + 1] = data2[i]; //imagibary part
    }
    FourierTransform(fft1, nn, 1); //do fft
    //separate the two functions
    fft2[0] = fft1[1];
    fft2[1] = 0.0f;
    fft1[1] = 0.0f;
    float rep, rem, aip, aim;
    for (int j = 2; j <= nn; j += 2) {
      rep = 0.5f * (fft1[j] + fft1[nn2 - j]); //real part
      rem = 0.5f * (fft1[j] - fft1[nn2 - j]); //imaginary part
      aip = 0.5f * (fft1[j + 1] + fft1[nn3 - j]);
      aim = 0.5f * (fft1[j + 1] - fft1[nn3 - j]);
      fft1[j] = rep;
      fft1[j + 1] = aim;
      fft1[nn2 - j] = rep;
      fft1[nn3 - j] = -aim;
      fft2[j] = aip;
      fft2[j + 1] = -rem; //minus sign is important
      fft2[nn2 - j] = aip;
      fft2[nn3 - j] = rem;
    }
    int no2 = nn >> 1;
    // Multiplies data1's spectrum by the complex conjugate of data2's for bins 0 to nn/2, dividing
    // by nn/2. dum keeps the real part before it is overwritten.
    for (int i = 2; i <= nn + 2; i += 2) {
      float dum = fft2[i - 2];
      fft2[i - 2] = (fft1[i - 2] * dum + fft1[i - 1] * fft2[i - 1]) / no2;
      fft2[i - 1] = (fft1[i - 1] * dum - fft1[i - 2] * fft2[i - 1]) / no2;
    }
    // The inverse real transform expects the real Nyquist value packed into slot 1, beside the
    // real DC value.
    fft2[1] = fft2[nn];
    RealFourierTransform(fft2, nn, -1);
    float[] return_data = new float[mm];
    // Index 0 is lag zero. Wrapped negative lags sit at the end of fft2 and are not returned.
    for (int i = 0; i < mm; i++) {
      // 2/nn undoes the n/2 gain of the inverse real transform.
      return_data[i] = fft2[i] * 2.0f / (float) nn;
    }

    data1 = null;
    data2 = null;
    fft1 = null;
    fft2 = null;
    traceBalanceMax(return_data); //to scale the return_data
    return return_data;
  }

  //real fft, the input data size must be 2^n and the real part is in data[0],data[2]...
  //the imaginary part is in data[1],data[3]...
  private static void RealFourierTransform(float[] data, int n, int isign) {
    // Treats n real samples in data[0..n-1] as n/2 complex points, so n/2 must be a power of two.
    // Forward output is packed: data[0] is DC, data[1] the real Nyquist value, then bins 1 to
    // n/2-1 as pairs. The inverse expects the same packing and returns n/2 times the signal.
    double theta, wtemp;
    double wr, wpr, wpi, wi, wp;
    float c1 = 0.5f, c2;

    theta = Math.PI / (n >> 1);
    if (isign == 1) {
      c2 = -.5f;
      FourierTransform(data, (n >> 1), 1);
    }
    else {
      c2 = .5f;
      theta = -theta;
    }
    // wp = cos(theta) - 1, so wr and wi start at cos(theta) and sin(theta). They advance by theta
    // each step without calling sin or cos again.
    wp = -2.0 * Math.sin(0.5 * theta) * Math.sin(0.5 * theta);
    wpr = wp;
    wpi = Math.sin(theta);
    wr = 1.0 + wp;
    wi = wpi;

    int np3 = n + 3;
    for (int i = 2; i <= (n >> 2); i++) {
      int i1, i2, i3, i4;
      float h1r, h1i, h2r, h2i;
      // These are 1-based indices of bin i-1 and its mirror n/2-(i-1). For n = 8 and i = 2 they
      // are 3, 4, 7, 8, i.e. data[2], data[3], data[6], data[7].
      i4 = 1 + (i3 = np3 - (i2 = 1 + (i1 = i + i - 1)));
      h1r = c1 * (data[i1 - 1] + data[i3 - 1]); //realpart
      h1i = c1 * (data[i2 - 1] - data[i4 - 1]); //imaginary
      h2r = -c2 * (data[i2 - 1] + data[i4 - 1]);
      h2i = c2 * (data[i1 - 1] - data[i3 - 1]);

      data[i1 - 1] = (float) (h1r + wr * h2r - wi * h2i);
      data[i2 - 1] = (float) (h1i + wr * h2i + wi * h2r);
      data[i3 - 1] = (float) (h1r - wr * h2r + wi * h2i);
      data[i4 - 1] = (float) ( -h1i + wr * h2i + wi * h2r);

      wr = (wtemp = wr) * wpr - wi * wpi + wr;
      wi = wi * wpr + wtemp * wpi + wi;
    }

    if (isign == 1) {
      float h1r;
      data[0] = (h1r = data[0]) + data[1]; //real part
      data[1] = h1r - data[1]; //imaginary part
    }
    else {
      float h1r;
      data[0] = c1 * ((h1r = data[0]) + data[1]); //real part
      data[1] = c1 * (h1r - data[1]); //imaginary part
      FourierTransform(data, (n >> 1), -1); //do ifft
    }
  }

  //fft, the input data size must be 2^n and the real part is in data[0],data[2]...
  //the imaginary part is in data[1],data[3]...
  public static void FourierTransform(float[] data, int nn, int isign) {
    // In-place radix-2 transform of nn complex points in data[0..2*nn-1]; nn must be a power of
    // two. Neither direction divides by nn, so a forward then inverse pass returns nn times the
    // input.
    int i, j, m;
    int n = nn << 1;

    //bit-reversal reordering
    j = 1;
    // i and j are 1-based positions of real parts. Each pair is swapped only once, when j > i.
    for (i = 1; i < n; i += 2) {
      if (j > i) {
        swap(data, j - 1, i - 1); //real part
        swap(data, j, i); //imaginary part
      }
      m = n >> 1;
      while (m >= 2 && j > m) {
        j -= m;
        m >>= 1;
      }
      j += m;
    } //end for

    //Danielson-Lanczos routine
    {
      float tempr, tempi;
      double wr, wi, wpr, wpi, theta, wtemp; //Trigonomethic recurrences
      int mmax, istep;
      for (mmax = 2; n > mmax; mmax = istep) {
        istep = mmax << 1;
        // 6.28318530717959 is 2π. isign sets the sign of the exponent: 1 forward, -1 inverse.
        theta = isign * (6.28318530717959 / mmax);
        wtemp = Math.sin(0.5 * theta);
        wpr = -2.0 * wtemp * wtemp;
        wpi = Math.sin(theta);
        wr = 1.0;
        wi = 0.0;
        for (m = 1; m < mmax; m += 2) {
          for (i = m; i <= n; i += istep) {
            // The butterfly partner lies mmax floats, i.e. mmax/2 complex points, after i.
            j = i + mmax;
            tempr = (float) (wr * data[j - 1] - wi * data[j]);
            tempi = (float) (wr * data[j] + wi * data[j - 1]);
            data[j - 1] = data[i - 1] - tempr;
            data[j] = data[i] - tempi;
            data[i - 1] += tempr;
            data[i] += tempi;
          } //end i

          wr = (wtemp = wr) * wpr - wi * wpi + wr;
          wi = wi * wpr + wtemp * wpi + wi;
        } //end m
      } //end mmax
    }

  } //end

  private static void swap(float[] data, int i, int j) {
    float tmp = data[i];
    data[i] = data[j];
    data[j] = tmp;
  }

  //smallest power of two (at least 4) that is >= n0
  private static int getN(int n0) {
    // Starts at 2^2, so n0 from 1 to 4 gives 4 and n0 = 1000 gives 1024. n0 <= 0 gives 0.
    int n=2;
    int nn = 0;
    while (nn < n0) {
      nn = (int) Math.pow(2, n++);
    }
    return nn;
  }

  /**
   * Returns the whole interleaved spectrum of length 2*nn, unnormalised. dt does not affect the
   * result.
   */
  public static float[] fft_r2c(float[] data, float dt) { //the data is zero padded to 2^n

    int n0 = data.length;
    int nn = getN(n0); //nn = 2^n >= n0
    float[] fft_data = new float[2 * nn];
    for (int i = 0; i < nn && i < n0; i++) { //the imaginary part is zero
      fft_data[i * 2] = data[i];
    }
    FourierTransform(fft_data, nn, 1); //do fft
    return fft_data;
  }

  /**
   * Returns data1's amplitude over all nn bins, mirrored half included. data2 shares the transform
   * but its part is not kept, and it must hold at least data1.length values.
   */
  public static float[] fft_c2r(float[] data1, float[] data2, float dt) { //the two functions' fft

    // the data is zero padded to 2^n

    int n0 = data1.length;
    int nn = getN(n0); //nn = 2^n >= n0
    int nn2 = 2 * nn;
    int nn3 = nn2 + 1;
    float[] fft = new float[nn2]; //the two functions' fft

    for (int i = 0; i < nn && i < n0; i++) {
      fft[i * 2] = data1[i]; //real part
      fft[i * 2 + 1] = data2[i]; //imagibary part
    }
    FourierTransform(fft, nn, 1); //do fft

    // Drops data2's DC term from the imaginary slot of bin 0, leaving data1's real DC value.
    fft[1] = 0;
    float rep, rem, aip, aim;
    for (int j = 2; j <= nn; j += 2) {
      rep = 0.5f * (fft[j] + fft[nn2 - j]); //real part
      rem = 0.5f * (fft[j] - fft[nn2 - j]); //imaginary part
      aip = 0.5f * (fft[j + 1] + fft[nn3 - j]);
      aim = 0.5f * (fft[j + 1] - fft[nn3 - j]);
      fft[j] = rep;
      fft[j + 1] = aim;
      fft[nn2 - j] = rep;
      fft[nn3 - j] = -aim;
    }

    float[] return_data = new float[nn];
    for (int i = 0; i < nn; i++) {
      return_data[i] = (float) Math.sqrt(fft[i * 2] * fft[i * 2] +
          fft[i * 2 + 1] * fft[i * 2 + 1]); //do sqrt
    }

    data1 = null;
    data2 = null;
    fft = null;
    return return_data;
  }

}
