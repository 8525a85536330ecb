package com.torvatec.prep;

import com.torvatec.util.DO_FFT;

import java.util.Arrays;

/**
 * Cross-correlation and linear convolution of two traces through the FFT. The traces are zero
 * padded to nfft, the smallest power of two (at least 4) not below 2n, so neither result wraps
 * around. The result is left in output (nfft values).
 */
public class CorrelationAndConvolution {
	/**
	 * Transform length; output holds nfft values.
	 */
	public int nfft;
	/**
	 * Result of the last run. For a correlation, output[k] is the lag k and a negative lag -k sits
	 * at output[nfft-k]. For a convolution, output[k] is sample k of the full linear convolution.
	 */
	public float[] output;

	// interleaved complex spectra (real, imaginary) of the two inputs
	private float[] fa, fb;

	/**
	 * @param n int, the largest number of samples of an input trace.
	 */
	public CorrelationAndConvolution(int n) {
		nfft = 4;
		while (nfft < 2 * n) nfft <<= 1;
		output = new float[nfft];
		fa = new float[2 * nfft];
		fb = new float[2 * nfft];
	}

	/**
	 * Cross-correlation output[k] = sum over j of a[j+k]*b[j]. The peak is at a positive lag k
	 * when a is b delayed by k samples.
	 * @param a float[], the first trace.
	 * @param b float[], the second (reference) trace.
	 * @param n int, the number of samples used from each trace.
	 */
	public void runCorrelation(float[] a, float[] b, int n) {
		forward(a, n, b, n);
		// A times the complex conjugate of B
		for (int i = 0; i < 2 * nfft; i += 2) {
			float re = fa[i] * fb[i] + fa[i + 1] * fb[i + 1];
			float im = fa[i + 1] * fb[i] - fa[i] * fb[i + 1];
			fa[i] = re;
			fa[i + 1] = im;
		}
		inverse();
	}

	/**
	 * Linear convolution output[k] = sum over j of a[j]*b[k-j], for k = 0 .. na+nb-2.
	 * @param a float[], the first trace.
	 * @param na int, the number of samples used from a.
	 * @param b float[], the second trace.
	 * @param nb int, the number of samples used from b.
	 */
	public void runConvolution(float[] a, int na, float[] b, int nb) {
		forward(a, na, b, nb);
		for (int i = 0; i < 2 * nfft; i += 2) {
			float re = fa[i] * fb[i] - fa[i + 1] * fb[i + 1];
			float im = fa[i] * fb[i + 1] + fa[i + 1] * fb[i];
			fa[i] = re;
			fa[i + 1] = im;
		}
		inverse();
	}

	private void forward(float[] a, int na, float[] b, int nb) {
		Arrays.fill(fa, 0);
		Arrays.fill(fb, 0);
		for (int i = 0; i < na; i++) fa[2 * i] = a[i];
		for (int i = 0; i < nb; i++) fb[2 * i] = b[i];
		DO_FFT.FourierTransform(fa, nfft, 1);
		DO_FFT.FourierTransform(fb, nfft, 1);
	}

	private void inverse() {
		// the transform pair is unnormalised, so divide by nfft
		DO_FFT.FourierTransform(fa, nfft, -1);
		for (int i = 0; i < nfft; i++) output[i] = fa[2 * i] / nfft;
	}

	public void dispose() {
		output = null;
		fa = null;
		fb = null;
	}
}
