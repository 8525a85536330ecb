/*
 * Gives the step that processes DEMIG output its title, its component tag and ten parameter tags
 * paired with labels, several of them carrying units. One instance, built on the first call to
 * instance(), holds both directions of the mapping, filled from the parallel arrays.
 */
package com.torvatec.thrustLine.deliv;

import java.util.HashMap;

public class PostpDemig
{
	public static final int NUM_ROWS = 10;
	
	public static final String NAME = "Processing of DEMIG Output\n";
	
	public static final String COMPONENT_TAG = "PostpDEMIG";
	
	public static final String[] TAG_NAMES = {
		"InputUnmigratedStackFile", "DeconvolutionOperatorLength",
		"DeconvolutionPredictionLag", "TimeVariantSpectralWhiteningLowCut", 
		"TimeVariantSpectralWhiteningHighCut", "FXDecon", 
		"BandpassFilterLowCut", "BandpassFilterHighCut", 
		"AGCWindow", "OutputUnmigratedStackFileAfterProcessing"
	};

	public static final String[] DISPLAY_NAMES = {
		"Input Unmigrated Stack File", "Deconvolution Operator Length (ms)",
		"Deconvolution Prediction Lag (ms)", "Time-Variant Spectral Whitening Low-Cut (Hz)", 
		"Time-Variant Spectral Whitening High-Cut (Hz)", "F-X Decon", 
		"Bandpass Filter Low-Cut (Hz)", "Bandpass Filter High-Cut (Hz)", 
		"AGC Window (ms)", "Output Unmigrated Stack File After Processing"
	};
	
	private static PostpDemig instance = null;
	private HashMap<String, String>tagToDisplayName = null;
	private HashMap<String, String>displayNameToTag = null;

	private PostpDemig() {
		tagToDisplayName = new HashMap<String, String>();
		displayNameToTag = new HashMap<String, String>();

		// Pairs entries by index. Adding a parameter needs a label at the same position in
		// DISPLAY_NAMES and NUM_ROWS raised to match.
		for (int i = 0; i < NUM_ROWS; i++) {
			tagToDisplayName.put(TAG_NAMES[i], DISPLAY_NAMES[i]);
			displayNameToTag.put(DISPLAY_NAMES[i], TAG_NAMES[i]);
		}
	}
	
	public static PostpDemig instance() {
		if (null == instance) {
			instance = new PostpDemig();
		}
		return instance;
	}
	
	public String getDisplayName(final String tag) {
		return tagToDisplayName.get(tag);
	}
	
	/**
	 * Returns null for a label that isn't listed. The match is exact and case-sensitive, unit
	 * suffix included.
	 */
	public String getTag(final String displayName) {
		return displayNameToTag.get(displayName);
	}
	
}
