/*
 * Maps the fourteen parameters of the step that processes PSTM output between tags and display
 * labels, with a lazily built single instance holding both maps. The list covers the stack and
 * statics inputs, deconvolution, whitening, filtering, AGC and two output files, with no depth
 * conversion steps.
 */
package com.torvatec.thrustLine.deliv;

import java.util.HashMap;

public class PostpPstm {
	public static final int NUM_ROWS = 14;

	public static final String NAME = "Processing of PSTM Output\n";

	public static final String COMPONENT_TAG = "PostpPSTM";

	public static final String[] TAG_NAMES = { "FileforCRPStackBeforeProcessing",
			"FileforCRPStackBeforeResidualStatics",
			"CorrelationWindowHorizonsFile", "CRPStaticsFile",
			"DeconvolutionOperatorLength", "DeconvolutionPredictionLag",
			"TimeVariantSpectralWhiteningLowCut",
			"TimeVariantSpectralWhiteningHighCut", 
			"FXDecon", "BandpassFilterLowCut",
			"BandpassFilterHighCut", "AGCWindow", "OutputCRPStackFileAfterProcessing",
			"OutputCRPStackFileAfterResidualStatics" };

	/**
	 * Several labels end in a space. So getTag("AGC Window") returns null, while "AGC Window "
	 * with the space finds "AGCWindow".
	 */
	public static final String[] DISPLAY_NAMES = { "File for CRP Stack Before Processing",
			"File for CRP Stack Before Residual Statics",
			"Correlation Window Horizons File", "CRP Statics File",
			"Deconvolution Operator Length ",
			"Deconvolution Prediction Lag ",
			"Time-Variant Spectral Whitening Low-Cut ",
			"Time-Variant Spectral Whitening High-Cut ", "F-X Decon", 
			"Bandpass Filter Low-Cut ",
			"Bandpass Filter High-Cut ", "AGC Window ",
			"Output CRP Stack File After Processing",
			"Output CRP Stack File After Residual Statics" };

	private static PostpPstm instance = null;
	private HashMap<String, String> tagToDisplayName = null;
	private HashMap<String, String> displayNameToTag = null;

	private PostpPstm() {
		tagToDisplayName = new HashMap<String, String>();
		displayNameToTag = new HashMap<String, String>();

		// Pairs the arrays by index, and NUM_ROWS must not exceed the length of either array.
		for (int i = 0; i < NUM_ROWS; i++) {
			tagToDisplayName.put(TAG_NAMES[i], DISPLAY_NAMES[i]);
			displayNameToTag.put(DISPLAY_NAMES[i], TAG_NAMES[i]);
		}
	}

	public static PostpPstm instance() {
		if (null == instance) {
			instance = new PostpPstm();
		}
		return instance;
	}

	public String getDisplayName(final String tag) {
		return tagToDisplayName.get(tag);
	}

	/**
	 * Returns null for a label not listed, including one missing its trailing space.
	 */
	public String getTag(final String displayName) {
		return displayNameToTag.get(displayName);
	}

}
