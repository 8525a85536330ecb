/*
 * Maps the sixteen parameters of the step that processes PSDM output between tags and display
 * labels. They cover the stack and residual-statics inputs, depth-to-time conversion,
 * deconvolution, whitening, filtering, AGC, conversion back to depth and two output files. A
 * single instance, built on first use, holds both maps.
 */
package com.torvatec.thrustLine.deliv;

import java.util.HashMap;

public class PostpPsdm {
	public static final int NUM_ROWS = 16;

	public static final String NAME = "Processing of PSDM Output\n";

	public static final String COMPONENT_TAG = "PostpPSDM";

	/**
	 * Tags are map keys compared exactly, so callers must use the capitalization written here,
	 * such as "FileForCRPStackBeForeProcessing" or "DeconvolutionOperaTorLength". Any other
	 * spelling finds no label.
	 */
	public static final String[] TAG_NAMES = { "FileForCRPStackBeForeProcessing",
			"FileForCRPStackBeForeResidualStatics",
			"CorrelationWindowHorizonsFile", "CRPStaticsFile",
			"DepthToTimeConversion", "DeconvolutionOperaTorLength",
			"DeconvolutionPredictionLag",
			"TimeVariantSpectralWhiteningLowCut",
			"TimeVariantSpectralWhiteningHighCut", "FXDecon",
			"BandpassFilterLowCut", "BandpassFilterHighCut", "AGCWindow",
			"TimeToDepthConversion", "OutputCRPStackFileAfterProcessing",
			"OutputCRPStackFileAfterResidualStatics" };

	public static final String[] DISPLAY_NAMES = { "File for CRP Stack Before Processing",
			"File for CRP Stack Before Residual Statics",
			"Correlation Window Horizons File", "CRP Statics File",
			"Depth-to-Time Conversion", "Deconvolution Operator Length (ms)",
			"Deconvolution Prediction Lag (ms)",
			"Time-Variant Spectral Whitening Low-Cut (Hz)",
			"Time-Variant Spectral Whitening High-Cut (Hz)", "F-X Decon",
			"Bandpass Filter Low-Cut (Hz)", "Bandpass Filter High-Cut (Hz)", "AGC Window (ms)",
			"Time-to-Depth Conversion", "Output CRP Stack File After Processing",
			"Output CRP Stack File After Residual Statics" };

	private static PostpPsdm instance = null;
	private HashMap<String, String> tagToDisplayName = null;
	private HashMap<String, String> displayNameToTag = null;

	private PostpPsdm() {
		tagToDisplayName = new HashMap<String, String>();
		displayNameToTag = new HashMap<String, String>();

		// Index i links the two arrays, so reordering one without the other would pair tags with
		// the wrong labels.
		for (int i = 0; i < NUM_ROWS; i++) {
			tagToDisplayName.put(TAG_NAMES[i], DISPLAY_NAMES[i]);
			displayNameToTag.put(DISPLAY_NAMES[i], TAG_NAMES[i]);
		}
	}

	public static PostpPsdm instance() {
		if (null == instance) {
			instance = new PostpPsdm();
		}
		return instance;
	}

	/**
	 * Returns null for a tag that isn't listed.
	 */
	public String getDisplayName(final String tag) {
		return tagToDisplayName.get(tag);
	}

	/**
	 * Returns null for any label not in DISPLAY_NAMES.
	 */
	public String getTag(final String displayName) {
		return displayNameToTag.get(displayName);
	}
}
