/*
 * Holds only two constants: the title and the description text for the step that post-processes
 * the four migration and demigration outputs. The interface declares no methods.
 */
package com.torvatec.thrustLine.deliv;

public interface PostpInformation
{
	public static final String NAME = "POSTP\n";
	/**
	 * The pieces are joined into one constant. Each fragment carries its own trailing space so the
	 * words don't run together.
	 */
	public static final String CONTENT = "Apply appropriate signal " +
		"processing to the outputs from prestack time migration (PSTM), "+
		"demigration (DEMIG), poststack depth migration (VELMOD), and "+
		"prestack depth migration (PSDM). The signal processing may include "+
		"predictive deconvolution to restore the flatness of the spectrum "+ 
		"within the signal passband, time-variant spectral whitening to "+
		"account for signal nonstationarity, bandpass filtering, f-x "+ 
		"deconvolution for attenuation of random noise uncorrelated from "+
		"trace to trace, and AGC.  Using the data attributes --- average " +
		"amplitude spectrum, time-variant spectrum, and autocorrelogram, " +
		"we can decide on an optimum signal processing sequence with " +
		"appropriate parameters.  Additionally, you can perform residual " +
		"statics corrections to the CRP or CIP gathers from PSTM and PSDM.";
}
