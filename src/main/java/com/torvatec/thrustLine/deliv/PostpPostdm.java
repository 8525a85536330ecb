/*
 * Maps the twelve parameters of the step that processes POSTDM output between internal tags and
 * the labels shown to users. In order, the list covers the input file, depth-to-time conversion,
 * deconvolution, whitening, filtering, AGC, conversion back to depth and the output file.
 * instance() builds both maps once and returns the same object from then on.
 */
package com.torvatec.thrustLine.deliv;

import java.util.HashMap;

public class PostpPostdm {
	public static final int NUM_ROWS = 12;

	public static final String NAME = "Processing of POSTDM Output\n";

	public static final String COMPONENT_TAG = "PostpPOSTDM";

	public static final String[] TAG_NAMES = { "InputPoststackDepthMigrationFile",
			"DepthToTimeConversion", "DeconvolutionOperatorLength",
			"DeconvolutionPredictionLag",
			"TimeVariantSpectralWhiteningLowCut",
			"TimeVariantSpectralWhiteningHighCut", "FXDecon",
			"BandpassFilterLowCut", "BandpassFilterHighCut", "AGCWindow",
			"TimeToDepthConversion", "FileForOutputPoststackDepthMigrationAfterProcessing" };

	public static final String[] DISPLAY_NAMES = { "Input Poststack Depth Migration File",
			"Depth-to-Time Conversion", "Deconvolution Operator Length (ms)",
			"Deconvolution Prediction Lag (ms)",
			"Time-Variant Spectral Whitening Low-Cut (Hz)",
			"Time-Variant Spectral Whitening High-Cut (Hz)", "F-X Decon",
			"Bandpass Filter Low-Cut (Hz)", "Bandpass Filter High-Cut (Hz)", "AGC Window (ms)",
			"Time-to-Depth Conversion", "File for Output Poststack Depth Migration After Processing" };

	private static PostpPostdm instance = null;
	private HashMap<String, String> tagToDisplayName = null;
	private HashMap<String, String> displayNameToTag = null;

	private PostpPostdm() {
		tagToDisplayName = new HashMap<String, String>();
		displayNameToTag = new HashMap<String, String>();

		// Entry i of TAG_NAMES pairs with entry i of DISPLAY_NAMES, and NUM_ROWS must not exceed
		// the length of either array.
		for (int i = 0; i < NUM_ROWS; i++) {
			tagToDisplayName.put(TAG_NAMES[i], DISPLAY_NAMES[i]);
			displayNameToTag.put(DISPLAY_NAMES[i], TAG_NAMES[i]);
		}
	}

	public static PostpPostdm instance() {
		if (null == instance) {
			instance = new PostpPostdm();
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
	 * Labels must match exactly, unit suffix included. For example, "AGC Window (ms)" finds
	 * "AGCWindow" but "AGC Window" returns null.
	 */
	public String getTag(final String displayName) {
		return displayNameToTag.get(displayName);
	}
}
