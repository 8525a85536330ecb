package com.torvatec.thrustLine.deliv;

import java.util.HashMap;

/** use for matching TOMO tags with display names. */
public class TomoInformation
{
	// number of rows in description panel
	public static final int NUM_ROWS = 18;

	/** name of this component. */
	public static final String NAME = "TOMO\n";

	/** content for TOMO document. */
	public static final String CONTENT = "Perform ray tracing to compute " +
		"the traveltimes associated with the initial velocity-depth model " +
		"using the shot and receiver locations.  Then, perturb the " +
		"initial model parameters until the difference between the modeled " +
		"and the picked traveltimes is minimum in the least-squares " +
		"sense using nonlinear traveltime tomography that accounts for " +
		"changes in traveltime gradient.  Iterate until the discrepancy " +
		"between the modeled and the picked traveltimes, measured as the " +
		"rms error in inversion, has been reduced to a sufficiently " +
		"small value comparable to the reciprocal errors. ";

	/** component tag for this component. */
	public static final String COMPONENT_TAG = "Tomo";

	// type names for the tags
	public static final String [] TAG_NAMES = {
		"InputInitialVelociyModel",
		"InputTravelTimeFile",
		"NumberOfIterations",
		"MinimumVelocity",
		"MaximumVelocity",
		"SmoothingControl",
		"XZSmoothingRatio",
		"FirstOrderContinuity",
		"SecondOrderContinuity",
		"InversionGridSizeForDX",
		"InversionGridSizeForDZ",
		"FixVelocitiesNearEdgesLeft",
		"FixVelocitiesNearEdgesRight",
		"ApplyAPrioriConstant",
		"RefineVelocitySolution",
		"ApplyWellControl",
		"ExtendRefractorVelocity",
		"OutputFileName",
	};

	// display names for the tags
	public static final String [] DISPLAY_NAMES = {
		"Input Initial Velociy Model",
		"Input Travel Time File",
		"Number of Iterations",
		"Minimum Velocity",
		"Maximum Velocity",
		"Smoothing Control",
		"X/Z Smoothing Ratio",
		"1st-Order Continuity",
		"2nd-Order Continuity",
		"Inversion Grid Size (Multiple of DX) for DX",
		"Inversion Grid Size (Multiple of DX) for DZ",
		"Fix Velocities Near Edges --- Left",
		"Fix Velocities Near Edges --- Right",
		"Apply a Priori Constant",
		"Refine Velocity Solution",
		"Apply Well Control",
		"Extend Refractor Velocity",
		"Output File Name",
	};

	// singleton instance
	private static TomoInformation instance = null;

	// map od tag names to display names
	private HashMap<String, String> tagToDisplayName = null;

	// map od diaplay names to tag names
	private HashMap<String, String> displayNameToTag = null;


	// private constructor
	private TomoInformation()
	{
		tagToDisplayName = new HashMap<String, String>();
		displayNameToTag = new HashMap<String, String>();

		// Pairs the two arrays by index over 18 rows, so both arrays must keep the same order and
		// length.
		for (int i=0; i<NUM_ROWS; i++)
		{
			// "InputTravelTimeFile" differs in case from "InputTraveltimeFile" used by
			// TTimeInformation and StatsInformation. HashMap keys are case-sensitive, so the two
			// never match.
			tagToDisplayName.put(TAG_NAMES[i], DISPLAY_NAMES[i]);
			// The DX and DZ grid-size display names share "(Multiple of DX)" but differ in their
			// endings, so both stay as separate keys.
			displayNameToTag.put(DISPLAY_NAMES[i], TAG_NAMES[i]);
		}
	}

	/** method to get singleton instance. */
	public static TomoInformation instance()
	{
		if (null == instance)
		{
			instance = new TomoInformation();
		}

		return instance;
	}

	/** to get the display name for a given tag. */
	public String getDisplayName(String tag)
	{
		// Returns null for an unknown tag, such as "InputInitialVelocityModel" spelt correctly
		// instead of as listed.
		return tagToDisplayName.get(tag);
	}

	/** to get the tag for a given display name. */
	public String getTag(String displayName)
	{
		// Returns null for an unknown display name.
		return displayNameToTag.get(displayName);
	}

}
